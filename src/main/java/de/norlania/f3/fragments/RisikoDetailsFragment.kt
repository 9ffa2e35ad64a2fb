/*
 * Shows one Risiko entry of a customer inside a BildseiteActivity and opens a multi-step edit
 * dialog for it. The entry is looked up by the id in the arguments, both in onCreate and in
 * onHeaderCreated, and is then bound into text views; the contact block and the fall-specific
 * "aufgetreten" rows are shown or hidden depending on the data. The dialog's three tabs are
 * prefilled from the entry and its catalog entry. Whatever the result, the listener reloads the
 * Risiko, refreshes the action bar and binds the views again.
 */
package de.norlania.f3.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.android.setVisible
import app.helpers.ActionBarStyler
import de.norlania.f3.activities.BildseiteActivity
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider
import de.norlania.chatlist.adapter.EreignisTypAdapter
import de.norlania.state.app.AppTask
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.TaetigkeitHelper
import de.norlania.f3.models.cupboard.Risiko
import de.norlania.f3.view.ObservableScrollView
import de.norlania.f3.view.MultiStepDialogFragment
import de.norlania.f3.view.TagView

/**
 * Fragment showing the details of a Risiko item.
 */
class RisikoDetailsFragment : BildseiteKundeBaseFragment(AppTask.BILDSEITE) {

    // ==================
    // | Lifecycle / UI |
    // ==================

    override fun getScreenName() = "BildseiteInhaltBeratungProphylaxeDetailsFragment"
    override fun getTabTitle(ctx: Context): String = ctx.getString(R.string.beratung_prophylaxe_details_basisinfo_title)
    override fun shouldHideBildSpace() = true

    /**
     * Reloads so the entry is current when the header is created.
     */
    override fun onHeaderCreated() = loadRisiko()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading here sets the lateinit risiko before onAction, onViewCreated and bindViews read
        // it.
        loadRisiko()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bildseite_beratung_prophylaxe_details, container, false)
    }

    override fun onAction() {
        norlaniaActivity?.also { factivity ->
            val ab = factivity.getDefaultActionBar(true)
            (factivity as? BadgeKundeProvider)?.also {
                // The title is the customer's long label and the subtitle is the factor; with a
                // host that is not a BadgeKundeProvider, the bar is fetched but no titles are set.
                ActionBarStyler.setTitles(ab, TaetigkeitHelper.bezeichnerKundeLang(it.kunde), risiko.faktor, true)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // header is assigned only on this path, and getHeaderHeight reads it; with another host,
        // binding is skipped as well.
        val bildseiteActivity = getHostAs(BildseiteActivity::class.java) ?: return
        header = bildseiteActivity.findViewById(R.id.tab_strip_holder)
        wrapChildrenInLayout(requireView().findViewById<ObservableScrollView>(R.id.scrollView), true)

        bindViews()
    }

    private lateinit var header: LinearLayout
    override fun getHeaderHeight(): Float {
            val scrollView = requireView().findViewById<ObservableScrollView>(R.id.scrollView)
            return computeLayoutOffset(scrollView, header)
        }

    // ====================
    // | Data & Binding   |
    // ====================

    private fun loadRisiko() {
        // Without arguments risiko keeps its previous value; a missing id key reads as 0.
        arguments?.also {
            val riskId = it.getLong(ARG_RISIKO_ID)
            // The !! throws when the core is not ready or no Risiko matches the id.
            risiko = NorlaniaApp.getCoreIfReady()?.messageFactory?.findRisiko(riskId)!!
        }
    }

    private fun bindViews() {
        val rootView = requireView()
        rootView.findViewById<TextView>(R.id.header).text = risiko.datumUhrzeit()
        rootView.findViewById<TextView>(R.id.createdBy).text = risiko.erstelltVon
        rootView.findViewById<TextView>(R.id.beratung).text = risiko.beratung
        rootView.findViewById<TextView>(R.id.beschreibung).text = risiko.beschreibung

        val tags = risiko.kategorien.toList()
        val tagsIndicator = rootView.findViewById<View>(R.id.kategorienLabel)
        // The label is hidden for an empty category list, but TagView still receives the empty
        // list.
        tagsIndicator.setVisible(!tags.isEmpty())
        rootView.findViewById<TagView>(R.id.tags).setTags(tags)

        bindKontakt()

        // "edit" button
        rootView.findViewById<View>(R.id.bearbeitenButton).also {
            // The button is shown only when the entry is editable and the host reports isPaused;
            // the cast throws for other hosts.
            val allowInput = risiko.istEditierbar() && (activity as BildseiteActivity).isPaused
            it.setVisible(allowInput)
        }

        // sturz block
        val kataloEntry = when (risiko.faktorId) {
            // The catch-all id takes the adapter's fixed entry; other ids are searched in the core
            // catalogs, giving null when the core is not ready or no id matches.
            SONSTIGER_FAKTOR -> EreignisTypAdapter.Companion.getSonstigerEintrag()
            else -> NorlaniaApp.getCoreIfReady()?.catalogs?.ereignistypen()?.find { it.id == risiko.faktorId }
        }
        // With no catalog entry, the aufgetreten rows keep their layout visibility and the edit
        // button gets no click listener.
        kataloEntry?.also {
            // Example: the token "sturz" shows both the label and the time; any other token hides
            // them.
            val isSturz = it.token == "sturz"
            rootView.findViewById<View>(R.id.aufgetretenLabel).setVisible(isSturz)
            rootView.findViewById<TextView>(R.id.aufgetretenValue).also { value ->
                value.setVisible(isSturz)
                value.text = risiko.aufgetretenUhrzeit()
            }
            // The listener captures the catalog entry found at bind time, and it is captured again
            // each time bindViews runs after the dialog.
            requireView().findViewById<TextView>(R.id.bearbeitenButton).setOnClickListener { _ -> openEditDialog(it) }
        }
    }

    /** Bind (or hide) the "Ansprechpartner" block based on whether {@link #risiko} has a reference to a Kontakt. */
    private fun bindKontakt() {
        val core = NorlaniaApp.getCoreIfReady()
        val kontakt = when (core) {
            // With no core there is no contact, so the whole block below is hidden.
            null -> null
            else -> {
                // kid!! throws if the Risiko has no customer id.
                val cid = core.findCustomer(risiko.kid!!)
                val ci = core.getCustomerInfo(cid)
                ci.kontakte.find { it.konid == risiko.konid }
            }
        }
        kontakt?.let {
            requireView().findViewById<TextView>(R.id.arztName).text = it.name
            requireView().findViewById<TextView>(R.id.kontaktbeschreibung).text = it.beschreibung
            requireView().findViewById<TextView>(R.id.kontaktfelder).text = it.kontaktFelderMultilineString()
        }

        // All four contact views are shown or hidden together.
        val hasKontakt = kontakt != null
        requireView().findViewById<View>(R.id.arztLabel).setVisible(hasKontakt)
        requireView().findViewById<View>(R.id.arztName).setVisible(hasKontakt)
        requireView().findViewById<View>(R.id.kontaktbeschreibung).setVisible(hasKontakt)
        requireView().findViewById<View>(R.id.kontaktfelder).setVisible(hasKontakt)
    }

    private fun openEditDialog(currentEntry: Katalogeintrag) {
        val tabs = listOf(
            EreignisTypAuswahlFragment.Companion.createForEdit(currentEntry),
            RiskFactorInputFragment.createWithValues(
                risiko.beschreibung, risiko.beratung,
                if (currentEntry.id == SONSTIGER_FAKTOR) risiko.faktor else null, risiko.aufgetreten),
            RisikoBearbeitenFragment.createForRisiko(
                risiko,
                arguments?.getParcelable<Kunde>(ARG_KUNDE)!!
            )
        )
        // The dialog is not shown when bildseiteActivity is null.
        bildseiteActivity?.showTabs(
            tabs,
            "RisikoBearbeitenDialog",
            true,
            true,
            object : MultiStepDialogFragment.ResultListener {
                // ok and result are ignored, so the refresh runs on cancel too; loadRisiko comes
                // first so that onAction and bindViews use the reloaded entry.
                override fun onResult(ok: Boolean, result: Bundle?) {
                    loadRisiko()
                    onAction()
                    bindViews()
                }
            }
        )
    }

    private lateinit var risiko: Risiko

    companion object {

        // ===========
        // | Factory |
        // ===========

        private const val ARG_RISIKO_ID = "ARG_RISIKO_ID"
        private const val ARG_KUNDE = "ARG_KUNDE"
        /**
         * Factor id that selects the adapter's catch-all entry instead of a catalog lookup and
         * enables the free-text factor in the edit dialog.
         */
        private const val SONSTIGER_FAKTOR = "SONSTIGER_FAKTOR"

        /**
         * Stores both values that loadRisiko and openEditDialog read from the arguments.
         */
        fun newInstance(risikoId: Long, kunde: Kunde): RisikoDetailsFragment {
            val fragment = RisikoDetailsFragment()
            val args = Bundle()
            args.putLong(ARG_RISIKO_ID, risikoId)
            args.putParcelable(ARG_KUNDE, kunde)
            fragment.arguments = args
            return fragment
        }
    }
}
