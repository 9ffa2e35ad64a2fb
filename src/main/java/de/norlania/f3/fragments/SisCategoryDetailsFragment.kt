/*
 * Shows one SIS category in a wizard step, lets the user edit its text, and writes the text back
 * into the record when the user continues. The factory puts the record and the category type into
 * the arguments. The view setup reads them, colours the headline for the category, fills the text
 * field and wires the field to the continue button. The text in the field is kept in inputText,
 * which the button's click handler later copies into the field of the record that matches the
 * category before inserting the record.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import de.norlania.core.app.Config
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView
import de.norlania.f3.view.SisKategorieSection
import de.norlania.f3.view.SoftKeyboardOverlayHost
import de.norlania.f3.view.SisCategoryResources
import de.norlania.lib.view.FormEditText

import app.core.AppSettings
import app.resources.ViewIds
import app.android.setVisible
class SisCategoryDetailsFragment : WizardStepFragment(null as Int?) {
    /**
     * Holds the text that will be saved. It is loaded from the record in onActivityCreated,
     * replaced by the trimmed field content on every edit, and cleared by resetState.
     */
    private var inputText: String = ""

    /** Übernimmt den eingegebenen Text in die Kategorie der SIS und speichert sie */
    private fun saveToSis(sis: StrukturierteInformationsSammlung, type: SisKategorieSection.SectionType) {
        // Copies inputText into the one record field that matches the category. Any type not
        // listed leaves the record unchanged, but the record is still stamped and inserted below.
        when (type) {
            SisKategorieSection.SectionType.FREIE_NOTIZEN -> sis.notiz = inputText
            SisKategorieSection.SectionType.EIGENWAHRNEHMUNG -> sis.eigenwahrnehmung = inputText
            SisKategorieSection.SectionType.KOGNITIV_KOMMUNIKATIV -> sis.kognitivKommunikativ = inputText
            SisKategorieSection.SectionType.MOBILITAET -> sis.mobilität = inputText
            SisKategorieSection.SectionType.KRANKHEITSBEZOGENES -> sis.krankheitsbezogenes = inputText
            SisKategorieSection.SectionType.SELBSTVERSORUNG -> sis.selbstversorgung = inputText
            SisKategorieSection.SectionType.SOZIALLEBEN -> sis.sozialleben = inputText
            SisKategorieSection.SectionType.HAUSHALTSFUEHRUNG -> sis.haushaltsführung = inputText
            else -> Unit
        }

        // If the core is not ready, the method returns before the editor is stamped and the record
        // is inserted, while the field assigned above stays changed in the in-memory record.
        val core = NorlaniaApp.getCoreIfReady() ?: return
        sis.letzterBearbeiterMid = BackendId(core.employee.mid)
        core.messageFactory.insertSammlung(sis)
    }

    private fun updateContinueButton(enabled: Boolean) {
        (view?.findViewById<View>(ViewIds.SOFT_KEYBOARD_OVERLAY_HOST) as SoftKeyboardOverlayHost).setContinueButtonEnabled(enabled)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = inflater.inflate(R.layout.fragment_sis_kategorie_details, container, false)

        val softKeyboardOverlayHost = result.findViewById<View>(ViewIds.SOFT_KEYBOARD_OVERLAY_HOST) as SoftKeyboardOverlayHost
        softKeyboardOverlayHost.dialog = dialog

        return result
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // The non-null assertion throws if the fragment was created without the factory's KEY_SIS
        // argument.
        val sis = arguments?.getParcelable<StrukturierteInformationsSammlung>("KEY_SIS")!!
        // The cast to a non-null type throws if KEY_TYPE is missing.
        val type = arguments?.get("KEY_TYPE") as SisKategorieSection.SectionType

        // Trennlinie im umgebenden Dialog-Layout ausblenden, falls vorhanden
        val dialogRoot = (view?.findViewById<View>(ViewIds.ROOT_LAYOUT) as ConstraintLayout).parent.parent as? ViewGroup
        dialogRoot?.findViewById<View>(R.id.headlineContentSeparator)?.visibility = View.INVISIBLE


        val topicColor = SisCategoryResources.INSTANCE.getCategoryColor(requireContext(), type)

        view?.findViewById<View>(ViewIds.STEP_HEADLINE)!!.setBackgroundColor(topicColor)

        // The hint text is visible only for EIGENWAHRNEHMUNG and hidden for every other category.
        view?.findViewById<View>(ViewIds.SIS_KATEGORIE_DETAIL_SCREEN_HINT_TEXT)!!.setVisible(type == SisKategorieSection.SectionType.EIGENWAHRNEHMUNG)

        // ~~~~~HEADER~~~~~~
        (view?.findViewById<View>(ViewIds.HEADER_TITLE) as TextView).text = SisCategoryResources.INSTANCE.getCategoryTitle(requireContext(), type, sis.tagespflege)

        // ~~~~~TEXTEINGABE~~~~~~
        inputText = SisCategoryResources.INSTANCE.getCategoryText(type, sis)

        // Only FREIE_NOTIZEN is exempt from the configured length limit. Every other category is
        // capped at sisTopicTextMaxLength.
        if (type != SisKategorieSection.SectionType.FREIE_NOTIZEN) (view?.findViewById<View>(ViewIds.FREETEXTFORM_TEXT) as FormEditText).setMaxLength(Config.getIntValue(AppSettings.sisTopicTextMaxLength))
        (view?.findViewById<View>(ViewIds.FREETEXTFORM_TEXT) as FormEditText).setText(inputText)


        (view?.findViewById<View>(ViewIds.FREETEXTFORM_TEXT) as FormEditText).setOnTextChangedListener {
            // The text is trimmed before it is stored, so leading and trailing whitespace is never
            // saved. For example, "  Rollator  " is saved as "Rollator".
            inputText = it.trim()
            updateContinueButton(inputText.isNotBlank())
        }
        // Sets the starting state from the loaded text. Loaded text such as "   " is blank, so the
        // button starts disabled. The overlay callback below applies the same check again once the
        // overlay has been initialized.
        updateContinueButton(inputText.isNotBlank())

        (view?.findViewById<View>(ViewIds.SOFT_KEYBOARD_OVERLAY_HOST) as SoftKeyboardOverlayHost).registerInputs(view?.findViewById<View>(ViewIds.ROOT_SCROLLVIEW) as MultiStepDialogFragmentRootScrollView, view?.findViewById<View>(ViewIds.FREETEXTFORM_TEXT) as FormEditText)

        (view?.findViewById<View>(ViewIds.SOFT_KEYBOARD_OVERLAY_HOST) as SoftKeyboardOverlayHost).overlayInitializedCallback = {
            (view?.findViewById<View>(ViewIds.SOFT_KEYBOARD_OVERLAY_HOST) as SoftKeyboardOverlayHost).setContinueButtonClickListener {
                saveToSis(sis, type)
                // Moves on (and so ends the dialog) only after the text has been saved.
                applyDialogArgs(null)
            }
            (view?.findViewById<View>(ViewIds.SOFT_KEYBOARD_OVERLAY_HOST) as SoftKeyboardOverlayHost).setContinueButtonEnabled(inputText.isNotBlank())
        }
    }

    /**
     * Clears only the stored text. The next onActivityCreated loads it again from the record.
     */
    override fun resetState() {
        inputText = ""
    }

    companion object Factory {
        /**
         * Wir emfehlen die Nutzung der Factory um sicherzustellen,
         * dass alle Parameter Richtig gesetzt wurden.
         */
        fun newInstance(sis: StrukturierteInformationsSammlung, type: SisKategorieSection.SectionType, stepTitle: String): SisCategoryDetailsFragment {
            // Stores the type as Serializable and the record as Parcelable under the same keys
            // that onActivityCreated reads back.
            return SisCategoryDetailsFragment().apply {
                this.setStepTitle(stepTitle)
                this.arguments = Bundle().apply {
                    putSerializable("KEY_TYPE", type)
                    putParcelable("KEY_SIS", sis)
                }
            }
        }
    }
}
