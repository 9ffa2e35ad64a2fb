/*
 * Returns the SortedMap of Leistung from SchulungsDaten.instance.loadLeistungen on each call.
 */
package de.norlania.f3.io

import de.norlania.f3.models.Leistung
import java.util.SortedMap

object ServiceMapProvider : () -> SortedMap<String, Leistung> {
  override fun invoke(): SortedMap<String, Leistung> = 
      SchulungsDaten.instance.loadLeistungen()
}
