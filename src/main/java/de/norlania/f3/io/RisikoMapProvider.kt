/*
 * Returns the SortedMap of Mitarbeiter2 that SchulungsDaten.instance.readMitarbeiter yields on
 * each call.
 */
package de.norlania.f3.io

import de.norlania.f3.io.SchulungsDaten.Mitarbeiter2
import java.util.SortedMap

object RisikoMapProvider : () -> SortedMap<String, Mitarbeiter2> {
  override fun invoke(): SortedMap<String, Mitarbeiter2> = 
      SchulungsDaten.instance.readMitarbeiter()
}
