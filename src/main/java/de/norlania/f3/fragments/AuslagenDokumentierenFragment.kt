/*
 * Shows and saves the expense record for one Taetigkeit and one client approval within a wizard
 * step. When the view is created, the host activity supplies the Taetigkeit. That Taetigkeit's
 * first approval goal leads to a stored approval and its billing rules. Those rules decide which
 * of the place, kilometre, travel time and direct/indirect inputs are shown, and each input is
 * prefilled from the saved record or a rule default. Inputs are editable only while a paused
 * BildseiteActivity hosts the fragment. Pressing continue reads back the enabled inputs, writes a
 * new record that keeps the old record's named expenses, and then calls applyDialogArgs.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.text.InputFilter
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.core.view.ViewCompat
import app.util.Assertions
import de.norlania.f3.activities.BildseiteActivity
import de.norlania.f3.activities.BildseiteZeitFuerKundeActivity
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource
import de.norlania.f3.app.BaseActivity
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.Taetigkeit
import de.norlania.f3.models.TaetigkeitsTyp
import de.norlania.f3.models.cupboard.Abrechnungsregeln
import de.norlania.f3.models.cupboard.AuslagenProtokoll
import de.norlania.f3.models.cupboard.TaetigkeitsId
import de.norlania.f3.view.ContinueButtonPopup
import de.norlania.f3.view.KatalogeintragDropDownSelect
import app.android.setVisible
import de.norlania.lib.view.ExtendedFloatingActionButton
import de.norlania.lib.view.FormEditText

/**
 * Instances should come from create, which always sets KEY_KID.
 */
class AuslagenDokumentierenFragment : WizardStepFragment(R.string.auslagen_dokumentieren) {
    // Only accepts a number with at most two decimal places after a comma; rejected edits are reverted
    private val inputFilter: InputFilter by lazy {
        // Builds the text the edit would produce and tests the regex on it. Returning null keeps
        // the edit, returning the replaced part of dest undoes a deletion, and returning "" drops
        // an insertion. Example: in "105", deleting the "1" would give "05", which fails because
        // only a lone 0 may start with zero, so the "1" is put back. In "12,5", typing "3" gives
        // "12,53" and is kept, but a further "4" is dropped.
        InputFilter { s, start, end, dest, dstart, dend ->
            val mutableDestString = StringBuilder(dest).replace(dstart, dend, s.subSequence(start, end).toString()).toString()
            // The whole pattern is optional, so an empty field matches and clearing the field is
            // allowed. A dot never matches, even though the key listener lets it be typed.
            val regex = "((0|(([1-9])[0-9]*))(,[0-9]{0,2})?)?".toRegex()
            if (regex.matches(mutableDestString)) {
                null
            } else {
                if (s.isEmpty()) {
                    return@InputFilter dest.subSequence(dstart, dend)
                }
                ""
            }
        }
    }

    /**
     * Assigned in bindTaetigkeit. The attach listeners and the continue handler read it, so they
     * must only run after that assignment.
     */
    private lateinit var floatingContinueButton: ContinueButtonPopup

    /**
     * False for any other host or for no host, and then every input here is disabled.
     */
    private fun isEnabledByActivity(): Boolean {
        return (activity as? BildseiteActivity)?.isPaused == true
    }

    /**
     * The selection changes only when the array holds an entry with that id; otherwise the current
     * selection stays.
     */
    private fun selectMatchingEntry(select: KatalogeintragDropDownSelect, katalogeintrags: Array<Katalogeintrag>, id: String) {
        katalogeintrags.firstOrNull { it.id == id }?.let { select.setSelection { entry -> entry?.id == id } }
    }

    /**
     * The dropdown is hidden for interruptions, but its items and selection are still set whenever
     * the rules ask for a place. Items are replaced only when the core is ready and the catalog is
     * not empty.
     */
    private fun updateOrtDropdown(taetigkeit: Taetigkeit, abrechnungsregeln: Abrechnungsregeln?, protokoll: AuslagenProtokoll?) {
        setVisible(view?.findViewById<View>(R.id.ortDropdown)!!, taetigkeit.tid.istUnterbrechung().not() && abrechnungsregeln?.ort == true)
        if (abrechnungsregeln?.ort == true) {
            val core = NorlaniaApp.getCoreIfReady()
            val orte = core?.catalogs?.socisOrte() ?: arrayOf<Katalogeintrag>()
            if (orte.isNotEmpty()) {
                view?.findViewById<KatalogeintragDropDownSelect>(R.id.ortDropdown)!!.setItems(orte.toList(), { it.kurzbezeichner })
            }
            view?.findViewById<KatalogeintragDropDownSelect>(R.id.ortDropdown)!!.setSelection { it?.id == protokoll?.ort?.id }

            // In an office-type host the "buero" entry is forced and, if it exists, the dropdown
            // is locked. If there is no "buero" entry, nothing is selected there and the dropdown
            // stays enabled.
            when ((activity as? BildseiteZeitFuerKundeActivity)?.taetigkeitsTyp) {
                TaetigkeitsTyp.BUERO -> {
                    selectMatchingEntry(view?.findViewById<KatalogeintragDropDownSelect>(R.id.ortDropdown)!!, orte, "buero")
                    if (view?.findViewById<KatalogeintragDropDownSelect>(R.id.ortDropdown)!!.selectedItem != null) {
                        view?.findViewById<KatalogeintragDropDownSelect>(R.id.ortDropdown)!!.isEnabled = false
                    }
                }
                else -> if (taetigkeit.istWg()) selectMatchingEntry(view?.findViewById<KatalogeintragDropDownSelect>(R.id.ortDropdown)!!, orte, "wohnung")
            }
            // Only an enabled dropdown with a selection gets the pause-dependent state. A locked
            // office entry therefore stays locked, and a dropdown with nothing selected stays
            // enabled even when not paused.
            if (view?.findViewById<KatalogeintragDropDownSelect>(R.id.ortDropdown)!!.isEnabled && view?.findViewById<KatalogeintragDropDownSelect>(R.id.ortDropdown)!!.selectedItem != null) {
                view?.findViewById<KatalogeintragDropDownSelect>(R.id.ortDropdown)!!.isEnabled = isEnabledByActivity()
            }
        }
    }

    private fun updateFahrtKilometerField(abrechnungsregeln: Abrechnungsregeln?, protokoll: AuslagenProtokoll?) {
        setVisible(view?.findViewById<View>(R.id.fahrtKilometerEditText)!!, abrechnungsregeln?.fahrtKilometer == true)
        if (abrechnungsregeln?.fahrtKilometer == true) {
            // Prefill order is the saved value, then the rule default, then empty. The dot becomes
            // a comma to fit the filter's format, so 12.5 becomes "12,5".
            view?.findViewById<FormEditText>(R.id.fahrtKilometerEditText)!!.setText(protokoll?.fahrtKilometer?.toString()?.replace('.', ',')
                    ?: abrechnungsregeln.fahrtKilometerVorgabe?.toString()?.replace('.', ',') ?: "")
        }
        // The filter and key listener are set on every bind, after the text has been filled in.
        val editText = view?.findViewById<FormEditText>(R.id.fahrtKilometerEditText)!!.editText
        editText?.filters = arrayOf(inputFilter)
        editText?.keyListener = DigitsKeyListener.getInstance("0123456789.,")
        // The enabled state is set even when the field is hidden.
        view?.findViewById<FormEditText>(R.id.fahrtKilometerEditText)!!.isEnabled = isEnabledByActivity()
    }

    private fun updateFahrzeitField(abrechnungsregeln: Abrechnungsregeln?, protokoll: AuslagenProtokoll?) {
        setVisible(view?.findViewById<View>(R.id.fahrzeitEditText)!!, abrechnungsregeln?.fahrzeitMinuten == true)
        if (abrechnungsregeln?.fahrzeitMinuten == true) {
            // Same prefill order as the kilometre field, but in whole minutes and without an input
            // filter.
            view?.findViewById<FormEditText>(R.id.fahrzeitEditText)!!.setText(protokoll?.fahrzeitMinuten?.toString()
                    ?: abrechnungsregeln.fahrzeitMinutenVorgabe?.toString() ?: "")
        }
        view?.findViewById<FormEditText>(R.id.fahrzeitEditText)!!.isEnabled = isEnabledByActivity()
    }

    private fun updateDirektIndirektViews(abrechnungsregeln: Abrechnungsregeln?, protokoll: AuslagenProtokoll?) {
        listOf<View?>(
                view?.findViewById(R.id.direktIndirektLabel),
                view?.findViewById(R.id.direktIndirektGroup)
        ).forEach {
            setVisible(it!!, abrechnungsregeln?.direktIndirekt == true)
        }
        setVisible(view?.findViewById<View>(R.id.indirekteZeitEditText)!!, abrechnungsregeln?.indirekteZeitMinuten == true)
        // Maps the saved three-state flag to the radio group: true checks direkt, false checks
        // indirekt, and null leaves both unchecked.
        if (abrechnungsregeln?.direktIndirekt == true) when (protokoll?.direkt) {
            true -> view?.findViewById<RadioGroup>(R.id.direktIndirektGroup)!!.check(R.id.direktButton)
            false -> view?.findViewById<RadioGroup>(R.id.direktIndirektGroup)!!.check(R.id.indirektButton)
            null -> view?.findViewById<RadioGroup>(R.id.direktIndirektGroup)!!.clearCheck()
        }
        if (abrechnungsregeln?.indirekteZeitMinuten == true) {
            // The indirect minutes have no rule default, so only a saved value prefills this
            // field.
            view?.findViewById<FormEditText>(R.id.indirekteZeitEditText)!!.setText(protokoll?.indirekteZeitMinuten?.toString() ?: "")
        }

        listOf<View?>(
                view?.findViewById(R.id.direktIndirektGroup),
                view?.findViewById(R.id.direktButton),
                view?.findViewById(R.id.indirektButton),
                view?.findViewById(R.id.indirekteZeitEditText)
        ).forEach {
            it!!.isEnabled = isEnabledByActivity()
        }
    }

    private fun bindTaetigkeit(taetigkeit: Taetigkeit) {
        val core = NorlaniaApp.getCoreIfReady()
        val cupboardDao = core?.messageFactory
        // Group appointments and more than one approval are rejected here, so firstOrNull below
        // picks the only approval, if there is one.
        Assertions.assertFalse(taetigkeit.istWg(), "Gruppentermin/WG an dieser Stelle nicht erlaubt.")
        Assertions.assertLessThan(
            taetigkeit.kundenBewilligungen.size,
            2,
            "Es darf nur keine oder eine TerminKundenBewilligung pro Tätigkeit und Kunde geben. Gruppentermin an dieser Stelle nicht möglich."
        )

        val dialogFragment = getDialog()
        // The context must be a BaseActivity, or this cast throws.
        val activity = context as BaseActivity
        val floatingActionButton = view?.findViewById<ExtendedFloatingActionButton>(R.id.continueButton)!!
        floatingContinueButton = ContinueButtonPopup(dialogFragment, activity, floatingActionButton)
        // Only the first goal of that approval is used. Without a goal or kbid, no input is filled
        // and no continue listener is set.
        val mZiel = (taetigkeit.kundenBewilligungen.firstOrNull()?.massnahmenZiele?.firstOrNull())
        mZiel?.kbid?.let { kbid ->
            val bewilligung = cupboardDao?.findBewilligungByBackend(kbid)
            val abrechnungsregeln = bewilligung?.abrechnungsregeln
            // Without KEY_KID the inputs stay unfilled, but the continue listener below is still
            // set, and saving then writes nothing.
            arguments?.getParcelable<BackendId>("KEY_KID")?.let { kid ->
                val protokoll = cupboardDao?.findAuslagenProtokoll(taetigkeit.tid, kid)
                updateOrtDropdown(taetigkeit, abrechnungsregeln, protokoll)
                updateFahrtKilometerField(abrechnungsregeln, protokoll)
                updateFahrzeitField(abrechnungsregeln, protokoll)
                updateDirektIndirektViews(abrechnungsregeln, protokoll)
            }
            // The rules captured here, even if null, are the ones used at save time.
            floatingContinueButton.setContinueClickListener { onContinueClicked(abrechnungsregeln, taetigkeit, it) }
        }

        // Show the continue button while the view is attached and hide it again once the view is detached
        view?.apply {
            // Attachment is checked again after the popup is shown. A detach listener is added
            // only while the view is still attached; otherwise the popup is hidden at once.
            if (ViewCompat.isAttachedToWindow(this)) {
                floatingContinueButton.showAtBottom()
                if (!ViewCompat.isAttachedToWindow(this)) {
                    floatingContinueButton.hideAndDismiss()
                } else addOnAttachStateChangeListener(DetachContinueListener(this, this@AuslagenDokumentierenFragment))
            } else addOnAttachStateChangeListener(AttachContinueListener(this, this@AuslagenDokumentierenFragment, this))
        }
    }

    private fun onContinueClicked(abrechnungsregeln: Abrechnungsregeln?, taetigkeit: Taetigkeit, view: View) {
        // Without rules nothing is saved, but applyDialogArgs(null) still runs.
        if (abrechnungsregeln != null) saveAuslagenProtokoll(abrechnungsregeln, taetigkeit.tid)
        applyDialogArgs(null)
    }

    private fun saveAuslagenProtokoll(abrechnungsregeln: Abrechnungsregeln, id: TaetigkeitsId) {
        // Each value is read only when its rule is on; otherwise it is stored as null.
        val ort = if (abrechnungsregeln.ort) view?.findViewById<KatalogeintragDropDownSelect>(R.id.ortDropdown)!!.selectedItem else null
        val kilometer = if (abrechnungsregeln.fahrtKilometer)
            // Turns the comma back into a dot for parsing, so "12,5" gives 12.5. An empty field
            // gives null.
            view?.findViewById<FormEditText>(R.id.fahrtKilometerEditText)!!.text.replace(',', '.').toFloatOrNull() else null
        val fahrzeitMinuten = if (abrechnungsregeln.fahrzeitMinuten) view?.findViewById<FormEditText>(R.id.fahrzeitEditText)!!.text.toIntOrNull() else null
        // An unchecked group returns an id that matches neither button, so the flag becomes null.
        val direktIndirekt = if (abrechnungsregeln.direktIndirekt) when (view?.findViewById<RadioGroup>(R.id.direktIndirektGroup)!!.checkedRadioButtonId) {
            R.id.direktButton -> true
            R.id.indirektButton -> false
            else -> null
        } else null
        val indirekteZeitMinuten = if (abrechnungsregeln.indirekteZeitMinuten) view?.findViewById<FormEditText>(R.id.indirekteZeitEditText)!!.text.toIntOrNull() else null
        // The old record's auslagenMitBezeichnung are copied into the new record, so saving these
        // inputs keeps them. With no old record, an empty array is used.
        arguments?.getParcelable<BackendId>("KEY_KID")?.let { terminKundenBewilligungId ->
            val oldProtokoll = NorlaniaApp.getCoreIfReady()?.messageFactory?.findAuslagenProtokoll(id, terminKundenBewilligungId)
            val protokoll = AuslagenProtokoll.newInstance(
                id,
                terminKundenBewilligungId,
                ort,
            kilometer,
            fahrzeitMinuten,
            direktIndirekt,
            indirekteZeitMinuten,
            oldProtokoll?.auslagenMitBezeichnung ?: arrayOf())
            NorlaniaApp.getCoreIfReady()?.messageFactory?.saveAuslagenProtokoll(protokoll)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_termin_doku, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host activity must implement BadgeTaetigkeitSource, or this cast throws.
        val taetigkeitbezug = activity as BadgeTaetigkeitSource
        bindTaetigkeit(taetigkeitbezug.taetigkeit)
    }

    override fun resetState() {}

    companion object {
        /**
         * The kid given here is the value that both bindTaetigkeit and saveAuslagenProtokoll read
         * back under KEY_KID.
         */
        fun create(kid: BackendId): AuslagenDokumentierenFragment {
            return AuslagenDokumentierenFragment().apply {
                arguments = Bundle().apply { putParcelable("KEY_KID", kid) }
            }
        }
    }

    /**
     * bindTaetigkeit registers this with the fragment's root view as both rootView and view. It
     * runs once: on the first attach it removes itself, shows the popup and hands over to
     * DetachContinueListener.
     */
    class AttachContinueListener(
        private val rootView: View,
        private val target: AuslagenDokumentierenFragment,
        private val view: View
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            rootView.removeOnAttachStateChangeListener(this)
            target.floatingContinueButton.showAtBottom()
            if (!ViewCompat.isAttachedToWindow(view)) {
                target.floatingContinueButton.hideAndDismiss()
            } else {
                view.addOnAttachStateChangeListener(DetachContinueListener(
                    view, target))
            }
        }

        override fun onViewDetachedFromWindow(v: View) {
        }
    }

    /**
     * On the first detach of rootView it removes itself and hides and dismisses the popup, so it
     * also fires only once.
     */
    class DetachContinueListener(private val rootView: View,
                                 private val target: AuslagenDokumentierenFragment
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
        }

        override fun onViewDetachedFromWindow(v: View) {
            rootView.removeOnAttachStateChangeListener(this)
            target.floatingContinueButton.hideAndDismiss()
        }
    }
}
