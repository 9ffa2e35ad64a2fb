/*
 * Lists the handover notes of the current order's area and lets the user page, open and create
 * them. loadEntries picks current or archived notes from the core's message factory according to
 * the archived flag. Extra pages come through the fragment helper and are offered only while the
 * host activity's header is visible. A click opens the note as a second layer in
 * BildseiteRahmenTabFragment. Creation runs a one- or two-step dialog that receives the caller
 * values stored by newInstance, then refreshes the list.
 */
package de.norlania.f3.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ListView
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.cupboard.Notiz
import de.norlania.f3.models.tiles.NotizTile
import de.norlania.f3.view.MultiStepDialogFragment
import de.norlania.lib.view.CircularProgressIndicator
import app.helpers.ViewUtils

class HandoverLogFragment : LoadMoreListFragment() {

    private var archivedEntriesVisible = true

    // Loads older entries of the current area from the backend
    override fun loadAdditionalData(button: Button?, progress: CircularProgressIndicator?) {
        // Null when the core isn't ready or the order has no area; the request is then still sent,
        // with the area id -1.
        val bereichId = NorlaniaApp.getCoreIfReady()?.order?.bereich?.id?.let { BackendId(it) }
        val bildView = bildseiteActivity
        // Setting the loading flag before the request means a second trigger while this one is
        // running is skipped by this guard.
        if (bildView != null && !isLoadingMore()) {
            setLoadingMore(true)
            NorlaniaApp.getFragmentHelper(this)?.loadNotesFallback(getMitarbeiterBackendId(), bereichId,
                    {
                        // The header is shown again before the footer is reset, so canLoadMore
                        // offers further pages after the newly fetched entries.
                        bildView.setHeaderVisible(true)
                        finishAdditionalLoad(progress, button)
                    },
                    { showEmptyLoadIndicator(progress) })
        }
    }

    /** Loading more is offered only while the header is visible; a successful fetch sets it visible. */
    override fun canLoadMore(): Boolean = bildseiteActivity?.isHeaderVisible == true

    override fun isCreationAllowed(): Boolean {
            // Creation is refused until the core is ready and has settings, and while
            // istAusserDienst() or istDienstauftragGeholt() is true.
            val corec = NorlaniaApp.getCoreIfReady() ?: return false
            val einstellungen = corec.settings
            return einstellungen != null && (!einstellungen.istAusserDienst()) && (!einstellungen.istDienstauftragGeholt())
        }

    override fun loadEntries(showsArchived: Boolean): List<Notiz> {
        val corec = NorlaniaApp.getCoreIfReady() ?: return ArrayList()
        // When there is no order or area, the query still runs, with an empty id, rather than
        // returning an empty list as the not-ready core does.
        val idAuftrag = corec.order?.bereich?.id ?: ""
        val idBackend = BackendId(idAuftrag)
        return if(showsArchived) corec.messageFactory.listUebergabebuchEintraege(idBackend)
                else corec.messageFactory.listAktuelleUebergabebuchEintraege(idBackend)
    }

    override fun onEntryClicked(itemData: Notiz, position: Int) {
        // The position and the row's top offset are recorded before the tile opens; the offset
        // falls back to 0 when no row view is found for that position.
        clickedPosition = position

        val listview = view?.findViewById<ListView>(R.id.listview)
        // The `!!` throws if the fragment has no view or its layout lacks R.id.listview.
        val view = ViewUtils.findViewAtPosition(listview!!, position)
        clickedPositionOffset = view?.top ?: 0

        val bildView = bildseiteActivity
        if (bildView != null) {
            val fragment = bildView.findFragment<BildseiteRahmenTabFragment>(
                    BildseiteRahmenTabFragment::class.java)
            fragment?.openAsSecondLayer(NotizTile(itemData))
        }
    }

    override fun getTabTitle(ctx: Context): String {
        return ctx.getString(R.string.bildseite_kachel_übergabebuch_titel)
    }

    override val createButtonTextResId: Int get() { return R.string.allgemein_eintrag_hinzufuegen }

    override val countTextResId: Int get() { return R.string.eintraege_empty_state_hint }

    override val footerTextResId: Int get() { return R.string.archivierte_eintraege_einblenden_title }

    override val emptyTextResId: Int get() { return 0 }

    override fun getScreenName(): String {
        return "BildseiteInhaltUebergabebuchFragment"
    }

    override val tournaments: Array<String>
        get() {
            // Null items, notes without a tour name and empty names are dropped, and the set
            // removes duplicates while keeping first-seen order; for example "A", "", "A", "B"
            // gives ["A", "B"].
            val uniqueTournames = adapter.items
                .mapNotNull { (it?.eintrag as Notiz?)?.tourname?.takeUnless { name -> name.isEmpty() } }
                .toSet()
            return uniqueTournames.toTypedArray()
        }

    override fun isCountVisible(items: Collection<Notiz>): Boolean { return false }

    override fun onCreateEntry() {
        val b = Bundle()
        // The four values that newInstance stored are copied into the dialog's bundle; a missing
        // KEY_TID becomes 0.
        b.putParcelable("KEY_KID", arguments?.getParcelable("KEY_KID"))
        b.putString("KEY_NEUKUNDE_UUID", arguments?.getString("KEY_NEUKUNDE_UUID"))
        b.putInt("KEY_TID", arguments?.getInt("KEY_TID") ?: 0)
        b.putString("KEY_REFTIME", arguments?.getString("KEY_REFTIME"))
        val corec = NorlaniaApp.getCoreIfReady()
        val kataloge = corec?.catalogs
        val uebergabebuchKategorien = kataloge?.uebergabebuchKategorien()
        // This is true only when the core is ready and the category catalog is non-empty; a null
        // core or null catalog counts as no categories.
        val useCategories = uebergabebuchKategorien?.let { it.isNotEmpty() } == true

        val steps = ArrayList<WizardStepFragment>()
        // The first step gets true exactly when no category step follows it.
        steps.add(NeuerUebergabebuchEintragFragment.Companion.newInstance(!useCategories))

        if(useCategories) {
            steps.add(HandoverBookClosingFragment.factory.create())
        }

        bildseiteActivity?.showTabsFull(
                steps,
                "ÜbergabebuchAnlegenDialog",
                true,
                false,
                true,
                b,
                object:MultiStepDialogFragment.ResultListener {
                    override fun onResult(success: Boolean, data: Bundle?) {
                        // The list is refreshed whether or not the dialog reports success.
                        refreshList(true, true)
                        val listview = view?.findViewById<ListView>(R.id.listview)
                        if (listview != null) {
                            listview.smoothScrollToPositionFromTop(0, 0, 0)
                            // The "load more" footer is dropped after a new entry was created
                            val footer = activity?.findViewById<View>(R.id.nachladenButtonContainer)
                            if (footer != null) {
                                listview.removeFooterView(footer)
                            }
                        }
                    }
                })
    }

    override val categories: Array<Katalogeintrag>
        get() = NorlaniaApp.getCoreIfReady()?.catalogs?.uebergabebuchKategorien() ?: arrayOf()

    /**
     * This returns the same flag as showsArchived().
     */
    fun getArchivedVisible(): Boolean { return archivedEntriesVisible }

    override fun setArchivedVisible(visible: Boolean) {
        archivedEntriesVisible = visible
    }

    override fun showsArchived(): Boolean = archivedEntriesVisible

    companion object {

        /**
         * Each argument is put into the bundle only when it is non-null, so onCreateEntry reads
         * absent keys as null, or 0 for KEY_TID.
         */
        fun newInstance(backendId: BackendId?, callerUuid: String?, callerTaskId: Int?, callerContactId: String?):
                HandoverLogFragment {
            val fragment = HandoverLogFragment()
            val arguments = Bundle()
            backendId?.let { arguments.putParcelable("KEY_KID", backendId) }
            callerUuid?.let { arguments.putString("KEY_NEUKUNDE_UUID", callerUuid) }
            callerTaskId?.let { arguments.putInt("KEY_TID", callerTaskId) }
            callerContactId?.let { arguments.putString("KEY_REFTIME", callerContactId) }
            fragment.setArguments(arguments)
            return fragment
        }
    }
}
