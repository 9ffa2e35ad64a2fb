package de.norlania.f3.io

import c.j.l.d_2
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.cupboard.Wunde
import de.norlania.f3.models.cupboard.WundverlaufEintrag

/**
 * Usable as a supplier of the per-customer wound data. Each call asks SchulungsDaten.instance
 * again.
 */
object KundeWundeMapSupplier : () -> HashMap<Kunde, d_2<Set<Wunde>, Set<WundverlaufEintrag>>> {
    override fun invoke(): HashMap<Kunde, d_2<Set<Wunde>, Set<WundverlaufEintrag>>> {
        return SchulungsDaten.instance.wundenByKunde()
    }
}
