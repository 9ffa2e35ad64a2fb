/*
 * Supplies a map from each Kunde key to a pair of a mutable Wunde set and a mutable
 * WundverlaufEintrag set, by calling SchulungsDaten.instance.wundenByKunde on every invoke.
 */
package de.norlania.f3.io

import androidx.core.util.Pair
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.cupboard.Wunde
import de.norlania.f3.models.cupboard.WundverlaufEintrag

object KundeWundeMapSupplier : () -> HashMap<Kunde, Pair<MutableSet<Wunde>, MutableSet<WundverlaufEintrag>>> {
    override fun invoke(): HashMap<Kunde, Pair<MutableSet<Wunde>, MutableSet<WundverlaufEintrag>>> {
        return SchulungsDaten.instance.wundenByKunde()
    }
}
