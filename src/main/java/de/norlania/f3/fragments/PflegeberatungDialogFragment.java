/*
 * Holds the consent checkboxes and the signing place of a Pflegeberatung record in fragment
 * arguments, shows them in a wizard step dialog and writes every user change back through the
 * setters. The Factory builds an instance in one of two ways: blank with only the place prefilled
 * from the customer's stored info, or copied in full from an existing Pflegeberatung. Once the
 * activity exists, onActivityCreated binds the seven checkboxes and the place field and registers
 * the field with the soft keyboard overlay host. When that overlay invokes its callback, its extra
 * buttons are hidden and its continue button is wired. The continue button's state follows
 * isOrtValid, so it tracks whether the place is non-blank.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.Pflegeberatung;
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView;
import de.norlania.f3.view.SoftKeyboardOverlayHost;
import de.norlania.lib.view.FormEditText;

import app.helpers.FragmentArgumentDelegate;
import app.core.SessionService;
import app.resources.ViewIds;
import de.norlania.f3.io.CupboardDao;

import kotlin.Unit;
import kotlin.reflect.KProperty;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

public final class PflegeberatungDialogFragment extends WizardStepFragment {

    /**
     * Property references in a fixed order, indexed 0 to 7: Ziffer 3, Ziffer 4, weitergehende
     * Pflegeberatung, Inaugenscheinnahme, Datenverarbeitung, Ort, Ziffer 1 und 2, Nachweis. Every
     * getter and setter below hands its delegate the entry at a hard-coded index, so adding or
     * reordering a property means changing this array and those indices together.
     */
    static final KProperty<Object>[] delegatedProperties = (KProperty<Object>[]) new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungDialogFragment.class), "zustimmungÜbermittlungZiffer3", "getZustimmungÜbermittlungZiffer3()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungDialogFragment.class), "zustimmungÜbermittlungZiffer4", "getZustimmungÜbermittlungZiffer4()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungDialogFragment.class), "weitergehendePflegeberatung", "getWeitergehendePflegeberatung()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungDialogFragment.class), "inaugenscheinnahme", "getInaugenscheinnahme()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungDialogFragment.class), "datenverarbeitung", "getDatenverarbeitung()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungDialogFragment.class), "ortUnterschrift", "getOrtUnterschrift()Ljava/lang/String;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungDialogFragment.class), "ziffer1Und2NichtDokumentiert", "getZiffer1Und2NichtDokumentiert()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungDialogFragment.class), "nachweisAusgehändigt", "getNachweisAusgehändigt()Z"))};
    /**
     * Single shared Factory through which configured instances are created.
     */
    public static final Factory Companion = new Factory(null);
    /**
     * Each delegate is built in the constructor with an argument key and a default value: false
     * for the checkbox values and null for the place.
     */
    private final FragmentArgumentDelegate zustimmungÜbermittlungZiffer3;
    private final FragmentArgumentDelegate zustimmungÜbermittlungZiffer4;
    private final FragmentArgumentDelegate weitergehendePflegeberatung;
    private final FragmentArgumentDelegate inaugenscheinnahme;
    private final FragmentArgumentDelegate datenverarbeitung;
    private final FragmentArgumentDelegate ortUnterschrift;
    private final FragmentArgumentDelegate ziffer1Und2NichtDokumentiert;
    private final FragmentArgumentDelegate nachweisAusgehändigt;

    public static final class Factory {
        private Factory() {
        }

        /**
         * Takes a marker parameter it never uses and only forwards to the private constructor.
         */
        public Factory(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Builds a fresh step and prefills only the signing place with the customer's stored ort,
         * while all checkboxes keep their false default. If the app core is not ready, the DAO
         * finds no customer, or that customer has no Kundeninfo, the place stays null and
         * isOrtValid starts out false.
         */
        public final PflegeberatungDialogFragment createForKid(BackendId kid) {
            PflegeberatungDialogFragment wizardStepFragment = new PflegeberatungDialogFragment();
            // getCoreIfReady can return null before the session is up, which is why every step
            // down to the Kundeninfo is null-checked.
            SessionService coreIfReady = NorlaniaApp.getCoreIfReady();
            CupboardDao cupboardDao = null;
            if (coreIfReady != null) {
                cupboardDao = coreIfReady.getMessageFactory();
            }
            KundeMitInfo findKundeMitInfo = cupboardDao == null ? null : cupboardDao.findKundeMitInfo(kid);
            if (findKundeMitInfo != null) {
                Kundeninfo kundeninfo = findKundeMitInfo.kundeninfo();
                if (kundeninfo != null) {
                    wizardStepFragment.setOrtUnterschrift(kundeninfo.ort);
                }
            }
            return wizardStepFragment;
        }

        /**
         * Copies all eight values from an existing record, one setter per property, so the dialog
         * opens showing what was saved. The record is dereferenced directly, so it must not be
         * null.
         */
        public final PflegeberatungDialogFragment createFromPflegeberatung(Pflegeberatung pflegeberatung) {
            PflegeberatungDialogFragment wizardStepFragment = new PflegeberatungDialogFragment();
            wizardStepFragment.setZustimmungÜbermittlungZiffer3(pflegeberatung.getZustimmungÜbermittlungZiffer3());
            wizardStepFragment.setZustimmungÜbermittlungZiffer4(pflegeberatung.getZustimmungÜbermittlungZiffer4());
            wizardStepFragment.setWeitergehendePflegeberatung(pflegeberatung.getWeitergehendePflegeberatung());
            wizardStepFragment.setInaugenscheinnahme(pflegeberatung.getInaugenscheinnahme());
            wizardStepFragment.setDatenverarbeitung(pflegeberatung.getDatenverarbeitung());
            wizardStepFragment.setOrtUnterschrift(pflegeberatung.getOrtUnterschrift());
            wizardStepFragment.setZiffer1Und2NichtDokumentiert(pflegeberatung.getZiffer1Und2NichtDokumentiert());
            wizardStepFragment.setNachweisAusgehändigt(pflegeberatung.getNachweisAusgehändigt());
            return wizardStepFragment;
        }
    }

    /**
     * Passes the dialog title resource to WizardStepFragment and creates the eight delegates. The
     * getters and setters read and write the values under these keys, so the keys must stay
     * unchanged for stored values to be found.
     */
    public PflegeberatungDialogFragment() {
        super(Integer.valueOf(R.string.pflegeberatung_anlegen_dialog_title));
        this.zustimmungÜbermittlungZiffer3 = new FragmentArgumentDelegate<>("ARG_ZUSTIMMUNG_\u00dcBERMITTLUNG_ZIFFER_3", false);
        this.zustimmungÜbermittlungZiffer4 = new FragmentArgumentDelegate<>("ARG_ZUSTIMMUNG_\u00dcBERMITTLUNG_ZIFFER_4", false);
        this.weitergehendePflegeberatung = new FragmentArgumentDelegate<>("ARG_WEITERGEHENDE_PFLEGEBERATUNG", false);
        this.inaugenscheinnahme = new FragmentArgumentDelegate<>("ARG_INAUGENSCHEINNAHME", false);
        this.datenverarbeitung = new FragmentArgumentDelegate<>("ARG_DATENVERARBEITUNG", false);
        this.ortUnterschrift = new FragmentArgumentDelegate<>("ARG_ORT_UNTERSCHRIFT", null);
        this.ziffer1Und2NichtDokumentiert = new FragmentArgumentDelegate<>("ARG_ZIFFER_1_2_NICHT_DOKUMENTIERT", false);
        this.nachweisAusgehändigt = new FragmentArgumentDelegate<>("ARG_NACHWEIS_AUSGEH\u00c4NDIGT", false);
    }

    /**
     * Returns null until a place is set; isOrtValid handles null as invalid, and bindOrtEditText
     * shows it as an empty string.
     */
    private final String getOrtUnterschrift() {
        return (String) this.ortUnterschrift.getValue(this, delegatedProperties[5]);
    }

    /**
     * The cast to Boolean and the call to booleanValue() rely on the stored value being a Boolean,
     * which the false defaults and the boxing setters provide.
     */
    private final boolean getZiffer1Und2NichtDokumentiert() {
        return ((Boolean) this.ziffer1Und2NichtDokumentiert.getValue(this, delegatedProperties[6])).booleanValue();
    }

    private final boolean getNachweisAusgehändigt() {
        return ((Boolean) this.nachweisAusgehändigt.getValue(this, delegatedProperties[7])).booleanValue();
    }

    private final boolean getZustimmungÜbermittlungZiffer3() {
        return ((Boolean) this.zustimmungÜbermittlungZiffer3.getValue(this, delegatedProperties[0])).booleanValue();
    }

    private final boolean getZustimmungÜbermittlungZiffer4() {
        return ((Boolean) this.zustimmungÜbermittlungZiffer4.getValue(this, delegatedProperties[1])).booleanValue();
    }

    private final boolean getWeitergehendePflegeberatung() {
        return ((Boolean) this.weitergehendePflegeberatung.getValue(this, delegatedProperties[2])).booleanValue();
    }

    private final boolean getInaugenscheinnahme() {
        return ((Boolean) this.inaugenscheinnahme.getValue(this, delegatedProperties[3])).booleanValue();
    }

    private final boolean getDatenverarbeitung() {
        return ((Boolean) this.datenverarbeitung.getValue(this, delegatedProperties[4])).booleanValue();
    }

    /**
     * Each setter stores through the same delegate and index as its matching getter. A value set
     * by the Factory before any view exists is therefore what bindCheckBoxes later shows.
     */
    private final void setOrtUnterschrift(String ort) {
        this.ortUnterschrift.setValue(this, delegatedProperties[5], ort);
    }

    private final void setZiffer1Und2NichtDokumentiert(boolean value) {
        this.ziffer1Und2NichtDokumentiert.setValue(this, delegatedProperties[6], Boolean.valueOf(value));
    }

    private final void setNachweisAusgehändigt(boolean value) {
        this.nachweisAusgehändigt.setValue(this, delegatedProperties[7], Boolean.valueOf(value));
    }

    private final void setZustimmungÜbermittlungZiffer3(boolean value) {
        this.zustimmungÜbermittlungZiffer3.setValue(this, delegatedProperties[0], Boolean.valueOf(value));
    }

    private final void setZustimmungÜbermittlungZiffer4(boolean value) {
        this.zustimmungÜbermittlungZiffer4.setValue(this, delegatedProperties[1], Boolean.valueOf(value));
    }

    private final void setWeitergehendePflegeberatung(boolean value) {
        this.weitergehendePflegeberatung.setValue(this, delegatedProperties[2], Boolean.valueOf(value));
    }

    private final void setInaugenscheinnahme(boolean value) {
        this.inaugenscheinnahme.setValue(this, delegatedProperties[3], Boolean.valueOf(value));
    }

    private final void setDatenverarbeitung(boolean value) {
        this.datenverarbeitung.setValue(this, delegatedProperties[4], Boolean.valueOf(value));
    }

    /**
     * First copies each stored value into its checkbox, then attaches the change listeners.
     * Because the initial setChecked calls run before any listener is present, only later toggles
     * reach the setters.
     */
    private final void bindCheckBoxes() {
        View view = getView();
        ((CheckBox) (view == null ? null : view.findViewById(ViewIds.zustimmungUebermittlungZiffer3CheckBox))).setChecked(getZustimmungÜbermittlungZiffer3());
        View view2 = getView();
        ((CheckBox) (view2 == null ? null : view2.findViewById(ViewIds.zustimmungUebermittlungZiffer4CheckBox))).setChecked(getZustimmungÜbermittlungZiffer4());
        View view3 = getView();
        ((CheckBox) (view3 == null ? null : view3.findViewById(ViewIds.weitergehendePflegeberatungCheckBox))).setChecked(getWeitergehendePflegeberatung());
        View view4 = getView();
        ((CheckBox) (view4 == null ? null : view4.findViewById(ViewIds.inaugenscheinnahmeCheckBox))).setChecked(getInaugenscheinnahme());
        View view5 = getView();
        ((CheckBox) (view5 == null ? null : view5.findViewById(ViewIds.datenverarbeitungCheckBox))).setChecked(getDatenverarbeitung());
        View view6 = getView();
        ((CheckBox) (view6 == null ? null : view6.findViewById(ViewIds.ziffer1Und2NichtDokumentiertCheckBox))).setChecked(getZiffer1Und2NichtDokumentiert());
        View view7 = getView();
        ((CheckBox) (view7 == null ? null : view7.findViewById(ViewIds.nachweisAusgehaendigtCheckBox))).setChecked(getNachweisAusgehändigt());
        // From here on, each checkbox gets a listener that stores its new state. None of these
        // listeners updates the continue button, which depends only on the place.
        View view8 = getView();
        View ziffer3CheckBox = view8 != null ? view8.findViewById(ViewIds.zustimmungUebermittlungZiffer3CheckBox) : null;
        ((CheckBox) ziffer3CheckBox).setOnCheckedChangeListener((button, isChecked) -> setZustimmungÜbermittlungZiffer3(isChecked));
        View view9 = getView();
        ((CheckBox) (view9 == null ? null : view9.findViewById(ViewIds.zustimmungUebermittlungZiffer4CheckBox))).setOnCheckedChangeListener((button, isChecked) -> setZustimmungÜbermittlungZiffer4(isChecked));
        View view10 = getView();
        ((CheckBox) (view10 == null ? null : view10.findViewById(ViewIds.weitergehendePflegeberatungCheckBox))).setOnCheckedChangeListener((button, isChecked) -> setWeitergehendePflegeberatung(isChecked));
        View view11 = getView();
        ((CheckBox) (view11 == null ? null : view11.findViewById(ViewIds.inaugenscheinnahmeCheckBox))).setOnCheckedChangeListener((button, isChecked) -> setInaugenscheinnahme(isChecked));
        View view12 = getView();
        ((CheckBox) (view12 == null ? null : view12.findViewById(ViewIds.datenverarbeitungCheckBox))).setOnCheckedChangeListener((button, isChecked) -> setDatenverarbeitung(isChecked));
        View view13 = getView();
        ((CheckBox) (view13 == null ? null : view13.findViewById(ViewIds.ziffer1Und2NichtDokumentiertCheckBox))).setOnCheckedChangeListener((button, isChecked) -> setZiffer1Und2NichtDokumentiert(isChecked));
        View view14 = getView();
        ((CheckBox) (view14 != null ? view14.findViewById(ViewIds.nachweisAusgehaendigtCheckBox) : null)).setOnCheckedChangeListener((button, isChecked) -> setNachweisAusgehändigt(isChecked));
    }

    /**
     * Shows the stored place, with null shown as an empty field. Then it attaches a listener that
     * stores each text change and re-evaluates the continue button.
     */
    private final void bindOrtEditText() {
        View view = getView();
        ((FormEditText) (view == null ? null : view.findViewById(ViewIds.ortEditText))).setText(getOrtUnterschrift() == null ? "" : getOrtUnterschrift());
        View view2 = getView();
        // Function object for the text listener: invoke receives the new text as an Object, casts
        // it to String and returns Unit, as Function1 requires.
        class OrtTextChangedListener extends Lambda implements Function1 {
            OrtTextChangedListener() {
                super(1);
            }

            /**
             * Stores first and updates second, because updateContinueButton reads the place back
             * through isOrtValid. For example, when the field goes from "" to "U", "U" is stored,
             * isOrtValid returns true and continue is enabled.
             */
            public final void onTextChanged(String text) {
                PflegeberatungDialogFragment.this.setOrtUnterschrift(text);
                PflegeberatungDialogFragment.this.updateContinueButton();
            }

            @Override
            public Object invoke(Object text) {
                onTextChanged((String) text);
                return Unit.INSTANCE;
            }
        }

        ((FormEditText) (view2 != null ? view2.findViewById(ViewIds.ortEditText) : null)).setOnTextChangedListener(new OrtTextChangedListener());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Only the dialog is handed to the overlay host here; all other wiring waits for
        // onActivityCreated.
        View inflate = layoutInflater.inflate(R.layout.fragment_pflegeberatung_seite_4, viewGroup, false);
        ((SoftKeyboardOverlayHost) inflate.findViewById(ViewIds.softKeyboardOverlayHost)).setDialog(getDialog());
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Binding runs after super.onActivityCreated, and it relies on getView() returning the
        // layout inflated in onCreateView.
        bindCheckBoxes();
        bindOrtEditText();
        View view = getView();
        SoftKeyboardOverlayHost softKeyboardOverlayHost = (SoftKeyboardOverlayHost) (view == null ? null : view.findViewById(ViewIds.softKeyboardOverlayHost));
        View view2 = getView();
        View scrollView = view2 == null ? null : view2.findViewById(ViewIds.scrollView);
        MultiStepDialogFragmentRootScrollView multiStepDialogFragmentRootScrollView = (MultiStepDialogFragmentRootScrollView) scrollView;
        // The place field is the only input registered with the overlay host, together with the
        // scroll view that contains it.
        FormEditText[] editTexts = new FormEditText[1];
        View view3 = getView();
        View ortEditText = view3 == null ? null : view3.findViewById(ViewIds.ortEditText);
        editTexts[0] = (FormEditText) ortEditText;
        softKeyboardOverlayHost.registerInputs(multiStepDialogFragmentRootScrollView, editTexts);
        View view4 = getView();
        // Runs when the overlay host invokes the callback set at the end of onActivityCreated, so
        // the button setup below waits until then.
        class OverlayInitCallback extends Lambda implements Function0 {
            OverlayInitCallback() {
                super(0);
            }

            /**
             * Hides the reset and bullet point buttons, makes continue call applyDialogArgs, and
             * sets the continue button's initial state from the place stored at that moment.
             */
            public final void onOverlayInitialized() {
                View view5 = PflegeberatungDialogFragment.this.getView();
                ((SoftKeyboardOverlayHost) (view5 == null ? null : view5.findViewById(ViewIds.softKeyboardOverlayHost))).setHasResetButton(false);
                View view6 = PflegeberatungDialogFragment.this.getView();
                ((SoftKeyboardOverlayHost) (view6 == null ? null : view6.findViewById(ViewIds.softKeyboardOverlayHost))).setHasBulletPointButton(false);
                View view7 = PflegeberatungDialogFragment.this.getView();
                SoftKeyboardOverlayHost host = (SoftKeyboardOverlayHost) (view7 == null ? null : view7.findViewById(ViewIds.softKeyboardOverlayHost));
                PflegeberatungDialogFragment fragment = PflegeberatungDialogFragment.this;
                // getArguments() is read when the button is clicked, not when this callback is set
                // up, so the call sees the current values.
                host.setContinueButtonClickListener(view8 -> {
                    fragment.applyDialogArgs(fragment.getArguments());
                });

                View view8 = PflegeberatungDialogFragment.this.getView();
                ((SoftKeyboardOverlayHost) (view8 != null ? view8.findViewById(ViewIds.softKeyboardOverlayHost) : null)).refreshContinueButton(PflegeberatungDialogFragment.this.isOrtValid());

            }

            @Override
            public Object invoke() {
                onOverlayInitialized();
                return Unit.INSTANCE;
            }
        }

        ((SoftKeyboardOverlayHost) (view4 != null ? view4.findViewById(ViewIds.softKeyboardOverlayHost) : null)).setOverlayInitializedCallback(new OverlayInitCallback());
    }

    /**
     * Restores the constructor defaults: every checkbox false and the place null. No bound view is
     * touched here.
     */
    @Override
    public void resetState() {
        setZustimmungÜbermittlungZiffer3(false);
        setZustimmungÜbermittlungZiffer4(false);
        setWeitergehendePflegeberatung(false);
        setInaugenscheinnahme(false);
        setDatenverarbeitung(false);
        setOrtUnterschrift(null);
        setZiffer1Und2NichtDokumentiert(false);
        setNachweisAusgehändigt(false);
    }

    /**
     * True only for a non-null place containing at least one non-whitespace character. For
     * example, null gives false, "   " gives false and " Ulm " gives true.
     */
    private final boolean isOrtValid() {
        String ortUnterschrift = getOrtUnterschrift();
        return !(ortUnterschrift == null || StringsKt.isBlank(ortUnterschrift));
    }

    /**
     * Called after each place edit, and it expects the view and the overlay host to exist while
     * the text listener can fire.
     */
    private final void updateContinueButton() {
        View view = getView();
        ((SoftKeyboardOverlayHost) (view == null ? null : view.findViewById(ViewIds.softKeyboardOverlayHost))).setContinueButtonEnabled(isOrtValid());
    }
}
