/*
 * Supplies the content and badge for an event tile. createFragments turns what a BildseiteActivity
 * exposes through its provider interfaces into one EreignisseFragment: the customer, the activity
 * id and, while paused, a formatted core timestamp. requestOpen computes the event-note badge on a
 * background dispatcher and passes the Boolean to the Callback on the main thread. It routes that
 * work through the activity's job manager instead of starting it directly.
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
import de.norlania.f3.fragments.EreignisseFragment
import de.norlania.f3.models.cupboard.NeuErfassterKunde
import de.norlania.f3.models.cupboard.Notiz
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EreignisseTile2(title: String) : BaseTile(R.drawable.icon_desktop_ereignisse, title) {
    override fun createFragments(bildseiteActivity: BildseiteActivity): List<Fragment> {
        val fragments = mutableListOf<Fragment>()
        if (bildseiteActivity is BadgeKundeProvider) {
            val kunde = bildseiteActivity.kunde
            // A provider without a customer yields an empty list rather than an error, whereas an
            // activity lacking the provider interface throws below.
            if (kunde != null) {
                val t = (bildseiteActivity as? TaetigkeitsIdProvider)?.taetigkeitsId
                val badgeSource = bildseiteActivity as? BadgeTaetigkeitSource
                // The paused timestamp is only filled while paused and the core is ready, e.g.
                // null whenever NorlaniaApp.getCoreIfReady() is null.
                val corePeek = if (badgeSource != null && badgeSource.isPaused) NorlaniaApp.getCoreIfReady() else null
                val pausedTimeStamp =
                    if (corePeek != null) {
                        DateHelper.formatDate(corePeek.timestamp)
                    } else {
                        null
                    }
                // The local id is passed only for a NeuErfassterKunde; any other customer gives
                // null here, as do a missing activity id or timestamp.
                fragments.add(EreignisseFragment.factory.create(kunde.kid, kunde.let { it as? NeuErfassterKunde }?.kundenId?.localId?.toString(), t, pausedTimeStamp))
            }
        } else {
            throw IllegalStateException("Ereignisse nur mit Kundenbezug erlaubt, Ist: " + bildseiteActivity.javaClass.simpleName)
        }
        return fragments
    }

    override fun requestOpen(bildseiteActivity: BildseiteActivity, listener: Callback) {
        // Badge im Hintergrund ermitteln, das Ergebnis auf dem Main-Thread an den Listener melden
        val job = CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.LAZY) {
            // An activity without a customer provider gets false, so the listener is still called
            // exactly once.
            val result = when (bildseiteActivity) {
                is BadgeKundeProvider -> BildseiteActivity.updateNoteBadge(this@EreignisseTile2, bildseiteActivity.kunde, Notiz.Type.EREIGNIS)
                else -> false
            }
            CoroutineScope(Dispatchers.Main).launch {
                listener.onResult(result)
            }
        }
        bildseiteActivity.jobManager.addJob(job, "UPDATE_EREIGNIS_BADGE", listOf("SETZE_NOTIZEN_GELESEN"))
    }

    override fun isRestricted(): Boolean {
        return true
    }

    companion object {
    }
}
