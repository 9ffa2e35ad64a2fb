/*
 * Wizard step for entering one Auslage, a description and an amount, for the Taetigkeit supplied
 * by the host activity. It works either as a new entry or as an edit of an Auslage passed in the
 * arguments. onViewCreated creates the floating continue button, prefills and restricts the amount
 * field, and wires the continue click to saving. It also ties the button's visibility to whether
 * the view is attached to a window. onViewStateRestored then keeps the button and dialog enabled
 * only while both fields have text. Saving reads the existing AuslagenProtokoll for the Taetigkeit
 * and patient, replaces or appends this Auslage, and stores a new protocol with the other fields
 * carried over.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource
import de.norlania.f3.app.BaseActivity
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.Auslage
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Taetigkeit
import de.norlania.f3.models.cupboard.AuslagenProtokoll
import de.norlania.f3.models.cupboard.TaetigkeitsId
import de.norlania.f3.view.ContinueButtonPopup
import de.norlania.lib.view.FormEditText
import java.util.HashSet

/**
 * Screen for documenting an Auslage.
 */
class AuslagenDokumentierenFragment2 private constructor(
    @StringRes title: Int
) : WizardStepFragment(title) {

    /**
     * Assigned in onViewCreated via bindTaetigkeit; onViewStateRestored runs later in the fragment
     * lifecycle and relies on it being set.
     */
    private lateinit var floatingContinueButton: ContinueButtonPopup

    /**
     * Accepts an edit only if the whole resulting text is empty, or is a whole number without
     * leading zeros optionally followed by a comma and up to two decimals, e.g. "12,5" and "0,"
     * pass while "012" and "1,234" do not.
     */
    private val amountFilter: InputFilter by lazy {
        object : InputFilter {
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                // Build the text as it would look after the change
                val changed = StringBuilder(dest).apply {
                    replace(dstart, dend, source.subSequence(start, end).toString())
                }.toString()

                // Check if the entire new string is valid against a regex.
                return if (changed.matches("((0|(([1-9])[0-9]*))(,[0-9]{0,2})?)?".toRegex())) {
                    // Returning null keeps the change as typed.
                    null
                } else if (source.isEmpty()) {
                    // An empty source means a deletion; returning the removed span puts it back,
                    // e.g. deleting the "1" from "105" would leave "05", so the deletion is
                    // undone.
                    dest.subSequence(dstart, dend)
                } else {
                    ""
                }
            }
        }
    }

    override fun resetState() {
        // No need for this fragment.
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_auslage_dokumentieren, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host activity must implement BadgeTaetigkeitSource, otherwise this cast throws.
        val taetigkeit = (activity as BadgeTaetigkeitSource).taetigkeit

        bindTaetigkeit(taetigkeit)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Sets the initial state for prefilled or restored text before listeners exist, then each
        // text change recomputes it.
        updateContinueButtonState()

        requireView().findViewById<FormEditText>(R.id.auslageBezeichnung).setOnTextChangedListener { updateContinueButtonState() }
        requireView().findViewById<FormEditText>(R.id.auslageBetrag).setOnTextChangedListener { updateContinueButtonState() }

        // Only a new entry, with no Auslage in the arguments, gets the cancel dialog text.
        if (arguments?.getParcelable<Auslage>(KEY_AUSLAGE) == null)  {
            val dialogText = getString(R.string.auslage_dokumentieren_dialog_abbrechen_description)
            setDialogText(dialogText)
        }
    }

    private fun bindTaetigkeit(taetigkeit: Taetigkeit) {
        val messageFactory = NorlaniaApp.getCoreIfReady()?.messageFactory

        // Requires the hosting context to be a BaseActivity.
        floatingContinueButton = ContinueButtonPopup(dialog, context as BaseActivity, requireView().findViewById(R.id.continueButton))

        setupAmountField()

        // Only the first Bewilligung and its first Massnahmenziel are consulted; when no kbid is
        // found, no continue click listener is set at all.
        val bewilligung = taetigkeit.kundenBewilligungen.asList().firstOrNull()
        val massnahmenZiele = bewilligung?.massnahmenZiele?.firstOrNull()
        val kbid = massnahmenZiele?.kbid
        if (kbid != null) {
            // The billing rules are looked up once here, not on click. On click, saving happens
            // only when they were found, but applyDialogArgs(null) runs either way.
            val abrechnungsregeln = messageFactory?.findBewilligungByBackend(kbid)?.abrechnungsregeln

            floatingContinueButton.setContinueClickListener { view: View ->
                if (abrechnungsregeln != null) {
                    saveAuslage(taetigkeit.tid)
                }
                applyDialogArgs(null)
            }
        }

        // Without a view there is nothing to attach the popup to, so the popup is neither shown
        // nor tracked.
        val view = getView() ?: return
        // If already attached, the popup is shown right away; otherwise showing waits for the
        // first attach.
        if (ViewCompat.isAttachedToWindow(view)) {
            floatingContinueButton.showAtBottom()
            // Re-checks attachment after showing; if the view has meanwhile been detached, the
            // popup is dismissed and no detach listener is registered.
            if (!ViewCompat.isAttachedToWindow(view)) {
                floatingContinueButton.hideAndDismiss()
                return
            }

            // Dismisses the popup when the view leaves the window so it does not outlive the
            // screen, and removes itself so this runs once.
            val detachListener = object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // not interesting as we were already attached at the first call
                }

                override fun onViewDetachedFromWindow(v: View) {
                    view.removeOnAttachStateChangeListener(this)
                    floatingContinueButton.hideAndDismiss()
                }
            }

            view.addOnAttachStateChangeListener(detachListener)
        } else {
            // One-shot attach listener: it removes itself on the first attach and then follows the
            // same show, re-check and detach-listener steps as the attached case.
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    view.removeOnAttachStateChangeListener(this)

                    floatingContinueButton.showAtBottom()
                    if (!ViewCompat.isAttachedToWindow(view)) {
                        floatingContinueButton.hideAndDismiss()
                        return
                    }

                    val detachListener = object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {
                            // not interesting as we were already attached at the first call
                        }

                        override fun onViewDetachedFromWindow(v: View) {
                            view.removeOnAttachStateChangeListener(this)
                            floatingContinueButton.hideAndDismiss()
                        }
                    }

                    view.addOnAttachStateChangeListener(detachListener)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    // Nothing to do
                }
            })
        }
    }

    private fun setupAmountField() {
        val auslage = arguments?.getParcelable<Auslage>(KEY_AUSLAGE)
        if (auslage != null) {
            // Apply contents for editing.
            requireView().findViewById<FormEditText>(R.id.auslageBetrag).setText(auslage.euro.toString().replace('.', ','))
            auslage.bezeichnung?.let {
                requireView().findViewById<FormEditText>(R.id.auslageBezeichnung).setText(it.trim())
            }
        }

        // Restrict the amount input to valid values.
        requireView().findViewById<FormEditText>(R.id.auslageBetrag).editText?.apply {
            filters = arrayOf(amountFilter)
            keyListener = DigitsKeyListener.getInstance("0123456789.,")
        }
    }

    /**
     * Does nothing without a patient id in the arguments.
     */
    private fun saveAuslage(taetigkeitId: TaetigkeitsId) {
        val messageFactory = NorlaniaApp.getCoreIfReady()?.messageFactory
        val patientId = arguments?.getParcelable<BackendId>(KEY_KID)
        val editedAuslage = arguments?.getParcelable<Auslage>(KEY_AUSLAGE)

        if (patientId != null) {
            val models = messageFactory?.findAuslagenProtokoll(taetigkeitId, patientId)
            // Works on a copy of the stored list; when no protocol exists the set starts empty.
            val auslagen: HashSet<Auslage> = models?.auslagenMitBezeichnung?.toHashSet() ?: hashSetOf()
            // Comma is turned back into a dot for parsing, e.g. "12,5" gives 12.5; unparseable
            // text yields null.
            val newAuslage = requireView().findViewById<FormEditText>(R.id.auslageBetrag).text
                .replace(',', '.')
                .toFloatOrNull()
            val newBezeichnung = requireView().findViewById<FormEditText>(R.id.auslageBezeichnung).text.trim()

            // When editing, the entry equal to the edited Auslage is removed and its id kept. A
            // new entry gets size + 1, e.g. 3 existing entries give id 4.
            val id = if (editedAuslage != null) {
                auslagen.remove(editedAuslage)
                editedAuslage.id
            } else {
                // new Auslage gets enumerated by its position
                auslagen.size + 1
            }
            auslagen.add(Auslage(id, newBezeichnung, newAuslage))

            // Location, distance, travel time and the other fields are copied from the existing
            // protocol, or null when there is none.
            val newRecord = AuslagenProtokoll.newInstance(
                taetigkeitId, patientId, models?.ort,
                models?.fahrtKilometer, models?.fahrzeitMinuten,
                models?.direkt, models?.indirekteZeitMinuten,
                auslagen.toTypedArray(),
            )

            messageFactory?.saveAuslagenProtokoll(newRecord)
        }
    }

    private fun updateContinueButtonState() {
        // Both fields must be non-empty; the same flag also drives the dialog's enabled state.
        val continueEnabled = requireView().findViewById<FormEditText>(R.id.auslageBetrag).text.isNotEmpty() &&
                requireView().findViewById<FormEditText>(R.id.auslageBezeichnung).text.isNotEmpty()

        floatingContinueButton.setContinueEnabled(continueEnabled)
        setDialogEnabled(continueEnabled)
    }

    companion object {
        private const val KEY_KID = "KEY_KID"
        private const val KEY_AUSLAGE = "KEY_AUSLAGE"

        /**
         * Creates a new [AuslagenDokumentierenFragment2] instance.
         *
         * @return The created instance
         */
        fun createNewInstance(
            kid: BackendId
        ): AuslagenDokumentierenFragment2 {
            val fragment = AuslagenDokumentierenFragment2(
                R.string.auslage_dokumentieren_fragment_auslage_hinzufügen
            )

            // Only the patient id is passed, so the fragment acts as a new entry.
            val bundle = Bundle()
            bundle.putParcelable(KEY_KID, kid)
            fragment.arguments = bundle

            return fragment
        }

        /**
         * Creates a new [AuslagenDokumentierenFragment2] instance for editing the given [Auslage].
         *
         * @return The created instance
         */
        fun createEditInstance(
            kid: BackendId,
            auslage: Auslage
        ): AuslagenDokumentierenFragment2 {
            val fragment = AuslagenDokumentierenFragment2(
                R.string.auslage_dokumentieren_fragment_auslage_bearbeiten
            )

            val bundle = Bundle()
            bundle.putParcelable(KEY_KID, kid)
            // Passing the Auslage switches the fragment to edit mode for prefilling, replacing on
            // save and suppressing the cancel dialog text.
            bundle.putParcelable(KEY_AUSLAGE, auslage)
            fragment.arguments = bundle

            return fragment
        }
    }
}
