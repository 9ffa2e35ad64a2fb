/*
 * Returns the SortedMap of Katalogeintrag from SchulungsDaten.instance.artikelEinlesen on each
 * call.
 */
package de.norlania.f3.io

import de.norlania.f3.models.Katalogeintrag
import java.util.SortedMap

object EntryCatalogProvider : () -> SortedMap<String, Katalogeintrag> {
  override fun invoke(): SortedMap<String, Katalogeintrag> = SchulungsDaten.instance.artikelEinlesen()
}
