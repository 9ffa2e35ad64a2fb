package de.norlania.f3.io

import de.norlania.f3.models.Kunde
import de.norlania.f3.models.cupboard.Bewilligung

/**
 * Each call returns loadBewilligungen() anew, keyed by Kunde.
 */
object BewilligungMapProvider : () -> HashMap<Kunde, Set<Bewilligung>> {
  override fun invoke(): HashMap<Kunde, Set<Bewilligung>> = 
      SchulungsDaten.instance.loadBewilligungen()
}
