/*
 * Edits a Risiko in a form dialog. On submit, it creates a new Risiko or updates an existing one
 * from the fragment arguments, the chosen Kategorien and submitAction. The factory picks the mode:
 * createForKunde passes only the customer and presets submitAction to "ABZUSCHLIESSEN", while
 * createForRisiko also passes the Risiko and copies its kategorien and bis. The
 * Verlaufsbeobachtung switch sets submitAction to null when on and back to "ABZUSCHLIESSEN" when
 * off, and that value is stored as the Risiko's bis.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.android.setVisible
import net.dorraro.Services
import app.helpers.CinHelper
import app.resources.ViewIds
import app.util.DateHelper
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.Kunde
import de.norlania.f3.models.cupboard.Risiko
import de.norlania.f3.view.RisikoKategorieAuswahlView

/**
 * abstraction of {@link RisikoKategorieWahlFragment} to set and parse used kategorien
 * and handles some stuff as which button was clicked
 *
 */
class RisikoBearbeitenFragment : RisikoKategorieWahlFragment() {
    /**
     * A KEY_RISIKO argument selects update, and its absence selects create; applyDialogArgs(null)
     * runs after either branch.
     */
    override fun getSubmitClickListener(): View.OnClickListener = View.OnClickListener {
        this.arguments?.run {
            when (getParcelable<Risiko>("KEY_RISIKO")) {
                null -> {
                    createRisiko()
                }
                else -> {
                    updateRisiko()
                }
            }
            this@RisikoBearbeitenFragment.applyDialogArgs(null)
        }
    }

    override fun bindContent() {
        requireView().findViewById<TextView>(ViewIds.verlaufsbeobachtungTitel).setText(R.string.allgemein_verlaufsbeobachtung)
        // The switch starts on only when submitAction is null. Example: createForKunde presets
        // "ABZUSCHLIESSEN", so the switch starts off and the hint is visible.
        requireView().findViewById<SwitchCompat>(ViewIds.verlaufsbeobachtungSwitch).isChecked = submitAction == null
        requireView().findViewById<SwitchCompat>(ViewIds.verlaufsbeobachtungSwitch).setOnCheckedChangeListener { _, isChecked ->
            hinweisView.setVisible(!isChecked)

            // with a null submit action the risiko is not marked to be finished
            submitAction = if (isChecked) null else "ABZUSCHLIESSEN"
        }

        // hinweisView is assigned after the listener is registered, but the listener only fires on
        // a later user toggle, by which point the assignment is in place.
        hinweisView = requireView().findViewById<TextView>(ViewIds.verlaufsbeobachtungHinweis)
        hinweisView.setVisible(submitAction != null)
    }

    /**
     * Needs the KEY_RISIKOFAKTOR, KEY_BESCHREIBUNG, KEY_BERATUNG and KEY_KUNDE arguments; if any
     * is missing, !! throws a NullPointerException.
     */
    private fun createRisiko() {
        val konid = requireView().findViewById<RisikoKategorieAuswahlView>(ViewIds.kategorieMitte).data?.konid
        val aufgetreten = arguments?.getString("KEY_DATE_TIME")
        val faktor: String = (arguments?.getParcelable<Katalogeintrag>("KEY_RISIKOFAKTOR")?.kurzbezeichner)!!
        val faktorId: String = (arguments?.getParcelable<Katalogeintrag>("KEY_RISIKOFAKTOR")?.id)!!
        val beschreibung = arguments?.getString("KEY_BESCHREIBUNG")!!
        val beratung = arguments?.getString("KEY_BERATUNG")!!
        val beobachtung = arguments?.getString("KEY_BEZEICHNUNG")
        // bis is taken straight from submitAction: null when the switch is on, "ABZUSCHLIESSEN"
        // when it is off.
        val bis = submitAction
        val kategorien = selectedKategorien.toTypedArray()
        val kundenId = arguments?.getParcelable<Kunde>("KEY_KUNDE")?.kid

        //anpassen des feldes faktor in benötigten fällen
        var endFaktor = faktor
        // For the factor id SONSTIGER_FAKTOR, the stored faktor is the free text from
        // KEY_BEZEICHNUNG instead of the catalogue short name, and that argument must then be
        // present.
        if (faktorId == "SONSTIGER_FAKTOR") {
            endFaktor = beobachtung!!
        }

        // Nothing is saved while the core is not ready.
        NorlaniaApp.getCoreIfReady()?.let { core ->
            val meinInfoId = core.employee.mid
            val mitarbeiter = CinHelper.mitarbeiterName(core.employee)
            val bearbeitungsdatum = DateHelper.formatDate(Services.getClock().now())

            val risiko = Risiko.neuesRisiko(kundenId!!, BackendId(meinInfoId), konid, aufgetreten, endFaktor, faktorId, mitarbeiter, bearbeitungsdatum, beschreibung, beratung, bis, kategorien)
            core.messageFactory.saveRisiko(risiko)
        }
    }

    /**
     * Changes the Risiko read from the arguments in place and saves that same object, keeping all
     * fields that are not set here.
     */
    private fun updateRisiko() {
        val aufgetreten = arguments?.getString("KEY_DATE_TIME")
        val faktor = arguments?.getParcelable<Katalogeintrag>("KEY_RISIKOFAKTOR")?.kurzbezeichner!!
        val faktorId = arguments?.getParcelable<Katalogeintrag>("KEY_RISIKOFAKTOR")?.id!!
        val beobachtung = arguments?.getString("KEY_BEZEICHNUNG")

        //anpassen des feldes faktor in benötigten fällen
        var endFaktor = faktor
        if (faktorId == "SONSTIGER_FAKTOR") {
            endFaktor = beobachtung!!
        }

        val risiko = this.arguments?.getParcelable<Risiko>("KEY_RISIKO")
        risiko?.konid = requireView().findViewById<RisikoKategorieAuswahlView>(ViewIds.kategorieMitte).data?.konid
        risiko?.aufgetreten = aufgetreten
        risiko?.faktor = endFaktor
        risiko?.faktorId = faktorId

        risiko?.bis = submitAction
        risiko?.kategorien = selectedKategorien.toTypedArray()
        risiko?.beschreibung = this.arguments?.getString("KEY_BESCHREIBUNG")!!
        risiko?.beratung = this.arguments?.getString("KEY_BERATUNG")!!

        NorlaniaApp.getCoreIfReady()?.messageFactory?.run {
            saveRisiko(risiko!!)
        }

    }

    companion object Factory {

        /**
         * Create mode: no KEY_RISIKO is put into the arguments, and the submit listener relies on
         * that absence.
         */
        fun createForKunde(kunde: Kunde): RisikoBearbeitenFragment {
            return RisikoBearbeitenFragment().apply {
                submitAction = "ABZUSCHLIESSEN"
                arguments = Bundle().apply {
                    putParcelable("KEY_KUNDE", kunde)
                }
            }
        }

        /**
         * Update mode: the Kategorien and the bis state are copied from the Risiko, so the form
         * opens with its current values.
         */
        fun createForRisiko(risiko: Risiko, kunde: Kunde): RisikoBearbeitenFragment {
            return RisikoBearbeitenFragment().apply {
                selectedKategorien = risiko.kategorien.toMutableSet()
                submitAction = risiko.bis
                arguments = Bundle().apply {
                    putSerializable("KEY_RISIKO", risiko)
                    putParcelable("KEY_KUNDE", kunde)
                }
            }
        }
    }

}
