/*
 * Returns the GelesenAusTabelle set from SchulungsDaten.instance.readPflegeberichteGelesen on each
 * call.
 */
package de.norlania.f3.io

import de.norlania.f3.io.SchulungsDaten.GelesenAusTabelle

object GroupSetProvider : () -> Set<GelesenAusTabelle> {
  override fun invoke(): Set<GelesenAusTabelle> = 
      SchulungsDaten.instance.readPflegeberichteGelesen()
}
