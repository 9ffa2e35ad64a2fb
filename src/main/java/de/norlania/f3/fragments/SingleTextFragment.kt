package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.norlania.f3.de.full.R
import de.norlania.lib.view.ExtendedFloatingActionButton
import de.norlania.lib.view.FormEditText

/**
 * Erster Schritt beim Anlegen oder Bearbeiten einer Maßnahme: die Beschreibung als Freitext.
 *
 * Fragment protocol: adds KEY_BESCHREIBUNG (and KEY_COLOR, if a colour was given) to the result
 * bundle, which the next step (MassnahmeZeitpunktFragment) reads.
 */
class SingleTextFragment : WizardStepFragment {

    /** Used by the framework to recreate the fragment; the title comes back from the arguments. */
    constructor() : super("")

    private constructor(title: String) : super(title)

    /** The trimmed text. The save button is enabled only while this is not blank. */
    private var description: String = ""

    companion object factory {
        fun newInstance(title: String, color: Int?): SingleTextFragment {
            return SingleTextFragment(title).apply {
                arguments = Bundle().apply {
                    color?.let { putInt("KEY_COLOR", it) }
                }
                storeStepTitle(title)
            }
        }

        fun createWithDescription(description: String, title: String, color: Int?): SingleTextFragment {
            return newInstance(title, color).also { it.description = description }
        }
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
        val args = Bundle()
        arguments?.takeIf { it.containsKey("KEY_COLOR") }?.let { args.putInt("KEY_COLOR", it.getInt("KEY_COLOR")) }
        val editText = requireView().findViewById<FormEditText>(R.id.beschreibungEditText)!!
        editText.setText(description)
        args.putString("KEY_BESCHREIBUNG", description.trim())
        updateSaveButton()
        editText.setOnTextChangedListener { newText ->
            description = newText.trim()
            args.putString("KEY_BESCHREIBUNG", description)
            updateSaveButton()
        }
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.saveButton)!!.setOnClickListener { applyDialogArgs(args) }
    }

    override fun resetState() {
        description = ""
    }

    private fun updateSaveButton() {
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.saveButton)!!.isEnabled = description.isNotBlank()
    }
}
