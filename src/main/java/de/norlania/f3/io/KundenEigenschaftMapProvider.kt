/*
 * Returns the string-keyed KundenEigenschaft map from
 * SchulungsDaten.instance.getKundenEigenschaften on every call.
 */
package de.norlania.f3.io

import de.norlania.f3.models.cupboard.KundenEigenschaft

object KundenEigenschaftMapProvider : () -> HashMap<String, KundenEigenschaft> {
  override fun invoke(): HashMap<String, KundenEigenschaft> =
      SchulungsDaten.instance.getKundenEigenschaften()
}
