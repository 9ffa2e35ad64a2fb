/*
 * Shows a form for recording a customer who is not yet known, prefills it from a record already
 * stored for the current Taetigkeit, and saves the edited form. onCreateView inflates the layout
 * and keeps the soft keyboard view, and onViewCreated then sets up the toolbar, field visibility
 * and listeners. The contact adapter, Pflegegrad filter and contact listeners exist only when the
 * host activity supplies a TaetigkeitsId. Cancel and save both flush soft input and pop the back
 * stack, and save first builds a NeuErfassterKunde from every field and contact.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.AppSettings
import app.resources.ViewIds
import app.log.Logger
import app.android.setVisible
import app.android.toList
import de.norlania.core.app.Config
import de.norlania.f3.activities.BildseiteActivity
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource
import de.norlania.chatlist.adapter.KontaktAdapter
import de.norlania.state.app.AppTask
import de.norlania.state.app.NorlaniaApp
import de.norlania.state.app.NorlaniaFragment
import de.norlania.f3.de.full.R
import de.norlania.f3.dialog.ContactPersonDialog
import de.norlania.f3.holders.OkDoneBarHolder
import de.norlania.f3.models.cupboard.Kontakt
import de.norlania.f3.models.cupboard.NeuErfassterKunde
import de.norlania.f3.models.cupboard.TaetigkeitsId
import de.norlania.f3.view.NorlaniaSoftKeyboard
import de.norlania.lib.view.FormEditText
import de.norlania.lib.view.FullHeightListView

class KundeninfoEingabeFragment : NorlaniaFragment(AppTask.KEIN_TASK) {

    /**
     * Passed to setVisible for every extended field in onViewCreated, so only vorname, name and
     * anmerkung are left outside its control.
     */
    private val locked = Config.getBooleanWithDefault(AppSettings.recordNewCustomer) && !NorlaniaApp.isLegacyMode()
    private var softKeyboard: NorlaniaSoftKeyboard? = null
    /**
     * Stays null when no TaetigkeitsId was found at view creation; save then sends an empty
     * contact array.
     */
    private var kontaktAdapter: KontaktAdapter? = null

    /**
     * Does nothing at all, not even preparing soft input, when the fragment has no fragment
     * manager.
     */
    private fun closeScreen() {
        getFragmentManager()?.let {
            softKeyboard?.prepareSoftInput()
            it.popBackStack()
        }
    }

    // Keeps the previous text when the edited value does not pass the Pflegegrad pattern
    private fun filterPflegegradInput(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Builds the text as it would read after the edit; e.g. dest "3" with "4" typed at the end
        // gives "34".
        val next = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString()
        // The whole text must be empty or one digit from 1 to 5, so "34" is rejected while
        // deleting "3" to "" passes.
        return if (!Regex("^$|[1-5]").matches(next)) {
            // A rejected deletion returns the removed range to restore it, and a rejected
            // insertion returns "" to drop it. Returning null accepts the edit.
            if (source.isEmpty()) {
                dest.subSequence(dstart, dend)
            } else {
                ""
            }
        } else null
    }

    private fun onContactItemClick(view: AdapterView<*>, v: View, position: Int, id: Long) {
        // The dialog's callback result at this position decides the change: null removes the
        // contact, anything else replaces it in place.
        val dlg = ContactPersonDialog(v.context, kontaktAdapter?.getItem(position) as Kontakt?)
        dlg.setCallback {
            if (it == null) {
                kontaktAdapter?.removeItem(position)
            } else {
                kontaktAdapter?.replaceItem(position, it)
            }
        }
        dlg.show()
    }

    private fun onAddContactClick(v: View) {
        val dlg = ContactPersonDialog(v.context, null)
        dlg.setCallback {
            // A null result adds nothing; otherwise the contact is appended and the list is
            // redrawn.
            if (it != null) {
                kontaktAdapter?.add(it)
                kontaktAdapter?.notifyDataSetChanged()
            }
        }
        dlg.show()
    }

    private fun onCancelClick(v: View) {
        closeScreen()
    }

    private fun onSaveClick(v: View) {
        onSpeichernClicked()
    }

    private fun onSpeichernClicked() {
        softKeyboard?.prepareSoftInput()

        // Without a TaetigkeitsId nothing is saved and the screen stays open.
        val tid = getTaetigkeitsId() ?: return

        val pflegegradText = requireView().findViewById<FormEditText>(ViewIds.pflegegrad).text
        // A blank field gives a null Pflegegrad; otherwise the filter from onViewCreated keeps the
        // text to a single digit from 1 to 5 for toInt.
        val pflegegradInt = if (pflegegradText == null || pflegegradText.isBlank()) {
            null
        } else {
            requireView().findViewById<FormEditText>(ViewIds.pflegegrad).text.toInt()
        }

        // Hidden fields are read as well, so they carry whatever text they hold. The TaetigkeitsId
        // goes in as a one-element array.
        val neuerKunde = NeuErfassterKunde(
            requireView().findViewById<FormEditText>(ViewIds.vorname).text,
            requireView().findViewById<FormEditText>(ViewIds.name).text,
            requireView().findViewById<FormEditText>(ViewIds.geburtsdatum).text,
            pflegegradInt,
            requireView().findViewById<FormEditText>(ViewIds.adresse).text,
            requireView().findViewById<FormEditText>(ViewIds.krankenkasse).text,
            requireView().findViewById<FormEditText>(ViewIds.versicherungsnummer).text,
            (kontaktAdapter?.toList() ?: emptyList()).filterNotNull().toTypedArray(),
            requireView().findViewById<CheckBox>(ViewIds.vollmachtCheckbox).isChecked,
            requireView().findViewById<CheckBox>(ViewIds.patientenverfügungCheckbox).isChecked,
            requireView().findViewById<FormEditText>(ViewIds.ablageOrt).text,
            requireView().findViewById<FormEditText>(ViewIds.anmerkung).text,
            arrayOf(tid)
        )

        // If the core is not ready the save is skipped, yet the log line is written and the screen
        // is still closed.
        NorlaniaApp.getCoreIfReady()?.messageFactory?.saveNeuErfassterKunde(neuerKunde)
        Logger.getLogger().debug(7, "KundeninfoEingabeFragment.onSpeichernClicked", "unbekannten Kunden gespeichert")

        // Pops directly instead of via closeScreen, because soft input was already prepared at the
        // start.
        getFragmentManager()?.popBackStack()
    }

    private fun getTaetigkeitsId(): TaetigkeitsId? {
        // Null unless the host activity implements BadgeTaetigkeitSource and has a taetigkeit;
        // save and contact editing depend on it.
        val activity = getActivity() as? BadgeTaetigkeitSource
        return activity?.taetigkeit?.tid
    }

    /**
     * True only for a BildseiteActivity whose isPaused is true.
     */
    private fun shouldShowSaveButton() = (getActivity() as? BildseiteActivity)?.isPaused == true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_kundeninfo_eingeben, container, false)
        // The layout must contain a view tagged "NorlaniaSoftKeyboard", because the cast does not
        // accept null.
        softKeyboard = view.findViewWithTag<View>("NorlaniaSoftKeyboard") as NorlaniaSoftKeyboard
        return view
    }

    override fun isActionable() = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 0 is passed as the text resource when no save button should be shown.
        val okButtonText = if (shouldShowSaveButton()) R.string.allgemein_speichern else 0
        OkDoneBarHolder(requireView().findViewById<Toolbar>(ViewIds.toolbar), R.string.allgemein_abbrechen, okButtonText)

        requireView().findViewById<View>(ViewIds.geburtsdatum).setVisible(locked)
        requireView().findViewById<View>(ViewIds.adresse).setVisible(locked)
        requireView().findViewById<View>(ViewIds.krankenkasse).setVisible(locked)
        requireView().findViewById<View>(ViewIds.versicherungsnummer).setVisible(locked)
        requireView().findViewById<View>(ViewIds.pflegegrad).setVisible(locked)
        requireView().findViewById<View>(ViewIds.kontaktpersonenContainer).setVisible(locked)
        requireView().findViewById<View>(ViewIds.vollmachtCheckbox).setVisible(locked)
        requireView().findViewById<View>(ViewIds.patientenverfügungCheckbox).setVisible(locked)
        requireView().findViewById<View>(ViewIds.ablageOrt).setVisible(locked)

        // Adapter, prefill, filter and contact listeners are set up only inside this block, so
        // without a TaetigkeitsId the contact list has no adapter.
        getTaetigkeitsId()?.let { tid ->
            kontaktAdapter = KontaktAdapter(view.context, ArrayList<Kontakt>(), true)
            requireView().findViewById<FullHeightListView>(ViewIds.kontaktpersonenListe).adapter = kontaktAdapter

            NorlaniaApp.getCoreIfReady()?.messageFactory?.findNeuErfassterKunde(tid)?.let { kunde ->
                requireView().findViewById<FormEditText>(ViewIds.vorname).text = kunde.vorname
                requireView().findViewById<FormEditText>(ViewIds.name).text = kunde.name
                requireView().findViewById<FormEditText>(ViewIds.geburtsdatum).text = kunde.geburtsdatum
                kunde.pflegegrad?.let {
                    // The stored value goes through toInt before display, e.g. a stored 3 shows as
                    // "3".
                    requireView().findViewById<FormEditText>(ViewIds.pflegegrad).text = it.toInt().toString()
                }
                requireView().findViewById<FormEditText>(ViewIds.adresse).text = kunde.adresse
                requireView().findViewById<FormEditText>(ViewIds.krankenkasse).text = kunde.krankenkasse
                requireView().findViewById<FormEditText>(ViewIds.versicherungsnummer).text = kunde.versicherungsNummer
                requireView().findViewById<CheckBox>(ViewIds.vollmachtCheckbox).isChecked = kunde.vollmacht
                requireView().findViewById<CheckBox>(ViewIds.patientenverfügungCheckbox).isChecked = kunde.patientenverfügung
                requireView().findViewById<FormEditText>(ViewIds.ablageOrt).text = kunde.ablageort
                requireView().findViewById<FormEditText>(ViewIds.anmerkung).text = kunde.anmerkung

                if (kunde.angehörige.isNotEmpty()) {
                    // The adapter was created empty just above, so the stored contacts become its
                    // full contents.
                    kontaktAdapter?.addAll(kunde.angehörige.asList())
                }
            }

            // Assigning the array replaces any filters already set on the inner edit text.
            requireView().findViewById<FormEditText>(ViewIds.pflegegrad).editText?.filters = arrayOf(
                InputFilter { source, start, end, dest, dstart, dend ->
                    filterPflegegradInput(source, start, end, dest, dstart, dend)
                }
            )

            requireView().findViewById<FullHeightListView>(ViewIds.kontaktpersonenListe).setOnItemClickListener { view, v, position, id ->
                onContactItemClick(view, v, position, id)
            }
            requireView().findViewById<ConstraintLayout>(ViewIds.kontaktHinzufuegen).setOnClickListener { v ->
                onAddContactClick(v)
            }
        }
        // Cancel and save buttons are wired whether or not a TaetigkeitsId exists.
        requireView().findViewById<Button>(ViewIds.abbrechenButton).setOnClickListener { v -> onCancelClick(v) }
        requireView().findViewById<Button>(ViewIds.speichernButton).setOnClickListener { v -> onSaveClick(v) }
    }

    override fun getScreenName() = "KundeninfoEingabeFragment"

    companion object
}
