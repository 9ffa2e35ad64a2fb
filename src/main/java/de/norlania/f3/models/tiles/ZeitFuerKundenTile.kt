/*
 * Opens a ZeitKundenAuswahlFragment listing the customers found through the interruptions of a WG
 * activity. Any other activity, or a core that is not ready, gives an empty list.
 */
package de.norlania.f3.models.tiles

import androidx.fragment.app.Fragment
import de.norlania.f3.activities.BildseiteActivity
import de.norlania.f3.activities.BildseiteTaetigkeitActivity
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.fragments.ZeitKundenAuswahlFragment
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.TaetigkeitsTyp

class ZeitFuerKundenTile(title: String) : BaseTile(R.drawable.bildseite_kachel_zeit_fuer_kunden, title) {
    override fun createFragments(bildseiteActivity: BildseiteActivity): List<Fragment> {
        val kunden = mutableListOf<Kunde?>()
        val activity = bildseiteActivity as? BildseiteTaetigkeitActivity
        val msgFac = NorlaniaApp.getCoreIfReady()?.messageFactory
        // Bei Wohngruppen-Tätigkeiten die Kunden der Unterbrechungen sammeln
        if (activity != null && activity.activityType == TaetigkeitsTyp.WG && msgFac != null) {
            // Each interruption adds one entry, so two interruptions with the same kid list that
            // customer twice when it is found. For example, three interruptions, one with an
            // unknown kid, leave two customers after filterNotNull.
            for (u in msgFac.listUnterbrechungen(activity.taetigkeitsId)) {
                val kundenInfo = msgFac.findKundeMitInfoById(u.kid())
                kunden.add(kundenInfo?.kunde())
            }
        }
        return listOf(ZeitKundenAuswahlFragment.newInstance(kunden.filterNotNull().toTypedArray()))
    }

    companion object {
    }
}
