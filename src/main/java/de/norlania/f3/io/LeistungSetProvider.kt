package de.norlania.f3.io

import de.norlania.f3.io.SchulungsDaten.CareEntry

/**
 * Delegates to getReadHistoryEvents on each call and caches nothing.
 */
object LeistungSetProvider : () -> Set<CareEntry> {
  override fun invoke(): Set<CareEntry> = 
      SchulungsDaten.instance.getReadHistoryEvents()
}
