/*
 * Edits a free-text description as one wizard step. The text lives in description, is trimmed on
 * every change, survives recreation through the saved-state bundle, and is handed on together with
 * the step title when save is pressed. The save button stays disabled while the text is blank.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.norlania.f3.de.full.R
import de.norlania.lib.view.ExtendedFloatingActionButton
import de.norlania.lib.view.FormEditText

class DescriptionEditFragment : WizardStepFragment {

    /** Used by the framework to recreate the fragment; the title comes back from the arguments. */
    constructor() : super(null as Int?)

    /**
     * Sets the dialog title resource. Only the Factory methods call this constructor.
     */
    private constructor(dialogTitleResId: Int) : super(dialogTitleResId) {
        storeStepTitle(stepTitle)
    }

    /**
     * Holds the current trimmed text. An empty value means nothing has been entered, which keeps
     * save disabled.
     */
    private var description: String = ""

    /**
     * Fragment protocol:
     *
     * Adds KEY_BESCHREIBUNG and KEY_STEP_TITLE to the result bundle
     */
    companion object Factory {
        fun createNew(): DescriptionEditFragment {
            return DescriptionEditFragment(R.string.allgemein_neuer_eintrag)
        }

        /**
         * Prefills the editor with an existing text. A null previousLog starts the editor empty.
         */
        fun create(previousLog: String?): DescriptionEditFragment {
            val frag = DescriptionEditFragment(R.string.allgemein_eintrag_bearbeiten)
            frag.description = previousLog ?: ""
            return frag
        }
    }

    private fun onSaveClicked(args: Bundle, v: View) {
        applyDialogArgs(args)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getString("KEY_BESCHREIBUNG")?.let { description = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("KEY_BESCHREIBUNG", description)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_risiko_verlauf_eintrag_eingabe, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // One bundle is built per view and captured by both listeners below, so the save click
        // always sends the latest trimmed text. For example, typing '  fall ' stores 'fall'.
        val args = Bundle()
        requireView().findViewById<FormEditText>(R.id.beschreibungEditText).setText(description)
        updateSaveButton()
        args.putString("KEY_BESCHREIBUNG", requireView().findViewById<FormEditText>(R.id.beschreibungEditText).getText().trim())
        args.putString("KEY_STEP_TITLE", stepTitle)

        requireView().findViewById<FormEditText>(R.id.beschreibungEditText).setOnTextChangedListener { newText ->
            val text = newText.trim()
            description = text
            args.putString("KEY_BESCHREIBUNG", text)
            updateSaveButton()
        }
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.saveButton).setOnClickListener { v -> onSaveClicked(args, v) }
    }

    override fun resetState() {
        description = ""
    }

    /**
     * Reads the field, not the view, so it must run after description has been updated.
     * Whitespace-only text such as '   ' disables saving.
     */
    private fun updateSaveButton() {
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.saveButton).isEnabled = !description.isBlank()
    }
}
