/*
 * Shows one wound's details and its history entries, and lets the user edit the wound, add photos
 * and create or edit entries through multi-step dialogs. onCreate reads the customer and wound id
 * from the arguments and loads the wound. onViewCreated builds the list, adapter, header and click
 * handlers. reloadList and updateFotoButton rebuild the list and the add-photo button after every
 * change. A camera result comes back through onActivityResult, which either adds the photo to the
 * editable entry or starts the new-entry wizard. The shared actionPending flag blocks a second
 * dialog or camera start; dialog callbacks and onResume clear it.
 */
package de.norlania.f3.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import de.norlania.core.app.Config
import de.norlania.f3.activities.AppInAppActivity
import de.norlania.f3.activities.BildseiteActivity
import de.norlania.chatlist.adapter.WundverlaufAdapter
import de.norlania.state.app.AppTask
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.TaetigkeitHelper
import de.norlania.f3.models.cupboard.Wunde
import de.norlania.f3.models.cupboard.WundverlaufEintrag
import de.norlania.f3.view.MultiStepDialogFragment
import de.norlania.lib.view.InlineButton

import app.android.setVisible
import app.android.toList
import app.core.AppSettings
import app.helpers.ActionBarStyler
import app.helpers.BodyRegions
import app.util.DateHelper

/**
 * The kunde and wunde lateinit fields are set only when their source is present, so code that
 * reads them before that throws UninitializedPropertyAccessException.
 */
class WundDetailsFragment : ListHeaderFragment(AppTask.BILDSEITE) {
    /**
     * Assigned in onCreate only when ARG_KUNDE holds a value; onAction, the camera click and the
     * detail views all read it.
     */
    private lateinit var kunde: Kunde
    /**
     * Replaced by loadWunde whenever the lookup succeeds; a failed lookup keeps the previously
     * loaded wound.
     */
    private lateinit var wunde: Wunde
    /**
     * Null until onViewCreated runs with an initialized core, and again after onDestroyView, so
     * every use goes through a null check or safe call.
     */
    private var adapter: WundverlaufAdapter? = null
    /**
     * Stays 0 until onCreate reads ARG_WUNDE_LOKALE_ID; all history lookups in this class use it.
     */
    private var wundeLokaleId: Long = 0
    /**
     * The host activity's tab strip holder, passed to syncHeaderPosition in getHeaderHeight; it
     * stays unset when onViewCreated returns early.
     */
    private lateinit var header: LinearLayout

    /**
     * Set true when the camera or a dialog starts; result callbacks and onResume reset it, and
     * click handlers ignore taps while it is true.
     */
    private var actionPending = false


    override fun getScreenName(): String {
        return "BildseiteInhaltWunddetailsFragment"
    }

    override fun shouldHideBildSpace(): Boolean {
        return true
    }

    /**
     * If the core or message factory is unavailable, the list is rebuilt from an empty list.
     */
    private fun reloadList() {
        val core = NorlaniaApp.getCoreIfReady()
        val cupboard = core?.messageFactory
        var foundLogs: List<WundverlaufEintrag>? = cupboard?.listWundverlauf(wundeLokaleId)
        if (cupboard == null || foundLogs == null) {
            foundLogs = null
        } else {
            // sort by zeit desc
            foundLogs = foundLogs.sortedWith(compareByDescending { it.zeit })
        }
        if (foundLogs == null)
            foundLogs = listOf()
        // Each old item is matched by id against the fresh list. If the match differs from the old
        // object and has an id, that id goes to adapter.addId. Example: old entry id 7 and a
        // reloaded, unequal entry id 7 lead to addId(7). Items no longer in the list match null
        // and are skipped.
        val oldaItems = adapter?.toList()
        if (oldaItems != null) {
            for (alt in oldaItems.filterNotNull()) {
                val notIn = foundLogs.find { it.id() == alt.id() }
                if (notIn != alt && notIn?.id() != null) {
                    adapter?.addId(notIn.id()!!)
                }
            }
        }
        // Clearing before addAll makes the adapter hold exactly the freshly sorted entries.
        adapter?.clear()
        adapter?.addAll(foundLogs)
    }

    /**
     * Does nothing unless the host is a BildseiteActivity.
     */
    private fun updateFotoButton() {
        val bildseiteActivity = getHostAs(BildseiteActivity::class.java)
        if (bildseiteActivity != null) {
            val isPaused = bildseiteActivity.isPaused
            val core = NorlaniaApp.getCoreIfReady()
            val cupboard = core?.messageFactory
            val logs = if (core != null && cupboard != null) {
                cupboard.listWundverlauf(wundeLokaleId)
            } else {
                null
            }
            // Uses the first editable entry in the order listWundverlauf returns, not in the
            // sorted display order.
            val editable = logs?.firstOrNull { it.istEditierbar() }
            // With no editable entry the button may show, since a photo then starts a new entry.
            // Otherwise the entry needs no photos yet or room under the limit. Example:
            // woundPhotoMax 3 and 3 photos gives false; 2 photos gives true.
            val showButton = if (editable != null) {
                val button = requireView().findViewById<InlineButton>(R.id.fotoHinzufuegenButton)
                button.text = context?.getString(R.string.wundfotos_neues_foto_hinzufügen)
                val canAdd = canAddFoto(editable.lokaleWundFotoIds.size)
                editable.lokaleWundFotoIds.isEmpty() || canAdd
            } else {
                true
            }

            // Visible only while the host is paused, the wound has no bis value and showButton
            // holds.
            setVisible(requireView().findViewById(R.id.fotoHinzufuegenButton), isPaused && wunde.bis == null && showButton)
            requireView().findViewById<InlineButton>(R.id.fotoHinzufuegenButton).apply {
                // Each call replaces the previous listener, so repeated updates do not stack
                // handlers.
                setOnClickListener {
                    // The flag stays true until onResume or a dialog result resets it, so double
                    // taps start one camera.
                    if (! actionPending) {
                        actionPending = true
                        val act = this@WundDetailsFragment.activity
                        if (act != null) {
                            val args = Bundle()
                            args.putParcelable("ARG_KUNDE", kunde)
                            // A wound without an id is passed as 0.
                            args.putLong("ARG_WUNDE_LOKALE_ID", wunde.id() ?: 0L)
                            val intent = AppInAppActivity.createIntent(
                                act,
                                WundfotoKameraFragment::class.java.name,
                                args
                            )
                            // Request code 1 is the value onActivityResult checks before handling
                            // a photo.
                            act.startActivityForResult(intent, 1)
                            act.overridePendingTransition(
                                R.anim.app_in_app,
                                R.anim.pop_into_background
                            )
                        }
                    }
                }
            }
            // Refreshes the action bar titles after the button state changes.
            onAction()
        }
    }


    /**
     * Throws if the wound's type id is missing from the catalog or its ortId is null.
     */
    private fun editWunde() {
        val core = NorlaniaApp.getCoreIfReady()
        if (core == null)
            return
        val wundeLokaleId = wunde.id()!!
        // Initialwerte ermitteln
        val wundart = core.catalogs.wundarten().find { it.id == wunde.artId }!!
        val wundortId = wunde.ortId!!
        val anmerkung = wunde.anmerkung
        val koerperregionId = BodyRegions.instance.getRegionIdForLocation(wundortId)
        // Both early returns happen before actionPending is set, so a failed lookup leaves taps
        // enabled.
        if (koerperregionId == null)
            return
        actionPending = true

        // Steps
        val steps =
            listOf<WizardStepFragment>(
                WundartWaehlenFragment.Companion.createForEdit(wundart),
                WunddokuKoerperregionWaehlenFragment.Companion.createForRegion(koerperregionId),
                WunddokuWundpositionWaehlenFragment.Companion.createForEdit(wundortId, wundeLokaleId, anmerkung)
            )
        val activity = getBildseiteActivity()
        activity?.showTabsDialog(
            steps,
            "WundeBearbeitenDialog",
            true,
            true,
            true,
            object : MultiStepDialogFragment.ResultListener {
                // The result flag is ignored; wound, list and button are reloaded whether the
                // dialog was confirmed or cancelled.
                override fun onResult(result: Boolean, data: Bundle?) {
                    actionPending = false
                    loadWunde()
                    reloadList()
                    updateFotoButton()
                }
            }
        )
    }

    /**
     * Both lookups pass -1 as the entry id and differ only in the boolean flag. lastVerlauf feeds
     * the wound care step and neuerWundverlaufEintrag feeds the expert steps; both are null
     * without core or factory.
     */
    private fun addEintrag(fotoId: Long) {
        val core = NorlaniaApp.getCoreIfReady()
        val cupboard = core?.messageFactory
        val lastVerlauf = if (core != null && cupboard != null) cupboard.findWundverlaufByIds(wundeLokaleId, -1, false) else null
        val neuerWundverlaufEintrag = if (core != null && cupboard != null) cupboard.findWundverlaufByIds(wundeLokaleId, -1, true) else null
        // The photo list and size entry steps are always present, with the new photo first.
        val steps =
            mutableListOf<WizardStepFragment>(
                FotoListFragment.Companion.newInstance(fotoId, kunde),
                WundgroesseEingabeFragment.newExistingInstance(),

            )
        // The woundCare check is nested inside the expert-standard branch, so the care step
        // appears only when both settings are on.
        if (Config.getBooleanWithDefault(AppSettings.woundDocExpertStandard)) {
            steps.addAll(
                listOf(
                    WundgrundFragment.newInstanceWithEntry(neuerWundverlaufEintrag),
                    ExsudatFragment.newInstanceWithPrevious(neuerWundverlaufEintrag),
                    WoundEdgeFragment.createWithPrevious(neuerWundverlaufEintrag),
                    WundumgebungFragment.createWithEntry(neuerWundverlaufEintrag),
                    WundbeschreibungFragment.newInstanceWithPrevious(neuerWundverlaufEintrag)
                )
            )
            if (NorlaniaApp.getInstance().config.isSettingEnabled(AppSettings.woundCare))
                steps.add(WundversorgungFragment.newInstanceForWunde(lastVerlauf?.id(), wundeLokaleId))

        }
        // The remark step is always the last step.
        steps.add(WundbemerkungFragment.Companion.newInstanceForWunde(wunde))
        val activity = getBildseiteActivity()
        activity?.showTabsDialog(
            steps,
            "WundverlaufEintragAnlegenDialog",
            true,
            true,
            true,
            object : MultiStepDialogFragment.ResultListener {
                override fun onResult(result: Boolean, data: Bundle?) {
                    loadWunde()
                    reloadList()
                    updateFotoButton()
                    // addEintrag does not set the flag itself; it was set by the camera click that
                    // led here, and it is cleared after the refresh.
                    actionPending = false
                }
            }
        )
    }

    /**
     * The entry must have an id and a bemerkung; the !! on either throws after actionPending is
     * already true.
     */
    private fun editEintrag(eintrag: WundverlaufEintrag) {
        actionPending = true
        val wundverlaufId = eintrag.id()!!
        val bemerkung = eintrag.bemerkung!!
        val wunddokuEintrag = eintrag.erweiterteWunddoku
        val core = NorlaniaApp.getCoreIfReady()
        val cupboard = core?.messageFactory

        // These lookups pass the entry's own id instead of -1, giving the steps context relative
        // to the edited entry.
        val currentLastWundverlauf = if (core != null && cupboard != null) cupboard.findWundverlaufByIds(wundeLokaleId, wundverlaufId, false ) else null
        val currentNeuerWundverlaufEintrag = if (core != null && cupboard != null) cupboard.findWundverlaufByIds(wundeLokaleId, wundverlaufId, true) else null

        val wundverlaufEintrag = if (core != null && cupboard != null) {
            val logs = cupboard.listWundverlauf(wundeLokaleId)
            logs?.sortedWith(compareByDescending { it.zeit })
        } else null
        // True when the wound has exactly one entry, because sorting does not change the size.
        // Example: a lone entry passes firstpage = true to the size step.
        val firstpage = wundverlaufEintrag?.size == 1
        val steps =
            mutableListOf<WizardStepFragment>(
                FotoListFragment.Companion.createForWundverlaufEintrag(wundverlaufId),
                WundgroesseEingabeFragment.newInstanceWithValues(
                    wunddokuEintrag?.laenge,
                    wunddokuEintrag?.breite,
                    wunddokuEintrag?.tiefe,
                    wunde.bekanntSeit,
                    firstpage
                )
            )
        if (Config.getBooleanWithDefault(AppSettings.woundDocExpertStandard)) {
            steps.addAll(
                listOf(
                    WundgrundFragment.newInstanceWithWundgrund(wunddokuEintrag?.wundgrund, currentNeuerWundverlaufEintrag),
                    ExsudatFragment.newInstanceWithExsudat(wunddokuEintrag?.exsudat, currentNeuerWundverlaufEintrag),
                    WoundEdgeFragment.createWithWundrand(wunddokuEintrag?.wundrand, currentNeuerWundverlaufEintrag),
                    WundumgebungFragment.createWithWundumgebung(wunddokuEintrag?.wundumgebung, currentNeuerWundverlaufEintrag),
                    WundbeschreibungFragment.newInstanceWithState(
                        wunddokuEintrag?.wundgeruch == true,
                        wunddokuEintrag?.entzündungszeichen == true,
                        wunddokuEintrag?.wundnaherSchmerz == true,
                        wunddokuEintrag?.rezidiv == true,
                        wunddokuEintrag?.arztInformiert == true,
                        wunddokuEintrag?.anmerkungWundnaherSchmerz,
                        currentNeuerWundverlaufEintrag
                    )
                )
            )
            // The care step receives the id from the lookup with flag false.
            if (NorlaniaApp.getInstance().config.isSettingEnabled(AppSettings.woundCare)){
                val lokaleWundId = eintrag.wundeLokaleId!!
                val wundversorgung = eintrag.wundversorgung
                val versorgungUnverändert = eintrag.versorgungUnverändert
                val it = currentLastWundverlauf?.id()
                steps.add(WundversorgungFragment.newInstanceWithWundversorgung(it, lokaleWundId,wundversorgung,versorgungUnverändert))
            }
        }
        steps.add(WundbemerkungFragment.Companion.newInstance(bemerkung, wundverlaufId, wunde))

        val activity = getBildseiteActivity()
        activity?.showTabsDialog(
            steps,
            "WundverlaufEintragBearbeitenDialog",
            true,
            true,
            true,
            object : MultiStepDialogFragment.ResultListener {
                // Unlike the other dialogs, this callback does not reload the wound itself.
                override fun onResult(result: Boolean, data: Bundle?) {
                    actionPending = false
                    reloadList()
                    updateFotoButton()
                }
            }
        )
    }

    /**
     * The photo is appended to the entry object even if the factory or the entry id is missing;
     * then only the in-memory entry changes. Example: ids [4, 9] plus 12 become [4, 9, 12].
     */
    private fun addFotoToEintrag(eintrag: WundverlaufEintrag, fotoId: Long) {
        actionPending = true
        val fotoIds = eintrag.lokaleWundFotoIds.toMutableList()
        fotoIds.add(fotoId)
        eintrag.lokaleWundFotoIds = fotoIds.toTypedArray<Long>()
        val core = NorlaniaApp.getCoreIfReady()
        val cupboard = core?.messageFactory
        if (cupboard != null) {
            val eintragId = eintrag.id()
            if (eintragId != null) {
                // Writes the new photo list back with the entry's other fields; a null bemerkung
                // is stored as "".
                cupboard.updateWundverlaufEintrag(
                    eintragId,
                    eintrag.lokaleWundFotoIds,
                    eintrag.bemerkung?:"",
                    eintrag.erweiterteWunddoku,
                    eintrag.wundversorgung,
                    eintrag.versorgungUnverändert,
                    eintrag.kategorien
                )
            }
        }
        // actionPending stays true here; onResume clears it.
        reloadList()
        updateFotoButton()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result for request code 1 is handled; a missing EXTRA_FOTO_ID becomes
        // photo id 0.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val core = NorlaniaApp.getCoreIfReady()
            val cupboard = core?.messageFactory
            val logs = cupboard?.listWundverlauf(wundeLokaleId)
            // Uses the same first-editable-entry rule as updateFotoButton. Without such an entry,
            // the photo starts the new-entry wizard in addEintrag.
            val eintrag = logs?.firstOrNull { it.istEditierbar() }
            if (data != null) {
                val fotoId = data.getLongExtra("EXTRA_FOTO_ID", 0)
                if (eintrag != null)
                    addFotoToEintrag(eintrag, fotoId)
                else
                    addEintrag(fotoId)
            }
        }
    }

    /**
     * A woundPhotoMax of 0 means no limit. Example: with max 5, count 4 returns true and count 5
     * returns false.
     */
    fun canAddFoto(count: Int): Boolean {
        val maxFotos = Config.getIntValue(AppSettings.woundPhotoMax)
        return maxFotos == 0 || count < maxFotos
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            val kundeArg: Kunde? = args.getParcelable("ARG_KUNDE")
            if (kundeArg != null) {
                kunde = kundeArg
            }
        }
        // Null only when the arguments are null; a bundle without the key yields 0.
        val wundeLokaleId = arguments?.getLong("ARG_WUNDE_LOKALE_ID")
        if (wundeLokaleId != null)
            this.wundeLokaleId = wundeLokaleId

        // Loads the wound before the view exists so onViewCreated can read wunde.
        loadWunde()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_bildseite_listview, container, false)

    override fun onDestroyView() {
        // Dropping the adapter makes later reloads and pause handling skip the list after the view
        // is gone.
        adapter = null
        super.onDestroyView()
    }

    /**
     * Sets the customer's long name as title and the formatted wound type as subtitle; it runs
     * only while norlaniaActivity is set.
     */
    override fun onAction() {
        norlaniaActivity?.let {
            val actionBar = it.getDefaultActionBar(true)
            ActionBarStyler.setTitles(actionBar,
                TaetigkeitHelper.bezeichnerKundeLang(kunde),
                String.format(getString(R.string.wunddoku_wunde_art), wunde.art),
                true)
        }
    }

    override fun onPause() {
        super.onPause()
        val core = NorlaniaApp.getCoreIfReady()
        val cupboard = core?.messageFactory
        val adapter = this.adapter
        // Nothing is marked when the core, factory or adapter is missing.
        if (core != null && cupboard != null && adapter != null) {
            val listItems = adapter.toList()
            if (listItems != null) {
                for (eintrag in listItems) {
                    if (eintrag == null) {
                        continue
                    }
                    // Entries without wvid are skipped. For the rest setWundeGelesen is called
                    // with the current employee's mid and false.
                    val wvid = eintrag.wvid
                    if (wvid == null) {
                        continue
                    }
                    cupboard.setWundeGelesen(wvid, BackendId(core.employee.mid), false)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val core = NorlaniaApp.getCoreIfReady()
        val cupboard = core?.messageFactory
        // Reloads the wound on each resume so edits made elsewhere show up.
        loadWunde()

        val logs = cupboard?.listWundverlauf(wundeLokaleId)
        // The list is rebuilt only when the entry count changed. When the adapter and the logs are
        // both null the counts compare equal and nothing reloads.
        if (adapter?.count != logs?.size) {
            reloadList()
            updateFotoButton()
        }
        // Cleared on every resume, which also releases a camera start that returned no result.
        actionPending = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a BildseiteActivity host the method returns early, leaving header, adapter and
        // handlers unset.
        val bildseiteActivity = getHostAs(BildseiteActivity::class.java) ?: return
        header = bildseiteActivity.findViewById(R.id.tab_strip_holder)
        addListHeader(view.findViewById<ListView>(R.id.listview), true)
        // The inflated header sits at list position 0. The as? cast below turns header taps into
        // null, so they are ignored.
        val headerView = LayoutInflater.from(activity)
            .inflate(R.layout.bildseite_wunddetails_header, view.findViewById<ListView>(R.id.listview), false)
        view.findViewById<ListView>(R.id.listview).addHeaderView(headerView)

        // Without an initialized core the list keeps no adapter and the wound header gets no click
        // handler.
        if (NorlaniaApp.getInstance().isCoreInitialized()) {
            adapter = WundverlaufAdapter(bildseiteActivity)
            view.findViewById<ListView>(R.id.listview).adapter = adapter
            view.findViewById<ListView>(R.id.listview).setOnItemClickListener { parent, _, position, _ ->
                val clickedItem = parent.getItemAtPosition(position) as? WundverlaufEintrag
                if (clickedItem != null) {
                    // An editable entry opens the edit wizard only while the host is paused;
                    // otherwise a read-only detail tab opens. The read-only branch leaves
                    // actionPending unchanged.
                    if (clickedItem.istEditierbar() && bildseiteActivity.isPaused && !actionPending) {
                        editEintrag(clickedItem)
                    } else {
                        if (! actionPending) {
                            val hostActivity = getBildseiteActivity()
                            if (hostActivity != null) {
                                val items = listOf(
                                    WundverlaufDetailFragment.factory.newInstance(
                                        kunde.kundenId,
                                        clickedItem.id()!!,
                                        DateHelper.getInstance().formatRelative(clickedItem.zeit)
                                    )
                                )
                                hostActivity.showTabs(
                                    items,
                                    "WunddokuVerlaufDetailsFragment",
                                    false,
                                    true,
                                    null
                                )
                            }
                        }
                    }
                }
            }
            // Must follow the adapter assignment, because reloadList fills the adapter through a
            // safe call.
            reloadList()
            val erstelltInfoView: TextView = view.findViewById(R.id.erstelltValue)
            erstelltInfoView.text = String.format(
                erstelltInfoView.context.getString(R.string.allgemein_erstellt_platzhalter),
                wunde.erstelltInfo(erstelltInfoView.context)
            )
            // The closed-info line is shown only for a finished wound and hidden otherwise.
            if (wunde.istAbgeschlossen()) {
                val abgeschView = view.findViewById<TextView>(R.id.abgeschlossen)
                abgeschView.text = String.format(
                    erstelltInfoView.context.getString(R.string.allgemein_abgeschlossen_platzhalter),
                    wunde.abgeschlossenInfo()
                )
                view.findViewById<View>(R.id.abgeschlossen).visibility = View.VISIBLE
            } else {
                view.findViewById<View>(R.id.abgeschlossen).visibility = View.GONE
            }
            // Runs after the list load so the button reflects the current entries.
            updateFotoButton()
            view.findViewById<ConstraintLayout>(R.id.wunde).setOnClickListener {
                // Uses the same editable-and-paused rule as list items. The read-only branch sets
                // actionPending, and its callback clears it.
                if (wunde.istEditierbar() && bildseiteActivity.isPaused && !actionPending) {
                    editWunde()
                } else if ( ! actionPending) {
                    actionPending = true
                    bildseiteActivity.showTabs(
                        listOf(WundeDetailFragment.Companion.newInstance(wunde)),
                        null,
                        false,
                        true,
                        object : MultiStepDialogFragment.ResultListener {
                            override fun onResult(result: Boolean, data: Bundle?) {
                                actionPending = false
                            }
                        }
                    )
                }
            }
        }
    }

    override fun getHeaderHeight(): Float {
        // The list and the host's tab strip are passed to syncHeaderPosition, which gives the
        // value returned.
        return syncHeaderPosition(view?.findViewById<ListView>(R.id.listview), header)
    }


    override fun getTabTitle(ctx: Context): String = ctx.getString(R.string.allgemein_übersicht)


    /**
     * Keeps the previous wunde when the core is not ready or no wound matches the id.
     */
    private fun loadWunde() {
        val wundeLokaleId = this.wundeLokaleId
        val core = NorlaniaApp.getCoreIfReady()
        val cupboard = core?.messageFactory
        val wunde : Wunde? = if (cupboard != null) cupboard.findWundeByLong(wundeLokaleId)
        else null
        if (wunde != null) {
            this.wunde = wunde
        }
    }


    companion object {

        /**
         * Uses the same argument keys that onCreate reads back.
         */
        fun newInstance(kunde: Kunde, wundeLokaleId: Long): WundDetailsFragment {
            val fragment = WundDetailsFragment()
            val args = Bundle()
            args.putParcelable("ARG_KUNDE", kunde)
            args.putLong("ARG_WUNDE_LOKALE_ID", wundeLokaleId)
            fragment.arguments = args
            return fragment
        }
    }

}
