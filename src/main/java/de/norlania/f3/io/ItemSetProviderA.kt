package de.norlania.f3.io

import de.norlania.f3.io.SchulungsDaten.CareEntry

/**
 * Delegates to readUebergabebuchGelesen on each call; nothing is stored.
 */
object ItemSetProviderA : () -> Set<CareEntry> {
  override fun invoke(): Set<CareEntry> = 
      SchulungsDaten.instance.readUebergabebuchGelesen()
}
