/*
 * Shows a care-consultation PDF and, when the signing argument allows it, collects two signatures
 * one after the other on one paint view: first the customer's, then the PFK one. The private state
 * decides what the continue button does. In UNTERSCHRIFT_KUNDE it stores the customer drawing and
 * moves on, in UNTERSCHRIFT_PFK it saves, and in ÜBERTRAGUNG it closes the activity. Both drawings
 * are kept as bitmap copies so the back button can switch between them, and fordertPdfAn fills
 * them from the entity's stored Base64 fields once the PDF has loaded. Saving encodes both as PNG
 * Base64, writes them into the entity, inserts it and starts a transfer whose progress is shown in
 * the loading holder.
 */
package de.norlania.f3.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import app.helpers.FragmentArgumentDelegate
import app.helpers.decodeBase64Bitmap
import app.helpers.encodeBitmapToBase64
import app.core.Exporter
import app.android.setVisible
import de.norlania.f3.activities.AppInAppActivity
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.dialog.InfoDialogFragment
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder
import de.norlania.f3.models.cupboard.Pflegeberatung
import de.norlania.f3.view.UnterschriftPaintView
import de.norlania.lib.view.ExtendedFloatingActionButton

import java.io.ByteArrayOutputStream

class PflegeberatungSignatureFragment : BildseitePdfFragment() {

    companion object {
        private const val ARG_PFLEGEBERATUNG = "AR_PFLEGEBERATUNG"
        private const val ARG_UNTERSCHREIBEN_ERLAUBT = "ARG_UNTERSCHREIBEN_ERLAUBT"
        private const val TAG_ABORT_DIALOG = "TAG_ABORT_DIALOG"
    }

    /**
     * Read from the fragment arguments and null when none was passed; in that case
     * savePflegeberatung and fordertPdfAn do nothing with an entity.
     */
    private val pflegeberatung: Pflegeberatung? by FragmentArgumentDelegate(ARG_PFLEGEBERATUNG, null)
    /**
     * Defaults to false, so without this argument the fragment is view-only and the continue
     * button just closes the activity.
     */
    private val unterschreibenErlaubt: Boolean by FragmentArgumentDelegate(ARG_UNTERSCHREIBEN_ERLAUBT, false)

    override fun getLayoutId() = R.layout.fragment_bildseite_pdf_unterschrift

    /**
     * Starts at the customer step; only the continue button moves it forward and only the back
     * button moves it back to UNTERSCHRIFT_KUNDE.
     */
    private var state = SignatureState.UNTERSCHRIFT_KUNDE
    /**
     * Hold copies of the paint view's bitmap, not the view's own bitmap, so later drawing on the
     * view does not change a stored signature.
     */
    private var kundeBitmap: Bitmap? = null
    private var pfkBitmap: Bitmap? = null


    private var loadingHolder: LadeDatenAnimationViewgroupHolder? = null

    private enum class SignatureState {
        UNTERSCHRIFT_KUNDE,
        UNTERSCHRIFT_PFK,
        ÜBERTRAGUNG
    }

    /**
     * Blendet die zum Unterschreiben gehörenden Views je nach [unterschreibenErlaubt] ein oder aus. Ist das
     * Unterschreiben nicht zugelassen, wird der Layout-Inhalt zusätzlich per ConstraintSet unten am Elternlayout
     * ausgerichtet.
     */
    private fun updateViewVisibility() {
        setVisible(requireView().findViewById(R.id.paintViewBackground), unterschreibenErlaubt)
        setVisible(requireView().findViewById(R.id.paintView), unterschreibenErlaubt)
        setVisible(requireView().findViewById(R.id.backButton), unterschreibenErlaubt)
        setVisible(requireView().findViewById(R.id.deleteButton), unterschreibenErlaubt)
        setVisible(requireView().findViewById(R.id.unterschriftHeadline), unterschreibenErlaubt)
        setVisible(requireView().findViewById(R.id.unterschriftCpiGroup), unterschreibenErlaubt)
        // The continue button stays visible in both modes, because in each mode it is the control
        // that advances or closes the screen.
        setVisible(requireView().findViewById(R.id.continueButton), true)
        // Unterschreiben ist nicht zugelassen, also Layout unten am Elternlayout ausrichten
        if (!unterschreibenErlaubt) {
            // Assumes the LinearLayout sits directly in a ConstraintLayout; clone copies the
            // existing constraints, so only the bottom-to-parent link is added.
            val ll = requireView().findViewById<LinearLayout>(R.id.ll)
            val cl = ll.parent as ConstraintLayout
            val constraints = ConstraintSet()
            constraints.clone(cl)
            constraints.connect(ll.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            constraints.applyTo(cl)
        }
    }

    private fun setupSignatureView() {
        updateViewVisibility()
        if (unterschreibenErlaubt) {
            (activity as? AppInAppActivity)?.setBackAction {
                // The tag lookup keeps repeated back presses from stacking a second abort dialog
                // while one is showing.
                if (fragmentManager?.findFragmentByTag(TAG_ABORT_DIALOG) == null) {
                    InfoDialogFragment.Builder()
                        .title(getString(R.string.pflegeberatung_unterschrift_abbrechen_dialog_title))
                        .description(getString(R.string.pflegeberatung_unterschrift_abbrechen_dialog_description))
                        .positiveButton(getString(R.string.pflegeberatung_unterschrift_abbrechen_dialog_positive_button_title)) { dialog ->
                            dialog.dismiss()
                        }
                        .dangerButton(getString(R.string.pflegeberatung_unterschrift_abbrechen_dialog_negative_button_title)) {
                            // Closing the activity here drops any signatures not yet saved.
                            activity?.finish()
                        }
                        .verticalList(true)
                        .build()
                        .show(parentFragmentManager, TAG_ABORT_DIALOG)
                }
            }
            // Wraps the progress group shown during the transfer; it stays hidden until
            // savePflegeberatung makes it visible.
            loadingHolder = LadeDatenAnimationViewgroupHolder(requireView().findViewById(R.id.unterschriftCpiGroup))
            loadingHolder?.rootView?.let { setVisible(it, false) }
            val extendedFab = requireView().findViewById<ExtendedFloatingActionButton>(R.id.continueButton)
            // Unterschreiben erlaubt, also Standard Verhalten
            // FAB aktiviert, falls bereits eine Unterschrift vorhanden ist.
            extendedFab.isEnabled = requireView().findViewById<UnterschriftPaintView>(R.id.paintView).hasContent()
            requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
                requireView().findViewById<UnterschriftPaintView>(R.id.paintView).clear()
            }
            // Starts disabled because the customer step has nothing before it; the continue click
            // enables it on entering the PFK step.
            requireView().findViewById<ImageView>(R.id.backButton).isEnabled = false
            requireView().findViewById<ImageView>(R.id.backButton).setOnClickListener {
                // Going back from the PFK step keeps a copy of the PFK drawing, so a later
                // continue puts it back on the view, then shows the stored customer drawing or a
                // blank canvas.
                val bitmap = requireView().findViewById<UnterschriftPaintView>(R.id.paintView).bitmap.copy(requireView().findViewById<UnterschriftPaintView>(R.id.paintView).bitmap.config, true)
                pfkBitmap = bitmap
                requireView().findViewById<ImageView>(R.id.backButton).isEnabled = false
                extendedFab.setText(getString(R.string.allgemein_weiter))
                requireView().findViewById<TextView>(R.id.unterschriftHeadline).text = getString(R.string.pflegeberatung_unterschrift_kunde)
                kundeBitmap
                    ?.let { requireView().findViewById<UnterschriftPaintView>(R.id.paintView).bitmap = it }
                    ?: requireView().findViewById<UnterschriftPaintView>(R.id.paintView).clear()
                state = SignatureState.UNTERSCHRIFT_KUNDE
            }
            // Example: draw customer, tap continue (state PFK, label "save"), tap back (PFK
            // drawing kept, state KUNDE), tap continue again (PFK drawing restored), tap save.
            requireView().findViewById<ExtendedFloatingActionButton>(R.id.continueButton).setOnClickListener {
                when (state) {
                    SignatureState.UNTERSCHRIFT_KUNDE -> {
                        // Copy the customer drawing before the view is overwritten with the PFK
                        // drawing or cleared below.
                        val bitmap = requireView().findViewById<UnterschriftPaintView>(R.id.paintView).bitmap.copy(requireView().findViewById<UnterschriftPaintView>(R.id.paintView).bitmap.config, true)
                        kundeBitmap = bitmap
                        requireView().findViewById<ImageView>(R.id.backButton).isEnabled = true
                        extendedFab.setText(getString(R.string.allgemein_speichern))
                        requireView().findViewById<TextView>(R.id.unterschriftHeadline).text = getString(R.string.pflegeberatung_unterschrift_pfk)
                        pfkBitmap
                            ?.let { requireView().findViewById<UnterschriftPaintView>(R.id.paintView).bitmap = it }
                            ?: requireView().findViewById<UnterschriftPaintView>(R.id.paintView).clear()
                        state = SignatureState.UNTERSCHRIFT_PFK
                    }

                    SignatureState.UNTERSCHRIFT_PFK -> {
                        // The PFK drawing is not copied here; savePflegeberatung takes it from the
                        // view itself.
                        savePflegeberatung()
                    }

                    else -> {
                        // Only reached in ÜBERTRAGUNG, which savePflegeberatung sets before
                        // starting the transfer.
                        activity?.finish()
                    }
                }
            }
            // Keeps the continue button enabled only while the paint view reports content, so an
            // empty signature cannot be stored or saved.
            requireView().findViewById<UnterschriftPaintView>(R.id.paintView).setOnContentChangedListener { hasContent ->
                requireView().findViewById<ExtendedFloatingActionButton>(R.id.continueButton).isEnabled = hasContent
            }
        } else {
            // Unterschreiben nicht erlaubt
            // FAB sofort aktiviert
            requireView().findViewById<ExtendedFloatingActionButton>(R.id.continueButton).isEnabled = true
            // View-only mode: there is nothing to store, so continue just closes the screen.
            requireView().findViewById<ExtendedFloatingActionButton>(R.id.continueButton).setOnClickListener {
                activity?.finish()
            }
        }
    }

    private fun savePflegeberatung() {
        (activity as? AppInAppActivity)?.setUpEnabled(false)
        // Captures the PFK drawing as it is on the view at save time, since the continue click in
        // the PFK step stores nothing itself.
        pfkBitmap = requireView().findViewById<UnterschriftPaintView>(R.id.paintView).bitmap.copy(requireView().findViewById<UnterschriftPaintView>(R.id.paintView).bitmap.config, true)
        // With no entity, nothing below runs and state stays at UNTERSCHRIFT_PFK.
        pflegeberatung?.let { entity ->
            entity.unterschriftKunde = kundeBitmap?.encodeBitmapToBase64(Bitmap.CompressFormat.PNG, 100)
            // PNG at quality 100; a signature bitmap that is null leaves its entity field null.
            entity.unterschriftPFK = pfkBitmap?.encodeBitmapToBase64(Bitmap.CompressFormat.PNG, 100)

            // If the core is not ready this insert is skipped, but the transfer below still
            // starts.
            NorlaniaApp.getCoreIfReady()?.messageFactory?.insertPflegeberatung(entity)

            // Set before the transfer so that any later tap on the enabled button takes the finish
            // branch.
            state = SignatureState.ÜBERTRAGUNG

            val extendedFab = requireView().findViewById<ExtendedFloatingActionButton>(R.id.continueButton)
            // Kept disabled until one of the transfer callbacks enables it again.
            extendedFab.isEnabled = false
            extendedFab.setText(getString(R.string.allgemein_weiter))
            setVisible(requireView().findViewById(R.id.paintView), false)
            setVisible(requireView().findViewById(R.id.paintViewBackground), false)
            setVisible(requireView().findViewById(R.id.backButton), false)
            setVisible(requireView().findViewById(R.id.unterschriftHeadline), false)
            setVisible(requireView().findViewById(R.id.deleteButton), false)

            loadingHolder?.rootView?.let { setVisible(it, true) }
            loadingHolder?.setLoadingTitle(R.string.pflegeberatung_speichern_hint)
            // Both callbacks re-enable the button. Because state is already ÜBERTRAGUNG, the next
            // tap closes the activity even after a failure, while only the failure path restores
            // up navigation.
            loadingHolder?.setState(LadeDatenAnimationViewgroupHolder.LoadState.LOADING)

            (activity as? AppCompatActivity)?.let { activity ->
                NorlaniaApp.getDialogHelper(activity)?.transferCarePlan(
                    pflegeberatung = entity,
                    successCallback = {
                        loadingHolder?.setSuccessTextRes(R.string.pflegeberatung_speichern_success_hint)
                        loadingHolder?.setState(LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS)

                        extendedFab.isEnabled = true
                    },
                    failureCallback = {
                        (activity as? AppInAppActivity)?.setUpEnabled(true)
                        loadingHolder?.setErrorTextRes(R.string.pflegeberatung_speichern_error_hint)
                        loadingHolder?.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR)

                        extendedFab.isEnabled = true
                    }
                )
            }
        }
    }

    /**
     * Loads the PDF bytes by the entity's pdfId and hands them to the exporter; if the entity or
     * pdfId is null, neither callback is called. On success with signing allowed, it also decodes
     * the stored signatures and shows the one that fits the current step.
     */
    override fun fordertPdfAn(callback: Exporter) {
        pflegeberatung?.let { entity ->
            entity.pdfId?.let {
                NorlaniaApp.getFragmentHelper(this)?.loadCarePlanPdf(
                    it,
                    { array ->
                        val outputStream = ByteArrayOutputStream()
                        // The whole byte array is copied into the stream so the exporter can write
                        // it out through writeTo.
                        outputStream.write(array)
                        callback.writeTo(outputStream)
                        // Nur laden der Unterschriften, wenn Unterschreiben zugelassen ist.
                        if (unterschreibenErlaubt) {
                            // Replaces any bitmaps held in memory with the stored ones; a missing
                            // stored field sets the bitmap to null.
                            kundeBitmap = entity.unterschriftKunde?.let { decodeBase64Bitmap(it) }
                            pfkBitmap = entity.unterschriftPFK?.let { decodeBase64Bitmap(it) }

                            // Shows the drawing for the current step, so a load that arrives
                            // during the PFK step shows the PFK signature rather than the
                            // customer's.
                            when (state) {
                                SignatureState.UNTERSCHRIFT_KUNDE -> {
                                    kundeBitmap?.let {
                                        requireView().findViewById<UnterschriftPaintView>(R.id.paintView).bitmap = it
                                    } ?: requireView().findViewById<UnterschriftPaintView>(R.id.paintView).clear()
                                }

                                SignatureState.UNTERSCHRIFT_PFK -> {
                                    pfkBitmap?.let {
                                        requireView().findViewById<UnterschriftPaintView>(R.id.paintView).bitmap = it
                                    } ?: requireView().findViewById<UnterschriftPaintView>(R.id.paintView).clear()
                                }

                                else -> {
                                    /* Nichts zu tun. */
                                }
                            }
                            setVisible(requireView().findViewById(R.id.paintView), true)
                            setVisible(requireView().findViewById(R.id.paintViewBackground), true)
                        }
                    },
                    {
                        // On a load failure the exporter gets an error message resource and every
                        // signing control, including continue, is hidden.
                        callback.writeCode(R.string.lade_daten_laden_fehlgeschlagen)
                        setVisible(requireView().findViewById(R.id.continueButton), false)
                        setVisible(requireView().findViewById(R.id.paintView), false)
                        setVisible(requireView().findViewById(R.id.paintViewBackground), false)
                        setVisible(requireView().findViewById(R.id.backButton), false)
                        setVisible(requireView().findViewById(R.id.unterschriftHeadline), false)
                        setVisible(requireView().findViewById(R.id.deleteButton), false)
                    }
                )
            }
        }
    }

    /**
     * Title text shown for this page.
     */
    override fun getTitel(): String =
        getString(R.string.bildseite_kachel_pflegeberatung_titel)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists, because setupSignatureView looks up all of its views through
        // requireView.
        setupSignatureView()
    }

}
