/*
 * A wizard step that records how much wound exudate there is, which detail types apply and a
 * free-text remark, and keeps them in one Exsudat value. The factories set the starting Exsudat
 * and, when the compare-previous setting is on, a prior wound course entry. onViewCreated binds
 * the checklist adapter, fills the views from that state and then wires listeners, so each radio,
 * checkbox or remark change rebuilds exsudat through readExsudatFromViews. updateDependentViews
 * enables the details and remark only for the "wenig" or "viel" amount. The continue button
 * bundles exsudat with the wound arguments this fragment received.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import app.helpers.ViewUtils
import app.core.AppSettings
import app.android.setVisible
import de.norlania.core.app.Config
import de.norlania.chatlist.adapter.TokenStringCheckBoxAdapter
import de.norlania.f3.de.full.R
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.cupboard.WundverlaufEintrag
import de.norlania.f3.models.cupboard.wunddoku.Details
import de.norlania.f3.models.cupboard.wunddoku.Exsudat
import de.norlania.f3.models.cupboard.wunddoku.Menge
import de.norlania.f3.models.cupboard.wunddoku.Wundgrund
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView
import de.norlania.f3.view.SoftKeyboardOverlayHost
import de.norlania.lib.view.FormEditText
import de.norlania.lib.view.FullHeightListView
import de.norlania.lib.view.ListItemWithCheckbox

class ExsudatFragment : WizardStepFragment(R.string.wunddoku_wundbeschreibung) {

    companion object {
        fun newInstance(): ExsudatFragment {
            return ExsudatFragment()
        }

        /**
         * The previous entry is stored only when woundDocComparePrevious is true; otherwise
         * arguments stay null and fillViews shows no "last time" hints.
         */
        fun newInstanceWithPrevious(
            vorherigerWundverlaufEintrag: WundverlaufEintrag?
        ): ExsudatFragment {

            val fragment = ExsudatFragment()
            if (Config.getBooleanWithDefault(AppSettings.woundDocComparePrevious)) {
                val args = Bundle()
                args.putParcelable(
                    "ARG_VORIGER_WUNDVERLAUFEINTRAG",
                    vorherigerWundverlaufEintrag
                )
                fragment.arguments = args
            }

            return fragment
        }

        fun newInstanceWithExsudat(
            exsudat: Exsudat?,
            vorherigerWundverlaufEintrag: WundverlaufEintrag?
        ): ExsudatFragment {
            val fragment = ExsudatFragment()
            // A null exsudat becomes an empty Exsudat, so fillViews finds no amount and no details
            // and leaves every control unselected.
            fragment.exsudat = exsudat ?: Exsudat()

            if (Config.getBooleanWithDefault(AppSettings.woundDocComparePrevious)) {
                val args = Bundle()
                args.putParcelable(
                    "ARG_VORIGER_WUNDVERLAUFEINTRAG",
                    vorherigerWundverlaufEintrag
                )
                fragment.arguments = args
            }

            return fragment
        }
    }

    private lateinit var adapter: TokenStringCheckBoxAdapter
    private var exsudat: Exsudat = Exsudat()
    private var previousEntry: WundverlaufEintrag? = null

    /**
     * Clears only the model; the views keep showing their values until they are filled again.
     */
    override fun resetState() {
        exsudat = Exsudat()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(
            R.layout.fragment_wunddoku_wundbeschreibung_exsudat,
            container, false
        )
        root.findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost).dialog = dialog
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is read here, before fillViews, because fillViews uses it to show the previous
        // values as hints; it is null when the setting was off.
        previousEntry =
            arguments?.getParcelable<WundverlaufEintrag>("ARG_VORIGER_WUNDVERLAUFEINTRAG")

        adapter = TokenStringCheckBoxAdapter(view.context)
        view.findViewById<FullHeightListView>(R.id.detailsListView).let {
            it.adapter = adapter
        }

        // The adapter must hold every Details.Type before fillViews calls setSelectedItems and
        // setRecentItems on it.
        adapter.addAll(*Details.Type.values())

        // This runs before any listener is attached, so the programmatic check() and setText calls
        // during filling neither clear the detail selection nor rewrite exsudat.
        fillViews()
        // This must follow fillViews because it reads the radio button that fillViews checked; for
        // "kein" or no choice, it also empties the remark.
        updateDependentViews()

        // Changing the amount first clears all detail selections, then possibly the remark, and
        // only then reads the model, so stale details are never stored. Example: switching from
        // viel to kein yields Menge(kein=true), empty details and an empty remark.
        view.findViewById<RadioGroup>(R.id.exsudatRadioGroup)
            .setOnCheckedChangeListener { _, _ ->
                adapter.setSelectedItems(emptyList())
                updateDependentViews()
                readExsudatFromViews()
            }
        adapter.onChangeListener = {
            readExsudatFromViews()
        }
        view.findViewById<FormEditText>(R.id.anmerkungEditText).setOnTextChangedListener {
            readExsudatFromViews()
        }

        view.findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost).registerInputs(
            view.findViewById<MultiStepDialogFragmentRootScrollView>(R.id.scrollView),
            view.findViewById<FormEditText>(R.id.anmerkungEditText)
        )

        // The continue listener can be set only after the overlay reports that it is initialized,
        // so the host is looked up again through requireView when that callback runs.
        view.findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost)
            .overlayInitializedCallback = {
                requireView().findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost)
                    .setContinueButtonClickListener {
                        onContinueClicked(it)
                    }
            }

        view.findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost).refreshContinueButton(true)
    }

    private fun collectArguments(): Bundle {
        // copies the wound arguments and adds the current exsudat
        val argumentsBundle = Bundle()

        // Each wound key is copied only if present. ARG_VORIGER_WUNDVERLAUFEINTRAG is deliberately
        // not among them, so the next step does not receive the previous entry from here.
        arguments?.getParcelable<Katalogeintrag>("ARG_WUNDART")
            ?.let { argumentsBundle.putParcelable("ARG_WUNDART", it) }
        arguments?.getString("ARG_LOCATION_NAME")
            ?.let { argumentsBundle.putString("ARG_LOCATION_NAME", it) }
        arguments?.getString("ARG_LOCATION_ID")
            ?.let { argumentsBundle.putString("ARG_LOCATION_ID", it) }
        arguments?.getString("ARG_WUNDE_ANMERKUNG")
            ?.let { argumentsBundle.putString("ARG_WUNDE_ANMERKUNG", it) }
        arguments?.getLongArray("ARG_FOTO_IDS")
            ?.let { argumentsBundle.putLongArray("ARG_FOTO_IDS", it) }
        arguments?.getString("ARG_BEKANNT_SEIT")
            ?.let { argumentsBundle.putString("ARG_BEKANNT_SEIT", it) }
        arguments?.getString("ARG_LAENGE")
            ?.let { argumentsBundle.putString("ARG_LAENGE", it) }
        arguments?.getString("ARG_BREITE")
            ?.let { argumentsBundle.putString("ARG_BREITE", it) }
        arguments?.getString("ARG_TIEFE")
            ?.let { argumentsBundle.putString("ARG_TIEFE", it) }
        arguments?.getParcelable<Wundgrund?>("ARG_WUNDGRUND")
            ?.let { argumentsBundle.putParcelable("ARG_WUNDGRUND", it) }

        // This holds the state as of the last readExsudatFromViews call, which every input
        // listener triggers.
        argumentsBundle.putParcelable("ARG_EXSUDAT", exsudat)

        return argumentsBundle
    }

    private fun fillViews() {
        when {
            // A missing menge counts as false for every flag. If several flags are true, the first
            // one wins, in the order kein, wenig, viel. If none is true, the group stays
            // unchecked.
            exsudat.menge?.kein ?: false ->
                requireView().findViewById<RadioGroup>(R.id.exsudatRadioGroup)
                    .check(R.id.keinExsudat)
            exsudat.menge?.wenig ?: false ->
                requireView().findViewById<RadioGroup>(R.id.exsudatRadioGroup)
                    .check(R.id.wenigExsudat)
            exsudat.menge?.viel ?: false ->
                requireView().findViewById<RadioGroup>(R.id.exsudatRadioGroup)
                    .check(R.id.vielExsudat)
        }

        // Null details select nothing.
        adapter.setSelectedItems(
            exsudat.details?.toTokenStringList() ?: emptyList())

        requireView().findViewById<FormEditText>(R.id.anmerkungEditText).setText(exsudat.anmerkung ?: "")

        // the previous entry's values are shown as hints
        previousEntry?.let { previousEntry ->
            val previousExsudat = previousEntry.erweiterteWunddoku?.exsudat
            // Missing previous details fall back to an empty Details, so setRecentItems is still
            // called and replaces any earlier recent marks.
            val previousDetails = previousExsudat?.details ?: Details()
            adapter.setRecentItems(previousDetails.toTokenStringList())

            val previousKeinExsudat = previousExsudat?.menge?.kein ?: false
            val previousWenigExsudat = previousExsudat?.menge?.wenig ?: false
            val previousVielExsudat = previousExsudat?.menge?.viel ?: false

            // The amount hint appears only if the previous entry recorded some amount.
            if (previousKeinExsudat || previousWenigExsudat || previousVielExsudat) {
                requireView().findViewById<ListItemWithCheckbox>(R.id.exsudatListItem).setHintVisible(true)

                // The same precedence as above applies; the else branch is reached only when the
                // previous entry recorded viel.
                val exsudatText = when {
                    previousKeinExsudat -> R.string.wunddoku_exsudat_kein
                    previousWenigExsudat -> R.string.wunddoku_exsudat_wenig
                    else -> R.string.wunddoku_exsudat_viel
                }

                requireView().findViewById<ListItemWithCheckbox>(R.id.exsudatListItem).setHint(
                    getString(R.string.wunddoku_zuletzt_platzhalter, getString(exsudatText)))
            }
        }
    }

    private fun updateDependentViews() {
        // This is true for wenig or viel and false for kein or when no button is checked
        // (checkedRadioButtonId is -1).
        val isSelected = requireView().findViewById<RadioGroup>(R.id.exsudatRadioGroup)
            .checkedRadioButtonId == R.id.wenigExsudat ||
                requireView().findViewById<RadioGroup>(R.id.exsudatRadioGroup)
                    .checkedRadioButtonId == R.id.vielExsudat

        requireView().findViewById<FullHeightListView>(R.id.detailsListView).isEnabled = isSelected
        adapter.setItemsEnabled(isSelected)
        requireView().findViewById<FormEditText>(R.id.anmerkungEditText).isEnabled = isSelected
        // When the fields are disabled, the remark is emptied so that a note is never kept
        // alongside kein or no amount.
        if (!isSelected) {
            requireView().findViewById<FormEditText>(R.id.anmerkungEditText).setText("")
        }

        requireView().findViewById<View>(R.id.anmerkungDisabledOverlay)
            .setVisible(!isSelected)
    }

    private fun readExsudatFromViews() {
        // When a button is checked, exactly one flag is true; with nothing checked, all three are
        // false.
        val menge = Menge(
            kein = requireView().findViewById<RadioGroup>(R.id.exsudatRadioGroup)
                .checkedRadioButtonId == R.id.keinExsudat,
            wenig = requireView().findViewById<RadioGroup>(R.id.exsudatRadioGroup)
                .checkedRadioButtonId == R.id.wenigExsudat,
            viel = requireView().findViewById<RadioGroup>(R.id.exsudatRadioGroup)
                .checkedRadioButtonId == R.id.vielExsudat
        )

        val details = Details.fromTokenStringList(adapter.selectedItems)

        // The remark is trimmed, so a whitespace-only remark is stored as an empty string rather
        // than null.
        val anmerkung = requireView().findViewById<FormEditText>(R.id.anmerkungEditText).getText().trim()

        // This replaces the whole object, discarding any Exsudat passed to newInstanceWithExsudat.
        exsudat = Exsudat(menge, details, anmerkung)
    }


    private fun onContinueClicked(view: View) {
        // The keyboard is hidden before the bundle is built and handed on, so it does not stay
        // open over the next step.
        ViewUtils.hideKeyboard(requireView().findViewById<FormEditText>(R.id.anmerkungEditText))

        val argumentsBundle = collectArguments()
        applyDialogArgs(argumentsBundle)
    }
}
