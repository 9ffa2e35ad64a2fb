/*
 * Shows the care consultation recorded for the current activity on a tab of the customer picture
 * view, or an empty state with a create button when none exists. onResume calls
 * loadCurrentPflegeberatung, which looks the record up by activity id and switches between
 * showEmptyState and showPflegeberatung. Create and edit both open the same six-step wizard
 * through showDialog, and its result listener reloads the record so the page shows what was saved.
 * A signed record can be opened as a PDF in an app-in-app activity or sent as a mail attachment
 * through sendEmail.
 */
package de.norlania.f3.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import de.norlania.core.app.Config
import de.norlania.f3.activities.AppInAppActivity
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider
import de.norlania.f3.activities.badgeevents.TaetigkeitsIdProvider
import de.norlania.state.app.NorlaniaApp
import de.norlania.state.app.AppTask
import de.norlania.f3.de.full.R
import de.norlania.f3.models.cupboard.Pflegeberatung
import de.norlania.f3.models.cupboard.PflegeberatungPdf
import de.norlania.f3.view.MultiStepDialogFragment
import de.norlania.f3.view.ObservableScrollView
import de.norlania.lib.view.InlineButton
import app.core.AppSettings
import app.resources.ViewIds
import net.dorraro.Services
import app.util.DateFormatter
import app.android.setVisible
import app.text.DateFormatKt.formatDate
import java.io.File
import java.util.ArrayList
import java.util.Date

class PflegeberatungFragment3 : BildseiteKundeBaseFragment(AppTask.BILDSEITE) {

    /**
     * Tab strip of the hosting activity, not of this fragment's view. It is set in onViewCreated
     * and read by getHeaderHeight, which relies on onViewCreated having found a picture activity.
     */
    private lateinit var header: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bildseite_pflegeberatung, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up records changed while another screen was in front.
        loadCurrentPflegeberatung()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = getBildseiteActivity() ?: return
        header = activity.findViewById<View>(R.id.tab_strip_holder) as LinearLayout
        wrapChildrenInLayout(this.view!!.findViewById<ObservableScrollView>(ViewIds.scrollView), true)
        // Places the tab strip right below the desktop header; getHeaderHeight later derives the
        // offset from the scroll view and this strip.
        header.y = resources.getDimensionPixelSize(R.dimen.desktop_header_height).toFloat()
    }

    override fun getHeaderHeight(): Float {
        val scrollView = view!!.findViewById<ObservableScrollView>(ViewIds.scrollView)
        return computeLayoutOffset(scrollView, header)
    }

    override fun getScreenName() = "BildseiteInhaltPflegeberatungFragment"

    private fun showEmptyState() {
        setVisible(view!!.findViewById(ViewIds.pflegeberatungAnlegenButton), true)
        setVisible(view!!.findViewById(ViewIds.emptyStateText), true)
        setVisible(view!!.findViewById(ViewIds.aktuellePflegeberatungContainer), false)
        setVisible(view!!.findViewById(ViewIds.buttonsContainer), false)

        // The listener is attached each time the empty state is shown, not once at view creation.
        view!!.findViewById<InlineButton>(ViewIds.pflegeberatungAnlegenButton).setOnClickListener { onCreateClicked(it) }
    }

    private fun onCreateClicked(view: View) {
        // A missing provider, kid or last booking ends the click silently, without opening the
        // wizard.
        val kunde = (getBildseiteActivity() as? BadgeKundeProvider)?.getKunde() ?: return
        val kid = kunde.kid ?: return
        val letzteBuchung = NorlaniaApp.getCoreIfReady()?.settings?.getLetzteBuchung() ?: return

        // This list order is the order handed to showTabsFull. onEditClicked builds the matching
        // list from an existing record, so a step added here belongs there too.
        showDialog(
                listOf(
                        PflegeberatungFragment.createForKunde(kid),
                        PflegeberatungPage2Fragment.Companion.newInstance(),
                        PflegeberatungStep3Fragment.Companion.create(),
                        PflegeberatungDialogFragment.Companion.createForKid(kid),
                        PflegeberatungFragment2.factory.create(kid, letzteBuchung),
                        PflegeberatungUebertragenFragment.FACTORY.create()
                )
        )
    }

    private fun showPflegeberatung(pflegeberatung: Pflegeberatung) {
        setVisible(view!!.findViewById(ViewIds.pflegeberatungAnlegenButton), false)

        setVisible(view!!.findViewById(ViewIds.emptyStateText), false)
        setVisible(view!!.findViewById(ViewIds.aktuellePflegeberatungContainer), true)
        setVisible(view!!.findViewById(ViewIds.buttonsContainer), true)
        val pdfAnzeigenButton = view!!.findViewById<View>(ViewIds.pdfAnzeigenButton)
        // MIT_UNTERSCHRIFT shows the PDF button and hides the edit icon, and every other status
        // does the opposite. The signature label is visible only for MIT_UNTERSCHRIFT or
        // OHNE_UNTERSCHRIFT.
        setVisible(pdfAnzeigenButton, pflegeberatung.übertragungsstatus == Pflegeberatung.Uebertragungsstatus.MIT_UNTERSCHRIFT)
        val bearbeitenIcon = view!!.findViewById<View>(ViewIds.bearbeitenIcon)
        setVisible(bearbeitenIcon, pflegeberatung.übertragungsstatus != Pflegeberatung.Uebertragungsstatus.MIT_UNTERSCHRIFT)
        setVisible(view!!.findViewById(ViewIds.unterschriebenStatus),
                pflegeberatung.übertragungsstatus == Pflegeberatung.Uebertragungsstatus.MIT_UNTERSCHRIFT ||
                        pflegeberatung.übertragungsstatus == Pflegeberatung.Uebertragungsstatus.OHNE_UNTERSCHRIFT)
        // Every status except MIT_UNTERSCHRIFT gets the not-yet-signed text, even where the label
        // itself is hidden.
        when (pflegeberatung.übertragungsstatus) {
            Pflegeberatung.Uebertragungsstatus.MIT_UNTERSCHRIFT ->
                view?.findViewById<TextView>(ViewIds.unterschriebenStatus)?.text = getString(R.string.pflegeberatung_unterschrift_erfolgt)

            else -> view?.findViewById<TextView>(ViewIds.unterschriebenStatus)?.text = getString(R.string.pflegeberatung_noch_nicht_unterschrieben)
        }

        val sendeUnterschriebenesPdfPerEmailX = view!!.findViewById<TextView>(ViewIds.emailButton)
        // The mail button needs both the careCounselingByEmail setting and a signed record.
        setVisible(sendeUnterschriebenesPdfPerEmailX,
                Config.getBooleanWithDefault(AppSettings.careCounselingByEmail) &&
                        pflegeberatung.übertragungsstatus == Pflegeberatung.Uebertragungsstatus.MIT_UNTERSCHRIFT)

        sendeUnterschriebenesPdfPerEmailX.setOnClickListener { onSignedClicked(pflegeberatung, it) }

        // The start text is written only when a context and a start time exist; otherwise the view
        // keeps whatever text it had.
        context?.let { ctx ->
            pflegeberatung.beginnPflegeberatung?.time?.let {
                view!!.findViewById<TextView>(ViewIds.beginnText).text =
                        getString(R.string.pflegeberatung_am_platzhalter, DateFormatter.format(ctx, it, 0L, 0, false))
            }
        }

        pdfAnzeigenButton.setOnClickListener { onPdfClicked(pflegeberatung, it) }
        // Tapping anywhere on the record container calls onEditClicked.
        view!!.findViewById<ConstraintLayout>(ViewIds.aktuellePflegeberatungContainer)
                .setOnClickListener { onEditClicked(pflegeberatung, it) }
    }

    private fun onEditClicked(pflegeberatung: Pflegeberatung, view: View) {
        // Signed records cannot be edited, so the tap does nothing for them; this matches the
        // hidden edit icon.
        if (pflegeberatung.übertragungsstatus != Pflegeberatung.Uebertragungsstatus.MIT_UNTERSCHRIFT) {
            showDialog(
                    listOf(
                            PflegeberatungFragment.createFromPflegeberatung(pflegeberatung),
                            PflegeberatungPage2Fragment.Companion.newInstanceFrom(pflegeberatung),
                            PflegeberatungStep3Fragment.Companion.create(pflegeberatung),
                            PflegeberatungDialogFragment.Companion.createFromPflegeberatung(pflegeberatung),
                            PflegeberatungFragment2.factory.createFrom(pflegeberatung),
                            PflegeberatungUebertragenFragment.FACTORY.create()
                    )
            )
        }
    }

    private fun onSignedClicked(pflegeberatung: Pflegeberatung, view: View) {
        sendEmail(pflegeberatung)
    }

    private fun onPdfClicked(pflegeberatung: Pflegeberatung, view: View) {
        // PDF-Ansicht als App-in-App öffnen
        activity?.let {
            // The record travels in the bundle under AR_PFLEGEBERATUNG, together with the
            // signature fragment's class name, to the app-in-app activity.
            val bundle = Bundle().apply { putParcelable("AR_PFLEGEBERATUNG", pflegeberatung) }
            it.startActivity(AppInAppActivity.createIntent(it, PflegeberatungSignatureFragment::class.java.name, bundle))
            // Replaces the default activity transition for this start.
            it.overridePendingTransition(R.anim.app_in_app, R.anim.pop_into_background)
        }
    }

    private fun loadCurrentPflegeberatung() {
        // Without a host that supplies an activity id, nothing is reloaded and the previous state
        // stays on screen.
        val taetigkeitsId = (getBildseiteActivity() as? TaetigkeitsIdProvider)?.taetigkeitsId ?: return
        val pflegeberatung: Pflegeberatung? = NorlaniaApp.getCoreIfReady()?.messageFactory?.findPflegeberatung(taetigkeitsId)
        if (pflegeberatung == null) {
            showEmptyState()
        } else {
            showPflegeberatung(pflegeberatung)
        }
    }

    private fun showDialog(pflegeberatungSteps: List<WizardStepFragment>) {
        // The listener reloads on every outcome, whether successful or not, so the page always
        // reflects what is stored after the wizard closes.
        getBildseiteActivity()?.showTabsFull(pflegeberatungSteps, "PflegeberatungDialog", true, false, true,
                null, object : MultiStepDialogFragment.ResultListener {

            override fun onResult(success: Boolean, bundle: Bundle?) {
                loadCurrentPflegeberatung()
            }

        })
    }

    fun sendEmail(pflegeberatung: Pflegeberatung?) {

        var toEmail : ArrayList<String> = ArrayList<String>()
        // The recipient list stays empty when the record has no mail address.
        if(pflegeberatung != null && pflegeberatung.email != null) toEmail.add(pflegeberatung.email!!)


        // Nothing is sent without a pdfId. The attachment is the file named by
        // PflegeberatungPdf.filename inside the app's cache directory.
        if (pflegeberatung != null && pflegeberatung.pdfId != null) {

            val outFile = File(NorlaniaApp.getInstance().applicationContext.cacheDir, PflegeberatungPdf.filename(pflegeberatung.pdfId!!))
            // The authority must match a FileProvider declared as package name plus .fileprovider,
            // and the file has to lie in a path that provider exposes; otherwise getUriForFile
            // throws.
            val uri = FileProvider.getUriForFile(
                    requireContext(),
                    requireContext().applicationContext.packageName + ".fileprovider",
                    outFile)

            val intent = Intent(Intent.ACTION_SEND)
            // The message/rfc822 type narrows the receivers to mail apps.
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, toEmail.toTypedArray())
            // The subject carries the current date taken from the network status clock, not the
            // device clock.
            intent.putExtra(Intent.EXTRA_SUBJECT, context?.getString(R.string.fragment_bildseite_pflegeberatung_email_subject, formatDate(Date(Services.getNetworkStatus().currentTime()))))
            intent.putExtra(Intent.EXTRA_TEXT, context?.getString(R.string.fragment_bildseite_pflegeberatung_email_text))
            intent.putExtra(Intent.EXTRA_STREAM, uri)

            // The intent is started only if some activity resolves it, so no
            // ActivityNotFoundException occurs when no mail app is installed.
            context?.let{ context ->
                context.packageManager?.let { packageManager ->
                    intent.resolveActivity(packageManager)?.let {
                        startActivity(intent)
                    }
                }
            }
        }
    }

    override fun getTabTitle(ctx: Context): String {
        return ctx.getString(R.string.bildseite_kachel_pflegeberatung_titel)
    }

    companion object {

        fun create(): PflegeberatungFragment3 {
            return PflegeberatungFragment3()
        }
    }
}
