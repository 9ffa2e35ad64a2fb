/*
 * Delegates each call to SchulungsDaten.instance.readUebergabebuchEintraege and returns its
 * SortedMap of NotizAusTabelle keyed by string.
 */
package de.norlania.f3.io

import de.norlania.f3.io.SchulungsDaten.NotizAusTabelle
import java.util.SortedMap

object EntryMapProvider : () -> SortedMap<String, NotizAusTabelle> {
  override fun invoke(): SortedMap<String, NotizAusTabelle> = 
      SchulungsDaten.instance.readUebergabebuchEintraege()
}
