/*
 * Wizard step in which the user ticks wound-surrounding types in a checkbox list and may add free
 * text, both held in one Wundumgebung value. onCreateView inflates the layout and gives the dialog
 * to the keyboard overlay host. onActivityCreated fills the list, shows the current value and any
 * previous entry, then wires listeners so each checkbox or text change rebuilds the value through
 * readFormIntoWundumgebung. The continue button bundles the earlier steps' arguments with this
 * value for applyDialogArgs, and the companion factories set the start value and the optional
 * previous entry.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.norlania.chatlist.adapter.TokenStringCheckBoxAdapter
import de.norlania.core.app.Config
import de.norlania.f3.de.full.R
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.cupboard.WundverlaufEintrag
import de.norlania.f3.models.cupboard.wunddoku.Exsudat
import de.norlania.f3.models.cupboard.wunddoku.Wundgrund
import de.norlania.f3.models.cupboard.wunddoku.Wundrand
import de.norlania.f3.models.cupboard.wunddoku.Wundumgebung
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView
import de.norlania.f3.view.SoftKeyboardOverlayHost
import de.norlania.lib.view.FormEditText
import de.norlania.lib.view.FullHeightListView
import app.core.AppSettings
import app.helpers.ViewUtils
import app.resources.ViewIds

/**
 * Wizard step for the wound surroundings. Instances come from the factories below.
 */
class WundumgebungFragment : WizardStepFragment(R.string.wunddoku_wundbeschreibung) {
    private lateinit var adapter: TokenStringCheckBoxAdapter
    /**
     * Replaced as a whole on every form change, so it always mirrors the form;
     * createWithWundumgebung may preset it before any view exists, and populateViews reads it.
     */
    private var wundumgebung = Wundumgebung()

    //optional
    private var previousEntry: WundverlaufEintrag? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_wunddoku_wundumgebung, container, false)
        v.findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).dialog = dialog
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        previousEntry =
            arguments?.getParcelable("ARG_VORIGER_WUNDVERLAUFEINTRAG")
        context?.let {
            adapter = TokenStringCheckBoxAdapter(it)
            requireView().findViewById<FullHeightListView>(ViewIds.listView).adapter = adapter
            // Every Type value is added before populateViews runs, so the preset selection has
            // items to match.
            adapter.addAll(*Wundumgebung.Type.values())
        }

        // Runs before the listeners below are attached, so filling in the start values cannot
        // reach readFormIntoWundumgebung through them.
        populateViews()

        adapter.setOnChangeListener { readFormIntoWundumgebung() }

        requireView().findViewById<FormEditText>(ViewIds.sonstigesEditText)
            .setOnTextChangedListener { readFormIntoWundumgebung() }


        val softKeyboardOverlayHost = requireView().findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost)
        softKeyboardOverlayHost.registerInputs(
            requireView().findViewById<MultiStepDialogFragmentRootScrollView>(ViewIds.scrollView),
            requireView().findViewById(ViewIds.sonstigesEditText)
        )

        // The continue click handler can only be set once the overlay reports it is initialized.
        softKeyboardOverlayHost.overlayInitializedCallback = {
            softKeyboardOverlayHost.setContinueButtonClickListener {
                ViewUtils.hideKeyboard(requireView().findViewById(ViewIds.sonstigesEditText))
                // buildArguments reads wundumgebung at click time, so the last form change is what
                // moves on.
                applyDialogArgs(buildArguments())
            }
        }


        softKeyboardOverlayHost.refreshContinueButton(true)
    }

    private fun populateViews() {
        adapter.setSelectedItems(wundumgebung.toTokenStringList())
        // A null sonstiges shows as an empty field.
        requireView().findViewById<FormEditText>(ViewIds.sonstigesEditText).setText(wundumgebung.sonstiges ?: "")

        previousEntry?.let {
            // Any null along previousEntry, erweiterteWunddoku and wundumgebung gives an empty
            // recent list.
            adapter.setRecentItems(it.erweiterteWunddoku?.wundumgebung?.toTokenStringList() ?: emptyList())
        }
    }

    override fun resetState() {
        // Only the value is reset; the views keep their content until populated again.
        wundumgebung = Wundumgebung()
    }

    // carries the values of the previous steps over and adds the current one
    private fun buildArguments(): Bundle {
        val args = Bundle()

        // Each earlier-step value is copied only if present, so a missing key stays absent instead
        // of being stored as null; e.g. without ARG_TIEFE in arguments, the new Bundle has no
        // ARG_TIEFE.
        arguments?.getParcelable<Katalogeintrag>("ARG_WUNDART")?.let {
            args.putParcelable("ARG_WUNDART", it)
        }
        arguments?.getString("ARG_LOCATION_NAME")?.let {
            args.putString("ARG_LOCATION_NAME", it)
        }
        arguments?.getString("ARG_LOCATION_ID")?.let {
            args.putString("ARG_LOCATION_ID", it)
        }
        arguments?.getString("ARG_WUNDE_ANMERKUNG")?.let {
            args.putString("ARG_WUNDE_ANMERKUNG", it)
        }
        arguments?.getLongArray("ARG_FOTO_IDS")?.let { args.putLongArray("ARG_FOTO_IDS", it) }

        arguments?.getString("ARG_BEKANNT_SEIT")?.let { args.putString("ARG_BEKANNT_SEIT", it) }
        arguments?.getString("ARG_LAENGE")?.let { args.putString("ARG_LAENGE", it) }
        arguments?.getString("ARG_BREITE")?.let { args.putString("ARG_BREITE", it) }
        arguments?.getString("ARG_TIEFE")?.let { args.putString("ARG_TIEFE", it) }

        arguments?.getParcelable<Wundgrund>("ARG_WUNDGRUND")?.let { args.putParcelable("ARG_WUNDGRUND", it) }
        arguments?.getParcelable<Exsudat>("ARG_EXSUDAT")?.let { args.putParcelable("ARG_EXSUDAT", it) }
        arguments?.getParcelable<Wundrand>("ARG_WUNDRAND")?.let { args.putParcelable("ARG_WUNDRAND", it) }

        // Always stored, even when nothing is ticked and no text was entered.
        args.putParcelable("ARG_WUNDUMGEBUNG", wundumgebung)
        return args
    }

    private fun readFormIntoWundumgebung() {
        val selectedItems = adapter.selectedItems
        var sonstiges = requireView().findViewById<FormEditText>(ViewIds.sonstigesEditText).text
        // Leading and trailing whitespace is dropped, so "  dry " becomes "dry" and an input of
        // only spaces becomes empty.
        sonstiges = sonstiges.trim()
        wundumgebung = Wundumgebung.fromTokenStringList(selectedItems, sonstiges)
    }


    companion object {

        /**
         * Leaves arguments null, so previousEntry stays null and no recent items are shown.
         */
        fun create(): WundumgebungFragment {
            val fragment = WundumgebungFragment()

            return fragment
        }

        fun createWithEntry(entry: WundverlaufEintrag?): WundumgebungFragment {
            val fragment = WundumgebungFragment()
            // With the setting off no arguments are set at all; with it on, a null entry is still
            // stored under the key.
            if (Config.getBooleanWithDefault(AppSettings.woundDocComparePrevious)) {
                val args = Bundle()
                args.putParcelable("ARG_VORIGER_WUNDVERLAUFEINTRAG", entry)
                fragment.arguments = args
            }
            return fragment
        }

        fun createWithWundumgebung(
            wundumgebung: Wundumgebung?,
            entry: WundverlaufEintrag?
        ): WundumgebungFragment {
            val fragment = WundumgebungFragment()
            // A null value falls back to an empty Wundumgebung, so populateViews always has one to
            // show.
            fragment.wundumgebung = wundumgebung ?: Wundumgebung()
            if (Config.getBooleanWithDefault(AppSettings.woundDocComparePrevious)) {
                val args = Bundle()
                args.putParcelable("ARG_VORIGER_WUNDVERLAUFEINTRAG", entry)
                fragment.arguments = args
            }
            return fragment
        }
    }
}
