/*
 * Wizard step that lists the available vital values as checkboxes and hands the checked ones back
 * to the wizard. onActivityCreated builds the adapter from the existing capture containers, fills
 * it with the filtered list from getSortedVitalwerte and wires the save button. onSaveClicked then
 * reads the adapter's selection and passes it on through applyDialogArgs.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.norlania.chatlist.adapter.VitalwertCheckBoxAdapter
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.cupboard.Vitalwert
import de.norlania.f3.models.cupboard.VitalwerterfassungContainer
import de.norlania.lib.view.ExtendedFloatingActionButton
import de.norlania.lib.view.FullHeightListView
import app.helpers.VitalwertChecks
import app.helpers.putParcelableList
import app.resources.ViewIds

/**
 * Fügt einen neuen Vitalwert hinzu
 */
class AddVitalwertFragment(private val bestehendeErfassungContainer: List<VitalwerterfassungContainer>) :
    WizardStepFragment(R.string.vitalwert_hinzufuegen) {

    override fun resetState() {
        // nichts zu tun
    }

    /**
     * Assigned only in onActivityCreated when a context exists. The save listener is attached in
     * that same block, so onSaveClicked never runs before the adapter is set.
     */
    private lateinit var adapter: VitalwertCheckBoxAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vitalwert_hinzufuegen, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        context?.let {
            adapter = VitalwertCheckBoxAdapter(it, bestehendeErfassungContainer)
            // Entries keep the order listVitalwerte returned them in, minus the filtered ones, and
            // are added as varargs.
            adapter.addAll(*getSortedVitalwerte().toTypedArray())

            view!!.findViewById<FullHeightListView>(ViewIds.vitalwertListView).adapter = adapter
            view!!.findViewById<ExtendedFloatingActionButton>(ViewIds.saveButton)
                .setOnClickListener { onSaveClicked(it) }
        }
    }

    private fun onSaveClicked(view: View) {
        val args = Bundle()
        // The selection is stored under KEY_VITALWERTE, so whatever reads the wizard result has to
        // use this same key.
        args.putParcelableList("KEY_VITALWERTE", adapter.getSelectedVitalwerte())
        applyDialogArgs(args)
    }

    /**
     * Diastolische Werte werden nicht einzeln angeboten; systolische Werte bleiben nur,
     * wenn auch ein diastolischer Wert vorhanden ist.
     */
    private fun getSortedVitalwerte(): MutableList<Vitalwert> {
        val messageFactory = NorlaniaApp.getCoreIfReady()?.messageFactory
        // Without a ready core the list is empty, and the screen shows no entries.
        val vitalwerte = (messageFactory?.listVitalwerte() ?: emptyList()).toMutableList()

        // Example: for an entry with neither value plus a systolic and a diastolic entry, the
        // first and the systolic entry remain. Without the diastolic entry, only the first one
        // remains.
        if (vitalwerte.firstOrNull { VitalwertChecks.hasSystolicValue(it) } != null) {
            if (vitalwerte.firstOrNull { VitalwertChecks.hasDiastolicValue(it) } == null) {
                vitalwerte.removeAll { VitalwertChecks.hasSystolicValue(it) }
            }
        } else {
            vitalwerte.removeAll { VitalwertChecks.hasSystolicValue(it) }
        }
        vitalwerte.removeAll { VitalwertChecks.hasDiastolicValue(it) }

        return vitalwerte
    }

    companion object
}
