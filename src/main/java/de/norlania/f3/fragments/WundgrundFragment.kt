/*
 * Shows one wound-bed record as checkboxes, two pairs of radio buttons and a note field, and keeps
 * a Wundgrund model in step with them. The factories set the model and, when comparison with the
 * previous entry is switched on, put that entry into the arguments. onActivityCreated reads the
 * previous entry, binds the model into the views and then attaches listeners. Each listener
 * re-runs the enable logic and copies the whole form back into the model. The continue button
 * hands a bundle to applyDialogArgs; the bundle holds the forwarded arguments plus the current
 * model.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import app.helpers.ViewUtils
import app.resources.ViewIds
import app.core.AppSettings
import de.norlania.core.app.Config
import de.norlania.f3.de.full.R
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.cupboard.WundverlaufEintrag
import de.norlania.f3.models.cupboard.wunddoku.Granulation
import de.norlania.f3.models.cupboard.wunddoku.Nekrose
import de.norlania.f3.models.cupboard.wunddoku.Wundgrund
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView
import de.norlania.f3.view.SoftKeyboardOverlayHost
import de.norlania.lib.view.FormEditText
import de.norlania.lib.view.ListItemWithCheckbox

/**
 * Wizard step that edits one Wundgrund. Instances are normally created through the Factory
 * methods.
 */
class WundgrundFragment() : WizardStepFragment(R.string.wunddoku_wundbeschreibung) {
	
	/**
	 * Both entry factories store the previous entry only when the compare-previous setting is
	 * true. Otherwise arguments stay unset, previousEntry stays null and no "last time" hints are
	 * shown.
	 */
	companion object Factory {
		fun newInstance(): WundgrundFragment {
			return WundgrundFragment()
		}
		
		/**
		 * A null previousEntry is still stored under the key. It reads back as null, so it behaves
		 * the same as having no previous entry.
		 */
		fun newInstanceWithEntry(previousEntry: WundverlaufEintrag?): WundgrundFragment {
			return WundgrundFragment().apply {
				if (Config.getBooleanWithDefault(AppSettings.woundDocComparePrevious)) {
					arguments = Bundle().apply {
						putParcelable("ARG_VORIGER_WUNDVERLAUFEINTRAG", previousEntry)
					}
				}
			}
		}
		
		/**
		 * A null wundgrund is replaced by an empty Wundgrund, so the field is never null. The
		 * model is held in the field, not in the arguments bundle.
		 */
		fun newInstanceWithWundgrund(wundgrund: Wundgrund?, previousEntry: WundverlaufEintrag?): WundgrundFragment {
			return WundgrundFragment().apply {
				this.wundgrund = wundgrund ?: Wundgrund()
				
				if (Config.getBooleanWithDefault(AppSettings.woundDocComparePrevious)) {
					arguments = Bundle().apply {
						putParcelable("ARG_VORIGER_WUNDVERLAUFEINTRAG", previousEntry)
					}
				}
			}
		}
	}
	
	/**
	 * Read from the arguments in onActivityCreated before binding. When it is non-null,
	 * bindWundgrund also sets the hint on each item.
	 */
	private var previousEntry: WundverlaufEintrag? = null
	
	/**
	 * This model is mutated in place by saveFormToWundgrund and replaced by resetState.
	 * packArguments sends it onward under ARG_WUNDGRUND.
	 */
	private var wundgrund = Wundgrund()
	
	/**
	 * Copies the model into the views. The granulation and necrosis checkboxes have no field of
	 * their own; each is derived from its two radio buttons. For example, granulation(blass=true,
	 * rosig=false) checks the blass radio and therefore the granulation checkbox. A null
	 * granulation leaves both radios and the checkbox unchecked.
	 */
	private fun bindWundgrund() {
		requireView().findViewById<RadioButton>(ViewIds.granulationBlassRadioButton).isChecked = wundgrund.granulation?.blass ?: false
		requireView().findViewById<RadioButton>(ViewIds.granulationRosigRadioButton).isChecked = wundgrund.granulation?.rosig ?: false
		
		requireView().findViewById<ListItemWithCheckbox>(ViewIds.granulationCheckbox).isChecked =
			requireView().findViewById<RadioButton>(ViewIds.granulationBlassRadioButton).isChecked
					|| requireView().findViewById<RadioButton>(ViewIds.granulationRosigRadioButton).isChecked
		requireView().findViewById<ListItemWithCheckbox>(ViewIds.epithelisierungCheckbox).isChecked = wundgrund.epithelisierung
		requireView().findViewById<ListItemWithCheckbox>(ViewIds.fibrinCheckbox).isChecked = wundgrund.fibrin
		
		requireView().findViewById<RadioButton>(ViewIds.nekroseTrockenRadioButton).isChecked = wundgrund.nekrose?.trocken ?: false
		requireView().findViewById<RadioButton>(ViewIds.nekroseFeuchtRadioButton).isChecked = wundgrund.nekrose?.feucht ?: false
		
		requireView().findViewById<ListItemWithCheckbox>(ViewIds.nekroseCheckbox).isChecked =
			requireView().findViewById<RadioButton>(ViewIds.nekroseTrockenRadioButton).isChecked
					|| requireView().findViewById<RadioButton>(ViewIds.nekroseFeuchtRadioButton).isChecked
		
		requireView().findViewById<ListItemWithCheckbox>(ViewIds.dermisCheckbox).isChecked = wundgrund.dermis
		requireView().findViewById<ListItemWithCheckbox>(ViewIds.fettgewebeCheckbox).isChecked = wundgrund.fettgewebe
		requireView().findViewById<ListItemWithCheckbox>(ViewIds.muskelCheckbox).isChecked = wundgrund.muskel
		requireView().findViewById<ListItemWithCheckbox>(ViewIds.faszieCheckbox).isChecked = wundgrund.faszie
		requireView().findViewById<ListItemWithCheckbox>(ViewIds.sehnenCheckbox).isChecked = wundgrund.sehnen
		requireView().findViewById<ListItemWithCheckbox>(ViewIds.knochenCheckbox).isChecked = wundgrund.knochen
		requireView().findViewById<ListItemWithCheckbox>(ViewIds.gelenkeCheckbox).isChecked = wundgrund.gelenke
		
		// A null note is shown as an empty field.
		requireView().findViewById<FormEditText>(ViewIds.anmerkungEditText).text = wundgrund.anmerkung ?: ""
		
		// These calls must come after the checkboxes are set. They enable or disable each radio
		// group to match its checkbox and then recompute the continue button.
		updateGranulationEnabled()
		updateNekroseEnabled()
		
		// Hints show what was documented in the previous entry
		previousEntry?.let { previousEntry ->
			val previousWundgrund = previousEntry.erweiterteWunddoku?.wundgrund
			// Missing previous data at any level counts as false, so its hint is hidden.
			val showGranulationBlass = previousWundgrund?.granulation?.blass ?: false
			val showGranulationRosig = previousWundgrund?.granulation?.rosig ?: false
			requireView().findViewById<ListItemWithCheckbox>(ViewIds.granulationCheckbox).setHintVisible(showGranulationBlass || showGranulationRosig)
			
			if (showGranulationBlass || showGranulationRosig) {
				// If the previous entry had both blass and rosig set, the hint names blass. In the
				// same way, feucht wins over trocken for necrosis below.
				val granulation = if (showGranulationBlass) R.string.wunddoku_wungrund_granulation_blass
				else R.string.wunddoku_wungrund_granulation_rosig
				requireView().findViewById<ListItemWithCheckbox>(ViewIds.granulationCheckbox).setHint(
					getString(R.string.wunddoku_zuletzt_platzhalter, getString(granulation)))
			}
			
			// For the plain checkboxes only the hint visibility is set here; no hint text is
			// assigned in this method.
			requireView().findViewById<ListItemWithCheckbox>(ViewIds.epithelisierungCheckbox).setHintVisible(previousWundgrund?.epithelisierung ?: false)
			requireView().findViewById<ListItemWithCheckbox>(ViewIds.fibrinCheckbox).setHintVisible(previousWundgrund?.fibrin ?: false)
			
			val showNecrosisFeucht = previousWundgrund?.nekrose?.feucht ?: false
			val showNecrosisTrocken = previousWundgrund?.nekrose?.trocken ?: false
			requireView().findViewById<ListItemWithCheckbox>(ViewIds.nekroseCheckbox).setHintVisible(showNecrosisFeucht || showNecrosisTrocken)
			
			if(showNecrosisFeucht || showNecrosisTrocken) {
				val necrosis = if (showNecrosisFeucht) R.string.wunddoku_wungrund_nekrose_feucht
				else R.string.wunddoku_wungrund_nekrose_trocken
				requireView().findViewById<ListItemWithCheckbox>(ViewIds.nekroseCheckbox).setHint(
					getString(R.string.wunddoku_zuletzt_platzhalter, getString(necrosis)))
			}
			
			requireView().findViewById<ListItemWithCheckbox>(ViewIds.dermisCheckbox).setHintVisible(previousWundgrund?.dermis ?: false)
			requireView().findViewById<ListItemWithCheckbox>(ViewIds.fettgewebeCheckbox).setHintVisible(previousWundgrund?.fettgewebe ?: false)
			requireView().findViewById<ListItemWithCheckbox>(ViewIds.muskelCheckbox).setHintVisible(previousWundgrund?.muskel ?: false)
			requireView().findViewById<ListItemWithCheckbox>(ViewIds.faszieCheckbox).setHintVisible(previousWundgrund?.faszie ?: false)
			requireView().findViewById<ListItemWithCheckbox>(ViewIds.sehnenCheckbox).setHintVisible(previousWundgrund?.sehnen ?: false)
			requireView().findViewById<ListItemWithCheckbox>(ViewIds.knochenCheckbox).setHintVisible(previousWundgrund?.knochen ?: false)
			requireView().findViewById<ListItemWithCheckbox>(ViewIds.gelenkeCheckbox).setHintVisible(previousWundgrund?.gelenke ?: false)
		}
	}
	
	/**
	 * Builds the bundle for the next step. It copies a fixed set of keys from this fragment's
	 * arguments, skipping any key that is absent or null, and then adds the current model.
	 * ARG_VORIGER_WUNDVERLAUFEINTRAG is not among the copied keys.
	 */
	private fun packArguments(): Bundle {
		return Bundle().apply {
			arguments?.getParcelable<Katalogeintrag?>("ARG_WUNDART")?.also {
				putParcelable("ARG_WUNDART", it)
			}
			arguments?.getString("ARG_LOCATION_NAME")?.also {
				putString("ARG_LOCATION_NAME", it)
			}
			arguments?.getString("ARG_LOCATION_ID")?.also {
				putString("ARG_LOCATION_ID", it)
			}
			arguments?.getString("ARG_WUNDE_ANMERKUNG")?.also {
				putString("ARG_WUNDE_ANMERKUNG", it)
			}
			arguments?.getLongArray("ARG_FOTO_IDS")?.also {
				putLongArray("ARG_FOTO_IDS", it)
			}
			arguments?.getString("ARG_BEKANNT_SEIT")?.also {
				putString("ARG_BEKANNT_SEIT", it)
			}
			arguments?.getString("ARG_LAENGE")?.also {
				putString("ARG_LAENGE", it)
			}
			arguments?.getString("ARG_BREITE")?.also {
				putString("ARG_BREITE", it)
			}
			arguments?.getString("ARG_TIEFE")?.also {
				putString("ARG_TIEFE", it)
			}
			putParcelable("ARG_WUNDGRUND", wundgrund)
		}
	}
	
	/**
	 * The button starts enabled. It is disabled when a parent checkbox is ticked but neither of
	 * its radios is chosen. For example, necrosis ticked with neither trocken nor feucht selected
	 * disables it until one is picked.
	 */
	private fun updateContinueButton() {
		requireView().findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).setContinueButtonEnabled(true)
		
		if (requireView().findViewById<ListItemWithCheckbox>(ViewIds.granulationCheckbox).isChecked) {
			if (!requireView().findViewById<RadioButton>(ViewIds.granulationBlassRadioButton).isChecked
				&& !requireView().findViewById<RadioButton>(ViewIds.granulationRosigRadioButton).isChecked) {
				requireView().findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).setContinueButtonEnabled(false)
			}
		}
		
		if (requireView().findViewById<ListItemWithCheckbox>(ViewIds.nekroseCheckbox).isChecked) {
			if (!requireView().findViewById<RadioButton>(ViewIds.nekroseTrockenRadioButton).isChecked
				&& !requireView().findViewById<RadioButton>(ViewIds.nekroseFeuchtRadioButton).isChecked) {
				requireView().findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).setContinueButtonEnabled(false)
			}
		}
	}
	
	/**
	 * When the granulation checkbox is unticked, the radios are disabled and cleared. Clearing a
	 * checked radio fires that radio's listener, which calls this method again. The nested
	 * clearCheck then finds nothing checked, so the recursion stops there.
	 */
	private fun updateGranulationEnabled() {
		val toggle = requireView().findViewById<ListItemWithCheckbox>(ViewIds.granulationCheckbox).isChecked
		requireView().findViewById<RadioGroup>(ViewIds.granulationRadioGroup).isEnabled = toggle
		
		requireView().findViewById<RadioButton>(ViewIds.granulationBlassRadioButton).isEnabled = toggle
		if (!requireView().findViewById<RadioButton>(ViewIds.granulationBlassRadioButton).isEnabled) {
			requireView().findViewById<RadioGroup>(ViewIds.granulationRadioGroup).clearCheck()
		}
		
		requireView().findViewById<RadioButton>(ViewIds.granulationRosigRadioButton).isEnabled = toggle
		if (!requireView().findViewById<RadioButton>(ViewIds.granulationRosigRadioButton).isEnabled) {
			requireView().findViewById<RadioGroup>(ViewIds.granulationRadioGroup).clearCheck()
		}
		
		updateContinueButton()
	}
	
	/**
	 * Works the same way as updateGranulationEnabled, applied to the necrosis checkbox and its
	 * trocken/feucht radios.
	 */
	private fun updateNekroseEnabled() {
		val toggle = requireView().findViewById<ListItemWithCheckbox>(ViewIds.nekroseCheckbox).isChecked
		requireView().findViewById<RadioGroup>(ViewIds.nekroseRadioGroup).isEnabled = toggle
		
		requireView().findViewById<RadioButton>(ViewIds.nekroseTrockenRadioButton).isEnabled = toggle
		if (!requireView().findViewById<RadioButton>(ViewIds.nekroseTrockenRadioButton).isEnabled) {
			requireView().findViewById<RadioGroup>(ViewIds.nekroseRadioGroup).clearCheck()
		}
		
		requireView().findViewById<RadioButton>(ViewIds.nekroseFeuchtRadioButton).isEnabled = toggle
		if (!requireView().findViewById<RadioButton>(ViewIds.nekroseFeuchtRadioButton).isEnabled) {
			requireView().findViewById<RadioGroup>(ViewIds.nekroseRadioGroup).clearCheck()
		}
		
		updateContinueButton()
	}
	
	/**
	 * Overwrites every field from the current view state. The granulation and necrosis objects are
	 * rebuilt each time, so after a save they are non-null even when both flags are false.
	 */
	private fun saveFormToWundgrund() {
		wundgrund.granulation = Granulation(
			blass = requireView().findViewById<RadioButton>(ViewIds.granulationBlassRadioButton).isChecked,
			rosig = requireView().findViewById<RadioButton>(ViewIds.granulationRosigRadioButton).isChecked
		)
		wundgrund.epithelisierung = requireView().findViewById<ListItemWithCheckbox>(ViewIds.epithelisierungCheckbox).isChecked
		wundgrund.fibrin = requireView().findViewById<ListItemWithCheckbox>(ViewIds.fibrinCheckbox).isChecked
		
		wundgrund.nekrose = Nekrose(
			trocken = requireView().findViewById<RadioButton>(ViewIds.nekroseTrockenRadioButton).isChecked,
			feucht = requireView().findViewById<RadioButton>(ViewIds.nekroseFeuchtRadioButton).isChecked
		)
		
		wundgrund.dermis = requireView().findViewById<ListItemWithCheckbox>(ViewIds.dermisCheckbox).isChecked
		wundgrund.fettgewebe = requireView().findViewById<ListItemWithCheckbox>(ViewIds.fettgewebeCheckbox).isChecked
		wundgrund.muskel = requireView().findViewById<ListItemWithCheckbox>(ViewIds.muskelCheckbox).isChecked
		wundgrund.faszie = requireView().findViewById<ListItemWithCheckbox>(ViewIds.faszieCheckbox).isChecked
		wundgrund.sehnen = requireView().findViewById<ListItemWithCheckbox>(ViewIds.sehnenCheckbox).isChecked
		wundgrund.knochen = requireView().findViewById<ListItemWithCheckbox>(ViewIds.knochenCheckbox).isChecked
		wundgrund.gelenke = requireView().findViewById<ListItemWithCheckbox>(ViewIds.gelenkeCheckbox).isChecked
		
		// The note is saved trimmed, so leading and trailing whitespace is not kept.
		wundgrund.anmerkung = requireView().findViewById<FormEditText>(ViewIds.anmerkungEditText).text.trim()
	}
	
	/**
	 * Inflates the step layout. The overlay host receives this fragment's dialog.
	 */
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.fragment_wunddoku_wundgrund, container, false).apply {
			findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).dialog = this@WundgrundFragment.dialog
		}
	}
	
	/**
	 * The order matters here. previousEntry must be read before bindWundgrund because the hints
	 * depend on it. The model is bound before any listener is attached, so setting the initial
	 * checked states does not trigger a save.
	 */
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		
		previousEntry = arguments?.getParcelable("ARG_VORIGER_WUNDVERLAUFEINTRAG")
		
		bindWundgrund()
		
		// The explicit type on the first element fixes the array type, and the remaining
		// findViewById calls infer it.
		arrayOf(
			requireView().findViewById<ListItemWithCheckbox>(ViewIds.granulationCheckbox),
			requireView().findViewById(ViewIds.epithelisierungCheckbox),
			requireView().findViewById(ViewIds.fibrinCheckbox),
			requireView().findViewById(ViewIds.nekroseCheckbox),
			requireView().findViewById(ViewIds.dermisCheckbox),
			requireView().findViewById(ViewIds.fettgewebeCheckbox),
			requireView().findViewById(ViewIds.muskelCheckbox),
			requireView().findViewById(ViewIds.faszieCheckbox),
			requireView().findViewById(ViewIds.sehnenCheckbox),
			requireView().findViewById(ViewIds.knochenCheckbox),
			requireView().findViewById(ViewIds.gelenkeCheckbox)
		).forEach {
			// A change to any checkbox re-runs both enable updates before saving. Any radios
			// cleared by an untick are therefore already clear when the model is written.
			it.setOnCheckedChangeListener { _, _ ->
				updateGranulationEnabled()
				updateNekroseEnabled()
				saveFormToWundgrund()
			}
		}
		
		arrayOf(
			requireView().findViewById<RadioButton>(ViewIds.granulationBlassRadioButton),
			requireView().findViewById(ViewIds.granulationRosigRadioButton),
			requireView().findViewById(ViewIds.nekroseTrockenRadioButton),
			requireView().findViewById(ViewIds.nekroseFeuchtRadioButton)
		).forEach {
			// A radio change runs the same sequence. This is what enables the continue button once
			// a required granulation or necrosis choice is made.
			it.setOnCheckedChangeListener { _, _ ->
				updateGranulationEnabled()
				updateNekroseEnabled()
				saveFormToWundgrund()
			}
		}
		
		// Every text edit saves the whole form, not just the note.
		requireView().findViewById<FormEditText>(ViewIds.anmerkungEditText).setOnTextChangedListener {
			saveFormToWundgrund()
		}
		
		// Registers the scroll view and the note field with the overlay host.
		requireView().findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost)
			.registerInputs(
				requireView().findViewById<MultiStepDialogFragmentRootScrollView>(ViewIds.scrollView),
				requireView().findViewById(ViewIds.anmerkungEditText)
			)
		
		// The continue click handler is attached only after the overlay reports that it is
		// initialized. On click it hides the keyboard and passes the packed bundle on.
		requireView().findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).overlayInitializedCallback = {
			requireView().findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).setContinueButtonClickListener {
				ViewUtils.hideKeyboard(requireView().findViewById(ViewIds.anmerkungEditText))
				
				applyDialogArgs(packArguments())
			}
		}
		
		requireView().findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).refreshContinueButton(true)
	}
	
	/**
	 * Only the model is replaced; the views are not re-bound here.
	 */
	override fun resetState() {
		wundgrund = Wundgrund()
	}
}
