package de.norlania.f3.io

import de.norlania.f3.models.Kunde
import de.norlania.f3.models.cupboard.Risiko
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag
import androidx.core.util.Pair

/**
 * Returns loadRisiken() unchanged, with Risiko and RisikoVerlaufEintrag sets grouped per Kunde.
 */
object RiskPairMapProvider : () -> HashMap<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> {
  override fun invoke(): HashMap<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> =
      SchulungsDaten.instance.loadRisiken()
}
