/*
 * Returns the GelesenAusTabelle set from SchulungsDaten.instance.readUebergabebuchGelesen on each
 * call.
 */
package de.norlania.f3.io

import de.norlania.f3.io.SchulungsDaten.GelesenAusTabelle

object ItemSetProviderA : () -> Set<GelesenAusTabelle> {
  override fun invoke(): Set<GelesenAusTabelle> = 
      SchulungsDaten.instance.readUebergabebuchGelesen()
}
