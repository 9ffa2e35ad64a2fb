/*
 * Collects a wound's length, width and depth, plus, for a new wound, the date since when it has
 * been known, as one step of a multi-step dialog. onCreate reads the customer id; onCreateView
 * connects the keyboard overlay to the dialog; onActivityCreated wires the inputs. Each input
 * writes into both a text field of this class and a shared argument bundle. The overlay's continue
 * button then does one of two things. It either passes that bundle on through applyDialogArgs, or
 * it saves a new wound with a first course entry and closes the step with null.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.android.setVisible
import app.core.AppSettings
import app.core.SessionService
import app.helpers.CinHelper
import app.helpers.ViewUtils
import net.dorraro.Services
import app.util.DateHelper.formatDate
import app.util.DateHelper.parseTimestamp
import de.norlania.core.app.Config
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.KundenId
import de.norlania.f3.models.cupboard.Wunde
import de.norlania.f3.models.cupboard.WundverlaufEintrag
import de.norlania.f3.models.cupboard.wunddoku.ErweiterteWunddoku
import de.norlania.lib.view.FormEditText
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView
import de.norlania.f3.view.SoftKeyboardOverlayHost
import de.norlania.mediplan.views.DateTimePickerEditText
import java.util.Date

/**
 * Instances are made through the companion factories, which decide whether this step can
 * create a new wound.
 */
class WundgroesseEingabeFragment : WizardStepFragment(R.string.wunddoku_wundbeschreibung) {

    /**
     * The four values are held as trimmed text; an empty string means "no value" and becomes null
     * or no date when saved.
     */
    private var laenge: String = ""
    private var breite: String = ""
    private var tiefe: String = ""
    private var bekanntSeit: String = ""

    private val bekanntSeitEditText: DateTimePickerEditText get() = requireView().findViewById<DateTimePickerEditText>(R.id.bekanntSeitEditText)!!
    private val laengeEditText: FormEditText get() = requireView().findViewById<FormEditText>(R.id.laengeEditText)!!
    private val breiteEditText: FormEditText get() = requireView().findViewById<FormEditText>(R.id.breiteEditText)!!
    private val tiefeEditText: FormEditText get() = requireView().findViewById<FormEditText>(R.id.tiefeEditText)!!
    private val scrollView: MultiStepDialogFragmentRootScrollView get() = requireView().findViewById<MultiStepDialogFragmentRootScrollView>(R.id.scrollView)!!
    private val softKeyboardOverlay: SoftKeyboardOverlayHost get() = requireView().findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlay)!!

    /**
     * Set only when the arguments carry "ARG_KUNDENID", which only newInstance puts there;
     * createWunde reads it.
     */
    private lateinit var kundenId: KundenId

    companion object {

        fun newInstance(kundenId: KundenId): WundgroesseEingabeFragment {
            return WundgroesseEingabeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("ARG_KUNDENID", kundenId)
                    putBoolean("ARG_IST_NEUE_WUNDE", true)
                }
            }
        }

        fun newExistingInstance(): WundgroesseEingabeFragment {
            return WundgroesseEingabeFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("ARG_IST_NEUE_WUNDE", false)
                }
            }
        }

        /**
         * Null numbers become "", so the fields start empty; for example laenge = 7 prefills "7".
         */
        fun newInstanceWithValues(
            laenge: Int?,
            breite: Int?,
            tiefe: Int?,
            bekanntSeit: String?,
            istNeueWunde: Boolean
        ): WundgroesseEingabeFragment {
            return WundgroesseEingabeFragment().apply {
                this.laenge = laenge?.toString() ?: ""
                this.breite = breite?.toString() ?: ""
                this.tiefe = tiefe?.toString() ?: ""
                this.bekanntSeit = bekanntSeit ?: ""
                arguments = Bundle().apply {
                    putBoolean("ARG_IST_NEUE_WUNDE", istNeueWunde)
                }
            }
        }
    }

    /**
     * Fills the field from the matching value, with tiefe for any name other than length or width.
     * It writes the trimmed text into dialogArgs at once, so the bundle holds a value even if the
     * user never types. It then keeps field and bundle in step on every change; typing " 12 "
     * stores "12".
     */
    private fun setupTextField(field: FormEditText, argName: String, dialogArgs: Bundle) {
        // Caps each dimension at four characters, so parsed values stay below 10000.
        field.setMaxLength(4)
        field.setText(if (argName == "ARG_LAENGE") laenge else if (argName == "ARG_BREITE") breite else tiefe)
        dialogArgs.putString(argName, field.text.trim().toString())
        field.setOnTextChangedListener {
            val text = it.trim().toString()
            when (argName) {
                "ARG_LAENGE" -> laenge = text
                "ARG_BREITE" -> breite = text
                "ARG_TIEFE" -> tiefe = text
            }
            dialogArgs.putString(argName, text)
        }
    }

    /**
     * Requires the wound type, location name, location id and note arguments; a missing one throws
     * NullPointerException at its `!!`. Returns the local id that insertWunde gives for the new
     * wound.
     */
    private fun createWunde(core: SessionService): Long {
        val messageFactory = core.messageFactory
        val wundart = arguments?.getParcelable<Katalogeintrag>("ARG_WUNDART")!!
        val locationBezeichner = arguments?.getString("ARG_LOCATION_NAME")!!
        val locationId = arguments?.getString("ARG_LOCATION_ID")!!
        val wundeAnmerkung = arguments?.getString("ARG_WUNDE_ANMERKUNG")!!
        val angelegtVon = BackendId(core.employee.mid)
        val mitarbeiter = CinHelper.formatMitarbeiter(core.employee)
        val backendId = kundenId.backendId
        val localId = kundenId.localId.toString()
        // The creation date is the current clock time, formatted the same way as bekanntSeit.
        val datum = formatDate(Services.getClock().now())
        val neueWunde = Wunde.neueWunde(
            backendId,
            angelegtVon,
            mitarbeiter,
            localId,
            wundart.kurzbezeichner,
            wundart.id,
            locationBezeichner,
            locationId,
            datum,
            bekanntSeit,
            wundeAnmerkung,
            null
        )
        return messageFactory.insertWunde(neueWunde)
    }

    /**
     * The wound is inserted first because the entry needs its local id. The backend id is then
     * looked up from that local id and may be null.
     */
    private fun addWundverlaufEintrag(core: SessionService) {
        val messageFactory = core.messageFactory
        val wundeId = createWunde(core)
        val wundeBackendId = messageFactory.findWundeByLong(wundeId)?.wid
        val notiz = requireContext().getString(R.string.wunddoku_erstbeobachtung)
        // An empty field gives null rather than 0, so "no value entered" is kept distinct from
        // zero.
        val laengeWert = if (laenge.isEmpty()) null else laenge.toInt()
        val breiteWert = if (breite.isEmpty()) null else breite.toInt()
        val tiefeWert = if (tiefe.isEmpty()) null else tiefe.toInt()
        // Photo ids are required here; a missing "ARG_FOTO_IDS" throws NullPointerException.
        val fotoIds = arguments?.getLongArray("ARG_FOTO_IDS")?.toTypedArray()!!
        val details = ErweiterteWunddoku(laengeWert, breiteWert, tiefeWert)
        val angelegtVon = BackendId(core.employee.mid)
        val eintrag = WundverlaufEintrag.neuerEintrag(wundeId, wundeBackendId, angelegtVon, notiz, details, null, false, fotoIds, arrayOf())
        messageFactory.insertWundverlauf(eintrag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getParcelable<KundenId>("ARG_KUNDENID")?.let {
            kundenId = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_wunddoku_wundgroesse_eingabe, container, false)
        view.findViewById<SoftKeyboardOverlayHost>(R.id.softKeyboardOverlay)!!.dialog = dialog
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Comparing with true turns missing arguments into false, so the step is then treated as
        // an existing wound.
        val istNeueWunde = arguments?.getBoolean("ARG_IST_NEUE_WUNDE") == true
        val wundart = arguments?.getParcelable<Katalogeintrag>("ARG_WUNDART")
        // The arrow (hand data to the next step) is used when no wound type is known yet or the
        // expert-standard setting is on. Otherwise this step saves the wound itself.
        val useArrowIcon = wundart == null || Config.getBooleanWithDefault(
            AppSettings.woundDocExpertStandard
        )
        bekanntSeitEditText.setCursorVisible(false)
        // The date picker is shown and wired only for new wounds; for existing ones bekanntSeit
        // keeps whatever value it already holds.
        bekanntSeitEditText.setVisible(istNeueWunde)
        if (istNeueWunde) {
            // Dates after the current time cannot be picked.
            bekanntSeitEditText.setMaxDate(Services.getClock().now())
            bekanntSeitEditText.setItem(bekanntSeit.let { if (it.isEmpty()) null else Date(parseTimestamp(it)) })
            bekanntSeitEditText.setDateTimeChangedCallback {
                // Clearing the picker sets bekanntSeit back to "", so it is stored as no date.
                bekanntSeit = bekanntSeitEditText.inputAsItem?.let { d -> formatDate(d.time) } ?: ""
            }
        }
        // Copies only the arguments that are present, so the next step can find them under the
        // same keys.
        val dialogArgs = Bundle().also {
            if (wundart != null) {
                it.putParcelable("ARG_WUNDART", wundart)
            }
            arguments?.getString("ARG_LOCATION_NAME")?.let { locationName ->
                it.putString("ARG_LOCATION_NAME", locationName)
            }
            arguments?.getString("ARG_LOCATION_ID")?.let { locationId ->
                it.putString("ARG_LOCATION_ID", locationId)
            }
            arguments?.getString("ARG_WUNDE_ANMERKUNG")?.let { anmerkung ->
                it.putString("ARG_WUNDE_ANMERKUNG", anmerkung)
            }
            arguments?.getLongArray("ARG_FOTO_IDS")?.let { fotoIds ->
                it.putLongArray("ARG_FOTO_IDS", fotoIds)
            }
            // Holds the value from setup time; the continue handler overwrites it for new wounds
            // with the date picked later.
            it.putString("ARG_BEKANNT_SEIT", bekanntSeit)
        }
        setupTextField(laengeEditText, "ARG_LAENGE", dialogArgs)
        setupTextField(breiteEditText, "ARG_BREITE", dialogArgs)
        setupTextField(tiefeEditText, "ARG_TIEFE", dialogArgs)
        softKeyboardOverlay.registerInputs(scrollView, laengeEditText, breiteEditText, tiefeEditText)
        softKeyboardOverlay.overlayInitializedCallback = {
            softKeyboardOverlay.useCheckmarkIcon = !useArrowIcon
            softKeyboardOverlay.setContinueButtonClickListener {
                // Hides the keyboard for all three inputs, since any of them may be focused.
                for (input in listOf(laengeEditText, breiteEditText, tiefeEditText)) {
                    ViewUtils.hideKeyboard(input)
                }
                if (istNeueWunde) {
                    dialogArgs.putString("ARG_BEKANNT_SEIT", bekanntSeit)
                }
                // Either hand the collected data to the next step or save the wound right here
                if (useArrowIcon) {
                    dialogArgs.apply {
                        applyDialogArgs(this)
                    }
                } else {
                    val core = NorlaniaApp.getCoreIfReady()
                    // If the core is not ready, nothing is saved and the step stays open.
                    if (core != null) {
                        addWundverlaufEintrag(core)
                        applyDialogArgs(null)
                    }
                }
            }
        }
        softKeyboardOverlay.refreshContinueButton(true)
    }

    /**
     * Clears only the four entered values; kundenId and the argument bundle are left as they are.
     */
    override fun resetState() {
        laenge = ""
        breite = ""
        tiefe = ""
        bekanntSeit = ""
    }
}
