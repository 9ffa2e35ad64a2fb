/*
 * Delegates each call to SchulungsDaten.instance.readMedikationenOhneSis and returns its
 * MediPlanErfassung sets grouped by Kunde.
 */
package de.norlania.f3.io

import de.norlania.f3.models.Kunde
import de.norlania.f3.models.cupboard.MediPlanErfassung

object KundeMediMapProvider : () -> HashMap<Kunde, Set<MediPlanErfassung>> {
  override fun invoke(): HashMap<Kunde, Set<MediPlanErfassung>> =
      SchulungsDaten.instance.readMedikationenOhneSis()
}
