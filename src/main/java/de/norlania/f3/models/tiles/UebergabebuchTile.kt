/*
 * Opens the handover log as one HandoverLogFragment and refreshes its note badge. createFragments
 * accepts any BildseiteActivity. Each value it collects comes from an optional interface and
 * becomes null when missing: the customer kid, the new-customer local id, the planning activity id
 * and the paused core timestamp. requestOpen creates a lazily started badge job, registers it with
 * the activity's job manager and delivers the Boolean result on the main thread.
 */
package de.norlania.f3.models.tiles

import androidx.fragment.app.Fragment
import app.util.DateHelper
import de.norlania.f3.activities.BildseiteActivity
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource
import de.norlania.f3.activities.badgeevents.TaetigkeitsIdProvider
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.fragments.HandoverLogFragment
import de.norlania.f3.models.cupboard.NeuErfassterKunde
import de.norlania.f3.models.cupboard.Notiz
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UebergabebuchTile(title: String) : BaseTile(R.drawable.icon_desktop_uebergabebuch, title) {
    override fun createFragments(bildseiteActivity: BildseiteActivity): List<Fragment> {
        val t = (bildseiteActivity as? TaetigkeitsIdProvider)?.taetigkeitsId
        val badgeSource = bildseiteActivity as? BadgeTaetigkeitSource
        // The timestamp is only filled when the activity is a paused BadgeTaetigkeitSource and the
        // core is ready; otherwise HandoverLogFragment gets null.
        val corePeek = if (badgeSource != null && badgeSource.isPaused) NorlaniaApp.getCoreIfReady() else null
        val pausedTimeStamp =
            if (corePeek != null) {
                DateHelper.formatDate(corePeek.timestamp)
            } else {
                null
            }
        val kunde = (bildseiteActivity as? BadgeKundeProvider)?.kunde
        return listOf(
            HandoverLogFragment.newInstance(
                kunde?.kid,
                kunde?.let { it as? NeuErfassterKunde }?.kundenId?.localId?.toString(),
                t?.planungsTid,
                pausedTimeStamp
            )
        )
    }

    override fun requestOpen(bildseiteActivity: BildseiteActivity, listener: Callback) {
        // Badge im Hintergrund ermitteln, das Ergebnis auf dem Main-Thread an den Listener melden
        val job = CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.LAZY) {
            // No customer is passed even when the activity has one, so only the note type
            // ÜBERGABEBUCH distinguishes this call.
            val result = BildseiteActivity.updateNoteBadge(this@UebergabebuchTile, null, Notiz.Type.ÜBERGABEBUCH)
            CoroutineScope(Dispatchers.Main).launch {
                listener.onResult(result)
            }
        }
        bildseiteActivity.jobManager.addJob(job, "UPDATE_UB_BADGE", listOf("SETZE_NOTIZEN_GELESEN"))
    }

    override fun isRestricted(): Boolean {
        return true
    }

    companion object {
        private const val uebergabebuchHash = -171099011337775012
    }
}
