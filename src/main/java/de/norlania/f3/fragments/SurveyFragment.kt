/*
 * Shows one survey question with a list of ratings, lets the user pick one, and on the next-step
 * button either saves the collected answers or passes them on to the following step. The companion
 * factories put the question text, a save flag and sometimes an answer list into the arguments,
 * and onViewStateRestored reads them, fills the rating list and wires the listeners. selectedValue
 * is shared between the item click listener and the button listener, and the button stays disabled
 * until it is set. Answers travel between steps as a parcelable list under the ANTWORTEN key.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import app.resources.ViewIds
import app.util.DateHelper
import de.norlania.chatlist.adapter.RatingBarAdapter
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.cupboard.Schulungsumfrage
import de.norlania.f3.models.cupboard.SchulungsumfrageBeantworteteFrage
import de.norlania.lib.view.ExtendedFloatingActionButton
import net.dorraro.Services

/**
 * Instances come from the companion factories, which set the arguments read in onViewStateRestored.
 */
class SurveyFragment : WizardStepFragment(R.string.schulungsumfrage_fragment_titel) {
    /**
     * Chosen rating, null until the user taps a list item; it is handed to the adapter when the
     * view is rebuilt so an earlier choice shows again.
     */
    var selectedValue: Int? = null
    /**
     * Answer built on the last button press; resetState clears it.
     */
    private var currentAnswer: SchulungsumfrageBeantworteteFrage? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_schulungsumfrage, container, false)
    }

    /**
     * Runs after the view is created, so view!! holds here; the arguments are read again on each
     * call.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        val context = context
        val nextStepInitData = Bundle()
        // Null when there are no arguments; it is only ever compared with true below, so null acts
        // like false.
        val speichern = arguments?.getBoolean(UMFRAGE_SPEICHERN)
        // Only newFragmentWithAnswers puts a list under this key; with the other factories
        // antworten is null and each antworten?. call below is skipped.
        val antworten: ArrayList<SchulungsumfrageBeantworteteFrage?>? = arguments?.getParcelableArrayList(ANTWORTEN)
        val frage = arguments?.getString(FRAGE)
        // On a fresh view selectedValue is null, so the button starts disabled.
        view!!.findViewById<ExtendedFloatingActionButton>(ViewIds.nextStepButton).isEnabled = selectedValue != null
        view!!.findViewById<TextView>(ViewIds.questionText).text = frage
        var adapterScore: RatingBarAdapter? = null
        // Without a context the list gets no adapter and no click listener.
        context?.let {
            adapterScore = RatingBarAdapter(it)
            adapterScore!!.selectedRating = selectedValue
            view!!.findViewById<ListView>(ViewIds.ratingList).setAdapter(adapterScore)
            // Ratings run from highest to lowest, so position 0 maps to 4 and position 3 maps to
            // 1.
            adapterScore!!.addAll(4, 3, 2, 1)
            // Selecting a rating re-binds the list so the selection is shown and enables the button
            view!!.findViewById<ListView>(ViewIds.ratingList).setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                selectedValue = adapterScore!!.getItem(position)
                adapterScore!!.selectedRating = selectedValue
                view!!.findViewById<ListView>(ViewIds.ratingList).setAdapter(adapterScore)
                adapterScore!!.notifyDataSetChanged()
                view!!.findViewById<ExtendedFloatingActionButton>(ViewIds.nextStepButton).isEnabled = selectedValue != null
            }
        }

        val mNextStepButton = view!!.findViewById<ExtendedFloatingActionButton>(ViewIds.nextStepButton)
        // The label reads as submit when this step saves, and as next question otherwise.
        val nextStepButtonText = if (speichern == true) {
            context?.getString(R.string.schulungsumfrage_fragment_absenden)
        } else {
            context?.getString(R.string.schulungsumfrage_fragment_nächste_frage)
        }
        // orEmpty leaves the label blank when context was null.
        mNextStepButton.setText(nextStepButtonText.orEmpty())

        view!!.findViewById<ExtendedFloatingActionButton>(ViewIds.nextStepButton).setOnClickListener { _: View? ->
            // An earlier answer to the same question is replaced by the current one
            var vorherigeAntwort: SchulungsumfrageBeantworteteFrage? = null
            antworten?.forEach { frageUndAntwort: SchulungsumfrageBeantworteteFrage? ->
                if (frageUndAntwort != null && frageUndAntwort.frage == frage) {
                    vorherigeAntwort = frageUndAntwort
                }
            }
            if (vorherigeAntwort != null) {
                antworten?.remove(vorherigeAntwort)
            }
            // A value outside 1..5, including null, stores a null entry instead of an answer; for
            // example rating 3 yields an answer pairing frage with 3.
            currentAnswer = if (selectedValue in (1..5)) SchulungsumfrageBeantworteteFrage(frage, selectedValue) else null
            // A null entry can be added here; saveSurvey drops such entries with filterNotNull.
            antworten?.add(currentAnswer)
            if (speichern == true) {
                antworten?.let { saveSurvey(it) }
            } else {
                // In the saving case this bundle stays empty; otherwise it carries the updated
                // list on to the next step.
                nextStepInitData.putParcelableArrayList(ANTWORTEN, antworten)
            }
            // Called on every press, after the list has been updated.
            applyDialogArgs(nextStepInitData)
        }
    }

    override fun resetState() {
        currentAnswer = null
    }

    /**
     * Stamps the survey with the network status time, formatted by DateHelper, and builds it from
     * the non-null answers only.
     */
    private fun saveSurvey(frageUndAntwort: ArrayList<SchulungsumfrageBeantworteteFrage?>) {
        val datum = DateHelper.formatDate(Services.getNetworkStatus().currentTime())
        val schulungsumfrage = Schulungsumfrage.neueUmfrage(datum, frageUndAntwort.filterNotNull().toTypedArray())
        // If the core is not ready, the safe-call chain stops and nothing is saved.
        NorlaniaApp.getCoreIfReady()?.getMessageFactory()?.saveSchulungsumfrage(schulungsumfrage)
    }

    /**
     * Keys shared by the factories and onViewStateRestored.
     */
    companion object {
        const val UMFRAGE_SPEICHERN = "UMFRAGE_SPEICHERN"
        const val FRAGE = "FRAGE"
        const val ANTWORTEN = "ANTWORTEN"

        @JvmStatic
        fun newSavingFragment(frage: String): SurveyFragment {
            val fragment = SurveyFragment()
            val args = Bundle()
            args.putBoolean(UMFRAGE_SPEICHERN, true)
            args.putString(FRAGE, frage)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newFragmentWithAnswers(frage: String): SurveyFragment {
            val fragment = SurveyFragment()
            val args = Bundle()
            args.putParcelableArrayList(ANTWORTEN, ArrayList())
            args.putBoolean(UMFRAGE_SPEICHERN, false)
            args.putString(FRAGE, frage)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newNonSavingFragment(frage: String): SurveyFragment {
            val fragment = SurveyFragment()
            val args = Bundle()
            args.putBoolean(UMFRAGE_SPEICHERN, false)
            args.putString(FRAGE, frage)
            fragment.setArguments(args)
            return fragment
        }
    }
}
