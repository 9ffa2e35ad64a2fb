/*
 * Shows and checks the detail inputs of one wizard step for an event whose catalog type token is
 * "sturz" or "anfall". onActivityCreated reads the type from the arguments. It shows the time
 * picker for both tokens, and the duration field and art dropdown only for "anfall". Each input's
 * change callback writes its value into a delegated property and then recomputes whether the next
 * button is enabled. setupVerlaufsbeobachtung runs last and ties the observation switch to bis,
 * where null means the observation stays open.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.android.setVisible
import app.core.AppSettings
import app.helpers.FragmentArgumentDelegate
import app.helpers.NoteBundleHelper
import app.helpers.ViewUtils
import net.dorraro.Services
import app.util.DateHelper.formatDate
import app.util.DateHelper.parseTimestamp
import de.norlania.core.app.Config
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.view.KatalogeintragDropDownSelect
import de.norlania.lib.view.ExtendedFloatingActionButton
import de.norlania.lib.view.FormEditText
import de.norlania.mediplan.views.DateTimePickerEditText
import de.norlania.mediplan.views.FilterCallbackAutoCompleteTextView
import java.util.Date

class SturzAnfallDetailFragment : WizardStepFragment(null as Int?) {

    /**
     * bis holds either null, meaning the observation switch is on, or "ABZUSCHLIESSEN"; every
     * write in this class uses one of these two values.
     */
    private var bis by FragmentArgumentDelegate<String?>("KEY_BIS", "ABZUSCHLIESSEN")
    private var ausgewählteArt by FragmentArgumentDelegate<Katalogeintrag?>("KEY_ART", null)
    private var ausgewählteDauer by FragmentArgumentDelegate("KEY_DAUER", "")
    /**
     * Stores the occurrence time as text from formatDate, read back with parseTimestamp; an empty
     * string means no time chosen.
     */
    private var ausgewählterAufgetretenZeitPunkt by FragmentArgumentDelegate("KEY_DATE_TIME", "")

    companion object {
        // Only KEY_OHNE_KATEGORIEN is put here; that flag later decides whether onNextClicked
        // exports the note and whether the observation switch can show.
        fun newInstance(ohneKategorien: Boolean): SturzAnfallDetailFragment {
            return SturzAnfallDetailFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("KEY_OHNE_KATEGORIEN", ohneKategorien)
                }
            }
        }
    }

    private fun loadArtOptions(): List<Katalogeintrag> {
        // Yields an empty list when the core is not ready or has no anfallsarten, and queries the
        // catalog again on every call instead of caching.
        return NorlaniaApp.getCoreIfReady()?.catalogs?.anfallsarten()?.toList().orEmpty()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.ereignis_sturz_anfall_details, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val ereignisTyp = arguments?.getParcelable<Katalogeintrag>("KEY_EREIGNISTYP")
        // Without KEY_EREIGNISTYP both flags are false, so the time picker stays hidden and no
        // input is required to go on.
        val isSturz = ereignisTyp?.token == "sturz"
        val isAnfall = ereignisTyp?.token == "anfall"

        setVisible(requireView().findViewById(R.id.aufgetretenEditText), isSturz || isAnfall)

        // the inner text field does not take focus
        requireView().findViewById<DateTimePickerEditText>(R.id.aufgetretenEditText)
            .findViewById<FilterCallbackAutoCompleteTextView>(R.id.autoCompleteText)?.isFocusable = false

        fun updateNextEnabled() {
            val timeFilled = !ausgewählterAufgetretenZeitPunkt.isBlank()
            val durationFilled = !ausgewählteDauer.isBlank()
            // With no art options, the art condition counts as met, so an anfall can proceed
            // without choosing one.
            val artFilled = if (loadArtOptions().isNotEmpty()) {
                requireView().findViewById<KatalogeintragDropDownSelect>(R.id.artDropDown)
                    .isPlaceholderActive
            } else {
                true
            }
            // Blocks next for an anfall missing time, duration or art, and for a sturz missing
            // time; an anfall with a time but a blank duration disables it, while any other type
            // leaves it enabled.
            requireView().findViewById<ExtendedFloatingActionButton>(R.id.nextButton).isEnabled =
                !(isAnfall && (!timeFilled || !durationFilled || !artFilled))
                        && !(isSturz && !timeFilled)
        }

        // Runs once before any listener exists, so values already held in the delegated properties
        // set the button state at once.
        updateNextEnabled()

        if (isSturz || isAnfall) {
            requireView().findViewById<DateTimePickerEditText>(R.id.aufgetretenEditText).apply {
                // Caps the picker at the current clock time, so a future occurrence cannot be
                // picked.
                setMaxDate(Services.getClock().now())

                if (ausgewählterAufgetretenZeitPunkt.isBlank()) {
                    setItem(null)
                } else {
                    setItem(Date(parseTimestamp(ausgewählterAufgetretenZeitPunkt)))
                }
                setDateTimeChangedCallback {
                    // A cleared field empties the stored time; if the text yields no item, the
                    // previous value is kept.
                    if (text.isBlank()) {
                        ausgewählterAufgetretenZeitPunkt = ""
                    } else {
                        inputAsItem?.time?.let { ausgewählterAufgetretenZeitPunkt = formatDate(it) }
                    }
                    updateNextEnabled()
                }
                setHint(getString(if (isAnfall) R.string.ereignis_anfall_zeitpunkt_hint else R.string.fragment_risiko_eingabe_aufgetreten))
            }

            if (isAnfall) {
                setVisible(requireView().findViewById(R.id.dauerEditText), true)
                requireView().findViewById<FormEditText>(R.id.dauerEditText).apply {
                    setText(ausgewählteDauer)
                    setOnTextChangedListener {
                        // Stores trimmed text, so input of only spaces counts as blank for the
                        // next button.
                        ausgewählteDauer = text.trim()
                        updateNextEnabled()
                    }
                }

                if (loadArtOptions().isNotEmpty()) {
                    setVisible(requireView().findViewById(R.id.artDropDown), true)
                    requireView().findViewById<KatalogeintragDropDownSelect>(R.id.artDropDown).apply {
                        setItems(loadArtOptions()) { it.kurzbezeichner }
                        setSelection { it?.id == ausgewählteArt?.id }
                        setOnItemSelectedListener { eintrag -> ausgewählteArt = eintrag; updateNextEnabled() }
                    }
                }
            }
        }

        requireView().findViewById<ExtendedFloatingActionButton>(R.id.nextButton).setOnClickListener { view -> onNextClicked(view) }

        setupVerlaufsbeobachtung()
    }

    override fun resetState() {
        bis = "ABZUSCHLIESSEN"
        ausgewählteArt = null
        ausgewählteDauer = ""
        ausgewählterAufgetretenZeitPunkt = ""
    }

    private fun onNextClicked(view: View) {
        // listOfNotNull drops a field missing from the layout before the keyboard is hidden for
        // each one.
        listOfNotNull(
            requireView().findViewById<ViewGroup>(R.id.aufgetretenEditText),
            requireView().findViewById<ViewGroup>(R.id.dauerEditText)
        ).forEach { ViewUtils.hideKeyboard(it) }

        // A missing flag counts as false, so the note is exported only for a fragment built with
        // ohneKategorien true.
        if (arguments?.getBoolean("KEY_OHNE_KATEGORIEN") == true) {
            NoteBundleHelper.exportNote(arguments, context)
        }

        setDialogTitle(arguments?.getString("KEY_STEP_TITLE"))
    }

    private fun setupVerlaufsbeobachtung() {
        requireView().findViewById<TextView>(R.id.verlaufsbeobachtungTitle).setText(R.string.allgemein_verlaufsbeobachtung)
        val ok = Config.getBooleanWithDefault(AppSettings.eventHistory) && arguments?.getBoolean("KEY_OHNE_KATEGORIEN") == true

        setVisible(requireView().findViewById(R.id.verlaufsbeobachtungTitle), ok)
        setVisible(requireView().findViewById(R.id.verlaufsbeobachtungSwitch), ok)
        // The checked state is set before the listener is attached, so this initial value does not
        // trigger it.
        requireView().findViewById<SwitchCompat>(R.id.verlaufsbeobachtungSwitch).isChecked = bis == null && ok
        requireView().findViewById<SwitchCompat>(R.id.verlaufsbeobachtungSwitch).setOnCheckedChangeListener { _, checked ->
            setVisible(requireView().findViewById(R.id.verlaufsbeobachtungHinweis), checked)
            bis = if (!checked) "ABZUSCHLIESSEN" else null
        }

        // Keeps null as null and turns any other value into "ABZUSCHLIESSEN"; when ok is false,
        // bis is left untouched.
        if (ok) bis = if (bis == null) null else "ABZUSCHLIESSEN"

        // The hint shows only while the observation stays open and the switch is offered, the same
        // rule the listener applies on each toggle.
        setVisible(requireView().findViewById(R.id.verlaufsbeobachtungHinweis), bis == null && ok)
    }

}
