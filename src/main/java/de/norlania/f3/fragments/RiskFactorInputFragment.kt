/*
 * Collects a description and a counseling note for one risk factor in a wizard step. It also
 * collects a name when the factor is a user-added other factor, and an occurrence date-time when
 * the catalog entry's token is "sturz". Starting values come from createWithValues or stay empty;
 * onActivityCreated puts them into the fields and keeps one local Bundle in step with every text
 * or date change. The save button's enabled state follows the fields required for the current
 * case, and a click hands that Bundle to applyDialogArgs. Views are looked up on every access, so
 * they can only be used while the fragment has a view.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.dorraro.Services
import app.android.setVisible
import app.util.DateHelper.formatDate
import app.util.DateHelper.parseTimestamp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.Katalogeintrag
import de.norlania.lib.view.FormEditText
import de.norlania.mediplan.views.DateTimePickerEditText
import java.util.Date

/**
 * Eingabe der Beschreibung und Beratung für einen Risikofaktor.
 */
class RiskFactorInputFragment : WizardStepFragment(null as Int?) {

    /** Freitextbezeichnung, wenn der Faktor ein selbst hinzugefügter sonstiger Risikofaktor ist */
    private var otherFactorName: String = ""

    companion object {
        /** Produziere von diesem Fragment-Typ. */
        fun newInstance(): RiskFactorInputFragment = RiskFactorInputFragment()

        /** Produziere von diesem Fragment-Typ, befülle mit vorhandenen Daten. */
        fun createWithValues(description: String?, counseling: String?,
                otherFactorName: String?, dateTime: String?): RiskFactorInputFragment {
            // Values are set straight on the new instance rather than through arguments, and null
            // inputs become empty strings so the later isBlank checks never see null.
            val rifi = RiskFactorInputFragment()
            rifi.description = description ?: ""
            rifi.counseling = counseling ?: ""
            rifi.otherFactorName = otherFactorName ?: ""
            rifi.dateTime = dateTime ?: ""
            return rifi
        }
    }

    /** Beschreibung des Risikofaktors, wie durch den Benutzer eingegeben */
    private var description: String = ""

    /** Beratung zum Risikofaktor, wie durch den Benutzer eingegeben */
    private var counseling: String = ""

    /** Datum-Uhrzeit, zu Stuerzen, wie durch den Benutzer eingegeben */
    private var dateTime: String = ""

    /**
     * Each getter calls findViewById again; requireView throws when no view exists, and the !!
     * throws if the layout lacks the id.
     */
    private val aufgetretenEditText: DateTimePickerEditText get() = requireView().findViewById<DateTimePickerEditText>(R.id.aufgetretenEditText)!!
    private val beschreibungEditText: FormEditText get() = requireView().findViewById<FormEditText>(R.id.beschreibungEditText)!!
    private val beratungEditText: FormEditText get() = requireView().findViewById<FormEditText>(R.id.beratungEditText)!!
    private val bezeichnungEditText: FormEditText get() = requireView().findViewById<FormEditText>(R.id.bezeichnungEditText)!!
    private val saveButton: View get() = requireView().findViewById<View>(R.id.saveButton)!!

    /** Inflatiere das Fragmentlayout aus einer XML-Datei. */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_risiko_eingabe, container, false)
    }

    /** Initialisiere das Fragment. */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A new returnData is made on each call; the listeners below capture it, so it holds the
        // latest edits when save is clicked.
        val returnData = Bundle()
        // A missing argument or entry gives a null token, which is not equal to "sturz", so the
        // date field is then hidden.
        aufgetretenEditText.setVisible(
            (arguments?.getParcelable<Katalogeintrag>("KEY_RISIKOFAKTOR"))?.token == "sturz")

        /* füllen der Textfelder mit vorbelegten Daten */
        beschreibungEditText.text = description
        beratungEditText.text = counseling
        // The hints are chosen after the prefilled text is set, so prefilled text shows the short
        // hint at once.
        updateDescriptionHint()
        updateCounselingHint()

        // The == true comparison treats null arguments and a missing key alike as false.
        if (arguments?.getBoolean("KEY_IST_SONSTIGER_FAKTOR") == true) {
            bezeichnungEditText.visibility = View.VISIBLE
            bezeichnungEditText.text = this.otherFactorName
            returnData.putString("KEY_BEZEICHNUNG", this.otherFactorName)
            bezeichnungEditText.setOnTextChangedListener { text ->
                this.otherFactorName = text.trim()
                returnData.putString("KEY_BEZEICHNUNG", this.otherFactorName)
                // This check uses the trimmed name and the current texts of both fields directly,
                // without calling updateSaveButton.
                saveButton.isEnabled =
                    !this.otherFactorName.isBlank() && !beratungEditText.text.isBlank()
                            && !beschreibungEditText.text.isBlank()
            }
        }

        // With prefilled values the button can be enabled right away; with empty ones it starts
        // disabled.
        updateSaveButton()

        /* speichere alle nötigen Daten auf dem bundle returnData */
        returnData.putString("KEY_BESCHREIBUNG", beschreibungEditText.text.trim())
        returnData.putString("KEY_BERATUNG", beratungEditText.text.trim())
        // The factor entry and step title are passed through unchanged so the receiver knows which
        // step and factor the data belongs to.
        returnData.putParcelable("KEY_RISIKOFAKTOR", arguments?.getParcelable("KEY_RISIKOFAKTOR"))
        returnData.putString("KEY_STEP_TITLE", arguments?.getString("KEY_STEP_TITLE"))

        /* übernimm Änderungen der Textfelder in returnData,
        * aktualisiere danach den Save-Button und den Hinttext (lang/kurz) */
        beschreibungEditText.setOnTextChangedListener { text ->
            description = text.trim()
            returnData.putString("KEY_BESCHREIBUNG", description)
            updateSaveButton()
            updateDescriptionHint()
        }
        beratungEditText.setOnTextChangedListener { text ->
            counseling = text.trim()
            returnData.putString("KEY_BERATUNG", counseling)
            updateSaveButton()
            updateCounselingHint()
        }

        /* configure date time picker if risk type is 'sturz' and keep dateTime in sync with it */
        if ((arguments?.getParcelable<Katalogeintrag>("KEY_RISIKOFAKTOR"))?.token == "sturz" ) {
            aufgetretenEditText.setMaxDate(Services.getClock().now())
            if (dateTime.isNotBlank()) {
                val date = Date(parseTimestamp(dateTime))
                aufgetretenEditText.setItem(date)
            }
            // Stored even when empty, so for "sturz" the key is always present in the result.
            returnData.putString("KEY_DATE_TIME", dateTime)
            aufgetretenEditText.setDateTimeChangedCallback {
                // Clearing the field sets dateTime to an empty string, which disables save in the
                // "sturz" case; if getInputAsItem returns null, the previous value stays.
                if (!aufgetretenEditText.text.isBlank()) {
                    aufgetretenEditText.getInputAsItem()
                        ?.let {
                            val fallDateTime = it.time
                            fallDateTime.let {
                                dateTime = formatDate(it)
                            }
                        }
                } else {
                    dateTime = ""
                }
                returnData.putString("KEY_DATE_TIME", dateTime)
                updateSaveButton()
            }
        }

        // The click only hands over returnData; the fields are not read again at this point.
        saveButton.setOnClickListener {
            applyDialogArgs(returnData)
        }
    }

    /** Setzt den Fragmentzustand zurück.
     * Löscht Beschreibung, Beratung und Datum-Uhrzeit. */
    override fun resetState() {
        // otherFactorName and the texts already shown in the views are left unchanged here.
        description = ""
        counseling = ""
        dateTime = ""
    }

    /** transform hint text to 'short' or 'long' */
    private fun updateCounselingHint() {
        // A blank field shows the long hint and a filled one the short hint; without a context the
        // hint becomes null.
        beratungEditText.hint = if (beratungEditText.text.isBlank())
            context?.getString(R.string.fragment_risiko_eingabe_beratung_hinttext_long)
        else context?.getString(R.string.fragment_risiko_eingabe_beratung_hinttext_short)
    }

    /** update the save button */
    private fun updateSaveButton() {
        saveButton.isEnabled =
            when {
                // The first matching case wins: an other factor whose token is also "sturz" needs
                // only description, counseling and name, not the date.
                arguments?.getBoolean("KEY_IST_SONSTIGER_FAKTOR") == true ->
                    !description.isBlank() && !counseling.isBlank() && !otherFactorName.isBlank()
                (arguments?.getParcelable<Katalogeintrag>("KEY_RISIKOFAKTOR"))?.token == "sturz" ->
                    !description.isBlank() && !counseling.isBlank() && !dateTime.isBlank()
                else -> !description.isBlank() && !counseling.isBlank()
            }
    }

    /** transform hint text to 'short' or 'long' */
    fun updateDescriptionHint() {
        // Works the same way as updateCounselingHint, but for the description field.
        beschreibungEditText.hint = if (beschreibungEditText.text.isBlank())
            context?.getString(R.string.fragment_risiko_eingabe_beschreibung_hinttext_long)
        else context?.getString(R.string.fragment_risiko_eingabe_beschreibung_hinttext_short)
    }
}
