package de.norlania.f3.io

import de.norlania.f3.models.Kunde
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang
import androidx.core.util.Pair

/**
 * Returns loadSammlungenUndAnhaenge() unchanged on each call, giving per Kunde a set of Sammlungen
 * and a set of Anhänge.
 */
object InfoPairMapProvider : () -> HashMap<Kunde,  Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> {
  override fun invoke(): HashMap<Kunde, Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> =
      SchulungsDaten.instance.loadSammlungenUndAnhaenge()
}
