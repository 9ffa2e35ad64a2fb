/*
 * Passes on SchulungsDaten.instance.massnahmenplanungen(), which maps each Massnahmenplanung to a
 * set of androidx Pairs that join a String with a Massnahme.
 */
package de.norlania.f3.io

import androidx.core.util.Pair
import de.norlania.f3.models.cupboard.Massnahme
import de.norlania.f3.models.cupboard.Massnahmenplanung

object MassnahmenplanungMapProvider : () -> HashMap<Massnahmenplanung, Set<Pair<String, Massnahme>>> {
  override fun invoke(): HashMap<Massnahmenplanung, Set<Pair<String, Massnahme>>> =
      SchulungsDaten.instance.massnahmenplanungen()
}
