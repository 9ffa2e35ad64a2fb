/*
 * Returns the KundeAusTabelle SortedMap that SchulungsDaten.instance.readKundenstamm reads on each
 * call.
 */
package de.norlania.f3.io

import de.norlania.f3.io.SchulungsDaten.KundeAusTabelle
import java.util.SortedMap

object SortedCatalogMapProvider : () -> SortedMap<String, KundeAusTabelle> {
  override fun invoke(): SortedMap<String, KundeAusTabelle> = SchulungsDaten.instance.readKundenstamm()
}
