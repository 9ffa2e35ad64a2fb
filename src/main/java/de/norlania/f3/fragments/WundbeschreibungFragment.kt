/*
 * Runs one wizard step that records five yes/no findings about a wound and a free-text note,
 * holding them in fields and mirroring them to and from the views. The companion factories set the
 * arguments and can preset the fields. onActivityCreated pushes the fields into the views with
 * applyState, then runs readInputsFromViews after each checkbox or text change. On continue, the
 * step either forwards its received arguments plus its own values in a new bundle, or stores a new
 * Wunde and its first WundverlaufEintrag through the CupboardDao and finishes with null arguments.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.helpers.CinHelper
import app.helpers.ViewUtils
import app.resources.ViewIds
import app.core.AppSettings
import app.core.SessionService
import net.dorraro.Services
import app.util.DateHelper
import de.norlania.core.app.Config
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.io.CupboardDao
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

class WundbeschreibungFragment : WizardStepFragment(R.string.wunddoku_wundbeschreibung) {

    /**
     * Previous course entry, read from the arguments in onActivityCreated. When set, applyState
     * marks each checkbox whose finding was true in that entry.
     */
    private var vorigerEintrag: WundverlaufEintrag? = null

    /**
     * The step's own state. The factories or readInputsFromViews write these fields; applyState,
     * createArgumentsBundle and saveVerlaufEintrag read them.
     */
    private var entzuendungszeichen: Boolean = false
    private var wundnaherSchmerz: Boolean = false
    private var wundgeruch: Boolean = false
    private var rezidiv: Boolean = false
    private var arztInformiert: Boolean = false
    private var anmerkung: String? = null

    /**
     * Restores the defaults: every finding false and no note. vorigerEintrag is left as it is, so
     * hints from the previous entry stay available.
     */
    override fun resetState() {
        entzuendungszeichen = false
        wundnaherSchmerz = false
        wundgeruch = false
        rezidiv = false
        arztInformiert = false
        anmerkung = null
    }

    /**
     * Pushes the fields into the views; a null note becomes empty text.
     */
    private fun applyState() {
        requireView().findViewById<ListItemWithCheckbox>(ViewIds.wundgeruchCheckbox)
                .setChecked(wundgeruch)
        requireView().findViewById<ListItemWithCheckbox>(ViewIds.entzuendungszeichenCheckbox)
                .setChecked(entzuendungszeichen)
        requireView().findViewById<ListItemWithCheckbox>(ViewIds.wundnaherSchmerzCheckbox)
                .setChecked(wundnaherSchmerz)
        requireView().findViewById<ListItemWithCheckbox>(ViewIds.rezidivCheckbox)
                .setChecked(rezidiv)
        requireView().findViewById<ListItemWithCheckbox>(ViewIds.arztInformiertCheckbox)
                .setChecked(arztInformiert)
        requireView().findViewById<FormEditText>(ViewIds.anmerkungEditText)
                .setText(anmerkung ?: "")

        // Hints are only touched when there is a previous entry. A missing erweiterteWunddoku, or
        // a false or null flag, hides the hint because of the == true comparison.
        vorigerEintrag?.let {
            val vorherigeWunddoku = it.erweiterteWunddoku
            requireView().findViewById<ListItemWithCheckbox>(ViewIds.wundgeruchCheckbox)
                    .setHintVisible(vorherigeWunddoku?.wundgeruch == true)
            requireView().findViewById<ListItemWithCheckbox>(ViewIds.entzuendungszeichenCheckbox)
                    .setHintVisible(vorherigeWunddoku?.entzündungszeichen == true)
            requireView().findViewById<ListItemWithCheckbox>(ViewIds.wundnaherSchmerzCheckbox)
                    .setHintVisible(vorherigeWunddoku?.wundnaherSchmerz == true)
            requireView().findViewById<ListItemWithCheckbox>(ViewIds.rezidivCheckbox)
                    .setHintVisible(vorherigeWunddoku?.rezidiv == true)
            requireView().findViewById<ListItemWithCheckbox>(ViewIds.arztInformiertCheckbox)
                    .setHintVisible(vorherigeWunddoku?.arztInformiert == true)
        }
    }

    /**
     * Builds the arguments for the next step. Each received value is copied only if present, so
     * missing keys stay missing rather than being stored as null. ARG_KID, ARG_NEUKUNDE_UUID and
     * ARG_VORIGER_WUNDVERLAUFEINTRAG are not copied.
     */
    private fun createArgumentsBundle(): Bundle {
        val bundle = Bundle()

        arguments?.getParcelable<Katalogeintrag>("ARG_WUNDART")?.let {
            bundle.putParcelable("ARG_WUNDART", it)
        }
        arguments?.getString("ARG_LOCATION_NAME")?.let {
            bundle.putString("ARG_LOCATION_NAME", it)
        }
        arguments?.getString("ARG_LOCATION_ID")?.let {
            bundle.putString("ARG_LOCATION_ID", it)
        }
        arguments?.getString("ARG_WUNDE_ANMERKUNG")?.let {
            bundle.putString("ARG_WUNDE_ANMERKUNG", it)
        }
        arguments?.getLongArray("ARG_FOTO_IDS")?.let {
            bundle.putLongArray("ARG_FOTO_IDS", it)
        }
        arguments?.getString("ARG_BEKANNT_SEIT")?.let {
            bundle.putString("ARG_BEKANNT_SEIT", it)
        }
        arguments?.getString("ARG_LAENGE")?.let {
            bundle.putString("ARG_LAENGE", it)
        }
        arguments?.getString("ARG_BREITE")?.let {
            bundle.putString("ARG_BREITE", it)
        }
        arguments?.getString("ARG_TIEFE")?.let {
            bundle.putString("ARG_TIEFE", it)
        }

        arguments?.getParcelable<Wundgrund>("ARG_WUNDGRUND")?.let {
            bundle.putParcelable("ARG_WUNDGRUND", it)
        }
        arguments?.getParcelable<Exsudat>("ARG_EXSUDAT")?.let {
            bundle.putParcelable("ARG_EXSUDAT", it)
        }
        arguments?.getParcelable<Wundrand>("ARG_WUNDRAND")?.let {
            bundle.putParcelable("ARG_WUNDRAND", it)
        }
        arguments?.getParcelable<Wundumgebung>("ARG_WUNDUMGEBUNG")?.let {
            bundle.putParcelable("ARG_WUNDUMGEBUNG", it)
        }

        // This step's values are always written, even when false.
        bundle.putBoolean("ARG_WUNDGERUCH", wundgeruch)
        bundle.putBoolean("ARG_ENTZUENDUNGSZEICHEN", entzuendungszeichen)
        bundle.putBoolean("ARG_WUNDNAHER_SCHMERZ", wundnaherSchmerz)
        bundle.putBoolean("ARG_REZIDIV", rezidiv)
        bundle.putBoolean("ARG_ARZT_INFORMIERT", arztInformiert)
        // The trimmed note is stored under this key; a null note is stored as a null value.
        bundle.putString("ARG_WUNDNAHER_SCHMERZ_TEXT", anmerkung)

        return bundle
    }

    /**
     * Inserts a new Wunde and returns the id that insertWunde gives back. Wound type, location
     * name and id, "known since" and the wound note must all be in the arguments, or the !!
     * throws. Customer id and new-customer UUID may be absent and are passed as null.
     */
    private fun insertNewWunde(core: SessionService): Long {
        val cupboard: CupboardDao = core.messageFactory
        val wundart: Katalogeintrag = arguments!!.getParcelable<Katalogeintrag>("ARG_WUNDART")!!
        val locationName: String = arguments!!.getString("ARG_LOCATION_NAME")!!
        val locationId: String = arguments!!.getString("ARG_LOCATION_ID")!!
        val bekanntSeit: String = arguments!!.getString("ARG_BEKANNT_SEIT")!!
        val wundeanmerkung: String = arguments!!.getString("ARG_WUNDE_ANMERKUNG")!!
        val kunde: BackendId? = arguments!!.getParcelable("ARG_KID")
        val neukundeUuid: String? = arguments!!.getString("ARG_NEUKUNDE_UUID")
        // The client id comes from the logged-in employee's mid.
        val mandantId: BackendId = de.norlania.f3.models.BackendId(core.employee.mid)
        val cin: String = CinHelper.formatMitarbeiter(core.employee)
        // The last-change time is the current clock time formatted by DateHelper.
        val isoTimeLastChange: String = DateHelper.formatDate(Services.getClock().now())

        val entryId = cupboard.insertWunde(Wunde.neueWunde(
                kunde,
                mandantId,
                cin,
                neukundeUuid,
                wundart.kurzbezeichner,
                wundart.id,
                locationName,
                locationId,
                isoTimeLastChange,
                bekanntSeit,
                wundeanmerkung,
                null
        ))

        return entryId
    }

    /**
     * Saves the wound first, then one course entry that points at it through both the returned
     * local id and the wound's wid. The entry combines measurements and findings passed in from
     * earlier steps with this step's fields.
     */
    private fun saveVerlaufEintrag(core: SessionService) {
        val cupboard: CupboardDao = core.messageFactory
        val wundEntryId: Long = insertNewWunde(core)

        // The stored wound is read back to get its wid. If the lookup finds nothing, or wid is
        // unset, wundeId is null.
        val entry: Wunde? = cupboard.findWundeByLong(wundEntryId)
        val wundeId: BackendId? = entry?.wid
        val bezeichnung = requireContext().getString(R.string.wunddoku_erstbeobachtung)
        // ARG_FOTO_IDS is required here. The LongArray is converted to Array<Long> for
        // neuerEintrag.
        val fotoIds = arguments!!
                .getLongArray("ARG_FOTO_IDS")!!.toTypedArray()

        // Missing or empty strings give null, and other strings are parsed: "12" gives 12, ""
        // gives null. Text that is not an integer makes toInt throw NumberFormatException.
        val bruttoLaenge: Int? = arguments?.getString("ARG_LAENGE")?.let { if (it.isEmpty()) null else it.toInt() }
        val bruttoBreite: Int? = arguments?.getString("ARG_BREITE")?.let { if (it.isEmpty()) null else it.toInt() }
        val bruttoTiefe: Int? = arguments?.getString("ARG_TIEFE")?.let { if (it.isEmpty()) null else it.toInt() }

        val wundgrund: Wundgrund? = arguments!!.getParcelable("ARG_WUNDGRUND")
        val exsudat: Exsudat? = arguments!!.getParcelable("ARG_EXSUDAT")
        val wundrand: Wundrand? = arguments!!.getParcelable("ARG_WUNDRAND")
        val wundumgebung: Wundumgebung? = arguments!!.getParcelable("ARG_WUNDUMGEBUNG")

        val erweiterteWunddoku = ErweiterteWunddoku(
                bruttoLaenge,
                bruttoBreite,
                bruttoTiefe,
                wundgrund,
                exsudat,
                wundgeruch,
                wundrand,
                wundumgebung,
                entzuendungszeichen,
                wundnaherSchmerz,
                rezidiv,
                arztInformiert,
                anmerkung
        )

        val mandantId: BackendId = de.norlania.f3.models.BackendId(core.employee.mid)

        cupboard.insertWundverlauf(WundverlaufEintrag.neuerEintrag(
                wundEntryId,
                wundeId,
                mandantId,
                bezeichnung,
                erweiterteWunddoku,
                null,
                false,
                fotoIds,
                emptyArray()
        ))
    }

    /**
     * Reads all six inputs at once, so after any single change every field again matches the
     * views. The note is trimmed, so "  rot " becomes "rot".
     */
    private fun readInputsFromViews() {
        this.wundgeruch = requireView().findViewById<ListItemWithCheckbox>(ViewIds.wundgeruchCheckbox).isChecked
        this.entzuendungszeichen = requireView().findViewById<ListItemWithCheckbox>(ViewIds.entzuendungszeichenCheckbox).isChecked
        this.wundnaherSchmerz = requireView().findViewById<ListItemWithCheckbox>(ViewIds.wundnaherSchmerzCheckbox).isChecked
        this.rezidiv = requireView().findViewById<ListItemWithCheckbox>(ViewIds.rezidivCheckbox).isChecked
        this.arztInformiert = requireView().findViewById<ListItemWithCheckbox>(ViewIds.arztInformiertCheckbox).isChecked
        this.anmerkung = requireView().findViewById<FormEditText>(ViewIds.anmerkungEditText).text.trim()
    }

    /**
     * Passes the fragment's dialog to the overlay host before the view is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_wunddoku_entzuendung_schmerz, container, false)
        view.findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).dialog = dialog
        return view
    }

    /**
     * vorigerEintrag must be set before applyState, because applyState uses it to show the hints.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.vorigerEintrag = arguments?.getParcelable<WundverlaufEintrag>("ARG_VORIGER_WUNDVERLAUFEINTRAG")
        // The step forwards its arguments instead of saving when no wound type was passed in, or
        // when the woundCare setting is on. With only the arguments set by the factories,
        // ARG_WUNDART is absent, so this is true.
        val isWundeKatalogBypassed: Boolean = arguments?.getParcelable<Katalogeintrag>("ARG_WUNDART") == null
                || Config.getBooleanWithDefault(AppSettings.woundCare)
        applyState()

        // Listeners are attached only after applyState. This way, pushing the fields into the
        // views cannot run readInputsFromViews midway and overwrite fields not yet applied with
        // the views' default values.
        arrayOf<ListItemWithCheckbox>(
            requireView().findViewById(ViewIds.wundgeruchCheckbox),
            requireView().findViewById(ViewIds.entzuendungszeichenCheckbox),
            requireView().findViewById(ViewIds.wundnaherSchmerzCheckbox),
            requireView().findViewById(ViewIds.rezidivCheckbox),
            requireView().findViewById(ViewIds.arztInformiertCheckbox)
        ).forEach {
            it.setOnCheckedChangeListener { _, _ ->
                readInputsFromViews()
            }
        }
        requireView().findViewById<FormEditText>(ViewIds.anmerkungEditText).setOnTextChangedListener {
            readInputsFromViews()
        }
        // The note field is registered with the scroll view so the overlay host can handle it
        // while the soft keyboard is shown.
        requireView().findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).registerInputs(
                requireView().findViewById<MultiStepDialogFragmentRootScrollView>(ViewIds.scrollView), requireView().findViewById<FormEditText>(ViewIds.anmerkungEditText))
        // The checkmark icon is used only when pressing continue saves the wound in this step.
        requireView().findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).overlayInitializedCallback = {
            requireView().findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).useCheckmarkIcon = !isWundeKatalogBypassed
            requireView().findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).setContinueButtonClickListener {
                ViewUtils.hideKeyboard(requireView().findViewById<FormEditText>(ViewIds.anmerkungEditText))
                // Either hand the collected data on as arguments, or save the wound with its first entry here
                if (isWundeKatalogBypassed) {
                    applyDialogArgs(createArgumentsBundle())
                } else {
                    // If the core is not ready, nothing is saved and applyDialogArgs is not
                    // called, so the click has no effect.
                    NorlaniaApp.getCoreIfReady()?.let {
                        saveVerlaufEintrag(it)
                        // Null is passed only after the save, since the data is already stored and
                        // nothing needs to be forwarded.
                        applyDialogArgs(null)
                    }
                }
            }
        }
        requireView().findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).refreshContinueButton(true)
    }

    companion object Factory {

        /**
         * Sets the customer id, and the new-customer UUID only when it is given.
         */
        fun newInstance(kid: BackendId, neukundeUuid: String?): WundbeschreibungFragment {
            val fragment = WundbeschreibungFragment()
            val bundle = Bundle()
            bundle.putParcelable("ARG_KID", kid)
            neukundeUuid?.let {
                bundle.putString("ARG_NEUKUNDE_UUID", it)
            }
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Arguments are set only when the compare-previous setting is on. Otherwise they stay
         * null, so no hints are shown; a null vorigerEintrag is stored as null.
         */
        fun newInstanceWithPrevious(vorigerEintrag: WundverlaufEintrag?): WundbeschreibungFragment {
            val fragment = WundbeschreibungFragment()
            if (Config.getBooleanWithDefault(AppSettings.woundDocComparePrevious)) {
                val bundle = Bundle()
                bundle.putParcelable("ARG_VORIGER_WUNDVERLAUFEINTRAG", vorigerEintrag)
                fragment.arguments = bundle
            }
            return fragment
        }

        /**
         * Presets the fields directly on the new instance; applyState shows them once the view
         * exists. The previous entry follows the same setting rule as newInstanceWithPrevious.
         */
        fun newInstanceWithState(
            wundgeruch: Boolean,
            entzuendungszeichen: Boolean,
            wundnaherSchmerz: Boolean,
            rezidiv: Boolean,
            arztInformiert: Boolean,
            anmerkung: String?,
            vorigerEintrag: WundverlaufEintrag?
        ): WundbeschreibungFragment {
            val fragment = WundbeschreibungFragment()
            fragment.wundgeruch = wundgeruch
            fragment.entzuendungszeichen = entzuendungszeichen
            fragment.wundnaherSchmerz = wundnaherSchmerz
            fragment.rezidiv = rezidiv
            fragment.arztInformiert = arztInformiert
            fragment.anmerkung = anmerkung
            if (Config.getBooleanWithDefault(AppSettings.woundDocComparePrevious)) {
                val bundle = Bundle()
                bundle.putParcelable("ARG_VORIGER_WUNDVERLAUFEINTRAG", vorigerEintrag)
                fragment.arguments = bundle
            }
            return fragment
        }
    }
}
