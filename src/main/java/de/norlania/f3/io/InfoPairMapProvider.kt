package de.norlania.f3.io

import de.norlania.f3.models.Kunde
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang
import androidx.core.util.Pair

/**
 * Returns strukturierteInformationsSammlungenEinlesen() unchanged on each call, giving per Kunde a set of Sammlungen
 * and a set of Anhänge.
 */
object InfoPairMapProvider : () -> HashMap<Kunde,  Pair<Set<StrukturierteInformationsSammlung>, MutableSet<StrukturierteInformationsSammlungAnhang>>> {
  override fun invoke(): HashMap<Kunde, Pair<Set<StrukturierteInformationsSammlung>, MutableSet<StrukturierteInformationsSammlungAnhang>>> =
      SchulungsDaten.instance.strukturierteInformationsSammlungenEinlesen()
}
