/*
 * Records a new or edited history entry for a risk, together with the chosen categories, and lets
 * the user decide whether observation continues. The factories put the risk, the customer and,
 * when editing, the existing entry into the arguments. submitAction holds the value written to
 * risiko.bis: it is null while observation continues and "ABZUSCHLIESSEN" once the switch is
 * turned off. On submit, the presence of an existing entry chooses between create and update; each
 * saves the risk before inserting the entry, and the dialog is then closed.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.android.setVisible
import app.helpers.CinHelper
import net.dorraro.Services
import app.util.DateHelper.formatDate
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.cupboard.Risiko
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag

class RiskTrackingFragment : RisikoKategorieWahlFragment() {

    companion object {
        /**
         * Creates a new entry with no categories preselected and submitAction null, so the switch
         * starts on.
         */
        fun create(risiko: Risiko, kunde: Kunde): RiskTrackingFragment {
            val frag = RiskTrackingFragment()
            frag.submitAction = null
            val args = Bundle()
            args.putParcelable("KEY_RISIKO", risiko)
            args.putParcelable("KEY_KUNDE", kunde)
            frag.arguments = args
            return frag
        }

        /**
         * Edit mode: categories are copied from the entry, and the switch state follows the risk's
         * current bis value.
         */
        fun createForEntry(risiko: Risiko, eintrag: RisikoVerlaufEintrag, kunde: Kunde): RiskTrackingFragment {
            val frag = RiskTrackingFragment()
            frag.selectedKategorien = eintrag.kategorien.toMutableSet()
            frag.submitAction = risiko.bis
            val args = Bundle()
            args.putParcelable("KEY_RISIKO", risiko)
            args.putParcelable("KEY_VERLAUFEINTRAG", eintrag)
            args.putParcelable("KEY_KUNDE", kunde)
            frag.arguments = args
            return frag
        }
    }

    public override fun getSubmitClickListener(): View.OnClickListener {
        return View.OnClickListener { v -> onContinueClicked(v) }
    }

    /**
     * Without arguments nothing is stored and the dialog is not advanced.
     */
    private fun onContinueClicked(v: View) {
        arguments?.let {args ->
            val prevEntry = args.getParcelable<RisikoVerlaufEintrag>("KEY_VERLAUFEINTRAG")
            if (prevEntry == null) {
                createHistoryEntry()
            } else {
                updateHistoryEntry()
            }
            applyDialogArgs(null)
        }
    }

    /**
     * Turning the switch off shows the hint and marks the risk to be closed on save.
     */
    private fun onSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        setVisible(hinweisView, !isChecked)
        submitAction = if (isChecked) null else "ABZUSCHLIESSEN"
    }

    /**
     * Throws if KEY_RISIKO is missing, while a missing KEY_BESCHREIBUNG becomes an empty text.
     * Nothing is written when the core is not ready. The entry is stamped with the logged-in
     * employee's id, the formatted employee name and the current formatted date.
     */
    private fun createHistoryEntry() {
        val risiko = arguments?.getParcelable<Risiko>("KEY_RISIKO")!!
        val beschreibung = arguments?.getString("KEY_BESCHREIBUNG") ?: ""
        val core = NorlaniaApp.getCoreIfReady()
        if (core != null) {
            val dao = core.messageFactory
            val employee = BackendId(core.employee.mid)
            val employeeName = CinHelper.formatEmployee(core.employee)

            val entry = RisikoVerlaufEintrag.neuerEintrag(risiko.id()!!.toLong(), risiko.rid, employee, employeeName, formatDate(Services.getClock().now()), beschreibung, selectedKategorien.toTypedArray())
            risiko.bis = submitAction
            dao.saveRisiko(risiko)
            dao.insertRisikoVerlauf(entry)
        }
    }

    /**
     * Changes the parceled entry in place with the current text and categories, then stores it
     * with the same insert call used for new entries.
     */
    private fun updateHistoryEntry() {
        if (arguments != null) {
            val oldEntry = arguments!!.getParcelable<RisikoVerlaufEintrag>("KEY_VERLAUFEINTRAG")
            if (oldEntry != null) {
                oldEntry.beschreibung = arguments?.getString("KEY_BESCHREIBUNG") ?: ""
                oldEntry.kategorien = selectedKategorien.toTypedArray()
                val core = NorlaniaApp.getCoreIfReady()
                if (core != null) {
                    val dao = core.messageFactory
                    if (dao != null) {
                        val risiko = arguments?.getParcelable<Risiko>("KEY_RISIKO")!!
                        risiko.bis = submitAction
                        dao.saveRisiko(risiko)
                        dao.insertRisikoVerlauf(oldEntry)
                    }

                }
            }
        }
    }

    /**
     * The switch state is set before its listener is attached, so the initial value does not run
     * onSwitchChanged. The hint is visible exactly when the risk is set to close.
     */
    override fun bindContent() {
        view!!.findViewById<TextView>(R.id.verlaufsbeobachtungFortsetzenLabel).setText(R.string.risiko_verlaufsbeobachtung_fortsetzen)
        (view!!.findViewById<SwitchCompat>(R.id.verlaufsbeobachtungFortsetzenSwitch)).isChecked = submitAction == null
        (view!!.findViewById<SwitchCompat>(R.id.verlaufsbeobachtungFortsetzenSwitch)).setOnCheckedChangeListener { buttonView, isChecked -> onSwitchChanged(buttonView, isChecked) }

        hinweisView = view!!.findViewById(R.id.verlaufsbeobachtungFortsetzenHinweis)
        setVisible(hinweisView, submitAction != null)
    }

}
