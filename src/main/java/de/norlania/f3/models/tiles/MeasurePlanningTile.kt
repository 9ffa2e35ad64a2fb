/*
 * Provides the measure-planning tile, which reports itself as disabled. createFragments maps the
 * activity's customer to an OK dialog for the unknown customer, or to a
 * MassnahmenplanungDetailsFragment for any other customer. requestOpen refreshes the measure badge
 * on a background coroutine and hands the resulting Boolean to the callback on the main thread.
 */
package de.norlania.f3.models.tiles

import androidx.fragment.app.Fragment
import de.norlania.f3.activities.BildseiteActivity
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider
import de.norlania.f3.dialog.InfoDialogs
import de.norlania.f3.de.full.R
import de.norlania.f3.fragments.MassnahmenplanungDetailsFragment
import de.norlania.f3.models.Kunde
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MeasurePlanningTile(title: String) : BaseTile(R.drawable.icon_desktop_massnahmenplanung, title) {

    override fun isEnabled(): Boolean  = false

    override fun createFragments(bildseiteActivity: BildseiteActivity): MutableList<Fragment> {
        val fragments = mutableListOf<Fragment>()
        if (bildseiteActivity is BadgeKundeProvider) {
            val kunde = bildseiteActivity.kunde
            val fragment = when (kunde) {
                // Only the UNBEKANNTER_KUNDE constant gets the dialog here; unlike the care-report
                // tile, newly captured customers go straight to the details fragment keyed by
                // kundenId.
                Kunde.UNBEKANNTER_KUNDE -> {
                    val dialog = InfoDialogs.createOkDialogWithAction(bildseiteActivity, null, bildseiteActivity.getString(R.string.mp_dialog_unbekannter_kunde),
                            Kachel.DismissListener())
                    dialog
                }
                else -> MassnahmenplanungDetailsFragment.create(kunde.kundenId)
            }
            fragments.add(fragment)
        } else {
            // Activities that cannot supply a customer are rejected, and the message names their
            // class.
            throw IllegalStateException("Maßnahmenplanung nur mit Kundenbezug erlaubt, Ist: " + bildseiteActivity.javaClass.simpleName)
        }
        return fragments
    }

    override fun requestOpen(bildseiteActivity: BildseiteActivity, listener: Kachel.Callback) {
        // Unlike CareReportTile, this coroutine starts at once and is not registered with the
        // activity's jobManager.
        CoroutineScope(Dispatchers.Default).launch {
            // Without a BadgeKundeProvider the listener receives false.
            var acknowledgeRequest = if (bildseiteActivity is BadgeKundeProvider) {
                BildseiteActivity.updateMeasureBadge(this@MeasurePlanningTile, bildseiteActivity.kunde)
            } else {
                false
            }
            CoroutineScope(Dispatchers.Main).launch {
                listener.onResult(acknowledgeRequest)
            }

        }
    }

    companion object {
        private const val serialVersionUID = -1735596641512483567L
    }
}
