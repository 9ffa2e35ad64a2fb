/*
 * Returns the ParseTerminResult set that SchulungsDaten.instance.loadTermine produces on each
 * call.
 */
package de.norlania.f3.io

import de.norlania.f3.models.ParseTerminResult

object OptionalSetProvider : () -> Set<ParseTerminResult> {
  override fun invoke(): Set<ParseTerminResult> = SchulungsDaten.instance.loadTermine()
}
