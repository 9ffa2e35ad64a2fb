/*
 * Builds the navigation start screen: a header naming the installed navigation app, an optional
 * row for the next planned activity, and a list of entries that open customer lists or the running
 * activity. The factory puts the optional activity into the arguments bundle, and onCreate reads
 * it back. onCreateView inflates the header separately and wraps its row in a ViewHolder.
 * onViewCreated then fills the header, attaches it to the list and fills the adapter, so the
 * lateinit header fields must be set by onCreateView before onViewCreated runs. Clicks on the list
 * come back through onItemClick, which runs the chosen entry's action.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import de.norlania.chatlist.adapter.NavigationListeMitSucheAdapter.ViewHolder
import de.norlania.state.app.AppTask
import de.norlania.state.app.NorlaniaApp
import de.norlania.state.app.NorlaniaFragment
import de.norlania.f3.de.full.R
import de.norlania.f3.models.GeplanteTaetigkeit
import de.norlania.f3.models.MenuEntry
import de.norlania.f3.models.TaetigkeitHelper
import de.norlania.f3.models.TaetigkeitsTyp
import de.norlania.f3.models.views.DienstauftragView

import app.helpers.ActionBarStyler
import app.helpers.KundeNavigation
import app.helpers.ListConfig
import app.resources.ViewIds

/**
 * Registers itself as the ListView's item click listener in onViewCreated, so every list click
 * goes through onItemClick below.
 */
class BildseiteNavigationFragment : NorlaniaFragment(AppTask.BILDSEITE), AdapterView.OnItemClickListener {

    /**
     * Holds the header inflated in onCreateView; onViewCreated later adds it as the ListView
     * header, and reading it before onCreateView throws.
     */
    private lateinit var navigationHeader: LinearLayout
    /**
     * Stays null when the fragment was created without an activity, and then the header row is
     * hidden.
     */
    private var naechsteTaetigkeit: GeplanteTaetigkeit? = null
    /**
     * Wraps the list_item_container row inside the header; showNoTargetMessage and onViewCreated
     * change its title, separator and gray state.
     */
    private lateinit var naechsteTaetigkeitViewHolder: ViewHolder

    override fun getScreenName(): String = "BildseiteNavigationFragment"


    companion object Factory {

        fun create(): BildseiteNavigationFragment {
            // Passes null, which leaves the bundle empty, so onCreate reads back null.
            return create(null)
        }

        /**
         * The key "nächste_tätigkeit" must match the key read in onCreate. A bundle is set even
         * when empty, so arguments is never null for fragments built here.
         */
        fun create(naechsteTaetigkeit: GeplanteTaetigkeit?): BildseiteNavigationFragment {
            val fragment = BildseiteNavigationFragment()

            val bundle = Bundle()
            if (naechsteTaetigkeit != null) {
                bundle.putParcelable("nächste_tätigkeit", naechsteTaetigkeit)
            }

            fragment.arguments = bundle

            return fragment
        }

    }

    private fun hideDetails() {
        // Does nothing when the view is not created yet or is already destroyed.
        val view = this.view ?: return
        val detailsContainer = view.findViewById<View>(R.id.details_container)
        detailsContainer?.visibility = View.GONE
    }

    private fun showKundenAusDienstFragment() {
        // The element type NAVIGATION_UNTERTITEL and the first boolean false are the only
        // differences from the config built in showKundenstammFragment, apart from the title.
        val cfg = ListConfig(
            ListeMitSucheFragment.SearchMode.SUCHE,
            ListeMitSucheFragment.ContentType.KUNDEN_FUER_NAVIGATION,
            ListeMitSucheFragment.ElementType.NAVIGATION_UNTERTITEL,
            getString(R.string.kunden_aus_dienst_titel),
            ArrayList(),
            false,
            false,
            true,
            false,
            R.drawable.texture_sand_1
        )

        // Replaces the content of R.id.container and puts the transaction on the back stack, so
        // Back returns to this screen; the call does nothing while the fragment is detached.
        activity?.also {
            it.supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.container,
                    NavigationListeKundenAusDienstFragment.create(cfg),
                    "NavigationListeMitSucheKundenAusDienstFragment"
                )
                .addToBackStack("NavigationListeMitSucheKundenAusDienstFragment")
                .commit()
        }
    }

    private fun showKundenstammFragment() {
        val cfg = ListConfig(
            ListeMitSucheFragment.SearchMode.SUCHE,
            ListeMitSucheFragment.ContentType.KUNDEN_FUER_NAVIGATION,
            ListeMitSucheFragment.ElementType.NAVIGATION,
            getString(
                if (NorlaniaApp.isSocis()) R.string.navigation_starten_zu_klienten else R.string.allgemein_aus_kundenstamm_alle_gruppen
            ),
            ArrayList(),
            true,
            false,
            true,
            false,
            R.drawable.texture_sand_1
        )

        // Same transaction pattern as showKundenAusDienstFragment, but with its own tag and back
        // stack name.
        activity?.also {
            it.supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.container,
                    CustomerNavigationFragment.newInstance(cfg),
                    "NavigationListeMitSucheKundenAusKundenstammFragment"
                )
                .addToBackStack("NavigationListeMitSucheKundenAusKundenstammFragment")
                .commit()
        }
    }


    private fun startNavigation() {
        // Needs both a context and a next activity; if either is missing, the click does nothing.
        context?.also {
            naechsteTaetigkeit?.also { taetigkeit ->
                KundeNavigation.navigateTo(it, taetigkeit)
            }
        }
    }

    private fun toggleDetails() {
        // Without a next activity the details cannot be filled, so the toggle does nothing.
        val taetigkeit = naechsteTaetigkeit ?: return

        view?.also {
            val container = it.findViewById<View>(R.id.details_container)
            // A visible container is closed; otherwise it is opened and refilled on each opening.
            if (container.visibility == View.VISIBLE) {
                hideDetails()
            } else {
                container.visibility = View.VISIBLE
                container.findViewById<View>(R.id.details_content).visibility = View.VISIBLE

                val addressTextView = container.findViewById<View>(R.id.navigation_adresse) as TextView
                addressTextView.text = TaetigkeitHelper.adresse(taetigkeit, true)

                val hinweisTextView = container.findViewById<View>(R.id.navigation_hinweis) as TextView
                // Only VERSORGUNG-type activities, as decided by istVersorgung, can supply an
                // arrival hint, read from the single customer's info.
                val hinweis = if (taetigkeit.istVersorgung())
                    taetigkeit.einzelKundeninfo()?.anfahrtshinweis else null
                if (!hinweis.isNullOrEmpty()) {
                    hinweisTextView.text = hinweis
                    hinweisTextView.visibility = View.VISIBLE
                } else {
                    // Hides the hint view when there is no hint, so a hint shown earlier does not
                    // stay on screen.
                    hinweisTextView.visibility = View.GONE
                }
            }
        }
    }

    private fun openLaufendeTaetigkeit() {
        KundeNavigation.openCurrentTaetigkeit(context)
    }

    private fun showNoTargetMessage(taetigkeit: GeplanteTaetigkeit) {
        // Picks a title that says why the target cannot be reached. For example, ARZT fills the
        // "impossible" string with the doctor label, while WG fills the "no address" string with
        // the group's customer label.
        when (taetigkeit.ttyp) {
            TaetigkeitsTyp.WG -> {
                val text = String.format(
                    getString(R.string.bildseite_navigation_keine_adresse),
                    TaetigkeitHelper.bezeichnerKundenlisteBeiGruppenkontakt(taetigkeit)
                )
                naechsteTaetigkeitViewHolder.setTitle(text)
            }
            TaetigkeitsTyp.VERSORGUNG -> {
                // If the activity has no single customer, the title stays unchanged, but the row
                // is still grayed out below.
                taetigkeit.einzelKunde()?.let { kunde ->
                    val text = String.format(
                        getString(R.string.bildseite_navigation_keine_adresse),
                        TaetigkeitHelper.bezeichnerKundeKurz(kunde)
                    )
                    naechsteTaetigkeitViewHolder.setTitle(text)
                }
            }
            TaetigkeitsTyp.ARZT -> {
                val text = String.format(
                    getString(R.string.bildseite_navigation_zu_nächstem_ziel_unmöglich),
                    getString(R.string.allgemein_arzt)
                )
                naechsteTaetigkeitViewHolder.setTitle(text)
            }
            TaetigkeitsTyp.APOTHEKE -> {
                val text = String.format(
                    getString(R.string.bildseite_navigation_zu_nächstem_ziel_unmöglich),
                    getString(R.string.allgemein_apotheke)
                )
                naechsteTaetigkeitViewHolder.setTitle(text)
            }
            TaetigkeitsTyp.BUERO -> {
                val text = String.format(
                    getString(R.string.bildseite_navigation_zu_nächstem_ziel_unmöglich),
                    getString(R.string.allgemein_büro)
                )
                naechsteTaetigkeitViewHolder.setTitle(text)
            }
            else -> {
                naechsteTaetigkeitViewHolder.setTitle(getString(R.string.bildseite_navigation_zu_nächstem_ziel_generisch_unmöglich))
            }
        }
        // Runs for every branch, so a row handled here always looks disabled.
        naechsteTaetigkeitViewHolder.grayOutItem()
    }

    private fun setupNavigationHeader(navigationHeader: View?) {
        // Icon and name describe the external navigation app. If either is missing, the whole
        // header is hidden and no click listeners are attached.
        val appIcon = KundeNavigation.getAppIcon(context)
        val appName = KundeNavigation.getAppName(context)

        if (appIcon == null || appName == null) {
            this.navigationHeader.visibility = View.GONE
        } else {
            navigationHeader?.also { header ->
                header.findViewById<ImageView>(R.id.navigationAppIcon)?.also {
                    it.setImageDrawable(appIcon)
                }
                header.findViewById<TextView>(R.id.navigationAppName)?.also {
                    it.text = appName
                }
                header.findViewById<View>(R.id.title_label)?.also {
                    // Tapping the title starts navigation to the next activity.
                    it.setOnClickListener { startNavigation() }
                }
                header.findViewById<View>(R.id.toggle_details_icon)?.also {
                    it.setOnClickListener { toggleDetails() }
                }
                header.findViewById<View>(R.id.close_details_icon)?.also {
                    it.setOnClickListener { hideDetails() }
                }
            }
        }
    }

    private fun buildEigenschaftItems(): List<MenuEntry> {
        // Gives one menu entry per customer property group. If the core is not ready, the list is
        // empty and no property entries appear.
        val items = mutableListOf<MenuEntry>()
        NorlaniaApp.getCoreIfReady()
            ?.messageFactory
            ?.listKundenEigenschaften()
            ?.forEach { eigenschaft ->
                items.add(
                    MenuEntry(String.format(
                        getString(R.string.telefonieren_kunden_eigenschaften_titel),
                        eigenschaft.gruppenname
                    )) {
                        norlaniaActivity?.also { activity ->
                            val cfg = ListConfig(
                                ListeMitSucheFragment.SearchMode.SUCHE,
                                ListeMitSucheFragment.ContentType.KUNDEN_FUER_NAVIGATION,
                                ListeMitSucheFragment.ElementType.NAVIGATION,
                                String.format(
                                    getString(R.string.telefonieren_kunden_eigenschaften_titel),
                                    eigenschaft.gruppenname
                                ),
                                ArrayList(),
                                true,
                                false,
                                true,
                                false,
                                R.drawable.texture_sand_1
                            )
                            // Unlike the other entries, this removes this fragment and adds the
                            // new list in one transaction. Pressing Back reverses both steps
                            // together.
                            activity.supportFragmentManager
                                .beginTransaction()
                                .remove(this)
                                .add(
                                    R.id.container,
                                    SpecialCustomerListFragment.newInstance(cfg, eigenschaft),
                                    "BesondereKundenNavigationListeMitSucheFragment"
                                )
                                .addToBackStack("BesondereKundenNavigationListeMitSucheFragment")
                                .commit()
                        }
                    }
                )
            }
        return items
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads back the activity stored by create(); it stays null if none was passed.
        naechsteTaetigkeit = arguments?.getParcelable("nächste_tätigkeit")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val parentView = inflater.inflate(
            R.layout.fragment_bildseite_navigation,
            container,
            false
        )
        val header = LayoutInflater.from(context).inflate(
            R.layout.include_navigation_header,
            view?.findViewById<ViewGroup>(ViewIds.listView),
        false) as LinearLayout

        navigationHeader = header
        // The ordinal of ElementType.NAVIGATION is passed as the row's view type.
        naechsteTaetigkeitViewHolder = ViewHolder(header.findViewById(R.id.list_item_container), ListeMitSucheFragment.ElementType.NAVIGATION.ordinal)

        return parentView
    }

    override fun onAction() {
        // Sets the navigation tile title and clears any subtitle left by an earlier screen.
        norlaniaActivity?.getDefaultActionBar(true)?.also {
            ActionBarStyler.setTitle(it, getString(R.string.bildseite_kachel_navigation_titel))
            ActionBarStyler.setSubtitle(it, null)
        }
    }

    override fun isActionable(): Boolean = false

    override fun onResume() {
        super.onResume()
        // Registers the listener again on every resume and then reapplies the action bar title.
        norlaniaActivity?.setActionBarListener(this)
        onAction()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The header is filled before it is added to the list below.
        setupNavigationHeader(navigationHeader)

        naechsteTaetigkeitViewHolder.hideSeparator()

        // Show the next planned activity, or why it cannot be navigated to
        val taetigkeit = naechsteTaetigkeit
        if (taetigkeit == null) {
            // With no next activity, the row is hidden and only the app header remains.
            naechsteTaetigkeitViewHolder.hideListItem()
        } else {
            // A target that KundeNavigation treats as special shows the activity label with its
            // subtype; every other target gets the grayed-out explanation.
            if (KundeNavigation.isSpecialTarget(taetigkeit)) {
                naechsteTaetigkeitViewHolder.setTitle(TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(taetigkeit))
            } else {
                showNoTargetMessage(taetigkeit)
            }
        }

        (this.view?.findViewById<View>(ViewIds.listView) as ListView).addHeaderView(navigationHeader)

        // Each MenuEntry is shown in the title_label text view of the generic text row.
        val entries = ArrayAdapter<MenuEntry>(
            requireContext(),
            R.layout.list_item_generic_text,
            R.id.title_label
        )

        val core = presenter
        // The "customers from duty" entry appears only while the duty order has an open activity.
        if (DienstauftragView(core).hasOffeneTaetigkeit()) {
            entries.add(
                MenuEntry(
                    getString(R.string.kunden_aus_dienst_titel)
                ) { this.showKundenAusDienstFragment() }
            )
        }
        // The customer master entry appears only when at least one customer with info exists; its
        // label depends on isSocis.
        if (!core.messageFactory.listAllKundeMitInfo().isEmpty()) {
            entries.add(
                MenuEntry(
                    getString(
                        if (NorlaniaApp.isSocis()) R.string.navigation_zu_neuem_klienten else R.string.allgemein_aus_kundenstamm_alle_gruppen
                    )
                ) { this.showKundenstammFragment() }
            )
        }
        entries.addAll(buildEigenschaftItems())

        // The entry with no arguments sits between the optional entries and the entry for the
        // running activity, which is always added last.
        entries.add(MenuEntry())
        entries.add(
            MenuEntry(
                getString(R.string.bildseite_navigation_zur_laufenden)
            ) { this.openLaufendeTaetigkeit() }
        )
        if (entries.isEmpty()) {
            (this.view?.findViewById<View>(ViewIds.listView) as ListView).visibility = View.GONE
        } else {
            (this.view?.findViewById<View>(ViewIds.listView) as ListView).onItemClickListener = this
            (this.view?.findViewById<View>(ViewIds.listView) as ListView).adapter = entries
        }

    }

    override fun onItemClick(parent: AdapterView<*>?, widget: View, position: Int, id: Long) {
        // getItemAtPosition on the ListView counts the header view, so position 1 maps to the
        // first MenuEntry. The header itself gives no MenuEntry, so the safe cast makes the method
        // return early.
        val entry = ((view?.findViewById<View>(ViewIds.listView) as ListView).getItemAtPosition(position) as? MenuEntry) ?: return
        // Separator entries never run an action, and entries whose action is null do nothing.
        if (entry.type != MenuEntry.Type.SEPARATOR) {
            entry.action?.run()
        }
    }
}
