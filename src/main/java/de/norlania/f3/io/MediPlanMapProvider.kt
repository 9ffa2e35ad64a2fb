/*
 * Returns the string-keyed MediPlanErfassung map from readSisAnhangMediPlanErfassungen on
 * SchulungsDaten.instance, once per call.
 */
package de.norlania.f3.io

import de.norlania.f3.models.cupboard.MediPlanErfassung

object MediPlanMapProvider : () -> Map<String, MediPlanErfassung> {
  override fun invoke(): Map<String, MediPlanErfassung> =
      SchulungsDaten.instance.readSisAnhangMediPlanErfassungen()
}
