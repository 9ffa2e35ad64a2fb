/*
 * Lets the user tick wound edge types and add a comment as one wizard step, keeping the result in
 * wundrand. Every change to the checkboxes or the comment rebuilds wundrand from the views, and
 * the value survives recreation through the saved-state bundle. When a previous wound history
 * entry is passed and the compare setting is on, its edge types are shown as recent items for
 * comparison. Continuing through the keyboard overlay copies the earlier wizard values from the
 * arguments into a new bundle, adds ARG_WUNDRAND and hands the bundle to applyDialogArgs.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.helpers.ViewUtils
import app.core.AppSettings
import de.norlania.core.app.Config
import de.norlania.chatlist.adapter.TokenStringCheckBoxAdapter
import de.norlania.f3.de.full.R
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.cupboard.WundverlaufEintrag
import de.norlania.f3.models.cupboard.wunddoku.Exsudat
import de.norlania.f3.models.cupboard.wunddoku.Wundgrund
import de.norlania.f3.models.cupboard.wunddoku.Wundrand
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView
import de.norlania.f3.view.SoftKeyboardOverlayHost
import de.norlania.lib.view.FormEditText
import de.norlania.lib.view.FullHeightListView

class WoundEdgeFragment : WizardStepFragment(R.string.wunddoku_wundbeschreibung) {

    /**
     * Holds the current edge selection. readWundrand replaces it as a whole rather than editing
     * it.
     */
    private var wundrand: Wundrand = Wundrand()
    /**
     * Assigned only in onActivityCreated, and only when a context is present. bindContent and
     * readWundrand read it afterwards.
     */
    private lateinit var adapter: TokenStringCheckBoxAdapter
    private var previousEntry: WundverlaufEintrag? = null

    /**
     * Fragment Protocol: Passes these values of the arguments bundle on to the result bundle:
     *
     * ARG_WUNDART, ARG_LOCATION_NAME, ARG_LOCATION_ID, ARG_WUNDE_ANMERKUNG, ARG_FOTO_IDS,
     * ARG_BEKANNT_SEIT, ARG_LAENGE, ARG_BREITE, ARG_TIEFE, ARG_WUNDGRUND, ARG_EXSUDAT
     *
     * Fragment Protocol: Adds to the result bundle:
     * - ARG_WUNDRAND
     */
    companion object Factory {
        fun create(): WoundEdgeFragment {
            return WoundEdgeFragment()
        }

        /**
         * A null wundrand starts empty. Arguments are set only when the compare setting is on, so
         * with the setting off no previous entry reaches the fragment.
         */
        fun createWithWundrand(wundrand: Wundrand?, previousEntry: WundverlaufEintrag?): WoundEdgeFragment {
            val frag = WoundEdgeFragment()
            frag.wundrand = wundrand ?: Wundrand()

            if (Config.getBooleanWithDefault(AppSettings.woundDocComparePrevious)) {
                val args = Bundle()
                args.putParcelable("ARG_VORIGER_WUNDVERLAUFEINTRAG", previousEntry)
                frag.arguments = args
            }
            return frag
        }

        fun createWithPrevious(previousEntry: WundverlaufEintrag?): WoundEdgeFragment {
            val frag = WoundEdgeFragment()
            if (Config.getBooleanWithDefault(AppSettings.woundDocComparePrevious)) {
                val args = Bundle()
                args.putParcelable("ARG_VORIGER_WUNDVERLAUFEINTRAG", previousEntry)
                frag.arguments = args
            }
            return frag
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_wunddoku_wundrand, container, false)
        v.findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost).dialog = dialog
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        previousEntry = arguments?.getParcelable("ARG_VORIGER_WUNDVERLAUFEINTRAG")
        // Restoring the saved wundrand before bindContent makes the views show the state from
        // before recreation instead of the state given at creation.
        savedInstanceState?.getParcelable<Wundrand>("STATE_WUNDRAND")?.let { wundrand = it }

        val ctx = context
        if (ctx != null) {
            this.adapter = TokenStringCheckBoxAdapter(ctx)
            requireView().findViewById<FullHeightListView>(R.id.listView).setAdapter(this.adapter)

            this.adapter.addAll(*Wundrand.Type.values())
        }
        // Listeners are attached only after binding, so filling the views from wundrand does not
        // call readWundrand.
        bindContent()
        adapter.setOnChangeListener { readWundrand() }
        requireView().findViewById<FormEditText>(R.id.anmerkungEditText).setOnTextChangedListener { readWundrand() }
        requireView().findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost).registerInputs(requireView().findViewById<MultiStepDialogFragmentRootScrollView>(R.id.scrollView), requireView().findViewById<FormEditText>(R.id.anmerkungEditText))
        // The continue listener is set only once the overlay reports that it is initialized. The
        // listener hides the keyboard, then passes the built bundle on.
        requireView().findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost).overlayInitializedCallback = {
            requireView().findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost).setContinueButtonClickListener {
                ViewUtils.hideKeyboard(requireView().findViewById<FormEditText>(R.id.anmerkungEditText))
                applyDialogArgs(buildArgumentBundle())
            }
        }
        requireView().findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost).refreshContinueButton(true)
    }

    override fun resetState() {
        wundrand = Wundrand()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("STATE_WUNDRAND", wundrand)
    }

    /**
     * Checks the items stored in wundrand and shows its comment, with null shown as empty. The
     * previous entry's edge types become recent items, or an empty list if that entry has no
     * extended wound data.
     */
    private fun bindContent() {
        adapter.setSelectedItems(wundrand.toTokenStringList())
        requireView().findViewById<FormEditText>(R.id.anmerkungEditText).setText(wundrand.anmerkung ?: "")

        if (previousEntry != null) {
            adapter.setRecentItems(previousEntry?.erweiterteWunddoku?.wundrand?.toTokenStringList() ?: emptyList())
        }
    }

    /**
     * Each earlier value is copied under the same key and type only when present, so missing keys
     * stay absent instead of becoming null. ARG_WUNDRAND is always added.
     */
    private fun buildArgumentBundle(): Bundle {
        val result = Bundle()

        arguments?.getParcelable<Katalogeintrag>("ARG_WUNDART")?.let {
            result.putParcelable("ARG_WUNDART", it)
        }
        arguments?.getString("ARG_LOCATION_NAME")?.let {
            result.putString("ARG_LOCATION_NAME", it)
        }
        arguments?.getString("ARG_LOCATION_ID")?.let {
            result.putString("ARG_LOCATION_ID", it)
        }
        arguments?.getString("ARG_WUNDE_ANMERKUNG")?.let {
            result.putString("ARG_WUNDE_ANMERKUNG", it)
        }
        arguments?.getLongArray("ARG_FOTO_IDS")?.let {
            result.putLongArray("ARG_FOTO_IDS", it)
        }
        arguments?.getString("ARG_BEKANNT_SEIT")?.let {
            result.putString("ARG_BEKANNT_SEIT", it)
        }
        arguments?.getString("ARG_LAENGE")?.let {
            result.putString("ARG_LAENGE", it)
        }
        arguments?.getString("ARG_BREITE")?.let {
            result.putString("ARG_BREITE", it)
        }
        arguments?.getString("ARG_TIEFE")?.let {
            result.putString("ARG_TIEFE", it)
        }
        arguments?.getParcelable<Wundgrund>("ARG_WUNDGRUND")?.let {
            result.putParcelable("ARG_WUNDGRUND", it)
        }
        arguments?.getParcelable<Exsudat>("ARG_EXSUDAT")?.let {
            result.putParcelable("ARG_EXSUDAT", it)
        }

        result.putParcelable("ARG_WUNDRAND", wundrand)

        return result
    }

    /**
     * Rebuilds wundrand from the checked types and the trimmed comment. For example, a comment of
     * '  red ' is stored as 'red'.
     */
    private fun readWundrand() {
        val selectedTypes = adapter.selectedItems
        val comment = requireView().findViewById<FormEditText>(R.id.anmerkungEditText).getText().trim()
        this.wundrand = Wundrand.fromTokenStringList(selectedTypes, comment)
    }
}
