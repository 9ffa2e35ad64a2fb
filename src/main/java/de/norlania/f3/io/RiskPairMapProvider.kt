package de.norlania.f3.io

import de.norlania.f3.models.Kunde
import de.norlania.f3.models.cupboard.Risiko
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag
import androidx.core.util.Pair

/**
 * Returns risikenUndVerlaufEinträgeEinlesen() unchanged, with Risiko and RisikoVerlaufEintrag sets grouped per Kunde.
 */
object RiskPairMapProvider : () -> HashMap<Kunde, Pair<MutableSet<Risiko>, MutableSet<RisikoVerlaufEintrag>>> {
  override fun invoke(): HashMap<Kunde, Pair<MutableSet<Risiko>, MutableSet<RisikoVerlaufEintrag>>> =
      SchulungsDaten.instance.risikenUndVerlaufEinträgeEinlesen()
}
