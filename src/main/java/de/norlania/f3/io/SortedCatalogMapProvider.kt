package de.norlania.f3.io

import de.norlania.f3.io.SchulungsDaten.KundeEintrag
import java.util.SortedMap

/**
 * The SortedMap from readKundenstamm is passed through with its ordering unchanged.
 */
object SortedCatalogMapProvider : () -> SortedMap<String, KundeEintrag> {
  override fun invoke(): SortedMap<String, KundeEintrag> = SchulungsDaten.instance.readKundenstamm()
}
