/*
 * Shows one care note, looked up by the id in the fragment arguments, in a ListView. The list
 * header holds date and creator, the rows are the note's event-history entries with the newest
 * first, and the footer shows the initial entry and a delete button. onViewCreated creates the
 * adapter, loads the note, inflates header and footer, then calls bindNotizViews, which fills
 * every view and calls onAction to refresh the action-bar titles. The add-entry, edit-entry and
 * edit-note dialogs share one pattern: a Bundle with the note and its current values, a step list
 * that gains a category step only when the catalog has categories, and a listener that reloads the
 * note and rebinds all views, cancelled or not. Deleting removes the note, drops its id from
 * simple storage and navigates back.
 */
package de.norlania.f3.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import de.norlania.f3.activities.BildseiteActivity
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider
import de.norlania.chatlist.adapter.HistoryAdapter
import de.norlania.state.app.NorlaniaApp
import de.norlania.state.app.AppTask
import de.norlania.f3.models.TaetigkeitHelper
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag
import de.norlania.f3.models.cupboard.Notiz
import de.norlania.f3.view.TagView
import de.norlania.f3.view.MultiStepDialogFragment
import de.norlania.f3.io.NorlaniaSimpleStorage
import de.norlania.f3.de.full.R
import de.norlania.core.app.Config
import de.norlania.lib.view.InlineButton

import app.core.AppSettings
import app.helpers.ActionBarStyler
import app.helpers.putParcelableList
import app.resources.ViewIds
import app.android.setVisible
import app.util.DateHelper

import java.util.Comparator

class PflegeberichtDetailsFragment : ListHeaderFragment(AppTask.BILDSEITE) {
    /**
     * Set by loadNotiz; every method that reads it must run after loadNotiz in onViewCreated, or
     * the lateinit access throws.
     */
    private lateinit var notiz: Notiz
    /**
     * Created in onViewCreated before the first bind; bindNotizViews checks isInitialized before
     * touching it.
     */
    private lateinit var adapter: HistoryAdapter<EreignisVerlaufEintrag>
    /**
     * Null until onViewCreated inflates the footer, so bindInitialEntry binds nothing before then.
     */
    private var footerView: View? = null
    /**
     * Assigned in onStart from the host activity; getHeaderHeight throws if it runs before that.
     */
    private lateinit var tabStripHolder: LinearLayout

    // True if the note is editable or still has entries that were not transmitted yet
    private fun hasPendingEntries(): Boolean {
        // Counts entries that are neither transferable nor have an evid; with no core ready the
        // list is empty and only editability decides. A null note id throws here.
        val hasOpenEntries =
            (NorlaniaApp.getCoreIfReady()?.messageFactory?.listEreignisVerlaufSince(
                notiz.id()!!.toLong()
            )
                ?: emptyList()).any { !it.übertragbar && it.evid == null }
        return notiz.istEditierbar() || hasOpenEntries
    }

    /**
     * Needs both an editable note and a paused host; the cast throws if the host is not a
     * BildseiteActivity.
     */
    private fun canEdit(): Boolean =
        notiz.istEditierbar() && (activity as BildseiteActivity).isPaused

    /**
     * False when the core or its catalogs are not ready, which drops the category step from every
     * dialog.
     */
    private fun hasCategories(): Boolean =
        (NorlaniaApp.getCoreIfReady()?.catalogs)?.pflegeberichtKategorien()?.isNotEmpty()
            ?: false

    private fun loadNotiz() {
        arguments?.let { args ->
            val id = args.getLong(ARG_PFLEGEBERICHT_ID)

            // Throws when the core is not ready or no note has this id; with no arguments the note
            // stays unset, and a missing key makes getLong return 0.
            notiz = NorlaniaApp.getCoreIfReady()?.messageFactory?.findNotiz(id)!!
        }
    }

    private fun showEditEntryDialog(eintrag: EreignisVerlaufEintrag) {
        val bundle = Bundle().apply {
            putParcelable("KEY_NOTIZ", notiz)
            putParcelable("KEY_VERLAUFEINTRAG", eintrag)
            putString("KEY_BEMERKUNG", eintrag.beschreibung ?: "")
            putParcelableList("KEY_KATEGORIEN", eintrag.kategorien.asList())
        }
        val steps = ArrayList<WizardStepFragment>()
        // The first step receives true exactly when no category step follows it.
        steps.add(EventHistoryEntryFragment.Companion.newEdit(!hasCategories()))
        if (hasCategories()) {
            steps.add(PflegeberichtFragment(null))
        }
        getBildseiteActivity()?.showTabsFull(
            steps,
            "EintragBearbeitenDialog",
            true,
            true,
            true,
            bundle,
            object : MultiStepDialogFragment.ResultListener {
                override fun onResult(
                    wasCancel: Boolean,
                    result: Bundle
                ) = run {
                    // wasCancel and result are ignored; the note is reread from the factory so
                    // whatever the dialog saved is shown.
                    loadNotiz()
                    bindNotizViews()
                }
            })
    }

    private fun onEntryClick(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {
        // Guards against taps on header or footer while the list has no entries.
        if (!adapter.isEmpty) {
            val listView = requireView().findViewById<ListView>(ViewIds.listview)

            // ListView positions count header views first, so with two header views position 2
            // maps to adapter index 0; footer taps give an index of at least count and select
            // nothing.
            val index = position - listView.headerViewsCount
            val eintrag = if (index in 0 until adapter.count) adapter.getItem(index) else null

            if (eintrag != null) {
                showEditEntryDialog(eintrag)
            }
        }
    }

    private fun bindNotizViews() {
        val view = requireView()

        view.findViewById<TextView>(ViewIds.datumValue).text =
            notiz.datumUhrzeit()
        view.findViewById<TextView>(ViewIds.erstelltVonValue).text =
            notiz.erstelltVon

        bindInitialEntry()

        // The initial entry is bound first, so the footer is filled even when the list part below
        // cannot run.
        if (!::adapter.isInitialized) return

        // True only while the note is open (bis null or the literal "ABZUSCHLIESSEN") and the host
        // is paused; false when no host activity exists. It sets row selectability and gates the
        // add button.
        val disableInteract =
            (notiz.bis == null || notiz.bis == "ABZUSCHLIESSEN") &&
                    (getBildseiteActivity()?.isPaused ?: false)

        val manager = NorlaniaApp.getCoreIfReady()?.messageFactory
        if (manager != null) {
            val list = manager.listEreignisVerlaufSince(notiz.id()!!.toLong())
            // Change notification is off during clear and addAll so the list redraws once, on the
            // explicit notifyDataSetChanged.
            adapter.setNotifyOnChange(false)
            adapter.clear()
            adapter.addAll(list.sortedWith(DateComparator()))
            adapter.notifyDataSetChanged()
        }

        adapter.setSelectable(disableInteract)

        // The add button needs an interactive note, the eventHistory setting and no pending
        // entries (see hasPendingEntries).
        val addButtonVisible = disableInteract &&
                Config.getBooleanWithDefault(AppSettings.eventHistory) &&
                !hasPendingEntries()

        view.findViewById<View>(ViewIds.bemerkungHinzufügenButton)
            .setVisible(addButtonVisible)

        if (addButtonVisible) {
            view.findViewById<InlineButton>(ViewIds.bemerkungHinzufügenButton)
                .setOnClickListener { showAddEntryDialog(it) }
        }

        // The empty-state text only appears for event notes, those with an ereignisTypId.
        val showEmptyState =
            adapter.isEmpty &&
                    Config.getBooleanWithDefault(AppSettings.eventHistory) &&
                    notiz.ereignisTypId != null

        view.findViewById<View>(ViewIds.emptyStateText).setVisible(showEmptyState)
        view.findViewById<TextView>(ViewIds.emptyStateText).text = getString(
            if (notiz.bis != null) {
                R.string.ereignis_verlauf_abgeschlossen_empty_state_hint
            } else {
                R.string.ereignis_verlauf_empty_state_hint
            }
        )


        // ⏱ Zeit
        val hasAufgetreten = !notiz.aufgetreten.isNullOrBlank()

        view.findViewById<View>(
            ViewIds.aufgetretenLabel).setVisible(hasAufgetreten)

        view.findViewById<View>(
            ViewIds.aufgetretenValue).setVisible(hasAufgetreten)
        // The text is set even when hidden, so a later bind that shows the view starts from
        // current data.
        view.findViewById<TextView>(ViewIds.aufgetretenValue).text =
            notiz.aufgetretenUhrzeit()
        view.findViewById<View>(ViewIds.aufgetretenDauerSeparator)
            .setVisible(hasAufgetreten)

        // ⏳ Dauer
        val hasDauer = notiz.dauer != null
        view.findViewById<View>(ViewIds.dauerLabel).setVisible(hasDauer)
        view.findViewById<View>(ViewIds.dauerValue).setVisible(hasDauer)
        // A null dauer still goes into the placeholder, but the views are hidden in that case.
        view.findViewById<TextView>(ViewIds.dauerValue).text =
            getString(
                R.string.allgemein_platzhalter_minuten,
                notiz.dauer
            )

        view.findViewById<View>(ViewIds.dauerBearbeitenSeparator).setVisible(hasDauer)
        // Retitles the action bar, since the note may have changed after a dialog.
        onAction()
    }

    /**
     * Only the note goes into the bundle, and this dialog uses showTabsWithBundle, which takes one
     * flag fewer than showTabsFull.
     */
    private fun showAddEntryDialog(view: View) {
        val bundle = Bundle().apply {
            putParcelable("KEY_NOTIZ", notiz)
        }
        val steps = ArrayList<WizardStepFragment>()
        steps.add(EventHistoryEntryFragment.Companion.newCreate(!hasCategories()))
        if (hasCategories()) {
            steps.add(PflegeberichtFragment(null))
        }
        getBildseiteActivity()?.showTabsWithBundle(
            steps,
            "EintragHinzufügenDialog",
            true,
            true,
            bundle,
            object : MultiStepDialogFragment.ResultListener {
                override fun onResult(
                    wasCancel: Boolean,
                    result: Bundle
                ) = run {
                    loadNotiz()
                    bindNotizViews()
                }
            })
    }

    private fun bindInitialEntry() {
        // Both lookups are null-safe, so before the footer exists this whole block is skipped.
        footerView?.findViewById<View?>(ViewIds.initialerEintragContainer)?.let { container ->
            val catalogs = NorlaniaApp.getCoreIfReady()?.catalogs
            // Type and subtype are null when the core is not ready or the id is not in the
            // catalog, and then go into the bundle as null.
            val ereignisTyp =
                catalogs?.ereignistypen()?.find { it.id == notiz.ereignisTypId }
            val ereignisArt =
                catalogs?.ereignisSubTypen()?.find { it.id == notiz.ereignisSubTypId }

            container.findViewById<TextView>(ViewIds.erstelltInfoText).text = notiz.erstelltInfo(container.context)
            container.findViewById<TextView>(ViewIds.titleText).text = notiz.title(container.context)
            container.findViewById<ImageView>(ViewIds.bearbeitenIcon).setVisible(canEdit())

            if (notiz.kategorien().isEmpty()) {
                container.findViewById<TagView>(ViewIds.tagView).setVisible(false)
            } else {
                container.findViewById<TagView>(ViewIds.tagView).apply {
                    setTags(notiz.kategorien().toList())
                    setVisible(true)
                    isFocusable = false
                    isFocusableInTouchMode = false
                }
            }

            if (canEdit()) {
                // The bundle captures the note's values at bind time; missing remark, duration and
                // occurrence become empty strings, while bis may stay null.
                val bundle = Bundle().apply {
                    putParcelable("KEY_EREIGNISTYP",ereignisTyp)
                    putString("KEY_BEMERKUNG",notiz.bemerkung ?: "")
                    putParcelable("KEY_ART",ereignisArt)
                    putString("KEY_DAUER",notiz.dauer?.toString() ?: "")
                    putString("KEY_DATE_TIME",notiz.aufgetreten ?: "")
                    putString("KEY_BIS",notiz.bis)
                    putSerializable("KEY_NOTIZ",notiz)
                    putParcelableList(
                        "KEY_KATEGORIEN",
                        notiz.kategorien.asList()
                    )
                }
                // The event-type step is offered only when the events setting is on and the type
                // catalog is non-empty.
                val showEventType =
                    NorlaniaApp.getInstance().config.isSettingEnabled(AppSettings.events) &&
                            catalogs?.ereignistypen()?.isNotEmpty() == true
                val bearbeiten = View.OnClickListener {
                    showEditNotizDialog(showEventType,bundle,it)
                }
                container.setOnClickListener(bearbeiten)
                // Tag clicks go through the same listener with the container as the view, so both
                // targets open one dialog.
                container.findViewById<TagView>(
                    ViewIds.tagView
                ).setOnItemClickListener {
                    bearbeiten.onClick(container)
                }
            }
        }

        footerView?.findViewById<TextView?>(
            ViewIds.deleteButton
        )?.let { button ->

            button.text =
                getString(
                    if (notiz.ereignisTypId != null) {
                        R.string.ereignis_löschen
                    } else {
                        R.string.pflegeberichte_pflegebericht_löschen
                    }
                )

            // The delete button is shown only while canEdit holds at bind time.
            button.setVisible(canEdit())
            button.setOnClickListener { deleteNotiz(it) }
        }
    }

    private fun showEditNotizDialog(
        showEventType: Boolean,
        bundle: Bundle,
        view: View
    ) {
        val steps = ArrayList<WizardStepFragment>()
        // Steps run in this order: optional type selection, remark, optional categories. The
        // remark step gets true flags exactly when no step precedes or follows it.
        if (showEventType) {
            steps.add(EreignisTypAuswahlFragment2.companion.createForEdit())
        }
        steps.add(BemerkungFragment.Companion.newInstance(!showEventType, !hasCategories()))

        if (hasCategories()) {
            steps.add(MaintenanceReportFragment.Companion.createInstance())
        }
        getBildseiteActivity()?.showTabsFull(
            steps,
            "PflegeberichtBearbeitenDialog",
            true,
            true,
            true,
            bundle,
            object : MultiStepDialogFragment.ResultListener {
                override fun onResult(
                    wasCancel: Boolean,
                    result: Bundle
                ) = run {
                    loadNotiz()
                    bindNotizViews()
                }
            })
    }

    private fun deleteNotiz(view: View) {
        // Without a ready core nothing is deleted, but storage cleanup and back navigation still
        // run when a host activity exists.
        NorlaniaApp.getCoreIfReady()?.messageFactory?.deleteNotiz(notiz)
        activity?.let { act ->
            notiz.id()?.let { id ->
                NorlaniaSimpleStorage(act).removeNursingReportId(id)
            }
            act.onBackPressed()
        }
    }

    override fun shouldHideBildSpace(): Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.fragment_bildseite_listview,
        container,
        false
    )

    override fun onAction() {
        getNorlaniaActivity()?.let { activity ->
            val actionBar = activity.getDefaultActionBar(true)
            (activity as? BadgeKundeProvider)?.let { kundeActivity ->
                ActionBarStyler.setTitles(
                    actionBar,
                    TaetigkeitHelper.bezeichnerKundeLang(
                        kundeActivity.kunde
                    ),
                    notiz.actionBarTitle(activity),
                    true
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        getBildseiteActivity()?.let {
            tabStripHolder = it.findViewById(R.id.tab_strip_holder)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // This header is added before the details header, so both count in headerViewsCount used
        // by onEntryClick.
        addListHeader(requireView().findViewById<ListView>(ViewIds.listview),true)

        adapter = HistoryAdapter(requireContext())
        requireView().findViewById<ListView>(ViewIds.listview).let {
            it.adapter = adapter
            it.setOnItemClickListener { parent, view, position, id ->
                onEntryClick(parent, view, position, id)
            }
        }

        // Must run before canEdit in addFooterView and before bindNotizViews, both of which read
        // the note.
        loadNotiz()

        val inflater = LayoutInflater.from(context)
        val header = inflater.inflate(
            R.layout.list_header_pflegebericht_details,requireView().findViewById<ListView>(
                ViewIds.listview
            ),
            false
        )
        // The details header is added as not selectable, so taps on it are not handled as entry
        // clicks.
        requireView().findViewById<ListView>(ViewIds.listview).addHeaderView(header, null, false)

        val footer = inflater.inflate(
            R.layout.list_footer_pflegebericht_details,
                requireView().findViewById<ListView>(
                    ViewIds.listview
                ),
                false
            )

        footerView = footer

        // Footer selectability is fixed from canEdit at creation and is not updated by later
        // binds.
        requireView().findViewById<ListView>(ViewIds.listview).addFooterView(
            footerView, null, canEdit()
        )

        bindNotizViews()

    }

    override fun getScreenName(): String = "BildseiteInhaltPflegeberichtDetailsFragment"

    /**
     * Syncs the header position between the list and the tab strip set in onStart.
     */
    override fun getHeaderHeight(): Float = syncHeaderPosition(
            requireView().findViewById<ListView>(ViewIds.listview),
            tabStripHolder
        )

    override fun getTabTitle(ctx: Context): String = ctx.getString(R.string.allgemein_übersicht)



    /**
     * Compares rhs to lhs, so entries sort newest first: seit values 10:00 and 12:00 order as
     * 12:00, then 10:00. A null entry or a null seit throws.
     */
    class DateComparator : Comparator<EreignisVerlaufEintrag?> {
        override fun compare(
            lhs: EreignisVerlaufEintrag?,
            rhs: EreignisVerlaufEintrag?
        ): Int {
            return compareValues(
                DateHelper.parseTimestamp(rhs!!.seit!!),
                DateHelper.parseTimestamp(lhs!!.seit!!)
            )
        }
    }

    companion object {
        private const val ARG_PFLEGEBERICHT_ID = "ARG_PFLEGEBERICHT_ID"


        /**
         * Stores the id under ARG_PFLEGEBERICHT_ID, the key loadNotiz reads back from the
         * arguments.
         */
        fun createInstance(pflegeberichtId: Long): PflegeberichtDetailsFragment {
            return PflegeberichtDetailsFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_PFLEGEBERICHT_ID, pflegeberichtId)
                }
            }
        }
    }
}
