/*
 * Collects the wound-care text for a wound documentation wizard. It then either hands the gathered
 * data on as a result or saves a new Wunde with its first Wundverlauf entry. The factory methods
 * pack their inputs into the fragment arguments. Once the soft keyboard overlay host reports it is
 * ready, the step wires the continue button and fills the text field from the arguments, the
 * previous Wundverlauf entry or a default string. On continue, the presence of ARG_WUNDART chooses
 * the path: without it the arguments plus this step's text go to applyDialogArgs, and with it
 * everything is written through the message factory.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import app.android.setVisible
import app.util.DateHelper.formatDate
import net.dorraro.Services
import app.core.SessionService
import app.helpers.CinHelper
import app.helpers.FragmentArgumentDelegate
import app.helpers.ViewUtils
import de.norlania.f3.activities.AppInAppActivity
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.cupboard.Wunde
import de.norlania.f3.models.cupboard.WundverlaufEintrag
import de.norlania.f3.models.cupboard.wunddoku.ErweiterteWunddoku
import de.norlania.f3.models.cupboard.wunddoku.Exsudat
import de.norlania.f3.models.cupboard.wunddoku.Wundgrund
import de.norlania.f3.models.cupboard.wunddoku.Wundrand
import de.norlania.f3.models.cupboard.wunddoku.Wundumgebung
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView
import de.norlania.f3.view.SoftKeyboardOverlayHost
import de.norlania.lib.view.FormEditText
import de.norlania.lib.view.ListItemWithCheckbox

/**
 * Wizard step for entering the Wundversorgung of a wound documentation.
 */
class WundversorgungFragment : WizardStepFragment(R.string.wundversorgung_title) {

    /**
     * Delegated property keyed by ARG_WUNDVERSORGUNG. populateFields first assigns it from that
     * same argument key; the text listener, onContinueClicked and resetState overwrite it later.
     */
    private var wundversorgung by FragmentArgumentDelegate<String?>("ARG_WUNDVERSORGUNG", null)
    /**
     * Set only in setupContinueButton from ARG_NEUKUNDE_UUID. createWunde passes it into the new
     * Wunde, so it stays null when that argument is absent.
     */
    private var neukundeUuid: String? = null

    companion object Factory {

        /**
         * Optional ids are put only when non-null, so a missing ARG_VORGAENGER_LOKALE_ID later
         * reads as the getLong default 0. No ARG_WUNDE_LOKALE_ID is set by this factory.
         */
        fun newInstance(
            vorgaengerLokaleId: Long?,
            kid: BackendId,
            neukundeUuid: String?,
        ): WundversorgungFragment {
            val fragment = WundversorgungFragment()
            val args = Bundle()
            if (vorgaengerLokaleId != null) {
                args.putLong("ARG_VORGAENGER_LOKALE_ID", vorgaengerLokaleId)
            }
            args.putParcelable("ARG_KID", kid)
            if (neukundeUuid != null) {
                args.putString("ARG_NEUKUNDE_UUID", neukundeUuid)
            }
            fragment.arguments = args
            return fragment
        }

        /**
         * Sets neither ARG_KID nor ARG_WUNDART, so on continue this instance takes the ohneWundart
         * path and returns its data instead of calling createWunde.
         */
        fun newInstanceForWunde(
            vorgaengerLokaleId: Long?,
            wundeLokaleId: Long,
        ): WundversorgungFragment {
            val fragment = WundversorgungFragment()
            val args = Bundle()
            if (vorgaengerLokaleId != null) {
                args.putLong("ARG_VORGAENGER_LOKALE_ID", vorgaengerLokaleId)
            }
            args.putLong("ARG_WUNDE_LOKALE_ID", wundeLokaleId)
            fragment.arguments = args
            return fragment
        }

        /**
         * Preloads the text, so populateFields keeps it and does not take the text from the
         * previous entry.
         */
        fun newInstanceWithWundversorgung(
            vorgaengerLokaleId: Long?,
            wundeLokaleId: Long,
            wundversorgung: String?,
            unveraendert: Boolean,
        ): WundversorgungFragment {
            val fragment = WundversorgungFragment()
            val args = Bundle()
            if (vorgaengerLokaleId != null) {
                args.putLong("ARG_VORGAENGER_LOKALE_ID", vorgaengerLokaleId)
            }
            args.putLong("ARG_WUNDE_LOKALE_ID", wundeLokaleId)
            args.putString("ARG_WUNDVERSORGUNG", wundversorgung)
            args.putBoolean("ARG_UNVERÄNDERT", true)
            // This put replaces the one above, so the stored flag equals unveraendert.
            args.putBoolean("ARG_UNVERÄNDERT", unveraendert)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Clears only the text; ARG_UNVERÄNDERT and the other arguments remain.
     */
    override fun resetState() {
        wundversorgung = null
    }

    /**
     * A true ARG_UNVERÄNDERT argument decides on its own; otherwise the checkbox is read. For
     * example, a false argument with a checked box yields true. The checkbox read needs the view,
     * because the !! throws once the view is gone.
     */
    private val isUnveraendert: Boolean
        get() {
            return if (arguments?.getBoolean("ARG_UNVERÄNDERT") == true) {
                arguments?.getBoolean("ARG_UNVERÄNDERT") == true
            } else {
                view?.findViewById<ListItemWithCheckbox>(R.id.unverändertCheckbox)!!.isChecked()
            }
        }

    /**
     * Copies each earlier-step key only when present, so absent strings, arrays and parcelables
     * stay absent in the result. The five boolean flags are written whenever arguments exists, and
     * missing ones become false through the getBoolean default.
     */
    private fun buildResultArgs(): Bundle {
        val result = Bundle()
        // Pass through the erstbeobachtung data
        arguments?.getParcelable<Katalogeintrag>("ARG_WUNDART")?.let { result.putParcelable("ARG_WUNDART", it) }
        arguments?.getString("ARG_LOCATION_NAME")?.let { result.putString("ARG_LOCATION_NAME", it) }
        arguments?.getString("ARG_LOCATION_ID")?.let { result.putString("ARG_LOCATION_ID", it) }
        arguments?.getString("ARG_WUNDE_ANMERKUNG")?.let { result.putString("ARG_WUNDE_ANMERKUNG", it) }
        arguments?.getLongArray("ARG_FOTO_IDS")?.let { result.putLongArray("ARG_FOTO_IDS", it) }
        arguments?.getString("ARG_BEKANNT_SEIT")?.let { result.putString("ARG_BEKANNT_SEIT", it) }
        arguments?.getString("ARG_LAENGE")?.let { result.putString("ARG_LAENGE", it) }
        arguments?.getString("ARG_BREITE")?.let { result.putString("ARG_BREITE", it) }
        arguments?.getString("ARG_TIEFE")?.let { result.putString("ARG_TIEFE", it) }
        
        // Pass through the wunddoku state
        arguments?.getParcelable<Wundgrund>("ARG_WUNDGRUND")?.let { result.putParcelable("ARG_WUNDGRUND", it) }
        arguments?.getParcelable<Exsudat>("ARG_EXSUDAT")?.let { result.putParcelable("ARG_EXSUDAT", it) }
        arguments?.getParcelable<Wundrand>("ARG_WUNDRAND")?.let { result.putParcelable("ARG_WUNDRAND", it) }
        arguments?.getParcelable<Wundumgebung>("ARG_WUNDUMGEBUNG")?.let { result.putParcelable("ARG_WUNDUMGEBUNG", it) }
        arguments?.let { result.putBoolean("ARG_WUNDGERUCH", it.getBoolean("ARG_WUNDGERUCH")) }
        arguments?.let { result.putBoolean("ARG_ENTZUENDUNGSZEICHEN", it.getBoolean("ARG_ENTZUENDUNGSZEICHEN")) }
        arguments?.let { result.putBoolean("ARG_WUNDNAHER_SCHMERZ", it.getBoolean("ARG_WUNDNAHER_SCHMERZ")) }
        arguments?.let { result.putBoolean("ARG_REZIDIV", it.getBoolean("ARG_REZIDIV")) }
        arguments?.let { result.putBoolean("ARG_ARZT_INFORMIERT", it.getBoolean("ARG_ARZT_INFORMIERT")) }
        arguments?.getString("ARG_WUNDNAHER_SCHMERZ_TEXT")?.let { result.putString("ARG_WUNDNAHER_SCHMERZ_TEXT", it) }
        
        // Add wundversorgung data from this step
        result.putString("ARG_WUNDVERSORGUNG", wundversorgung)
        // When the argument flag is false this reads the checkbox, so the result must be built
        // while the view is attached.
        result.putBoolean("ARG_UNVERÄNDERT", isUnveraendert)
        return result
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val fragmentLayout = R.layout.fragment_wunddoku_wundversorgung
        val view = inflater.inflate(fragmentLayout, container, false)
        // The overlay host gets the dialog here, before onActivityCreated registers inputs and
        // installs its initialization callback.
        view.findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost).dialog = getDialog()
        return view
    }

    /**
     * All field setup waits for overlayInitializedCallback. Whether ARG_WUNDART is missing is
     * decided once inside that callback and captured into the continue listener.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.view?.findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost)!!
            .registerInputs(this.view?.findViewById<MultiStepDialogFragmentRootScrollView>(R.id.scrollView)!!, this.view?.findViewById<FormEditText>(R.id.wundversorgungEditText)!!)
        this.view?.findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost)!!
            .overlayInitializedCallback = {
                val ohneWundart = arguments?.getParcelable<Katalogeintrag>("ARG_WUNDART") == null
                view?.findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost)!!.useCheckmarkIcon = !ohneWundart
                setupContinueButton(ohneWundart)
                populateFields()
            }
    }

    /**
     * Must run before continue is pressed, because createWunde reads the neukundeUuid captured
     * here.
     */
    private fun setupContinueButton(ohneWundart: Boolean) {
        // Capture neukundeUuid from arguments
        arguments?.getString("ARG_NEUKUNDE_UUID")?.let { neukundeUuid = it }
        
        view?.findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost)!!
            .setContinueButtonClickListener { onContinueClicked(ohneWundart, it) }
    }

    /**
     * Normalizes the text first: blank text or the exact default string becomes null, so an
     * untouched default field stores no Wundversorgung. The wundversorgung_laut_verordnung text is
     * kept as entered.
     */
    private fun onContinueClicked(ohneWundart: Boolean, v: View) {
        val keyboardView = view?.findViewById<View>(R.id.wundversorgungEditText)!!
        ViewUtils.hideKeyboard(keyboardView)
        val text = wundversorgung
        // An empty text or the unchanged default text is not stored
        if (text.isNullOrBlank() || text == getString(R.string.wundversorgung_default_text)) wundversorgung = null
        
        if (ohneWundart) {
            // Without a Wundart the entered data is handed on as result
            applyDialogArgs(buildResultArgs())
        } else {
            // With a Wundart a new Wunde and its first Wundverlauf entry are saved
            val core = NorlaniaApp.getCoreIfReady()
            // When the core is not ready, nothing is saved and applyDialogArgs is not called.
            if (core != null) {
                // The Wunde and its entry are saved before applyDialogArgs(null), which passes no
                // result bundle on this path.
                saveWunde(core)
                applyDialogArgs(null)
            }
        }
    }

    /**
     * Chooses the start text in this order: the argument text, then a non-blank text from the
     * previous entry, then a default that depends on whether a Wundverlauf exists for the wound
     * id. It also sets the continue button's initial state.
     */
    private fun populateFields() {
        wundversorgung = arguments?.getString("ARG_WUNDVERSORGUNG")
        // Without ARG_VORGAENGER_LOKALE_ID, getLong returns 0 and the lookup runs with id 0. The
        // result is null when the core is not ready.
        val log = arguments?.let { args ->
            val vorherigeId = args.getLong("ARG_VORGAENGER_LOKALE_ID")
            val eintrag = NorlaniaApp.getCoreIfReady()?.getMessageFactory()?.findWundverlaufById(vorherigeId)
            eintrag
        }

        // Null only when arguments is null. A missing key gives 0L, and that value is still used
        // for the lookup below.
        val wundeid = arguments?.getLong("ARG_WUNDE_LOKALE_ID")

        if (wundversorgung == null) {
            // Taking over the previous text disables continue. It is enabled again by a differing
            // edit, or by checking the now-visible unverändert checkbox, whose listener enables
            // continue exactly while it is checked.
            if (log?.wundversorgung?.isNotBlank() == true) {
                wundversorgung = log?.wundversorgung
                view?.findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost)!!.refreshContinueButton(false)
                view?.findViewById<ListItemWithCheckbox>(R.id.unverändertCheckbox)!!.let { cb -> cb.setVisible(true)
                        cb.setOnCheckedChangeListener { _, isChecked ->
                            view?.findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost)!!.setContinueButtonEnabled(isChecked)
                        }
                    }

            } else {
                view?.findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost)!!.refreshContinueButton(true)
            }
        } else {
            view?.findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost)!!.refreshContinueButton(true)
        }
        //Checkboxrefresh
        if (view?.findViewById<ListItemWithCheckbox>(R.id.unverändertCheckbox)!!.isChecked()) view?.findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost)!!.setContinueButtonEnabled(true)

        // A Wundverlauf found for the wound id shows the hint and the PDF button and switches the
        // fallback text to the prescription string.
        val pdfVerordnung = wundeid?.let { wundeid ->
            NorlaniaApp.getInstance()?.core?.getMessageFactory()?.findWundverlauf(wundeid)
        }

        val hatPdf = pdfVerordnung != null
        view?.findViewById<View>(R.id.hinweisTextView)!!.setVisible(hatPdf)
        view?.findViewById<FormEditText>(R.id.wundversorgungEditText)!!.let { input ->
            var initial = wundversorgung ?: ""
            // Only an empty start text is replaced. The replacement is also stored in
            // wundversorgung, so onContinueClicked can recognise the default string.
            if (initial.isEmpty()) {
                initial = getString(
                    if (hatPdf) R.string.wundversorgung_laut_verordnung
                    else R.string.wundversorgung_default_text
                )
                wundversorgung = initial
            }
            input.setText(initial)
            // Each edit stores the trimmed text. Continue is enabled when the checkbox is checked
            // or the text differs from the previous entry. For example, with a previous "Verband",
            // typing "Verband " trims back to an equal text and leaves continue disabled. With no
            // previous entry, log is null, so any text enables it.
            input.setOnTextChangedListener { _ ->
                this.wundversorgung = view?.findViewById<FormEditText>(R.id.wundversorgungEditText)!!.text.trim().toString()
                // Continuing is possible when "unverändert" is checked or the text differs from the previous entry
                view?.findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlayHost)!!.let {
                    val contbool = if (view?.findViewById<ListItemWithCheckbox>(R.id.unverändertCheckbox)!!.isChecked()) {
                        true
                    } else {
                        wundversorgung != log?.wundversorgung
                    }
                    it.setContinueButtonEnabled(contbool)
                }
            }
        }

        view?.findViewById<LinearLayoutCompat>(R.id.pdfAnzeigenButton)!!.let { layout ->
            layout.setVisible(hatPdf)
            layout.setOnClickListener {
                // Uses the entry looked up when the fields were populated, not a fresh lookup at
                // click time.
                openPdf(pdfVerordnung, it)
            }
        }


    }

    /**
     * Opens the PDF fragment inside AppInAppActivity with the entry's pdfId; a null entry puts a
     * null parcelable under ARG_PDF_ID.
     */
    private fun openPdf(log: WundverlaufEintrag?, v: View) {
        val args = Bundle()
        args.putParcelable("ARG_PDF_ID", log?.pdfId)
        activity?.let {
            it.startActivity(AppInAppActivity.createIntent(it, WundversorgungPdfFragment::class.java.name, args))
            it.overridePendingTransition(R.anim.app_in_app, R.anim.pop_into_background)
        }
    }

    /**
     * Builds the Wunde from earlier steps' arguments, with today's date taken from the service
     * clock. ARG_KID, ARG_WUNDART, the location name and id, and ARG_WUNDE_ANMERKUNG must be
     * present, since each !! throws otherwise. ARG_BEKANNT_SEIT falls back to an empty string. The
     * returned value is the id from insertWunde.
     */
    private fun createWunde(core: SessionService): Long {
        val dao = core.getMessageFactory()
        return dao.insertWunde(
            Wunde.neueWunde(
                arguments?.getParcelable<BackendId>("ARG_KID")!!,
                BackendId(core.employee.mid),
                CinHelper.displayName(core.employee),
                neukundeUuid,
                arguments?.getParcelable<Katalogeintrag>("ARG_WUNDART")!!.kurzbezeichner,
                arguments?.getParcelable<Katalogeintrag>("ARG_WUNDART")!!.id,
                arguments?.getString("ARG_LOCATION_NAME")!!,
                arguments?.getString("ARG_LOCATION_ID")!!,
                formatDate(Services.getClock().now()),
                arguments?.getString("ARG_BEKANNT_SEIT") ?: "",
                arguments?.getString("ARG_WUNDE_ANMERKUNG")!!,
                null
            )
        )
    }

    /**
     * Inserts the Wunde first, because the Wundverlauf entry needs its local id and the wid read
     * back from the stored row. wid is null if that lookup finds nothing.
     */
    private fun saveWunde(core: SessionService) {
        val dao = core.getMessageFactory()
        val wundeId = createWunde(core)
        val wundeDao = dao.findWundeByLong(wundeId)
        val wid = wundeDao?.wid
        val bezeichnung = requireContext().getString(R.string.wunddoku_erstbeobachtung)
        // ARG_FOTO_IDS must be present here, even as an empty array, or the !! throws.
        val fotoIdent: Array<Long> = arguments?.getLongArray("ARG_FOTO_IDS")!!.toTypedArray()
        // An empty or missing size becomes null. A non-integer string such as "2,5" makes toInt
        // throw NumberFormatException.
        val lg = arguments?.getString("ARG_LAENGE")?.takeIf { it.isNotEmpty() }?.toInt()
        val br = arguments?.getString("ARG_BREITE")?.takeIf { it.isNotEmpty() }?.toInt()
        val tie = arguments?.getString("ARG_TIEFE")?.takeIf { it.isNotEmpty() }?.toInt()
        val grund = arguments?.getParcelable<Wundgrund>("ARG_WUNDGRUND")
        val exsu = arguments?.getParcelable<Exsudat>("ARG_EXSUDAT")
        val rand = arguments?.getParcelable<Wundrand>("ARG_WUNDRAND")
        val umgebung = arguments?.getParcelable<Wundumgebung>("ARG_WUNDUMGEBUNG")
        // A flag missing from the arguments reads as false.
        val wundge = arguments?.getBoolean("ARG_WUNDGERUCH") == true
        val entzun = arguments?.getBoolean("ARG_ENTZUENDUNGSZEICHEN") == true
        val schmer = arguments?.getBoolean("ARG_WUNDNAHER_SCHMERZ") == true
        val rezidiv = arguments?.getBoolean("ARG_REZIDIV") == true
        val arzt = arguments?.getBoolean("ARG_ARZT_INFORMIERT") == true
        val schmerztext = arguments?.getString("ARG_WUNDNAHER_SCHMERZ_TEXT")
        val wundDoku = ErweiterteWunddoku(
                    lg, br, tie,
                    grund, exsu,
                    wundge,
                    rand, umgebung,
                    entzun,
                    schmer,
                    rezidiv,
                    arzt,
                    schmerztext
                )
        val sid = BackendId(core.employee.mid)
        // The first entry uses the Erstbeobachtung label, the text as normalized in
        // onContinueClicked, the unchanged flag and an empty second array.
        dao.insertWundverlauf(
            WundverlaufEintrag.neuerEintrag(
                wundeId, wid, sid,
                bezeichnung, wundDoku, wundversorgung, isUnveraendert,
                fotoIdent, arrayOf()
        ))
    }

}
