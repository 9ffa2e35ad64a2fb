package de.norlania.f3.io

import androidx.core.util.Pair
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.cupboard.Wunde
import de.norlania.f3.models.cupboard.WundverlaufEintrag

/**
 * Usable as a supplier of the per-customer wound data. Each call asks SchulungsDaten.instance
 * again.
 */
object KundeWundeMapSupplier : () -> HashMap<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>> {
    override fun invoke(): HashMap<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>> {
        return SchulungsDaten.instance.wundenByKunde()
    }
}
