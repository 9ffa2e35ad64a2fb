/*
 * Returns the readSisAnhaenge result from SchulungsDaten.instance, which groups
 * StrukturierteInformationsSammlungAnhang sets under a BackendId key, typed as a read-only Map.
 */
package de.norlania.f3.io

import de.norlania.f3.models.BackendId
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang

object StrukturierteAnhangMapProvider : () -> Map<BackendId, Set<StrukturierteInformationsSammlungAnhang>> {
  override fun invoke(): Map<BackendId, Set<StrukturierteInformationsSammlungAnhang>> =
      SchulungsDaten.instance.readSisAnhaenge()
}
