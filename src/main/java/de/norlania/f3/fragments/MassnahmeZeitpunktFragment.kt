/*
 * Runs a wizard step where the user picks a category, a repeat interval with its unit and a set of
 * weekdays for a Massnahme, then saves it. onActivityCreated fills the fields from the
 * "KEY_MASSNAHME" argument when editing and wires the spinners and weekday view. Each listener
 * writes its choice into a fragment field and re-checks whether saving is allowed. On save,
 * buildMassnahme either creates a new Massnahme for the Massnahmenplanung in the arguments or
 * updates the existing one in place, and onSaveClicked sends it through the message factory and
 * returns it through applyDialogArgs.
 */
package de.norlania.f3.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import app.android.setVisible
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.cupboard.Massnahme
import de.norlania.f3.models.cupboard.Massnahmenplanung
import de.norlania.f3.view.IntRangeDropDownSelect
import de.norlania.f3.view.IntervalleinheitDropDownSelect
import de.norlania.f3.view.KatalogeintragDropDownSelect
import de.norlania.f3.view.WeekdaySelectionView

class MassnahmeZeitpunktFragment : WizardStepFragment(null as Int?) {

    /**
     * Values offered by the interval spinner: eight entries, 1 through 8.
     */
    private val validIntervalRange = 1..8

    private var katalogeintrag: Katalogeintrag? = null

    /**
     * Defaults for a new entry; in edit mode these are replaced by the stored values before the
     * spinners are set up.
     */
    private var intervall: Int? = 1

    private var intervalleinheit: Massnahme.Intervalleinheit? = Massnahme.Intervalleinheit.WOCHE

    /**
     * Null means no color, which hides the section indicator; the initial 0 is always replaced in
     * onActivityCreated.
     */
    @ColorInt
    private var farbe: Int? = 0

    private var wochentage: List<Int> = emptyList()

    /**
     * Each getter looks the view up again on every access through requireView, so it only works
     * while the view exists, and it throws if the id is missing from the layout.
     */
    private val h1SpinnerCategory: KatalogeintragDropDownSelect get() = requireView().findViewById<KatalogeintragDropDownSelect>(R.id.h1SpinnerCategory)!!
    private val h1SpinnerInterval: IntRangeDropDownSelect get() = requireView().findViewById<IntRangeDropDownSelect>(R.id.h1SpinnerInterval)!!
    private val h1SpinnerUnit: IntervalleinheitDropDownSelect get() = requireView().findViewById<IntervalleinheitDropDownSelect>(R.id.h1SpinnerUnit)!!
    private val h1WeekdaysView: WeekdaySelectionView get() = requireView().findViewById<WeekdaySelectionView>(R.id.h1WeekdaysView)!!
    private val h1FabSave: View get() = requireView().findViewById<View>(R.id.h1FabSave)!!
    private val sectionIndicator: View get() = requireView().findViewById<View>(R.id.sectionIndicator)!!
    private val contentLayout: View get() = requireView().findViewById<View>(R.id.contentLayout)!!

    override fun resetState() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_massnahme_zeitpunkt, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If the core is not ready the list is empty, so no category can be chosen and saving
        // stays disabled.
        val kategorien = NorlaniaApp.getCoreIfReady()?.catalogs?.massnahmenKategorien() ?: emptyArray()
        val massnahme = arguments?.getParcelable<Massnahme>("KEY_MASSNAHME")

        if (massnahme != null) {
            // Matches the stored category by wrapping each catalog id in BackendId; if none
            // matches, katalogeintrag stays null.
            katalogeintrag = kategorien.find { BackendId(it.id) == massnahme.kategorieId }
            intervall = massnahme.intervall
            intervalleinheit = massnahme.intervallEinheit
            wochentage = massnahme.wochentage.toList()
        }


        // Reads the color only when the key is present, so newInstance with a null color leaves
        // farbe null.
        farbe = arguments?.takeIf { it.containsKey("KEY_COLOR") }?.getInt("KEY_COLOR")
        refreshSectionIndicator()

        h1WeekdaysView.setDaysSelected(wochentage)
        h1WeekdaysView.setOnDaySelectedListener { dayIds -> wochentage = dayIds }
        setupCategorySpinner(kategorien)
        setupIntervalSpinner()
        setupUnitSpinner()

        h1FabSave.setOnClickListener(::onSaveClicked)

        refreshSaveButton()
    }

    private fun refreshSectionIndicator() {
        // With a color, the separator in the grandparent layout turns INVISIBLE, which keeps its
        // space, and the colored indicator is shown instead.
        val indicatorVisible = farbe != null

        (contentLayout.parent.parent as? ViewGroup)?.findViewById<View>(R.id.headlineContentSeparator)?.visibility =
            if (indicatorVisible) View.INVISIBLE else View.VISIBLE

        sectionIndicator.setVisible(indicatorVisible)

        farbe?.let { sectionIndicator.setBackgroundColor(it) }

    }

    private fun refreshSaveButton() {
        // Weekdays are optional; category, interval and unit must all be set.
        h1FabSave.isEnabled = katalogeintrag != null && intervalleinheit != null && intervall != null
    }

    private fun setupIntervalSpinner() {
        h1SpinnerInterval.setItems(validIntervalRange.toList()) { it.toString() }
        h1SpinnerInterval.setOnItemSelectedListener {
            intervall = it
            refreshSaveButton()
        }
        // Shows the current value, so edit mode opens on the stored interval.
        h1SpinnerInterval.setSelection(intervall)
    }

    private fun setupUnitSpinner() {
        // Without an attached context the unit spinner is left unfilled.
        context?.resources?.let { resources ->
            h1SpinnerUnit.setItems(Massnahme.Intervalleinheit.values().toList()) { it.toStringTranslated(resources) }
            h1SpinnerUnit.setOnItemSelectedListener {
                intervalleinheit = it
                refreshSaveButton()
            }
            h1SpinnerUnit.setSelection(intervalleinheit)
        }
    }

    private fun setupCategorySpinner(kategorien: Array<Katalogeintrag>) {
        h1SpinnerCategory.clearItems()
        h1SpinnerCategory.setItems(kategorien.toList()) { it.kurzbezeichner }
        h1SpinnerCategory.setOnItemSelectedListener {
            katalogeintrag = it
            // Picking a category replaces the passed color with the category's parsed color
            // string; Color.parseColor throws on a string it cannot parse. A null pick clears
            // farbe and hides the indicator.
            farbe = it?.let { Color.parseColor(it.farbe) }
            refreshSectionIndicator()
            refreshSaveButton()
        }
        h1SpinnerCategory.setSelection(katalogeintrag)
    }

    /**
     * Returns null when the Massnahmenplanung or the category is missing, or when an edited entry
     * has no differences. A missing description becomes an empty string.
     */
    private fun buildMassnahme(): Massnahme? {
        val massnahme = arguments?.getParcelable<Massnahme>("KEY_MASSNAHME")
        val beschreibung = arguments?.getString("KEY_BESCHREIBUNG") ?: ""
        val massnahmenplanung = arguments?.getParcelable<Massnahmenplanung>("KEY_MASSNAHMENPLANUNG") ?: return null

        val katId: String = katalogeintrag?.id ?: return null
        if (massnahme == null) {
            val interval = intervall ?: return null
            return Massnahme.neuFürPlanung(
                massnahmenplanung.manplid,
                massnahmenplanung.uuid,
                beschreibung,
                interval,
                intervalleinheit,
                wochentage.toTypedArray(),
                BackendId(katId)
            )
        } else {
            var hasChanged = false

            if (massnahme.beschreibung != beschreibung) {
                massnahme.beschreibung = beschreibung
                hasChanged = true
            }

            if (massnahme.kategorieId != BackendId(katId)) {
                massnahme.kategorieId = BackendId(katId)
                hasChanged = true
            }

            // Example: stored interval 2, chosen 3 with unit WOCHE gives 3; if the unit were null
            // it would store 0 instead.
            val intvl = intervall ?: 0
            if (massnahme.intervall != intervall) {
                massnahme.intervall = if (intervalleinheit == null || intervall == null) 0 else intvl
                hasChanged = true
            }

            if (massnahme.intervallEinheit != intervalleinheit) {
                // The unit is cleared whenever no interval is chosen.
                massnahme.intervallEinheit = if (intervall == null) null else intervalleinheit
                hasChanged = true
            }

            // Arrays are compared by content in order, so the same days in a different order count
            // as a change.
            if (!massnahme.wochentage.contentEquals(wochentage.toTypedArray())) {
                massnahme.wochentage = wochentage.toTypedArray()
                hasChanged = true
            }

            // Only a real difference marks the entry as geändert; an unchanged edit returns null.
            return if (hasChanged) {
                massnahme.geändert = true
                massnahme
            } else {
                null
            }
        }
    }

    private fun onSaveClicked(view: View) {
        // If the core is not ready, the click does nothing and the dialog stays open.
        val f3Messages = NorlaniaApp.getCoreIfReady()?.messageFactory ?: return
        val massnahme = buildMassnahme()

        // A null result closes the step with null args and sends no update.
        if (massnahme != null) {
            f3Messages.updateMassnahme(massnahme, true)
            applyDialogArgs(Bundle().apply {
                putParcelable("KEY_RESULT_MASSNAHME", massnahme)
            })
        } else
            applyDialogArgs(null)
    }

    companion object factory {
        /**
         * Edit mode always stores a color, so the indicator is always shown at first.
         */
        fun newInstanceForEdit(
            massnahme: Massnahme,
            title: String,
            @ColorInt color: Int,
            massnahmenplanung: Massnahmenplanung
        ): MassnahmeZeitpunktFragment {
            return MassnahmeZeitpunktFragment().apply {
                stepTitle = title

                arguments = Bundle().apply {
                    putParcelable("KEY_MASSNAHME", massnahme)
                    putParcelable("KEY_MASSNAHMENPLANUNG", massnahmenplanung)
                    putInt("KEY_COLOR", color)
                }
            }
        }

        /**
         * A new instance will always create a new massnahme.
         * @param massnahmenplanung required to build the massnahme. We need the uuid at this time.
         */
        fun newInstance(
            title: String,
            @ColorInt color: Int?,
            massnahmenplanung: Massnahmenplanung
        ): MassnahmeZeitpunktFragment {
            // No "KEY_MASSNAHME" is stored, so buildMassnahme always takes its create branch.
            return MassnahmeZeitpunktFragment().apply {
                stepTitle = title

                arguments = Bundle().apply {
                    putParcelable("KEY_MASSNAHMENPLANUNG", massnahmenplanung)
                    color?.let { putInt("KEY_COLOR", it) }
                }
            }
        }
    }
}
