/*
 * Provides the SIS tile for a BildseiteActivity that supplies a customer, and throws for any other
 * activity. createFragments shows either the SIS content fragment or, for the unknown-customer
 * placeholder, an OK dialog with the sis_dialog_unbekannter_kunde text. requestOpen refreshes the
 * info badge in the background and reports the result on the main thread.
 */
package de.norlania.f3.models.tiles

import androidx.fragment.app.Fragment
import de.norlania.f3.activities.BildseiteActivity
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider
import de.norlania.f3.de.full.R
import de.norlania.f3.dialog.InfoDialogs
import de.norlania.f3.fragments.BildseiteInhaltSisFragment
import de.norlania.f3.models.Kunde
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SisTile(title: String) : BaseTile(R.drawable.icon_desktop_sis, title) {
    override fun createFragments(bildseiteActivity: BildseiteActivity): List<Fragment> {
        val fragments = mutableListOf<Fragment>()
        if (bildseiteActivity is BadgeKundeProvider) {
            val kunde = bildseiteActivity.kunde
            // Equality against Kunde.UNBEKANNTER_KUNDE picks the dialog branch; any other customer
            // is opened by its kundenId.
            if (kunde == Kunde.UNBEKANNTER_KUNDE) {
                fragments.add(
                    InfoDialogs.createOkDialogWithAction(
                        bildseiteActivity,
                        null,
                        bildseiteActivity.getString(R.string.sis_dialog_unbekannter_kunde),
                        DismissListener()
                    )
                )
            } else {
                fragments.add(BildseiteInhaltSisFragment.create(kunde.kundenId))
            }
        } else {
            // An activity with no customer provider cannot show SIS, so this fails at once and
            // names the activity's class.
            throw IllegalStateException("SIS nur mit Kundenbezug erlaubt, Ist: " + bildseiteActivity.javaClass.simpleName)
        }
        return fragments
    }

    override fun requestOpen(bildseiteActivity: BildseiteActivity, listener: Callback) {
        // Badge im Hintergrund ermitteln, das Ergebnis auf dem Main-Thread an den Listener melden
        CoroutineScope(Dispatchers.Default).launch {
            val result = when (bildseiteActivity) {
                is BadgeKundeProvider -> {
                    BildseiteActivity.updateInfoBadge(this@SisTile, bildseiteActivity.kunde)
                }
                else -> {
                    false
                }
            }
            CoroutineScope(Dispatchers.Main).launch {
                listener.onResult(result)
            }
        }
    }

    override fun isRestricted(): Boolean {
        return true
    }

    companion object {
        private const val classHash = -2855876948611574502
    }
}
