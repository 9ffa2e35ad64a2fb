/*
 * Supplies a HashMap from String keys to TerminKundenBewilligung by calling
 * SchulungsDaten.instance.loadTerminKundenBewilligungen on every invoke.
 */
package de.norlania.f3.io

import de.norlania.f3.models.cupboard.TerminKundenBewilligung

object TerminBewilligungMapSupplier : () -> HashMap<String, TerminKundenBewilligung> {
    override fun invoke(): HashMap<String, TerminKundenBewilligung> {
        return SchulungsDaten.instance.loadTerminKundenBewilligungen()
    }
}
