package de.norlania.f3.io

import de.norlania.f3.io.SchulungsDaten.CareEntry

/**
 * Delegates to readPflegeberichteGelesen on each call; no result is kept here.
 */
object GroupSetProvider : () -> Set<CareEntry> {
  override fun invoke(): Set<CareEntry> = 
      SchulungsDaten.instance.readPflegeberichteGelesen()
}
