/*
 * First wizard step for adding an attachment to the SIS passed in the arguments: it lists the
 * attachment types, and picking one starts either the mediplan capture activity or an in-app photo
 * camera for a result. onActivityResult turns a returned capture id into a new attachment, raises
 * the SIS attachment count and stores the SIS again, or inserts a photo step after this one. Both
 * paths end with applyDialogArgs(null). selectedType ties the click to the later result and is
 * cleared by resetState.
 */
package de.norlania.f3.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import app.core.AppSettings
import app.resources.ViewIds
import de.norlania.f3.activities.AppInAppActivity
import de.norlania.f3.activities.ScanMediplanActivity
import de.norlania.chatlist.adapter.SelectableTypeAdapter
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.dialog.InfoDialogFragment
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang
import de.norlania.lib.view.FullHeightListView

class ScanMediplanFragment : WizardStepFragment(
        R.string.sis_anhang_typ_waehlen
) {
    companion object {
        private const val KEY_SIS = "KEY_SIS"
        /**
         * Request codes tell the two launched screens apart in onActivityResult, so they must stay
         * distinct.
         */
        private const val REQUEST_CODE_ADD_MEDIPLAN = 1
        private const val REQUEST_SCAN_PLAN_PHOTO_CODE = 2

        /**
         * The SIS travels as a Parcelable argument and is read back in onCreate.
         */
        fun newInstance(sis: StrukturierteInformationsSammlung) = ScanMediplanFragment().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_SIS, sis)
            }
        }
    }

    /**
     * Available only from onCreate on.
     */
    private lateinit var sis: StrukturierteInformationsSammlung

    /**
     * Last type the user picked; null means no choice yet, and addFotoAttachment then does
     * nothing.
     */
    private var selectedType: StrukturierteInformationsSammlungAnhang.Type? = null

    override fun getDefaultTitle() = "1/2"

    override fun resetState() {
        selectedType = null
    }

    /**
     * Startet je nach gewähltem Anhang-Typ die Mediplan-Erfassung oder die Fotoaufnahme; wird derselbe Typ erneut gewählt, geht es direkt weiter.
     */
    private fun onAdapterItemClick(adapter: SelectableTypeAdapter, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (selectedType == adapter.getItem(position)) {
            applyDialogArgs(null)
        } else {
            selectedType = adapter.getItem(position)
            if (selectedType?.contentType == StrukturierteInformationsSammlungAnhang.ContentType.MEDIPLAN) {
                val intent = Intent(context, ScanMediplanActivity::class.java)

                // With the medicationPlan setting off, neither flag is put and only EXTRA_KID is
                // sent.
                if(NorlaniaApp.getInstance().config.isSettingEnabled(AppSettings.medicationPlan)) {
                    // sis.kid must be set here or the !! throws; a pending capture for this kid
                    // leads to the yes/no dialog below.
                    val mediPlanErfassung = NorlaniaApp.getCoreIfReady()?.messageFactory?.findMediPlanErfassung(sis.kid!!)
                    if (mediPlanErfassung != null) {
                        // we already have a pending mediplan for that SIS - so ask the user if she wants to upload a current mediplan
                        InfoDialogFragment.Builder()
                                .title(getString(R.string.sis_anhang_hinzufügen_medikationsplan_ersetzen))
                                .positiveButton(getString(R.string.allgemein_ja), { dialogFragment ->
                                    intent.putExtra("EXTRA_MEDIPLAN_AKTUELL", true)
                                    intent.putExtra("EXTRA_IST_SIS_ANHANG", true)
                                    intent.putExtra("EXTRA_KID", sis.kid as Parcelable)
                                    dialogFragment.dismiss()

                                    startActivityForResult(intent, REQUEST_CODE_ADD_MEDIPLAN)
                                })
                                .dangerButton(getString(R.string.allgemein_nein), { dialogFragment ->
                                    intent.putExtra("EXTRA_MEDIPLAN_AKTUELL", false)
                                    // Both buttons put the same extras except
                                    // EXTRA_MEDIPLAN_AKTUELL, which is true for yes and false for
                                    // no.
                                    intent.putExtra("EXTRA_IST_SIS_ANHANG", true)
                                    intent.putExtra("EXTRA_KID", sis.kid as Parcelable)
                                    dialogFragment.dismiss()
                                    startActivityForResult(intent, REQUEST_CODE_ADD_MEDIPLAN)
                                })
                                .verticalList(true)
                                .build()
                                .show(parentFragmentManager, "MEDIPLAN_REPLACE_DIALOG_TAG")
                            // Returns so the activity is started only from a dialog button and not
                            // a second time right away.
                            return
                    }

                    // Without a pending capture the plan is treated as current, the same as
                    // answering yes.
                    intent.putExtra("EXTRA_MEDIPLAN_AKTUELL", true)
                    intent.putExtra("EXTRA_IST_SIS_ANHANG", true)
                }
                intent.putExtra("EXTRA_KID", sis.kid as Parcelable)
                startActivityForResult(intent, REQUEST_CODE_ADD_MEDIPLAN)
            } else {
                // Every type other than a mediplan goes to the photo camera screen hosted in
                // AppInAppActivity with empty arguments.
                startActivityForResult(AppInAppActivity.createIntent(context, SisAnhangFotoKameraFragment::class.java.name, Bundle()), REQUEST_SCAN_PLAN_PHOTO_CODE)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results are ignored but selectedType stays set, so tapping the same type again
        // takes the applyDialogArgs branch instead of relaunching.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            // A missing EXTRA_FOTO_ID arrives as 0.
            REQUEST_SCAN_PLAN_PHOTO_CODE -> if (data != null) {
                addFotoAttachment(
                        data.getLongExtra("EXTRA_FOTO_ID", 0)
                )
            }

            REQUEST_CODE_ADD_MEDIPLAN -> {
                // -1 stands for a missing id; null data yields null; both skip the insert.
                val mediplanerfassungId = data?.getLongExtra("EXTRA_MEDIPLANERFASSUNG_ID", -1)

                if (mediplanerfassungId != null && mediplanerfassungId != -1L) {
                    // Nothing is stored if the core is not ready.
                    NorlaniaApp.getCoreIfReady()?.let { core ->
                        val messageFactory = core.messageFactory

                        // The attachment references the capture id, the local SIS id, which the !!
                        // requires to be set, and the sisid.
                        val newSisAnhang = StrukturierteInformationsSammlungAnhang.neuerMediplan(
                                mediplanerfassungId,
                                sis.id()!!.toLong(),
                                sis.sisid
                        )

                        messageFactory.insertSammlungAnhang(newSisAnhang)

                        // The SIS itself is saved again after the attachment, with its count
                        // raised by one (e.g. 2 becomes 3) and the current employee recorded as
                        // last editor.
                        sis.anzahlAnhänge = sis.anzahlAnhänge + 1
                        sis.letzterBearbeiterMid = BackendId(core.employee.mid)

                        messageFactory.insertSammlung(sis)

                        applyDialogArgs(null)
                    }
                }
            }
        }
    }

    /**
     * Ersetzt diesen Schritt durch die Foto-Ansicht für den ausgewählten Anhang-Typ und geht einen Schritt weiter.
     */
    private fun addFotoAttachment(fotoId: Long) {
        // No photo step is added when no type is chosen, e.g. after resetState.
        val sisAnhangTyp = selectedType ?: return

        val steps = listOf(
                SisAnhangFotosFragment.newInstance(sis, sisAnhangTyp, fotoId, -1L)
        )

        // Put the photo step right after this one before nextStep, so that the wizard moves on to
        // the photos.
        steps.forEach { dialog.replaceNextStep(this, it) }

        applyDialogArgs(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the fragment was not created through newInstance.
        sis = arguments?.getParcelable(KEY_SIS)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sis_anhang_typ_auswahl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = SelectableTypeAdapter(view.context).apply {
            // Preselects the fragment's current choice in the new adapter, so it survives view
            // recreation.
            selectedType = this@ScanMediplanFragment.selectedType
            val config = NorlaniaApp.getInstance().config
            val allValues = StrukturierteInformationsSammlungAnhang.Type.values().toMutableList()
            // MEDIKATIONSPLAN is listed only when sisAttachmentMediplan is enabled; the other enum
            // values always appear, in declaration order.
            if (!config.isSettingEnabled(AppSettings.sisAttachmentMediplan)) {
                allValues.remove(StrukturierteInformationsSammlungAnhang.Type.MEDIKATIONSPLAN)
            }
            addAll(allValues)
        }

        requireView().findViewById<FullHeightListView>(ViewIds.listSisAnhangTyp).adapter = adapter

        // Passes the adapter built above so the click handler can look up the tapped type by
        // position.
        requireView().findViewById<FullHeightListView>(ViewIds.listSisAnhangTyp).setOnItemClickListener { parent, view, position, id ->
            onAdapterItemClick(adapter, parent, view, position, id)
        }
    }
}
