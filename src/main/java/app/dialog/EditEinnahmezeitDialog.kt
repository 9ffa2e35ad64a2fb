/*
 * Shows a form for one intake time, made of a time point, a unit and an amount. The form is
 * prefilled from an existing Einnahmezeit or from a default unit, and the inputs are turned back
 * into an Einnahmezeit. Unit suggestions arrive asynchronously after setup. validate reads the
 * inputs through buildResult. It reports all missing fields together and only then checks the
 * chosen time against ungültigeZeiten.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import app.android.setVisible
import app.data.medication.DosiereinheitRepository
import de.norlania.f3.de.full.R
import app.resources.ViewIds
import de.norlania.mediplan.models.dalretor.Einheit
import de.norlania.mediplan.models.dalretor.Einnahmezeit
import de.norlania.mediplan.models.dalretor.EinnahmezeitpunktInfo
import de.norlania.mediplan.views.EinheitDropDownAutoCompleteEditText
import de.norlania.mediplan.views.EinnahmezeitpunktPickerEditText
import de.norlania.mediplan.views.FlyoutEditText
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * einnahmezeit is null when a new entry is being created. In that case defaultEinheit fills the
 * unit and the delete button is hidden, and ungültigeZeiten lists the times a saved entry must not
 * collide with.
 */
class EditEinnahmezeitDialog(
    context: Context,
    private val einnahmezeit: Einnahmezeit?,
    private val defaultEinheit: Einheit?,
    private val ungültigeZeiten: List<EinnahmezeitpunktInfo>,
    private val saveButtonText: String,
    private val hideDelete: Boolean

) : BaseEditDialog<Einnahmezeit>(context, R.layout.dialog_edit, R.layout.dialog_edit_einnahmezeit) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(ViewIds.speichernButton).text = saveButtonText

        // launch dispatches to the main thread and returns at once, so the unit field exists and
        // can be edited before its suggestions are set.
        CoroutineScope(Dispatchers.Main).launch {
            findViewById<EinheitDropDownAutoCompleteEditText>(ViewIds.einheit).setSuggestions(ladeEinheiten())
        }
        // Switching to a mode without an amount hides the amount field and clears it, so
        // buildResult carries no stale amount. Switching back only shows the field again.
        findViewById<EinnahmezeitpunktPickerEditText>(ViewIds.einnahmezeitpunkt).setModeSwitchedCallback { hideMenge ->
            findViewById<FlyoutEditText>(ViewIds.menge).setVisible(!hideMenge)
            if (hideMenge) findViewById<FlyoutEditText>(ViewIds.menge).setText(null)
        }

        if (einnahmezeit != null) {
            // Only one branch prefills the picker, chosen by the kind of time. uhrzeit and fixzeit
            // are dereferenced with !!, so the value that matches the kind must be set.
            if (einnahmezeit.zeitInfo.istUhrzeit()) {
                findViewById<EinnahmezeitpunktPickerEditText>(ViewIds.einnahmezeitpunkt).setExactTime(einnahmezeit.zeitInfo.uhrzeit!!)

                findViewById<FlyoutEditText>(ViewIds.menge).setText(einnahmezeit.menge)
            } else if (einnahmezeit.zeitInfo.istFixzeit()) {
                findViewById<EinnahmezeitpunktPickerEditText>(ViewIds.einnahmezeitpunkt).setFixedTime(einnahmezeit.zeitInfo.fixzeit!!)

                findViewById<FlyoutEditText>(ViewIds.menge).setText(einnahmezeit.menge)
            } else if (einnahmezeit.zeitInfo.istFreitext()) {
                findViewById<EinnahmezeitpunktPickerEditText>(ViewIds.einnahmezeitpunkt).setFreeText(einnahmezeit.zeitInfo.formatiert(context))

                findViewById<FlyoutEditText>(ViewIds.menge).setVisible(false)
            }

            findViewById<EinheitDropDownAutoCompleteEditText>(ViewIds.einheit).setText(einnahmezeit.einheit?.text())
            // Only an existing entry gets a delete listener, and it uses the dialog's
            // callback-and-dismiss path.
            findViewById<TextView>(ViewIds.loeschenButton).setOnClickListener { invokeCallbackAndDismiss() }
        } else {
            findViewById<EinheitDropDownAutoCompleteEditText>(ViewIds.einheit).setText(defaultEinheit?.text())

            findViewById<TextView>(ViewIds.loeschenButton).setVisible(false)
        }

        // This runs last, so the caller can hide delete even for an existing entry.
        if (hideDelete) {
            findViewById<TextView>(ViewIds.loeschenButton).setVisible(false)
        }
    }

    /**
     * Awaits every stored dosage unit and converts each one into an Einheit for the dropdown.
     */
    private suspend fun ladeEinheiten(): List<Einheit> {
        val repository = DosiereinheitRepository(context)
        return repository.getAll().await().map {
            Einheit.ausDosiereinheit(it)
        }
    }

    override fun buildResult(): Einnahmezeit {
        return Einnahmezeit(
            findViewById<EinnahmezeitpunktPickerEditText>(ViewIds.einnahmezeitpunkt).inputAsItem,
            findViewById<EinheitDropDownAutoCompleteEditText>(ViewIds.einheit).inputAsItem,
            findViewById<FlyoutEditText>(ViewIds.menge).text
        )
    }

    /**
     * Returns null when the input may be saved, and otherwise one message. Invalid fields are
     * gathered first. If unit and amount are both invalid, their two labels are joined with ", "
     * into a single message.
     */
    override fun validate(context: Context): String? {
        val data = buildResult()
        val reasons = mutableListOf<String>()
        if (!data.isZeitInfoValid()) reasons.add(if (data.zeitInfo.istFreitext()) context.getString(R.string.einnahmezeitpunkt_picker_edittext_hint_text) else context.getString(R.string.einnahmezeitpunkt_picker_edittext_hint_time))
        if (!data.isEinheitValid())  reasons.add(context.getString(R.string.allgemein_einheit))
        if (!data.isMengeValid()) reasons.add(context.getString(R.string.allgemein_menge))
        if (reasons.isNotEmpty()) {
            return context.getString(R.string.validierung_fehlende_angaben, reasons.joinToString())
        } else {
            // The collision checks run only when every field is valid. A clock time collides with
            // a taken clock time on the same minute of the day, both computed for today, so 8:00
            // gives 480 for each and they clash. A fixed time must equal a taken one.
            if (data.zeitInfo.istUhrzeit()) {
                val today = Calendar.getInstance()
                ungültigeZeiten.firstOrNull {
                    it.istUhrzeit() && it.minutenSeitMitternacht(today) == data.zeitInfo.minutenSeitMitternacht(today)
                }?.let {
                    // The taken time is cleared from the picker before the error returns, so the
                    // user has to pick again.
                    findViewById<EinnahmezeitpunktPickerEditText>(ViewIds.einnahmezeitpunkt).setText(null)
                    return context.getString(R.string.einnahmezeit_uhrzeit_belegt)
                }
            } else if (data.zeitInfo.istFixzeit()) {
                if (data.zeitInfo in ungültigeZeiten) {
                    findViewById<EinnahmezeitpunktPickerEditText>(ViewIds.einnahmezeitpunkt).setText(null)
                    return context.getString(R.string.einnahmezeit_fixzeit_belegt)
                }
            }
        }
        return null
    }
}
