package de.norlania.f3.io

import de.norlania.f3.io.SchulungsDaten.CareEntry

/**
 * Delegates to getReadMeasures on each call; no state is held here.
 */
object LinkedItemSetProvider : () -> Set<CareEntry> {
  override fun invoke(): Set<CareEntry> = 
      SchulungsDaten.instance.getReadMeasures()
}
