/*
 * Shows a dialog in which the user picks an amputation level for each of the four limbs of the
 * record `kid`, then saves all four choices together. `newInstance` sets `kid`. `onCreateView`
 * inflates the layout and stretches it to the display width. `onViewCreated` fills the four
 * dropdowns, preselects the stored values and wires the buttons. Save writes every selection
 * through the core's `messageFactory`, tells the listener to refresh, then closes the dialog.
 */
package de.norlania.f3.fragments

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton

import androidx.fragment.app.DialogFragment

import app.android.FragmentArgument
import app.resources.ViewIds

import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.fragments.factisliste.BmiListItem
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.cupboard.Amputation
import de.norlania.f3.models.cupboard.Amputation.Abschnitt.GANZ
import de.norlania.f3.models.cupboard.Amputation.Abschnitt.HALB
import de.norlania.f3.models.cupboard.Amputation.Abschnitt.KLEIN
import de.norlania.f3.models.cupboard.Amputation.Abschnitt.NICHTS
import de.norlania.f3.models.cupboard.Amputation.Extremitaet.ARM_LINKS
import de.norlania.f3.models.cupboard.Amputation.Extremitaet.ARM_RECHTS
import de.norlania.f3.models.cupboard.Amputation.Extremitaet.BEIN_LINKS
import de.norlania.f3.models.cupboard.Amputation.Extremitaet.BEIN_RECHTS
import de.norlania.f3.view.AmputationDropDownSelect

class AmputationDialog : DialogFragment() {
    /**
     * Identifies whose amputations are listed and saved. It is assigned in `newInstance` and read
     * when building the options and loading the stored values.
     */
    private var kid: BackendId by FragmentArgument()
    /**
     * Optional callback refreshed after a save. When it is null, saving still closes the dialog
     * but notifies no one.
     */
    private var listener: BmiListItem? = null


    fun setListener(listener: BmiListItem?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removes the dialog's title bar. A theme of 0 leaves the theme choice to the style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.dialog_bmi_berechnen, container, false)
        // If the context or the window manager is missing, `deviceSize` stays at 0 by 0, so the
        // first child gets a minimum width of 0. The cast below also requires the layout root to
        // be a `ViewGroup`.
        val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        val display = windowManager?.defaultDisplay
        val deviceSize = Point()
        display?.getSize(deviceSize)
        (v as ViewGroup).getChildAt(0).minimumWidth = deviceSize.x
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because `view` is non-null only after the view is created, and
        // `populateDropDowns` relies on that through `view!!`.
        populateDropDowns()
        view.findViewById<Button>(ViewIds.cancelButton).setOnClickListener { dismiss() }
        view.findViewById<ImageButton>(ViewIds.saveButton).setOnClickListener { saveAmputations() }
    }

    private fun populateDropDowns() {
        // Without a context no items are set, but the stored-selection loop below still runs.
        context?.let{ context ->
            view!!.findViewById<AmputationDropDownSelect>(ViewIds.amputationArmLinks).setItems(buildAmputations(ARM_LINKS), ArmLeftTitle(context))
            view!!.findViewById<AmputationDropDownSelect>(ViewIds.amputationArmRechts).setItems(buildAmputations(ARM_RECHTS), ArmRightTitle(context))
            view!!.findViewById<AmputationDropDownSelect>(ViewIds.amputationBeinLinks).setItems(buildAmputations(BEIN_LINKS), LegLeftTitle(context))
            view!!.findViewById<AmputationDropDownSelect>(ViewIds.amputationBeinRechts).setItems(buildAmputations(BEIN_RECHTS), LegRightTitle(context))
        }

        // Preselects each stored amputation in its limb's dropdown. Limbs with no stored entry
        // keep their default selection. If the core or `messageFactory` is null, nothing is
        // preselected. The `else -> null` branch skips any other limb value.
        NorlaniaApp.getInstance().getCore()?.messageFactory?.listAmputationen(kid)?.forEach {
            when (it.extremität) {
                ARM_LINKS -> view!!.findViewById<AmputationDropDownSelect>(ViewIds.amputationArmLinks)
                ARM_RECHTS -> view!!.findViewById<AmputationDropDownSelect>(ViewIds.amputationArmRechts)
                BEIN_LINKS -> view!!.findViewById<AmputationDropDownSelect>(ViewIds.amputationBeinLinks)
                BEIN_RECHTS -> view!!.findViewById<AmputationDropDownSelect>(ViewIds.amputationBeinRechts)
                else -> null
            }?.setSelection(it)
        }
    }

    /**
     * Builds the four options for one limb, in order none, small, half, whole, each tied to `kid`.
     * For example, `ARM_LINKS` yields four left-arm amputations.
     */
    private fun buildAmputations(extremitaet: Amputation.Extremitaet) : List<Amputation> = listOf(
            Amputation(extremitaet, NICHTS, kid),
            Amputation(extremitaet, KLEIN, kid),
            Amputation(extremitaet, HALB, kid),
            Amputation(extremitaet, GANZ, kid)
    )


    private fun saveAmputations() {
        // Sends the four selections in a fixed order: left arm, right arm, left leg, right leg.
        // The refresh and dismiss below run even when the core is null.
        NorlaniaApp.getInstance().getCore()?.messageFactory?.saveAmputationen(
                view!!.findViewById<AmputationDropDownSelect>(ViewIds.amputationArmLinks).getSelectedItem(),
                view!!.findViewById<AmputationDropDownSelect>(ViewIds.amputationArmRechts).getSelectedItem(),
                view!!.findViewById<AmputationDropDownSelect>(ViewIds.amputationBeinLinks).getSelectedItem(),
                view!!.findViewById<AmputationDropDownSelect>(ViewIds.amputationBeinRechts).getSelectedItem()
        )

        listener?.refresh()
        dismiss()
    }

    companion object {
        @JvmStatic
        fun newInstance(kid: BackendId): AmputationDialog {
            val fragment = AmputationDialog()
            fragment.kid = kid
            return fragment
        }
    }

}
