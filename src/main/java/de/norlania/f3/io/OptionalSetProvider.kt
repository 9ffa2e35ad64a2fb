package de.norlania.f3.io

import de.norlania.f3.models.TerminEintrag

/**
 * Returns loadTermine() on each call; this object holds no state.
 */
object OptionalSetProvider : () -> Set<TerminEintrag> {
  override fun invoke(): Set<TerminEintrag> = SchulungsDaten.instance.loadTermine()
}
