package de.norlania.f3.io

import de.norlania.f3.io.SchulungsDaten.CareEntry

/**
 * Supplies the getReadEvents result on each call; nothing is stored in this object.
 */
object ItemSetProvider : () -> Set<CareEntry> {
  override fun invoke(): Set<CareEntry> = 
      SchulungsDaten.instance.getReadEvents()
}
