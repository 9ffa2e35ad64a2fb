/*
 * A wizard step that captures the care insurer's name and address and the start and end time of a
 * consultation, then builds a Pflegeberatung record from the values that earlier steps collected
 * in the arguments, saves it and passes it on. The six values live in FragmentArgumentDelegate
 * fields, each read and written with a matching PROPERTIES entry. Factory seeds those fields
 * either from the customer's stored Pflegekasse or from an existing record. onViewStateRestored
 * binds them to the form and wires the continue button, whose enabled state updateContinueButton
 * ties to isValid. Clicking the button reads the customer from the hosting context and the
 * employee from the session, inserts the record and forwards it.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.activities.badgeevents.TaetigkeitsIdProvider;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.cupboard.Kostentraeger;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.Pflegeberatung;
import de.norlania.f3.models.views.TimePickerEditText;
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView;
import de.norlania.f3.view.SoftKeyboardOverlayHost;
import de.norlania.lib.view.FormEditText;

import app.helpers.FragmentArgumentDelegate;
import app.resources.ViewIds;
import app.core.SessionService;
import net.dorraro.Clock;
import app.android.ViewUtilsKt;

import kotlin.Unit;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.io.Serializable;
import java.util.Date;

public final class PflegeberatungFragment2 extends WizardStepFragment {
    // Dialog Args

    static final KProperty<?>[] PROPERTIES = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(PflegeberatungFragment2.class), "name", "getName()Ljava/lang/String;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(PflegeberatungFragment2.class), "strasse", "getStrasse()Ljava/lang/String;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(PflegeberatungFragment2.class), "plz", "getPlz()Ljava/lang/String;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(PflegeberatungFragment2.class), "ort", "getOrt()Ljava/lang/String;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(PflegeberatungFragment2.class), "beginn", "getBeginn()Ljava/util/Date;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(PflegeberatungFragment2.class), "ende", "getEnde()Ljava/util/Date;"))};

    /**
     * Factory's constructor is private, so this shared instance is how code outside the nested
     * class obtains create and createFrom.
     */
    public static final Factory factory = new Factory();

    /**
     * Each delegate is keyed by its ARG_ name with a null default. The accessors below pass
     * PROPERTIES by index (0 name, 1 strasse, 2 plz, 3 ort, 4 beginn, 5 ende), so this pairing
     * must stay in step with the order of PROPERTIES.
     */
    private final FragmentArgumentDelegate<String> kasseName = new FragmentArgumentDelegate<>("ARG_KASSE_NAME", null);
    private final FragmentArgumentDelegate<String> kasseStrasse = new FragmentArgumentDelegate<>("ARG_KASSE_STRASSE", null);
    private final FragmentArgumentDelegate<String> kassePlz = new FragmentArgumentDelegate<>("ARG_KASSE_PLZ", null);
    private final FragmentArgumentDelegate<String> kasseOrt = new FragmentArgumentDelegate<>("ARG_KASSE_ORT", null);
    private final FragmentArgumentDelegate<Date> beginn = new FragmentArgumentDelegate<>("ARG_BEGINN", null);
    private final FragmentArgumentDelegate<Date> ende = new FragmentArgumentDelegate<>("ARG_ENDE", null);

    /**
     * Hands the dialog title resource to the wizard step base class.
     */
    public PflegeberatungFragment2() {
        super(R.string.pflegeberatung_anlegen_dialog_title);
    }

    /**
     * Most fields come from kundeArgs, the values earlier steps stored under ARG_ keys: a missing
     * string becomes null and a missing flag becomes false. Beginn, Ende and the four Kasse fields
     * come from this fragment's own delegates. The creation time comes from Clock, and the three
     * trailing nulls and status NICHTS are fixed.
     */
    private Pflegeberatung buildPflegeberatung(Bundle kundeArgs, BackendId kundeId, BackendId mitarbeiterId) {
        Context context = getContext();
        // The activity id is used only when the hosting context implements TaetigkeitsIdProvider;
        // otherwise the record gets null there.
        TaetigkeitsIdProvider taetigkeitsIdProvider =
                context instanceof TaetigkeitsIdProvider ? (TaetigkeitsIdProvider) context : null;
        // Read as Serializable and type-checked below, so a missing or non-Date value under this
        // key gives null rather than a ClassCastException.
        Serializable geburtsdatum = kundeArgs.getSerializable("ARG_GEBURTSDATUM");
        // The arguments are positional and must follow the Pflegeberatung constructor exactly.
        // Many neighbours are booleans or Strings, so swapping two of them still compiles but
        // stores the wrong answers.
        return new Pflegeberatung(
                taetigkeitsIdProvider == null ? null : taetigkeitsIdProvider.getTaetigkeitsId(),
                kundeId,
                mitarbeiterId,
                kundeArgs.getString("ARG_PFLEGEVERSICHERTENNUMMER", null),
                kundeArgs.getString("ARG_NAME", null),
                kundeArgs.getString("ARG_VORNAME", null),
                geburtsdatum instanceof Date ? (Date) geburtsdatum : null,
                kundeArgs.getString("ARG_STRASSE", null),
                kundeArgs.getString("ARG_PLZ", null),
                kundeArgs.getString("ARG_ORT", null),
                kundeArgs.getString("ARG_EMAIL", null),
                // Seite 2
                kundeArgs.getString("ARG_SITUATIONSEINSCH\u00c4TZUNG_PFLEGEPERSON", null),
                kundeArgs.getString("ARG_SITUATIONSEINSCH\u00c4TZUNG_BERATUNGSPERSON", null),
                kundeArgs.getBoolean("ARG_EINSCH\u00c4TZUNG_SICHERGESTELLT", false),
                kundeArgs.getString("ARG_BEGR\u00dcNDUNG_EINSCH\u00c4TZUNG_SICHERGESTELLT", null),
                // Card Ziffer 1
                kundeArgs.getBoolean("ARG_MASSNAHMEN_ANGEREGT", false),
                kundeArgs.getBoolean("ARG_PFLEGEKURS", false),
                kundeArgs.getBoolean("ARG_KOMBINATIONSLEISTUNG", false),
                kundeArgs.getBoolean("ARG_VERHINDERUNGSPFLEGE", false),
                kundeArgs.getBoolean("ARG_REHABILITATIONSLEISTUNGEN", false),
                kundeArgs.getBoolean("ARG_TAGES_NACHT_PFLEGE", false),
                kundeArgs.getBoolean("ARG_ANGEBOTE_ZUR_UNTERST\u00dcTZUNG", false),
                kundeArgs.getBoolean("ARG_HILFSMITTEL", false),
                kundeArgs.getBoolean("ARG_ERNEUTE_PFLEGEBEGUTACHTUNG", false),
                kundeArgs.getBoolean("ARG_PFLEGESACHLEISTUNGEN", false),
                // Card Ziffer 2
                kundeArgs.getBoolean("ARG_KURZZEITPFLEGE", false),
                kundeArgs.getBoolean("ARG_WOHNRAUMANPASSUNG", false),
                kundeArgs.getBoolean("ARG_FREIZEITM\u00d6GLICHKEITEN", false),
                kundeArgs.getString("ARG_WEITERE_MASSNAHMEN_ERL\u00c4UTERUNG", null),
                // Letzte zwei Sektionen
                kundeArgs.getBoolean("ARG_BERATUNG_ANGEZEIGT", false),
                kundeArgs.getBoolean("ARG_HINWEIS_AUSKUNFTSM\u00d6GLICHKEITEN", false),
                kundeArgs.getBoolean("ARG_ZUSTIMMUNG_\u00dcBERMITTLUNG_ZIFFER_3", false),
                kundeArgs.getBoolean("ARG_ZUSTIMMUNG_\u00dcBERMITTLUNG_ZIFFER_4", false),
                kundeArgs.getBoolean("ARG_WEITERGEHENDE_PFLEGEBERATUNG", false),
                kundeArgs.getBoolean("ARG_INAUGENSCHEINNAHME", false),
                kundeArgs.getBoolean("ARG_DATENVERARBEITUNG", false),
                kundeArgs.getString("ARG_ORT_UNTERSCHRIFT", null),
                new Date(Clock.getInstance().currentTimeMillis()),
                // Dialog args
                getBeginn(),
                getEnde(),
                kundeArgs.getBoolean("ARG_ZIFFER_1_2_NICHT_DOKUMENTIERT", false),
                kundeArgs.getBoolean("ARG_NACHWEIS_AUSGEH\u00c4NDIGT", false),
                // Kasse dialog args
                getKasseName(),
                getKasseStrasse(),
                getKassePlz(),
                getKasseOrt(),
                null,
                null,
                null,
                Pflegeberatung.Uebertragungsstatus.NICHTS);
    }

    /**
     * Each accessor reads or writes its delegate, passing the PROPERTIES entry whose index matches
     * that value.
     */
    private Date getBeginn() {
        return beginn.getValue(this, PROPERTIES[4]);
    }

    private Date getEnde() {
        return ende.getValue(this, PROPERTIES[5]);
    }

    private String getKasseName() {
        return kasseName.getValue(this, PROPERTIES[0]);
    }

    private String getKasseOrt() {
        return kasseOrt.getValue(this, PROPERTIES[3]);
    }

    private String getKassePlz() {
        return kassePlz.getValue(this, PROPERTIES[2]);
    }

    private String getKasseStrasse() {
        return kasseStrasse.getValue(this, PROPERTIES[1]);
    }

    /**
     * Needs both times and an end that is not earlier than the start; equal times pass. Example:
     * beginn 10:00 and ende 09:30 make isEndeBeforeBeginn true, so this returns false.
     */
    private boolean isValid() {
        return getBeginn() != null && getEnde() != null && !isEndeBeforeBeginn();
    }

    /**
     * Compares epoch milliseconds and returns false while either time is null, so the warning
     * stays hidden until both are chosen.
     */
    private boolean isEndeBeforeBeginn() {
        return getBeginn() != null && getEnde() != null && getEnde().getTime() < getBeginn().getTime();
    }

    private void setBeginn(Date value) {
        beginn.setValue(this, PROPERTIES[4], value);
    }

    /**
     * Must run only while the view exists: findInLayout returns null otherwise, and this line
     * calls a method on the result.
     */
    private void updateContinueButton() {
        ((SoftKeyboardOverlayHost) findInLayout(ViewIds.nextButton2)).setContinueButtonEnabled(isValid());
    }

    private void setEnde(Date value) {
        ende.setValue(this, PROPERTIES[5], value);
    }

    private void setKasseName(String value) {
        kasseName.setValue(this, PROPERTIES[0], value);
    }

    private void setKasseOrt(String value) {
        kasseOrt.setValue(this, PROPERTIES[3], value);
    }

    private void setKassePlz(String value) {
        kassePlz.setValue(this, PROPERTIES[2], value);
    }

    private void setKasseStrasse(String value) {
        kasseStrasse.setValue(this, PROPERTIES[1], value);
    }

    // Looks up a view in the fragment's layout, null while the layout does not exist
    private View findInLayout(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    /**
     * First writes the stored values into the four text fields, showing null as an empty string.
     * Then it attaches listeners that write every edit back to the delegates, which keeps the
     * stored values in step with the form.
     */
    private void bindFormFields() {
        // Fill form from arguments
        String name = getKasseName();
        ((FormEditText) findInLayout(ViewIds.nameEditText)).setText(name == null ? "" : name);
        String strasse = getKasseStrasse();
        ((FormEditText) findInLayout(ViewIds.strasseEditText)).setText(strasse == null ? "" : strasse);
        String plz = getKassePlz();
        ((FormEditText) findInLayout(ViewIds.plzEditText)).setText(plz == null ? "" : plz);
        String ort = getKasseOrt();
        ((FormEditText) findInLayout(ViewIds.ortEditText)).setText(ort == null ? "" : ort);

        // Update arguments from input
        ((FormEditText) findInLayout(ViewIds.nameEditText)).setOnTextChangedListener(it -> {
            // The listener is a Kotlin function type, so each lambda has to return Unit.INSTANCE.
            setKasseName(it);
            return Unit.INSTANCE;
        });
        ((FormEditText) findInLayout(ViewIds.strasseEditText)).setOnTextChangedListener(it -> {
            setKasseStrasse(it);
            return Unit.INSTANCE;
        });
        ((FormEditText) findInLayout(ViewIds.plzEditText)).setOnTextChangedListener(it -> {
            setKassePlz(it);
            return Unit.INSTANCE;
        });
        ((FormEditText) findInLayout(ViewIds.ortEditText)).setOnTextChangedListener(it -> {
            setKasseOrt(it);
            return Unit.INSTANCE;
        });

        ((TimePickerEditText) findInLayout(ViewIds.beginnPflegeberatungInput)).setItem(getBeginn());
        ((TimePickerEditText) findInLayout(ViewIds.endePflegeberatungInput)).setItem(getEnde());

        ((TimePickerEditText) findInLayout(ViewIds.beginnPflegeberatungInput)).setFocusable(false);
        ((TimePickerEditText) findInLayout(ViewIds.endePflegeberatungInput)).setFocusable(false);

        ((TimePickerEditText) findInLayout(ViewIds.beginnPflegeberatungInput))
                .setHint(getString(R.string.pflegeberatung_beginn_input_hint));
        ((TimePickerEditText) findInLayout(ViewIds.endePflegeberatungInput))
                .setHint(getString(R.string.pflegeberatung_ende_input_hint));
        // Sets the warning's first visibility from the stored times, so a record created with an
        // end before its start shows the warning right away.
        ViewUtilsKt.setVisible(findInLayout(ViewIds.endeVorBeginnWarnung), isEndeBeforeBeginn());

        ((TimePickerEditText) findInLayout(ViewIds.beginnPflegeberatungInput)).setTimeChangedCallback(() -> {
            // Each change to the start picker stores the new time, refreshes the warning and
            // re-checks the continue button, in that order, because both checks read the stored
            // value.
            setBeginn(((TimePickerEditText) findInLayout(ViewIds.beginnPflegeberatungInput)).getInputAsItem());
            ViewUtilsKt.setVisible(findInLayout(ViewIds.endeVorBeginnWarnung), isEndeBeforeBeginn());
            updateContinueButton();
            return Unit.INSTANCE;
        });

        ((TimePickerEditText) findInLayout(ViewIds.endePflegeberatungInput)).setTimeChangedCallback(() -> {
            // Mirrors the start picker for the end time, so a change to either side re-checks the
            // pair.
            setEnde(((TimePickerEditText) findInLayout(ViewIds.endePflegeberatungInput)).getInputAsItem());
            ViewUtilsKt.setVisible(findInLayout(ViewIds.endeVorBeginnWarnung), isEndeBeforeBeginn());
            updateContinueButton();
            return Unit.INSTANCE;
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and gives the button host its dialog; binding waits for
        // onViewStateRestored.
        View view = inflater.inflate(R.layout.fragment_pflegeberatung_seite_5, container, false);

        ((SoftKeyboardOverlayHost) view.findViewById(ViewIds.nextButton2)).setDialog(getDialog());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume and replaces the following step with a freshly created
        // PflegeberatungUebertragenFragment each time.
        getDialog().replaceNextStep(this, PflegeberatungUebertragenFragment.FACTORY.create());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Runs after super has restored the view state, so the fields end up with the stored
        // argument values rather than the restored widget text.
        bindFormFields();

        SoftKeyboardOverlayHost host = (SoftKeyboardOverlayHost) findInLayout(ViewIds.nextButton2);
        // Gives the host the scroll view and the four text inputs; the time pickers are not
        // focusable and are not registered.
        host.registerInputs(
                (MultiStepDialogFragmentRootScrollView) findInLayout(ViewIds.scrollView),
                new FormEditText[]{
                        (FormEditText) findInLayout(ViewIds.nameEditText),
                        (FormEditText) findInLayout(ViewIds.strasseEditText),
                        (FormEditText) findInLayout(ViewIds.plzEditText),
                        (FormEditText) findInLayout(ViewIds.ortEditText)
                });

        // Set some nice optics :)
        ((SoftKeyboardOverlayHost) findInLayout(ViewIds.nextButton2)).setOverlayInitializedCallback(() -> {
            ((SoftKeyboardOverlayHost) findInLayout(ViewIds.nextButton2)).setHasResetButton(false);
            ((SoftKeyboardOverlayHost) findInLayout(ViewIds.nextButton2)).setHasBulletPointButton(false);

            ((SoftKeyboardOverlayHost) findInLayout(ViewIds.nextButton2)).setContinueButtonClickListener(clicked -> {
                // The record is built only if every link holds: arguments, a customer from a
                // context that implements BadgeKundeProvider, its kid, a ready session, an
                // employee and its mid. If any of them is missing, the flow falls through to
                // applyDialogArgs(null).
                Bundle argsSeite5 = getArguments();
                if (argsSeite5 != null) {
                    Context context = getContext();
                    BadgeKundeProvider kundeProvider =
                            context instanceof BadgeKundeProvider ? (BadgeKundeProvider) context : null;
                    Kunde kunde = kundeProvider == null ? null : kundeProvider.getKunde();
                    if (kunde != null) {
                        BackendId kundeId = kunde.getKid();
                        if (kundeId != null) {
                            // NorlaniaApp.getCoreIfReady can return null, so the employee lookup
                            // is guarded.
                            SessionService sessionService = NorlaniaApp.getCoreIfReady();
                            Mitarbeiter mitarbeiter = sessionService == null ? null : sessionService.getEmployee();
                            if (mitarbeiter != null) {
                                String mid = mitarbeiter.getMid();
                                if (mid != null) {
                                    Pflegeberatung pflegeberatung =
                                            buildPflegeberatung(argsSeite5, kundeId, new BackendId(mid));

                                    // Write to database
                                    SessionService currentSession = NorlaniaApp.getCoreIfReady();
                                    if (currentSession != null) {
                                        CupboardDao dao = currentSession.getMessageFactory();
                                        if (dao != null) {
                                            dao.insertPflegeberatung(pflegeberatung);
                                        }
                                    }

                                    // Navigate to next fragment and pass it the arguments
                                    Bundle nextFragmentArgs = new Bundle();
                                    // The next step gets the record under ARG_PFLEGEBERATUNG
                                    // whether or not the insert above ran.
                                    nextFragmentArgs.putParcelable("ARG_PFLEGEBERATUNG", pflegeberatung);
                                    applyDialogArgs(nextFragmentArgs);
                                    // Returning here stops the success path from also reaching the
                                    // applyDialogArgs(null) call below.
                                    return;
                                }
                            }
                        }
                    }
                }
                // Reached when any lookup above failed; the step still advances, with null
                // arguments.
                applyDialogArgs(null);
            });
            ((SoftKeyboardOverlayHost) findInLayout(ViewIds.nextButton2)).refreshContinueButton(true);
            // Runs after the host refresh so that the button ends up reflecting the current
            // validity of the times.
            updateContinueButton();
            return Unit.INSTANCE;
        });
    }

    /**
     * Clears all six values; with beginn and ende null, isValid returns false until both are
     * chosen again.
     */
    @Override
    public void resetState() {
        // Reset form fields
        setKasseName(null);
        setKasseStrasse(null);
        setKassePlz(null);
        setKasseOrt(null);
        setBeginn(null);
        setEnde(null);
    }

    public static final class Factory {
        private Factory() {}

        /**
         * The start comes from the caller's millisecond value and the end is the current system
         * time. For example, beginnMillis 1000 gives a beginn of Date(1000). The Kasse address is
         * filled in only if the session, DAO, KundeMitInfo, Kundeninfo and pflegekasse are all
         * present; otherwise the four Kasse values stay null.
         */
        public PflegeberatungFragment2 create(BackendId kid, long beginnMillis) {
            PflegeberatungFragment2 fragment = new PflegeberatungFragment2();
            fragment.setBeginn(new Date(beginnMillis));
            // Uses new Date() rather than Clock, unlike the creation time in buildPflegeberatung.
            fragment.setEnde(new Date());

            SessionService sessionService = NorlaniaApp.getCoreIfReady();
            CupboardDao dao = sessionService == null ? null : sessionService.getMessageFactory();
            if (dao != null) {
                KundeMitInfo dbKundeMitInfo = dao.findKundeMitInfo(kid);
                if (dbKundeMitInfo != null) {
                    Kundeninfo dbKundeninfo = dbKundeMitInfo.kundeninfo();
                    if (dbKundeninfo != null) {
                        Kostentraeger dbKasse = dbKundeninfo.pflegekasse;
                        if (dbKasse != null) {
                            fragment.setKasseName(dbKasse.getName());
                            fragment.setKasseStrasse(dbKasse.getStrasse());
                            fragment.setKassePlz(dbKasse.getPlz());
                            fragment.setKasseOrt(dbKasse.getOrt());
                        }
                    }
                }
            }
            return fragment;
        }

        /**
         * Copies the four Kasse fields and both times from an existing record, without any
         * database access, so the step opens with that record's values.
         */
        public PflegeberatungFragment2 createFrom(Pflegeberatung dbPflegeberatung) {
            PflegeberatungFragment2 fragment = new PflegeberatungFragment2();
            fragment.setKasseName(dbPflegeberatung.getNameKasse());
            fragment.setKasseStrasse(dbPflegeberatung.getStrasseKasse());
            fragment.setKassePlz(dbPflegeberatung.getPlzKasse());
            fragment.setKasseOrt(dbPflegeberatung.getOrtKasse());

            fragment.setBeginn(dbPflegeberatung.getBeginnPflegeberatung());
            fragment.setEnde(dbPflegeberatung.getEndePflegeberatung());
            return fragment;
        }
    }
}
