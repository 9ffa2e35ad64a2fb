/*
 * Delegates each call to SchulungsDaten.instance.loadBewilligungen and returns its map from Kunde
 * to mutable Bewilligung sets.
 */
package de.norlania.f3.io

import de.norlania.f3.models.Kunde
import de.norlania.f3.models.cupboard.Bewilligung

object BewilligungMapProvider : () -> HashMap<Kunde, MutableSet<Bewilligung>> {
  override fun invoke(): HashMap<Kunde, MutableSet<Bewilligung>> = 
      SchulungsDaten.instance.loadBewilligungen()
}
