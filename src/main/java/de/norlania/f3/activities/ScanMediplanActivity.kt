/*
 * Reads a multi-page medication plan from 2D codes through the camera, joins the pages into one
 * plan and saves capture records for a customer once the user confirms it. onCreate builds the
 * views and shows an ExitConfirmDialog, and dismissing that dialog starts the camera with a QR
 * analyzer that hands each decode to readMatrix. readMatrix parses on the IO dispatcher, merges
 * the result into mediPlan, and handleScanResult either updates the page stepper or shows
 * PznAufloesenFragment. onMediPlanConfirmed and showSlowNetworkDialog then lead to saveMediPlan,
 * which writes the records and finishes. The scanOk flag lets only one decode be processed at a
 * time.
 */
package de.norlania.f3.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.view.PreviewView

import de.norlania.core.app.Config
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.fragments.PhotoCaptureFragment
import de.norlania.f3.fragments.PznAufloesenFragment
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.cupboard.MediPlanErfassung
import de.norlania.mediplan.models.medikationsplan.MediPlan
import de.norlania.mediplan.models.scanning.ScanResult
import de.norlania.mediplan.views.ExitConfirmDialog
import de.norlania.mediplan.views.ScanMultipageStepper

import app.barcode.CameraPreviewBinder
import app.barcode.QRCodeImageAnalyzer
import app.core.AppSettings
import app.shared.main.core.analysis.ImageAnalysisSetup
import app.android.ViewUtilsKt
import app.log.Logger
import app.dalretor.xml.MediPlanParser
import app.resources.ViewIds
import app.util.Assertions
import app.util.TimeUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Date
import java.util.TimeZone

import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.util.NoSuchElementException

class ScanMediplanActivity : AppCompatActivity() {
    /**
     * Collects pages across scans. It stays null until the first successful parse, and each later
     * page is merged into it.
     */
    private var mediPlan: MediPlan? = null
    /**
     * Lazy, so findViewById in buildDialog runs on first access, which happens after
     * setContentView in onCreate.
     */
    private val dialog: ExitConfirmDialog by lazy { buildDialog() }

    /**
     * True means the next non-blank decode is processed. readMatrix sets it false when processing
     * starts and sets it true again only after an incomplete plan has been merged, so it stays
     * false after a complete plan or any caught parse error.
     */
    private var scanOk = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImageAnalysisSetup.createImageAnalysisApp(NorlaniaApp.getInstance().applicationContext)
        // The customer id comes from the EXTRA_KID extra, and saveMediPlan and openPatientView
        // read the same key.
        val kid: BackendId? = getIntent().getExtras()?.getParcelable<BackendId>("EXTRA_KID")
        Assertions.assertNotNull(kid, "ScanMediplanActivity ohne Kunden initialisiert")
        setContentView(de.norlania.f3.de.full.R.layout.activity_scan_mediplan)
        findViewById<TextView>(ViewIds.closeButton).setOnClickListener {

            finish()
        }



        // The photo button is shown and wired only when this setting is on; otherwise it is
        // removed from the layout with GONE.
        if (Config.getBooleanWithDefault(AppSettings.medicationPlanPhoto)) {
            findViewById<TextView>(ViewIds.photoButton).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.photoButton).setOnClickListener {
                openPatientView(kid)
            }
        } else {
            findViewById<TextView>(ViewIds.photoButton).visibility = View.GONE
        }

        ViewUtilsKt.setVisible(findViewById(ViewIds.statusText), true)
        dialog.show() // Wird verwendet, damit die Kamera funktioniert
    }

    /**
     * Die Zurück-Taste wird bewusst ignoriert.
     */
    override fun onBackPressed() {}

    /**
     * Writes the raw value and raw bytes to the log. For statuses other than 2 it also pops the
     * back stack and shows the incomplete-data text.
     */
    private fun logParseError(TAG: String, result: QRCodeImageAnalyzer.Result, e: Exception) {
        Logger.getLogger().warn(
            7,
            TAG, "Error parsing '${result.rawValue}' with rawBytes '${result.rawBytes?.joinToString()}': $e ")
        // For status 2, only the log entry is written. Any other status also runs popBackStack and shows the
        // incomplete-data message.
        if (result.status != 2) {
            supportFragmentManager.popBackStack()
            ViewUtilsKt.setVisible(findViewById(ViewIds.statusText), true)
            findViewById<TextView>(ViewIds.statusText).setText(R.string.scan_unvollständige_daten)
            scanOk = false
        }
    }

    /**
     * Forwards the customer id to the photo capture screen with request code 2. The activity
     * finishes in every case, even when kid is null and nothing is started.
     */
    private fun openPatientView(kid: BackendId?) {
        if (kid != null) {
            val extras = Bundle()
            extras.putParcelable("EXTRA_KID", kid)
            val intent = AppInAppActivity.launcher.createIntent(this, PhotoCaptureFragment::class.java.name, extras)
            startActivityForResult(intent, 2)
        }
        finish()
    }

    /**
     * Pops the back stack entry added by handleScanResult before saving, and saveMediPlan finishes
     * the activity.
     */
    fun onMediPlanConfirmed(mediplan: MediPlan) {
        supportFragmentManager.popBackStack()
        saveMediPlan(mediplan)
    }

    /**
     * The dialog cannot be cancelled, so its OK button, which saves the plan, is the only way to
     * close it.
     */
    fun showSlowNetworkDialog(mediplan: MediPlan) {
        supportFragmentManager.popBackStack()
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.scan_mediplan_activity_schwaches_netz)
                .setCancelable(false)
                .setPositiveButton(R.string.allgemein_ok) { _, _ -> saveMediPlan(mediplan) }
                .show()
    }

    /**
     * Does nothing once the activity is finishing. A complete plan replaces the container content
     * with PznAufloesenFragment on the back stack; an incomplete one only advances the stepper.
     */
    private fun handleScanResult(result: ScanResult) {
        if (!isFinishing) {
            if (result.mediPlan.istVollständig()) {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, PznAufloesenFragment.newInstance(result.mediPlan))
                        .addToBackStack("PZNAufloesenFragment")
                        .commit()
            } else {
                updateStepper(result.gescannteSeiteNummer, result.mediPlan.gesamtSeitenzahl)
            }
        }
    }

    private fun saveMediPlan(plan: MediPlan) {
        // A missing extra or missing extras bundle counts as false because of the == true
        // comparison.
        val mediplanIstAktuellBeiErfassung = getIntent().getExtras()?.getBoolean("EXTRA_MEDIPLAN_AKTUELL") == true
        val scanIstSisUndMuessenAnhangErzeugenLassen = getIntent().getExtras()?.getBoolean("EXTRA_IST_SIS_ANHANG") == true

        // db is null when the core is not ready. The inserts and deletes are then skipped through
        // ?., but the activity still finishes.
        val db = NorlaniaApp.getCoreIfReady()?.getMessageFactory()
        val scanZeitpunkt = TimeUtils.formatIso8601(Date(), TimeZone.getDefault())
        val kid: BackendId? = getIntent().getExtras()?.getParcelable<BackendId>("EXTRA_KID")
        // When kid is null nothing is saved and finish is not called.
        kid?.let {
            var mediplanErfassungInsertedId: Long? = null

            // If the plan is current at capture, a record flagged true is inserted before
            // deleteMediplanFotos runs for the same customer. The SIS path additionally inserts a
            // record flagged false. Its id is returned only when the activity was started for a
            // result.
            if (scanIstSisUndMuessenAnhangErzeugenLassen) {
                if (mediplanIstAktuellBeiErfassung) {
                    db?.insertMediPlanErfassung(MediPlanErfassung.ausScan(kid, plan.zuMedikationen(this), plan, scanZeitpunkt),
                            true)
                    db?.deleteMediplanFotos(kid)
                }

                mediplanErfassungInsertedId = db?.insertMediPlanErfassung(MediPlanErfassung.ausScan(kid,
                        plan.zuMedikationen(this), plan, scanZeitpunkt),
                        false)
                // callingActivity is set only when this activity was started for a result. The
                // returned id is null if db was null.
                if (this.callingActivity != null) {
                    val data = Intent()
                    data.putExtra("EXTRA_MEDIPLANERFASSUNG_ID", mediplanErfassungInsertedId)
                    setResult(Activity.RESULT_OK, data)
                }
            } else {
                if (mediplanIstAktuellBeiErfassung) {
                    db?.insertMediPlanErfassung(MediPlanErfassung.ausScan(kid, plan.zuMedikationen(this), plan, scanZeitpunkt),
                            true)
                    db?.deleteMediplanFotos(kid)
                }
            }

            finish()
        }

    }

    /**
     * Does nothing unless both numbers are known. For example, total 3 and scanned page 2 add
     * three indicators and highlight page 2.
     */
    private fun updateStepper(gescannteSeitennummer: Int?, gesamtSeitenzahl: Int?) {
        if (gescannteSeitennummer != null && gesamtSeitenzahl != null) {
            val stepper: ScanMultipageStepper = findViewById(ViewIds.stepper)
            stepper.addPageIndicators(gesamtSeitenzahl)
            stepper.setPageHighlighted(gescannteSeitennummer, true)
        }
    }

    private fun buildDialog(): ExitConfirmDialog {
        val previewView = findViewById<PreviewView>(R.id.previewView)

        return ExitConfirmDialog(this).apply {
            setOnDismissListener {
                onDialogDismissed(previewView, it)
            }
        }
    }

    /**
     * Dismissing the dialog is what starts the camera. The analyzer passes each decode to
     * readMatrix as a Deferred.
     */
    private fun onDialogDismissed(previewView: PreviewView, dialogInterface: DialogInterface?) {
        val qrCodeImageAnalyzerHelper = QRCodeImageAnalyzer(this::readMatrix)
        CameraPreviewBinder(this, previewView, qrCodeImageAnalyzerHelper).startCamera()
    }

    private fun readMatrix(deferredResult: Deferred<QRCodeImageAnalyzer.Result>) {
        // Runs on the main dispatcher so that mediPlan, scanOk and the views are only touched
        // there. Only the parse moves to IO.
        CoroutineScope(Dispatchers.Main).launch {
            val result = deferredResult.await()
            // Blank decodes are ignored and leave scanOk unchanged.
            if (scanOk && !result.text.isBlank()) {

                // Cleared before the suspending parse, so decodes that arrive during parsing are
                // dropped.
                scanOk = false
                try {
                    Logger.getLogger().debug(7, "ScanMediplanActivity.matrixRead", "text= ${result.text}")
                } catch (ex: Exception) {
                    Logger.getLogger().warn(7, "ScanMediplanActivity.matrixRead", "Error logging parsed data matrix!")
                }
                try {
                    val scannedMediPlan = withContext(Dispatchers.IO) {
                        MediPlanParser().parse(result.text)
                    }

                    // The first parsed page becomes the plan. Later pages are added only when
                    // istFehlendeSeite reports them missing, so a rescanned page leaves the plan
                    // unchanged but still updates the stepper.
                    if (mediPlan == null) {
                        mediPlan = scannedMediPlan
                    } else {
                        if (mediPlan?.istFehlendeSeite(scannedMediPlan) == true) {
                            mediPlan = mediPlan?.seiteHinzufügen(scannedMediPlan.seiten.first())
                        }
                    }

                    mediPlan?.let {
                        // Reports the page number of the page just scanned. If the plan is still
                        // incomplete, scanning is re-enabled; once it is complete, scanOk stays
                        // false while the fragment is shown.
                        handleScanResult(ScanResult(it, scannedMediPlan.seiten.first().seitenzahl))
                        if (!it.istVollständig()) {
                            scanOk = true
                        }
                    }
                } catch (e: NoSuchElementException) {
                    logParseError("ScanMediplanActivity.matrixRead", result, e)
                } catch (e: XmlPullParserException) {
                    logParseError("ScanMediplanActivity.matrixRead", result, e)
                } catch (e: IOException) {
                    logParseError("ScanMediplanActivity.matrixRead", result, e)
                }
            }
        }
    }

    companion object {
    }
}
