/*
 * Reads the readHistoryEvents property of SchulungsDaten.instance anew on every call and returns
 * it as a GelesenAusTabelle set.
 */
package de.norlania.f3.io

import de.norlania.f3.io.SchulungsDaten.GelesenAusTabelle

object LeistungSetProvider : () -> Set<GelesenAusTabelle> {
  override fun invoke(): Set<GelesenAusTabelle> = 
      SchulungsDaten.instance.readHistoryEvents
}
