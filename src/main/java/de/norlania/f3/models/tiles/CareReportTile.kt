/*
 * Builds the care-report tile's content and badge handling. createFragments turns the hosting
 * activity's customer into an OK dialog, no content, or a PflegeberichteFragment, and it requires
 * the activity to supply that customer through BadgeKundeProvider. requestOpen queues a background
 * note-badge update and passes its Boolean result to the caller's callback on the main thread;
 * without a customer provider that result is false.
 */
package de.norlania.f3.models.tiles

import androidx.fragment.app.Fragment
import de.norlania.f3.activities.BildseiteActivity
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource
import de.norlania.f3.activities.badgeevents.TaetigkeitsIdProvider
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.dialog.InfoDialogs
import de.norlania.f3.de.full.R
import de.norlania.f3.fragments.PflegeberichteFragment
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.cupboard.Notiz
import de.norlania.f3.models.cupboard.NeuErfassterKunde
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util.DateHelper

class CareReportTile(title: String, backgroundRes: Int) : BaseTile(R.drawable.icon_desktop_pflegebericht, title, backgroundRes) {

    override fun isRestricted(): Boolean {
        return true
    }

    override fun createFragments(bildseiteActivity: BildseiteActivity): MutableList<Fragment> {
        val fragments = mutableListOf<Fragment>()
        if (bildseiteActivity is BadgeKundeProvider) {
            val kunde = bildseiteActivity.kunde
            val fragment: Fragment = when (kunde) {
                // Unknown and newly captured customers get an informational OK dialog instead of
                // reports, with a Kachel.DismissListener attached as its action.
                Kunde.UNBEKANNTER_KUNDE, is NeuErfassterKunde -> {
                    val dialog = InfoDialogs.createOkDialogWithAction(bildseiteActivity, null, bildseiteActivity.getString(R.string.pflegeberichte_dialog_unbekannter_kunde),
                            Kachel.DismissListener())
                    dialog
                }
                else -> {
                    // Without a customer no fragment is shown
                    if (kunde == null) {
                        return fragments
                    }
                    // Both lookups are safe casts, so an activity that lacks TaetigkeitsIdProvider
                    // or BadgeTaetigkeitSource simply passes null to the fragment.
                    val taetigkeitsId = (bildseiteActivity as? TaetigkeitsIdProvider)?.taetigkeitsId
                    val pausedSince = (bildseiteActivity as? BadgeTaetigkeitSource)?.let { source ->
                        if (source.isPaused) {
                            NorlaniaApp.getCoreIfReady()?.let {
                                DateHelper.formatDate(it.getTimestamp())
                            }
                        } else {
                            null
                        }
                    }
                    PflegeberichteFragment.newInstance(kunde.kid, (kunde as? NeuErfassterKunde)?.kundenId?.localId?.toString(), taetigkeitsId, pausedSince)
                }
            }

            fragments.add(fragment)
        } else {
            // Any other activity type fails immediately, and the message names the offending
            // class.
            throw IllegalStateException("Pflegebericht nur mit Kundenbezug erlaubt, Ist: " + bildseiteActivity.javaClass.simpleName)
        }
        return fragments
    }

    override fun requestOpen(bildseiteActivity: BildseiteActivity, listener: Kachel.Callback) {
        // Started LAZY, so the coroutine does not run until something starts it; the badge update
        // runs on Default and the listener call is then posted to Main.
        val updater = CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.LAZY) {
            val changeSeenAcknowledged = if (bildseiteActivity is BadgeKundeProvider) {
                // The Boolean from updateNoteBadge for PFLEGEBERICHT notes is the value reported
                // to the listener.
                BildseiteActivity.updateNoteBadge(this@CareReportTile, bildseiteActivity.kunde, Notiz.Type.PFLEGEBERICHT)
            } else {
                false
            }
            CoroutineScope(Dispatchers.Main).launch {
                listener.onResult(changeSeenAcknowledged)
            }
        }
        // Registers the job under the name UPDATE_PB_BADGE together with the list
        // SETZE_NOTIZEN_GELESEN; what that list means for scheduling is decided by jobManager.
        bildseiteActivity.jobManager.addJob(updater, "UPDATE_PB_BADGE", listOf("SETZE_NOTIZEN_GELESEN"))
    }

    companion object {
        private const val serialVersionUID = -1473855586461594584L
    }
}
