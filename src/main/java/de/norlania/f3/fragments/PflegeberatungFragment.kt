/*
 * Collects the personal data for a Pflegeberatung in one wizard step and keeps each entered value
 * in a FragmentArgumentDelegate-backed property. A factory method fills those properties from a
 * customer lookup or from an existing Pflegeberatung, which also switches the step into edit mode.
 * When the activity is created, the fields are filled from the properties and then wired so each
 * edit writes back and re-checks completeness, which enables the continue button. The dialog's
 * continue callback then branches on edit mode. populateFields and the overlay wiring dereference
 * view, so they rely on onCreateView having run first.
 */
package de.norlania.f3.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.helpers.FragmentArgumentDelegate
import app.resources.ViewIds
import app.log.Logger
import de.norlania.f3.activities.badgeevents.TaetigkeitsIdProvider
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.cupboard.Pflegeberatung
import de.norlania.f3.models.views.DatePickerEditText
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView
import de.norlania.f3.view.SoftKeyboardOverlayHost
import de.norlania.lib.view.FormEditText
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Wizard step whose title comes from R.string.pflegeberatung_anlegen_dialog_title; it has no state
 * besides the delegated properties below.
 */
class PflegeberatungFragment() : WizardStepFragment(R.string.pflegeberatung_anlegen_dialog_title) {

  /**
   * Each property is read and written through FragmentArgumentDelegate under its KEY_ constant,
   * and null means the field is still empty.
   */
  private var pflegeversichertennummer: String? by FragmentArgumentDelegate(KEY_PFLEGEVERSICHERTENNUMMER, null)
  private var name: String? by FragmentArgumentDelegate(KEY_NAME, null)
  private var vorname: String? by FragmentArgumentDelegate(KEY_VORNAME, null)
  private var geburtsdatum: Date? by FragmentArgumentDelegate(KEY_GEBURTSDATUM, null)
  private var strasse: String? by FragmentArgumentDelegate(KEY_STRASSE, null)
  private var plz: String? by FragmentArgumentDelegate(KEY_PLZ, null)
  private var ort: String? by FragmentArgumentDelegate(KEY_ORT, null)
  /**
   * email is the only personal field that isComplete does not check, so it may stay empty.
   */
  private var email: String? by FragmentArgumentDelegate(KEY_EMAIL, null)

  /**
   * Only createFromPflegeberatung sets this to true, and it decides which branch the continue
   * callback takes.
   */
  private var istBearbeiten by FragmentArgumentDelegate(KEY_IST_BEARBEITEN, false)
  /**
   * Holds a copy of the entry being edited, separate from the individually editable fields above.
   */
  private var bearbeitetePflegeberatung: Pflegeberatung? by FragmentArgumentDelegate(KEY_BEARBEITETE_PFLEGEBERATUNG, null)

  companion object Factory {
    private const val KEY_PFLEGEVERSICHERTENNUMMER = "ARG_PFLEGEVERSICHERTENNUMMER"
    private const val KEY_NAME = "ARG_NAME"
    private const val KEY_VORNAME = "ARG_VORNAME"
    private const val KEY_GEBURTSDATUM = "ARG_GEBURTSDATUM"
    private const val KEY_STRASSE = "ARG_STRASSE"
    private const val KEY_PLZ = "ARG_PLZ"
    private const val KEY_ORT = "ARG_ORT"
    private const val KEY_EMAIL = "ARG_EMAIL"
    private const val KEY_IST_BEARBEITEN = "ARG_BEARBEITEN"
    private const val KEY_BEARBEITETE_PFLEGEBERATUNG = "ARG_BEARBEITETE_PFLEGEBERATUNG"

    // Prefills from the customer found for kid. If the core is not ready or no info is found,
    // every field stays null; email is never set here.
    fun createForKunde(kid: BackendId): PflegeberatungFragment {
      val frag = PflegeberatungFragment()
      val dao = NorlaniaApp.getCoreIfReady()?.messageFactory
      val info = dao?.findKundeMitInfo(kid)
      if (info != null) {
        frag.name = info.kunde().name
        frag.vorname = info.kunde().vorname
        info.kundeninfo()?.also { kundeninfo ->
          try {
            // Expects day.month.year with dots, e.g. "03.07.1950". A ParseException is only
            // logged, so geburtsdatum stays null while address and insurance number are still
            // copied.
            val df = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            frag.geburtsdatum = df.parse(kundeninfo.geburtstagDatum)
          } catch (e: ParseException) {
            Logger.getLogger().warn(7, "${Factory}.anlegen", e.message)
          }
          frag.strasse = kundeninfo.strasse
          frag.plz = kundeninfo.plz
          frag.ort = kundeninfo.ort
          frag.pflegeversichertennummer = kundeninfo.pflegeversicherungsnummer
        }
      }
      return frag
    }

    fun createFromPflegeberatung(pflegeberatung: Pflegeberatung): PflegeberatungFragment {
      val frag = PflegeberatungFragment()
      frag.pflegeversichertennummer = pflegeberatung.pflegeversichertennummer
      frag.name = pflegeberatung.name
      frag.vorname = pflegeberatung.vorname
      frag.geburtsdatum = pflegeberatung.geburtsdatum
      frag.strasse = pflegeberatung.strasse
      frag.plz = pflegeberatung.plz
      frag.ort = pflegeberatung.ort
      frag.email = pflegeberatung.email
      frag.istBearbeiten = true
      // Stored as a copy so the continue callback can insert this snapshot, independent of later
      // edits to the fields.
      frag.bearbeitetePflegeberatung = pflegeberatung.copy()
      return frag
    }
  }

  /**
   * Seven fields must be non-null and, except the date, contain a non-whitespace character. For
   * example, plz = "  " makes the result false even when every other field is filled.
   */
  private fun isComplete(): Boolean =
    pflegeversichertennummer?.isNotBlank() == true &&
        name?.isNotBlank() == true &&
        vorname?.isNotBlank() == true &&
        geburtsdatum != null &&
        strasse?.isNotBlank() == true &&
        plz?.isNotBlank() == true &&
        ort?.isNotBlank() == true

  /**
   * Called from every change listener; the view!! throws if a listener fires after the view is
   * gone.
   */
  private fun updateContinueButton() {
    view!!.findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost)
      .setContinueButtonEnabled(isComplete())
  }

  /**
   * Texts are set before any listener is attached, so the initial fill runs no listener and no
   * button update. Null values show as empty text.
   */
  private fun populateFields() {
    view!!.findViewById<FormEditText>(ViewIds.pflegeversichertennummerEditText).setText(pflegeversichertennummer ?: "")
    view!!.findViewById<FormEditText>(ViewIds.nameEditText).setText(name ?: "")
    view!!.findViewById<FormEditText>(ViewIds.vornameEditText).setText(vorname ?: "")
    view!!.findViewById<DatePickerEditText>(ViewIds.geburtsdatumEditText).setItem(geburtsdatum)
    // Not focusable, so the date can change only through the picker callback below, not by typing.
    view!!.findViewById<DatePickerEditText>(ViewIds.geburtsdatumEditText).isFocusable = false
    view!!.findViewById<DatePickerEditText>(ViewIds.geburtsdatumEditText).setHint(getString(R.string.pflegeberatung_geburtsdatum_input_hint))
    view!!.findViewById<FormEditText>(ViewIds.strasseEditText).setText(strasse ?: "")
    view!!.findViewById<FormEditText>(ViewIds.plzEditText).setText(plz ?: "")
    view!!.findViewById<FormEditText>(ViewIds.ortEditText).setText(ort ?: "")
    view!!.findViewById<FormEditText>(ViewIds.emailEditText).setText(email ?: "")

    view!!.findViewById<FormEditText>(ViewIds.pflegeversichertennummerEditText).setOnTextChangedListener {
      pflegeversichertennummer = it
      updateContinueButton()
    }
    view!!.findViewById<FormEditText>(ViewIds.nameEditText).setOnTextChangedListener {
      name = it
      updateContinueButton()
    }
    view!!.findViewById<FormEditText>(ViewIds.vornameEditText).setOnTextChangedListener {
      vorname = it
      updateContinueButton()
    }
    view!!.findViewById<DatePickerEditText>(ViewIds.geburtsdatumEditText).setDateTimeChangedCallback {
      // The new date is read back from the widget rather than from the callback argument;
      // inputAsItem may be null.
      geburtsdatum = view!!.findViewById<DatePickerEditText>(ViewIds.geburtsdatumEditText).inputAsItem
      updateContinueButton()
    }

    view!!.findViewById<FormEditText>(ViewIds.strasseEditText).setOnTextChangedListener {
      strasse = it
      updateContinueButton()
    }
    view!!.findViewById<FormEditText>(ViewIds.plzEditText).setOnTextChangedListener {
      plz = it
      updateContinueButton()
    }
    view!!.findViewById<FormEditText>(ViewIds.ortEditText).setOnTextChangedListener {
      ort = it
      updateContinueButton()
    }
    view!!.findViewById<FormEditText>(ViewIds.emailEditText).setOnTextChangedListener {
      email = it
      updateContinueButton()
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_pflegeberatung_seite_1, container, false)
    // The overlay host gets the dialog before the view is returned.
    view.findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).dialog = dialog
    return view
  }

  /**
   * Order matters: fields are filled before the inputs are registered and before the overlay
   * callback is set. The date field is not among the registered inputs.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    populateFields()

    view!!.findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).registerInputs(
      view!!.findViewById<MultiStepDialogFragmentRootScrollView>(ViewIds.scrollView),
      view!!.findViewById(ViewIds.pflegeversichertennummerEditText),
      view!!.findViewById(ViewIds.nameEditText),
      view!!.findViewById(ViewIds.vornameEditText),
      view!!.findViewById(ViewIds.strasseEditText),
      view!!.findViewById(ViewIds.plzEditText),
      view!!.findViewById(ViewIds.ortEditText),
      view!!.findViewById(ViewIds.emailEditText)
    )

    // Runs once the overlay is ready. It hides the reset and bullet-point buttons, wires the
    // continue button and sets its enabled state from isComplete so a fully prefilled form can
    // continue at once.
    view!!.findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).overlayInitializedCallback = {
      view!!.findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).hasResetButton = false
      view!!.findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).hasBulletPointButton = false
      view!!.findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).setContinueButtonClickListener {
        // Passes the fragment's arguments bundle, under whose keys the delegated properties are
        // stored.
        applyDialogArgs(arguments)
      }
      view!!.findViewById<SoftKeyboardOverlayHost>(ViewIds.softKeyboardOverlayHost).refreshContinueButton(isComplete())
    }

    // New entry: delete by the activity's Taetigkeit; editing: store the saved copy of the entry again
    dialog.setContinueClickCallback {
      // The new-entry branch does nothing if the activity is not a TaetigkeitsIdProvider or
      // returns null. The edit branch does nothing without a stored copy. Both are skipped when
      // the core is not ready.
      if (!istBearbeiten) {
        (activity as? TaetigkeitsIdProvider)?.getTaetigkeitsId()?.also {
          NorlaniaApp.getCoreIfReady()?.messageFactory?.deletePflegeberatung(it)
        }
      } else {
        bearbeitetePflegeberatung?.also {
          NorlaniaApp.getCoreIfReady()?.messageFactory?.insertPflegeberatung(it)
        }
      }
    }
  }

  /**
   * Clears the eight entered fields only. istBearbeiten and bearbeitetePflegeberatung keep their
   * values, so a reset step stays in edit mode.
   */
  override fun resetState() {
    pflegeversichertennummer = null
    name = null
    vorname = null
    geburtsdatum = null
    strasse = null
    plz = null
    ort = null
    email = null
  }
}
