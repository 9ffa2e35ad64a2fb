/*
 * Drives one step of a multi-step dialog in which the user answers a yes/no question, may then
 * tick any of twelve measure checkboxes and type an explanation, and can also set two checkboxes
 * that do not depend on that answer. Every answer is read and written through
 * FragmentArgumentDelegate fields keyed by the ARG_ constants, and each delegate is paired with
 * the propertyRefs entry of the same index; infoVisible is the only plain state field.
 * Factory.create(Pflegeberatung) fills these values before the fragment is shown.
 * onActivityCreated then calls initViews, which pushes the values into the views and attaches
 * listeners that write each change back. Each change to the yes/no answer, a measure or the
 * explanation re-runs isContinueAllowed to enable or disable the continue button of the
 * SoftKeyboardOverlayHost. Pressing continue passes getArguments() to applyDialogArgs.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.Pflegeberatung;
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView;
import de.norlania.f3.view.SoftKeyboardOverlayHost;
import de.norlania.lib.view.FormEditText;

import app.helpers.FragmentArgumentDelegate;
import app.helpers.ViewUtils;
import app.android.ViewUtilsKt;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class PflegeberatungStep3Fragment extends WizardStepFragment {
    /**
     * Sixteen property references, one per delegated value, in the order the getters and setters
     * index them (0 for massnahmenAngeregt up to 15 for hinweisAuskunftsmöglichkeiten), which is
     * not the order the delegate fields are declared. Each entry carries the property name and its
     * JVM getter descriptor, Z for boolean and Ljava/lang/String; for the single String value.
     * Inserting or reordering an entry shifts every later index, so all getter and setter pairs
     * after it must be renumbered together.
     */
    static final KProperty<Object>[] propertyRefs = (KProperty<Object>[]) new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungStep3Fragment.class), "massnahmenAngeregt", "getMassnahmenAngeregt()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungStep3Fragment.class), "pflegekurs", "getPflegekurs()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungStep3Fragment.class), "kombinationsleistung", "getKombinationsleistung()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungStep3Fragment.class), "verhinderungspflege", "getVerhinderungspflege()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungStep3Fragment.class), "rehabilitationsleistungen", "getRehabilitationsleistungen()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungStep3Fragment.class), "tagesNachtpflege", "getTagesNachtpflege()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungStep3Fragment.class), "angeboteZurUnterstützung", "getAngeboteZurUnterstützung()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungStep3Fragment.class), "hilfsmittel", "getHilfsmittel()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungStep3Fragment.class), "erneutePflegebegutachtung", "getErneutePflegebegutachtung()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungStep3Fragment.class), "pflegesachleistungen", "getPflegesachleistungen()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungStep3Fragment.class), "kurzzeitpflege", "getKurzzeitpflege()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungStep3Fragment.class), "wohnraumanpassung", "getWohnraumanpassung()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungStep3Fragment.class), "freizeitmöglichkeiten", "getFreizeitmöglichkeiten()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungStep3Fragment.class), "weitereMassnahmenErläuterung", "getWeitereMassnahmenErläuterung()Ljava/lang/String;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungStep3Fragment.class), "beratungAngezeigt", "getBeratungAngezeigt()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungStep3Fragment.class), "hinweisAuskunftsmöglichkeiten", "getHinweisAuskunftsmöglichkeiten()Z"))};
    /**
     * Shared Factory instance through which callers build this fragment; it is made with the
     * marker constructor and a null argument.
     */
    public static final Factory Companion = new Factory(null);
    /**
     * Keys under which the delegates store their values, one per answer; each key's text equals
     * its constant name. Renaming a key means values stored under the old key are no longer found
     * by its delegate.
     */
    private static final String ARG_ANGEBOTE_ZUR_UNTERSTÜTZUNG = "ARG_ANGEBOTE_ZUR_UNTERSTÜTZUNG";
    private static final String ARG_BERATUNG_ANGEZEIGT = "ARG_BERATUNG_ANGEZEIGT";
    private static final String ARG_ERNEUTE_PFLEGEBEGUTACHTUNG = "ARG_ERNEUTE_PFLEGEBEGUTACHTUNG";
    private static final String ARG_FREIZEITMÖGLICHKEITEN = "ARG_FREIZEITMÖGLICHKEITEN";
    private static final String ARG_HILFSMITTEL = "ARG_HILFSMITTEL";
    private static final String ARG_HINWEIS_AUSKUNFTSMÖGLICHKEITEN = "ARG_HINWEIS_AUSKUNFTSMÖGLICHKEITEN";
    private static final String ARG_KOMBINATIONSLEISTUNG = "ARG_KOMBINATIONSLEISTUNG";
    private static final String ARG_KURZZEITPFLEGE = "ARG_KURZZEITPFLEGE";
    private static final String ARG_MASSNAHMEN_ANGEREGT = "ARG_MASSNAHMEN_ANGEREGT";
    private static final String ARG_PFLEGEKURS = "ARG_PFLEGEKURS";
    private static final String ARG_PFLEGESACHLEISTUNGEN = "ARG_PFLEGESACHLEISTUNGEN";
    private static final String ARG_REHABILITATIONSLEISTUNGEN = "ARG_REHABILITATIONSLEISTUNGEN";
    private static final String ARG_TAGES_NACHT_PFLEGE = "ARG_TAGES_NACHT_PFLEGE";
    private static final String ARG_VERHINDERUNGSPFLEGE = "ARG_VERHINDERUNGSPFLEGE";
    private static final String ARG_WEITERE_MASSNAHMEN_ERLÄUTERUNG = "ARG_WEITERE_MASSNAHMEN_ERLÄUTERUNG";
    private static final String ARG_WOHNRAUMANPASSUNG = "ARG_WOHNRAUMANPASSUNG";
    /**
     * Each boolean delegate pairs one ARG_ key with the default false, so a fragment built without
     * values reads every flag as false and shows "Nein" selected with nothing ticked.
     */
    private final FragmentArgumentDelegate angeboteZurUnterstützung$delegate = new FragmentArgumentDelegate(ARG_ANGEBOTE_ZUR_UNTERSTÜTZUNG, false);
    private final FragmentArgumentDelegate beratungAngezeigt$delegate = new FragmentArgumentDelegate(ARG_BERATUNG_ANGEZEIGT, false);
    private final FragmentArgumentDelegate erneutePflegebegutachtung$delegate = new FragmentArgumentDelegate(ARG_ERNEUTE_PFLEGEBEGUTACHTUNG, false);
    private final FragmentArgumentDelegate freizeitmöglichkeiten$delegate = new FragmentArgumentDelegate(ARG_FREIZEITMÖGLICHKEITEN, false);
    private final FragmentArgumentDelegate hilfsmittel$delegate = new FragmentArgumentDelegate(ARG_HILFSMITTEL, false);
    private final FragmentArgumentDelegate hinweisAuskunftsmöglichkeiten$delegate = new FragmentArgumentDelegate(ARG_HINWEIS_AUSKUNFTSMÖGLICHKEITEN, false);
    private final FragmentArgumentDelegate kombinationsleistung$delegate = new FragmentArgumentDelegate(ARG_KOMBINATIONSLEISTUNG, false);
    private final FragmentArgumentDelegate kurzzeitpflege$delegate = new FragmentArgumentDelegate(ARG_KURZZEITPFLEGE, false);
    private final FragmentArgumentDelegate massnahmenAngeregt$delegate = new FragmentArgumentDelegate(ARG_MASSNAHMEN_ANGEREGT, false);
    /**
     * Whether the info paragraphs and the hint checkbox are shown; unlike the answers it is an
     * ordinary field, so every new instance starts with it false and resetState leaves it
     * untouched.
     */
    private boolean infoVisible;
    private final FragmentArgumentDelegate pflegekurs$delegate = new FragmentArgumentDelegate(ARG_PFLEGEKURS, false);
    private final FragmentArgumentDelegate pflegesachleistungen$delegate = new FragmentArgumentDelegate(ARG_PFLEGESACHLEISTUNGEN, false);
    private final FragmentArgumentDelegate rehabilitationsleistungen$delegate = new FragmentArgumentDelegate(ARG_REHABILITATIONSLEISTUNGEN, false);
    private final FragmentArgumentDelegate tagesNachtpflege$delegate = new FragmentArgumentDelegate(ARG_TAGES_NACHT_PFLEGE, false);
    private final FragmentArgumentDelegate verhinderungspflege$delegate = new FragmentArgumentDelegate(ARG_VERHINDERUNGSPFLEGE, false);
    /**
     * The only delegate with a null default; null means no explanation, and
     * bindWeitereMassnahmenText shows it as an empty field.
     */
    private final FragmentArgumentDelegate weitereMassnahmenErläuterung$delegate = new FragmentArgumentDelegate(ARG_WEITERE_MASSNAHMEN_ERLÄUTERUNG, null);
    private final FragmentArgumentDelegate wohnraumanpassung$delegate = new FragmentArgumentDelegate(ARG_WOHNRAUMANPASSUNG, false);

    /**
     * Passes the dialog title string resource, boxed as an Integer, to WizardStepFragment.
     */
    public PflegeberatungStep3Fragment() {
        super(Integer.valueOf(R.string.pflegeberatung_anlegen_dialog_title));
    }

    /**
     * Casts the delegate's value to Boolean and unboxes it; index 0 must stay aligned with the
     * massnahmenAngeregt entry of propertyRefs. The other boolean getters follow the same pattern
     * with their own index.
     */
    private final boolean getMassnahmenAngeregt() {
        return ((Boolean) this.massnahmenAngeregt$delegate.getValue(this, propertyRefs[0])).booleanValue();
    }

    /**
     * Boxes the flag and writes it through the delegate under the same propertyRefs index as the
     * getter; every setter below pairs with its getter in the same way.
     */
    private final void setMassnahmenAngeregt(boolean value) {
        this.massnahmenAngeregt$delegate.setValue(this, propertyRefs[0], Boolean.valueOf(value));
    }

    private final boolean getPflegekurs() {
        return ((Boolean) this.pflegekurs$delegate.getValue(this, propertyRefs[1])).booleanValue();
    }

    private final void setPflegekurs(boolean value) {
        this.pflegekurs$delegate.setValue(this, propertyRefs[1], Boolean.valueOf(value));
    }

    private final boolean getKombinationsleistung() {
        return ((Boolean) this.kombinationsleistung$delegate.getValue(this, propertyRefs[2])).booleanValue();
    }

    private final void setKombinationsleistung(boolean value) {
        this.kombinationsleistung$delegate.setValue(this, propertyRefs[2], Boolean.valueOf(value));
    }

    private final boolean getVerhinderungspflege() {
        return ((Boolean) this.verhinderungspflege$delegate.getValue(this, propertyRefs[3])).booleanValue();
    }

    private final void setVerhinderungspflege(boolean value) {
        this.verhinderungspflege$delegate.setValue(this, propertyRefs[3], Boolean.valueOf(value));
    }

    private final boolean getRehabilitationsleistungen() {
        return ((Boolean) this.rehabilitationsleistungen$delegate.getValue(this, propertyRefs[4])).booleanValue();
    }

    private final void setRehabilitationsleistungen(boolean value) {
        this.rehabilitationsleistungen$delegate.setValue(this, propertyRefs[4], Boolean.valueOf(value));
    }

    private final boolean getTagesNachtpflege() {
        return ((Boolean) this.tagesNachtpflege$delegate.getValue(this, propertyRefs[5])).booleanValue();
    }

    private final void setTagesNachtpflege(boolean value) {
        this.tagesNachtpflege$delegate.setValue(this, propertyRefs[5], Boolean.valueOf(value));
    }

    /**
     * Index 6 here, although this delegate is declared first among the fields, because
     * propertyRefs lists properties in a different order than the declarations.
     */
    private final boolean getAngeboteZurUnterstützung() {
        return ((Boolean) this.angeboteZurUnterstützung$delegate.getValue(this, propertyRefs[6])).booleanValue();
    }

    private final void setAngeboteZurUnterstützung(boolean value) {
        this.angeboteZurUnterstützung$delegate.setValue(this, propertyRefs[6], Boolean.valueOf(value));
    }

    private final boolean getHilfsmittel() {
        return ((Boolean) this.hilfsmittel$delegate.getValue(this, propertyRefs[7])).booleanValue();
    }

    private final void setHilfsmittel(boolean value) {
        this.hilfsmittel$delegate.setValue(this, propertyRefs[7], Boolean.valueOf(value));
    }

    private final boolean getErneutePflegebegutachtung() {
        return ((Boolean) this.erneutePflegebegutachtung$delegate.getValue(this, propertyRefs[8])).booleanValue();
    }

    private final void setErneutePflegebegutachtung(boolean value) {
        this.erneutePflegebegutachtung$delegate.setValue(this, propertyRefs[8], Boolean.valueOf(value));
    }

    private final boolean getPflegesachleistungen() {
        return ((Boolean) this.pflegesachleistungen$delegate.getValue(this, propertyRefs[9])).booleanValue();
    }

    private final void setPflegesachleistungen(boolean value) {
        this.pflegesachleistungen$delegate.setValue(this, propertyRefs[9], Boolean.valueOf(value));
    }

    private final boolean getKurzzeitpflege() {
        return ((Boolean) this.kurzzeitpflege$delegate.getValue(this, propertyRefs[10])).booleanValue();
    }

    private final void setKurzzeitpflege(boolean value) {
        this.kurzzeitpflege$delegate.setValue(this, propertyRefs[10], Boolean.valueOf(value));
    }

    private final boolean getWohnraumanpassung() {
        return ((Boolean) this.wohnraumanpassung$delegate.getValue(this, propertyRefs[11])).booleanValue();
    }

    private final void setWohnraumanpassung(boolean value) {
        this.wohnraumanpassung$delegate.setValue(this, propertyRefs[11], Boolean.valueOf(value));
    }

    private final boolean getFreizeitmöglichkeiten() {
        return ((Boolean) this.freizeitmöglichkeiten$delegate.getValue(this, propertyRefs[12])).booleanValue();
    }

    private final void setFreizeitmöglichkeiten(boolean value) {
        this.freizeitmöglichkeiten$delegate.setValue(this, propertyRefs[12], Boolean.valueOf(value));
    }

    /**
     * Returns the stored explanation without unboxing; the result can be null, both by default and
     * whenever "Nein" is selected.
     */
    private final String getWeitereMassnahmenErläuterung() {
        return (String) this.weitereMassnahmenErläuterung$delegate.getValue(this, propertyRefs[13]);
    }

    /**
     * Accepts null; the radio listener, the text listener and resetState all write null to mark
     * that no explanation applies.
     */
    private final void setWeitereMassnahmenErläuterung(String erläuterung) {
        this.weitereMassnahmenErläuterung$delegate.setValue(this, propertyRefs[13], erläuterung);
    }

    private final boolean getBeratungAngezeigt() {
        return ((Boolean) this.beratungAngezeigt$delegate.getValue(this, propertyRefs[14])).booleanValue();
    }

    private final void setBeratungAngezeigt(boolean value) {
        this.beratungAngezeigt$delegate.setValue(this, propertyRefs[14], Boolean.valueOf(value));
    }

    /**
     * Index 15, the last entry of propertyRefs; this flag and beratungAngezeigt are the two values
     * that do not depend on the yes/no answer.
     */
    private final boolean getHinweisAuskunftsmöglichkeiten() {
        return ((Boolean) this.hinweisAuskunftsmöglichkeiten$delegate.getValue(this, propertyRefs[15])).booleanValue();
    }

    /**
     * Stores the value as given; the checkbox handler does not combine it with the yes/no flag.
     */
    private final void setHinweisAuskunftsmöglichkeiten(boolean value) {
        this.hinweisAuskunftsmöglichkeiten$delegate.setValue(this, propertyRefs[15], Boolean.valueOf(value));
    }

    /**
     * Needs getView() to return the inflated layout, so it runs from onActivityCreated. Both radio
     * buttons are checked from the stored flag before the group listener is attached, so this
     * initial selection does not fire the listener and write back. With the default false, "Nein"
     * ends up checked.
     */
    private final void initViews() {
        ((RadioButton) getView().findViewById(R.id.massnahmenAngeregtJaRadioButton)).setChecked(getMassnahmenAngeregt());
        ((RadioButton) getView().findViewById(R.id.massnahmenAngeregtNeinRadioButton)).setChecked(!getMassnahmenAngeregt());
        ((RadioGroup) getView().findViewById(R.id.massnahmenAngeregtRadioGroup)).setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // Only the two known button ids change the flag; any other checkedId, such as the
            // value reported when the group is cleared, leaves the stored flag as it was.
            if (checkedId == R.id.massnahmenAngeregtJaRadioButton) {
                setMassnahmenAngeregt(true);
            } else if (checkedId == R.id.massnahmenAngeregtNeinRadioButton) {
                // Switching to "Nein" does not clear the twelve stored measure flags or the ticks
                // in the boxes; only the boxes' visibility and the explanation react below.
                setMassnahmenAngeregt(false);
            }
            // On "Ja" the text still sitting in the edit field is copied back into the stored
            // explanation; on "Nein" the stored value becomes null while the field keeps its text.
            // For example, typing "Umbau", switching to "Nein" stores null, and switching back to
            // "Ja" stores "Umbau" again.
            setWeitereMassnahmenErläuterung(getMassnahmenAngeregt() ? ((FormEditText) getView().findViewById(R.id.weitereMassnahmenEditText)).getText() : null);
            // Runs after the flag and explanation are stored so that visibility and
            // isContinueAllowed both see the new answer.
            updateDependentViews();
            updateContinueButton();
        });
        // Applies the initial visibility from the stored flag, because the listener above has not
        // fired for the initial selection.
        updateDependentViews();
        bindInfoSection();
        bindWeitereMassnahmenText();
        // Runs last so each checkbox receives its initial state before its listener exists, which
        // keeps these initial setChecked calls from writing back through the handlers.
        bindCheckBoxes();
    }

    /**
     * Shows the twelve measure boxes, the explanation field and the overlay's toggle button only
     * while massnahmenAngeregt is true; on false it also closes the soft keyboard.
     */
    private final void updateDependentViews() {
        Iterator<CheckBox> it = getCheckBoxes().iterator();
        while (it.hasNext()) {
            // getCheckBoxes builds a fresh list of views on each call, so this loop always works
            // on the current view hierarchy.
            ViewUtilsKt.setVisible((CheckBox) it.next(), getMassnahmenAngeregt());
        }
        ViewUtilsKt.setVisible(getView().findViewById(R.id.weitereMassnahmenEditText), getMassnahmenAngeregt());
        // Hides the keyboard once its field is hidden, so the keyboard does not stay open for an
        // input the user can no longer see.
        if (!getMassnahmenAngeregt()) {
            ViewUtils.hideKeyboard(getView().findViewById(R.id.weitereMassnahmenEditText));
        }
        ((SoftKeyboardOverlayHost) getView().findViewById(R.id.overlayHost)).setToggleButtonEnabled(getMassnahmenAngeregt());
    }

    /**
     * Each measure box is ticked only when both its own flag and massnahmenAngeregt are true; for
     * example, a stored pflegekurs of true with massnahmenAngeregt false shows an unticked, hidden
     * box. The last two boxes are ticked from their own flags alone. All listeners are attached
     * after the initial ticks so that those ticks do not call the handlers.
     */
    private final void bindCheckBoxes() {
        ((CheckBox) getView().findViewById(R.id.pflegekursCheckbox)).setChecked(getPflegekurs() && getMassnahmenAngeregt());
        ((CheckBox) getView().findViewById(R.id.kombinationsleistungCheckbox)).setChecked(getKombinationsleistung() && getMassnahmenAngeregt());
        ((CheckBox) getView().findViewById(R.id.verhinderungspflegeCheckbox)).setChecked(getVerhinderungspflege() && getMassnahmenAngeregt());
        ((CheckBox) getView().findViewById(R.id.rehabilitationsleistungenCheckbox)).setChecked(getRehabilitationsleistungen() && getMassnahmenAngeregt());
        ((CheckBox) getView().findViewById(R.id.tagesNachtpflegeCheckbox)).setChecked(getTagesNachtpflege() && getMassnahmenAngeregt());
        ((CheckBox) getView().findViewById(R.id.angeboteZurUnterstützungCheckbox)).setChecked(getAngeboteZurUnterstützung() && getMassnahmenAngeregt());
        ((CheckBox) getView().findViewById(R.id.hilfsmittelCheckbox)).setChecked(getHilfsmittel() && getMassnahmenAngeregt());
        ((CheckBox) getView().findViewById(R.id.erneutePflegebegutachtungCheckbox)).setChecked(getErneutePflegebegutachtung() && getMassnahmenAngeregt());
        ((CheckBox) getView().findViewById(R.id.pflegesachleistungenCheckbox)).setChecked(getPflegesachleistungen() && getMassnahmenAngeregt());
        ((CheckBox) getView().findViewById(R.id.kurzzeitpflegeCheckbox)).setChecked(getKurzzeitpflege() && getMassnahmenAngeregt());
        ((CheckBox) getView().findViewById(R.id.wohnraumanpassungCheckbox)).setChecked(getWohnraumanpassung() && getMassnahmenAngeregt());
        ((CheckBox) getView().findViewById(R.id.freizeitmöglichkeitenCheckbox)).setChecked(getFreizeitmöglichkeiten() && getMassnahmenAngeregt());
        ((CheckBox) getView().findViewById(R.id.beratungAngezeigtCheckbox)).setChecked(getBeratungAngezeigt());
        ((CheckBox) getView().findViewById(R.id.hinweisAuskunftsmöglichkeitenCheckbox)).setChecked(getHinweisAuskunftsmöglichkeiten());
        // The hint checkbox shares the visibility of the info paragraphs, and onInfoIconClicked
        // re-applies that visibility on each toggle; hiding the box does not change its stored
        // value.
        ViewUtilsKt.setVisible(getView().findViewById(R.id.hinweisAuskunftsmöglichkeitenCheckbox), this.infoVisible);
        ((CheckBox) getView().findViewById(R.id.pflegekursCheckbox)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Each lambda forwards to a static handler with this fragment as the explicit first
            // argument; the button parameter goes unused.
            onPflegekursChecked(PflegeberatungStep3Fragment.this, compoundButton, isChecked);
        });
        ((CheckBox) getView().findViewById(R.id.kombinationsleistungCheckbox)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onKombinationsleistungChecked(PflegeberatungStep3Fragment.this, compoundButton, isChecked);
        });
        ((CheckBox) getView().findViewById(R.id.verhinderungspflegeCheckbox)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onVerhinderungspflegeChecked(PflegeberatungStep3Fragment.this, compoundButton, isChecked);
        });
        ((CheckBox) getView().findViewById(R.id.rehabilitationsleistungenCheckbox)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onRehabilitationsleistungenChecked(PflegeberatungStep3Fragment.this, compoundButton, isChecked);
        });
        ((CheckBox) getView().findViewById(R.id.tagesNachtpflegeCheckbox)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onTagesNachtpflegeChecked(PflegeberatungStep3Fragment.this, compoundButton, isChecked);
        });
        ((CheckBox) getView().findViewById(R.id.angeboteZurUnterstützungCheckbox)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onAngeboteZurUnterstützungChecked(PflegeberatungStep3Fragment.this, compoundButton, isChecked);
        });
        ((CheckBox) getView().findViewById(R.id.hilfsmittelCheckbox)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onHilfsmittelChecked(PflegeberatungStep3Fragment.this, compoundButton, isChecked);
        });
        ((CheckBox) getView().findViewById(R.id.erneutePflegebegutachtungCheckbox)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onErneutePflegebegutachtungChecked(PflegeberatungStep3Fragment.this, compoundButton, isChecked);
        });
        ((CheckBox) getView().findViewById(R.id.pflegesachleistungenCheckbox)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onPflegesachleistungenChecked(PflegeberatungStep3Fragment.this, compoundButton, isChecked);
        });
        ((CheckBox) getView().findViewById(R.id.kurzzeitpflegeCheckbox)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onKurzzeitpflegeChecked(PflegeberatungStep3Fragment.this, compoundButton, isChecked);
        });
        ((CheckBox) getView().findViewById(R.id.wohnraumanpassungCheckbox)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onWohnraumanpassungChecked(PflegeberatungStep3Fragment.this, compoundButton, isChecked);
        });
        ((CheckBox) getView().findViewById(R.id.freizeitmöglichkeitenCheckbox)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onFreizeitmöglichkeitenChecked(PflegeberatungStep3Fragment.this, compoundButton, isChecked);
        });
        ((CheckBox) getView().findViewById(R.id.beratungAngezeigtCheckbox)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onBeratungAngezeigtChecked(PflegeberatungStep3Fragment.this, compoundButton, isChecked);
        });
        ((CheckBox) getView().findViewById(R.id.hinweisAuskunftsmöglichkeitenCheckbox)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onHinweisAuskunftsmöglichkeitenChecked(PflegeberatungStep3Fragment.this, compoundButton, isChecked);
        });
    }

    /**
     * ANDs the tick with the yes/no flag, so a measure is never stored as chosen while "Nein"
     * holds; then re-evaluates the continue button because a tick can satisfy isContinueAllowed.
     */
    private static final void onPflegekursChecked(PflegeberatungStep3Fragment fragment, CompoundButton compoundButton, boolean isChecked) {
        // For example, isChecked true with massnahmenAngeregt false stores false; both true stores
        // true.
        fragment.setPflegekurs(isChecked && fragment.getMassnahmenAngeregt());
        // Needed because isContinueAllowed counts ticked boxes, and unticking the last one can
        // disable continuing again.
        fragment.updateContinueButton();
    }

    /**
     * Same rule as the other measure handlers: stored only while "Ja" holds, then the continue
     * button is re-evaluated.
     */
    private static final void onKombinationsleistungChecked(PflegeberatungStep3Fragment fragment, CompoundButton compoundButton, boolean isChecked) {
        fragment.setKombinationsleistung(isChecked && fragment.getMassnahmenAngeregt());
        fragment.updateContinueButton();
    }

    private static final void onVerhinderungspflegeChecked(PflegeberatungStep3Fragment fragment, CompoundButton compoundButton, boolean isChecked) {
        fragment.setVerhinderungspflege(isChecked && fragment.getMassnahmenAngeregt());
        fragment.updateContinueButton();
    }

    private static final void onRehabilitationsleistungenChecked(PflegeberatungStep3Fragment fragment, CompoundButton compoundButton, boolean isChecked) {
        fragment.setRehabilitationsleistungen(isChecked && fragment.getMassnahmenAngeregt());
        fragment.updateContinueButton();
    }

    private static final void onTagesNachtpflegeChecked(PflegeberatungStep3Fragment fragment, CompoundButton compoundButton, boolean isChecked) {
        fragment.setTagesNachtpflege(isChecked && fragment.getMassnahmenAngeregt());
        fragment.updateContinueButton();
    }

    private static final void onAngeboteZurUnterstützungChecked(PflegeberatungStep3Fragment fragment, CompoundButton compoundButton, boolean isChecked) {
        fragment.setAngeboteZurUnterstützung(isChecked && fragment.getMassnahmenAngeregt());
        fragment.updateContinueButton();
    }

    private static final void onHilfsmittelChecked(PflegeberatungStep3Fragment fragment, CompoundButton compoundButton, boolean isChecked) {
        fragment.setHilfsmittel(isChecked && fragment.getMassnahmenAngeregt());
        fragment.updateContinueButton();
    }

    private static final void onErneutePflegebegutachtungChecked(PflegeberatungStep3Fragment fragment, CompoundButton compoundButton, boolean isChecked) {
        fragment.setErneutePflegebegutachtung(isChecked && fragment.getMassnahmenAngeregt());
        fragment.updateContinueButton();
    }

    private static final void onPflegesachleistungenChecked(PflegeberatungStep3Fragment fragment, CompoundButton compoundButton, boolean isChecked) {
        fragment.setPflegesachleistungen(isChecked && fragment.getMassnahmenAngeregt());
        fragment.updateContinueButton();
    }

    private static final void onKurzzeitpflegeChecked(PflegeberatungStep3Fragment fragment, CompoundButton compoundButton, boolean isChecked) {
        fragment.setKurzzeitpflege(isChecked && fragment.getMassnahmenAngeregt());
        fragment.updateContinueButton();
    }

    private static final void onWohnraumanpassungChecked(PflegeberatungStep3Fragment fragment, CompoundButton compoundButton, boolean isChecked) {
        fragment.setWohnraumanpassung(isChecked && fragment.getMassnahmenAngeregt());
        fragment.updateContinueButton();
    }

    /**
     * The last of the twelve measure handlers, all identical except for the setter they call.
     */
    private static final void onFreizeitmöglichkeitenChecked(PflegeberatungStep3Fragment fragment, CompoundButton compoundButton, boolean isChecked) {
        fragment.setFreizeitmöglichkeiten(isChecked && fragment.getMassnahmenAngeregt());
        fragment.updateContinueButton();
    }

    /**
     * Stored exactly as ticked and independent of the yes/no answer; it leaves the continue button
     * alone because isContinueAllowed does not read this flag.
     */
    private static final void onBeratungAngezeigtChecked(PflegeberatungStep3Fragment fragment, CompoundButton compoundButton, boolean isChecked) {
        fragment.setBeratungAngezeigt(isChecked);
    }

    /**
     * Same as the handler above: the value is stored as is, and the continue state is not
     * affected.
     */
    private static final void onHinweisAuskunftsmöglichkeitenChecked(PflegeberatungStep3Fragment fragment, CompoundButton compoundButton, boolean isChecked) {
        fragment.setHinweisAuskunftsmöglichkeiten(isChecked);
    }

    /**
     * Applies the current infoVisible to both paragraphs and to the icon, which shows the pressed
     * drawable while the paragraphs are visible, then attaches the click handler that toggles
     * them.
     */
    private final void bindInfoSection() {
        // On first binding infoVisible is false, so both paragraphs start hidden.
        ViewUtilsKt.setVisible(getView().findViewById(R.id.infoAbsatz1), this.infoVisible);
        ViewUtilsKt.setVisible(getView().findViewById(R.id.infoAbsatz2), this.infoVisible);
        ((ImageView) getView().findViewById(R.id.infoIcon)).setImageResource(this.infoVisible ? R.drawable.icon_info_pressed : R.drawable.icon_info);
        ((ImageView) getView().findViewById(R.id.infoIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Delegates to the static handler, passing the enclosing fragment explicitly.
                PflegeberatungStep3Fragment.onInfoIconClicked(PflegeberatungStep3Fragment.this, view);
            }
        });
    }

    /**
     * Flips infoVisible and re-applies it to the same views as bindInfoSection plus the hint
     * checkbox; for example, false becomes true, which shows both paragraphs, switches to the
     * pressed icon and reveals the hint checkbox.
     */
    private static final void onInfoIconClicked(PflegeberatungStep3Fragment fragment, View view) {
        // The flipped value lives only in this instance; no delegate stores it.
        fragment.infoVisible = !fragment.infoVisible;
        ViewUtilsKt.setVisible(fragment.getView().findViewById(R.id.infoAbsatz1), fragment.infoVisible);
        ViewUtilsKt.setVisible(fragment.getView().findViewById(R.id.infoAbsatz2), fragment.infoVisible);
        ((ImageView) fragment.getView().findViewById(R.id.infoIcon)).setImageResource(fragment.infoVisible ? R.drawable.icon_info_pressed : R.drawable.icon_info);
        // Only the visibility of the hint checkbox changes; its stored flag keeps whatever the
        // user set.
        ViewUtilsKt.setVisible(fragment.getView().findViewById(R.id.hinweisAuskunftsmöglichkeitenCheckbox), fragment.infoVisible);
    }

    /**
     * Fills the explanation field from the stored value and then listens for edits, writing each
     * new text back while "Ja" holds.
     */
    private final void bindWeitereMassnahmenText() {
        FormEditText formEditText = (FormEditText) getView().findViewById(R.id.weitereMassnahmenEditText);
        String weitereMassnahmenErläuterung = getWeitereMassnahmenErläuterung();
        // A null explanation is shown as an empty field rather than passed to setText.
        if (weitereMassnahmenErläuterung == null) {
            weitereMassnahmenErläuterung = "";
        }
        // The text is set before the listener is attached, so filling the field does not run the
        // listener or re-evaluate the continue button.
        formEditText.setText(weitereMassnahmenErläuterung);
        ((FormEditText) getView().findViewById(R.id.weitereMassnahmenEditText)).setOnTextChangedListener(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String it) {
                PflegeberatungStep3Fragment pflegeberatungStep3Fragment = PflegeberatungStep3Fragment.this;
                // While "Nein" holds every edit stores null, so text typed then cannot count
                // toward isContinueAllowed; with "Ja" the text is stored as typed, including
                // whitespace.
                pflegeberatungStep3Fragment.setWeitereMassnahmenErläuterung(!pflegeberatungStep3Fragment.getMassnahmenAngeregt() ? null : it);
                // Needed because a non-blank explanation alone can allow continuing when no
                // measure is ticked.
                PflegeberatungStep3Fragment.this.updateContinueButton();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Returns the twelve measure checkboxes in a fixed order, looked up anew on each call; the two
     * independent checkboxes are excluded, so they neither follow the yes/no visibility nor count
     * toward continuing.
     */
    private final List<CheckBox> getCheckBoxes() {
        return CollectionsKt.listOf((CheckBox) getView().findViewById(R.id.pflegekursCheckbox), (CheckBox) getView().findViewById(R.id.kombinationsleistungCheckbox), (CheckBox) getView().findViewById(R.id.verhinderungspflegeCheckbox), (CheckBox) getView().findViewById(R.id.rehabilitationsleistungenCheckbox), (CheckBox) getView().findViewById(R.id.tagesNachtpflegeCheckbox), (CheckBox) getView().findViewById(R.id.angeboteZurUnterstützungCheckbox), (CheckBox) getView().findViewById(R.id.hilfsmittelCheckbox), (CheckBox) getView().findViewById(R.id.erneutePflegebegutachtungCheckbox), (CheckBox) getView().findViewById(R.id.pflegesachleistungenCheckbox), (CheckBox) getView().findViewById(R.id.kurzzeitpflegeCheckbox), (CheckBox) getView().findViewById(R.id.wohnraumanpassungCheckbox), (CheckBox) getView().findViewById(R.id.freizeitmöglichkeitenCheckbox));
    }

    // Continuing is allowed for "Nein", or for "Ja" with at least one measure checked or a non-blank explanation.
    private final boolean isContinueAllowed() {
        // Reads the radio buttons and checkboxes from the views, but reads the explanation from
        // stored state.
        boolean massnahmenValid;
        boolean anyChecked;
        // massnahmenValid stays false unless "Ja" is checked.
        if (((RadioButton) getView().findViewById(R.id.massnahmenAngeregtJaRadioButton)).isChecked()) {
            List<CheckBox> checkBoxes = getCheckBoxes();
            // Since checkBoxes is always a List, this reduces to an emptiness check; an empty list
            // would count as nothing ticked.
            if (!(checkBoxes instanceof Collection) || !checkBoxes.isEmpty()) {
                Iterator<CheckBox> it = checkBoxes.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        anyChecked = false;
                        break;
                    } else if (((CheckBox) it.next()).isChecked()) {
                        anyChecked = true;
                        break;
                    }
                }
            } else {
                anyChecked = false;
            }
            if (anyChecked) {
                massnahmenValid = true;
            } else {
                // Consulted only when no box is ticked; the stored explanation, not the field's
                // text, decides the result.
                String erläuterung = getWeitereMassnahmenErläuterung();
                // Null, empty and whitespace-only text all fail; for example, "  " gives false and
                // "Hilfe" gives true.
                massnahmenValid = erläuterung != null && !StringsKt.isBlank(erläuterung);
            }
        } else {
            massnahmenValid = false;
        }
        // "Nein" checked allows continuing regardless of the rest; with neither button checked the
        // result is false. For example, "Ja" with no ticks and a null explanation gives false ||
        // false, which is false.
        return ((RadioButton) getView().findViewById(R.id.massnahmenAngeregtNeinRadioButton)).isChecked() || massnahmenValid;
    }

    /**
     * Pushes the current isContinueAllowed result into the overlay host; every handler that can
     * change that result calls it.
     */
    private final void updateContinueButton() {
        ((SoftKeyboardOverlayHost) getView().findViewById(R.id.overlayHost)).setContinueButtonEnabled(isContinueAllowed());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, leaving attachment to the fragment
        // machinery that receives the returned view.
        View inflate = inflater.inflate(R.layout.fragment_pflegeberatung_seite_3, container, false);
        ((SoftKeyboardOverlayHost) inflate.findViewById(R.id.overlayHost)).setDialog(getDialog());
        // The overlay host received the fragment's dialog before this view is returned.
        return inflate;
    }

    /**
     * Views are wired here rather than in onCreateView; getView() returns the inflated layout at
     * this point, which initViews and the lookups below depend on.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are filled and listeners attached before the overlay host is configured.
        initViews();
        SoftKeyboardOverlayHost softKeyboardOverlayHost = (SoftKeyboardOverlayHost) getView().findViewById(R.id.overlayHost);
        View findViewById = getView().findViewById(R.id.scrollView);
        // Registers the scroll view and the single explanation field with the overlay host.
        softKeyboardOverlayHost.registerInputs((MultiStepDialogFragmentRootScrollView) findViewById, new FormEditText[]{(FormEditText) getView().findViewById(R.id.weitereMassnahmenEditText)});
        ((SoftKeyboardOverlayHost) getView().findViewById(R.id.overlayHost)).setOverlayInitializedCallback(new Function0<Unit>() {
            // Runs once the overlay host signals it is initialized; the continue button's listener
            // and initial state are set only at that point.
            @Override
            public Unit invoke() {
                initOverlay();
                return Unit.INSTANCE;
            }

            // Disables the reset and bullet-point buttons, routes continue clicks to
            // onContinueClicked, and sets the continue button from the current isContinueAllowed
            // result.
            public final void initOverlay() {
                ((SoftKeyboardOverlayHost) PflegeberatungStep3Fragment.this.getView().findViewById(R.id.overlayHost)).setHasResetButton(false);
                ((SoftKeyboardOverlayHost) PflegeberatungStep3Fragment.this.getView().findViewById(R.id.overlayHost)).setHasBulletPointButton(false);
                ((SoftKeyboardOverlayHost) PflegeberatungStep3Fragment.this.getView().findViewById(R.id.overlayHost)).setContinueButtonClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        PflegeberatungStep3Fragment.onContinueClicked(PflegeberatungStep3Fragment.this, view);
                    }
                });
                ((SoftKeyboardOverlayHost) PflegeberatungStep3Fragment.this.getView().findViewById(R.id.overlayHost)).refreshContinueButton(PflegeberatungStep3Fragment.this.isContinueAllowed());
            }
        });
    }

    /**
     * Hands the fragment's arguments to applyDialogArgs; the answers reach it only through the
     * values the setters have written.
     */
    private static final void onContinueClicked(PflegeberatungStep3Fragment fragment, View view) {
        fragment.applyDialogArgs(fragment.getArguments());
    }

    /**
     * Sets every delegated value back to its default: false for the fifteen flags and null for the
     * explanation. It neither rebinds the views nor changes infoVisible.
     */
    @Override
    public void resetState() {
        // Clearing this flag means the next binding shows "Nein" with all measure boxes hidden.
        setMassnahmenAngeregt(false);
        setPflegekurs(false);
        setKombinationsleistung(false);
        setVerhinderungspflege(false);
        setRehabilitationsleistungen(false);
        setTagesNachtpflege(false);
        setAngeboteZurUnterstützung(false);
        setHilfsmittel(false);
        setErneutePflegebegutachtung(false);
        setPflegesachleistungen(false);
        setKurzzeitpflege(false);
        setWohnraumanpassung(false);
        setFreizeitmöglichkeiten(false);
        setWeitereMassnahmenErläuterung(null);
        setBeratungAngezeigt(false);
        setHinweisAuskunftsmöglichkeiten(false);
    }

    /**
     * Builds fragment instances; the no-argument constructor is private, so outside this class a
     * Factory can only be made through the marker constructor.
     */
    public static final class Factory {
        private Factory() {
        }

        /**
         * The marker parameter is ignored and only distinguishes this constructor's signature from
         * the private one.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Produces a fragment with all defaults: "Nein" selected, nothing ticked and no
         * explanation.
         */
        public final PflegeberatungStep3Fragment create() {
            return new PflegeberatungStep3Fragment();
        }

        /**
         * Copies all sixteen values from the model into a new fragment before it is shown; order
         * does not matter because each setter writes its own key. A null model throws
         * NullPointerException at the first getter call.
         */
        public final PflegeberatungStep3Fragment create(Pflegeberatung pflegeberatung) {
            PflegeberatungStep3Fragment pflegeberatungStep3Fragment = new PflegeberatungStep3Fragment();
            // Measure flags are copied even when this flag is false; bindCheckBoxes then shows
            // those boxes unticked.
            pflegeberatungStep3Fragment.setMassnahmenAngeregt(pflegeberatung.getMassnahmenAngeregt());
            pflegeberatungStep3Fragment.setPflegekurs(pflegeberatung.getPflegekurs());
            pflegeberatungStep3Fragment.setKombinationsleistung(pflegeberatung.getKombinationsleistung());
            pflegeberatungStep3Fragment.setVerhinderungspflege(pflegeberatung.getVerhinderungspflege());
            pflegeberatungStep3Fragment.setRehabilitationsleistungen(pflegeberatung.getRehabilitationsleistungen());
            pflegeberatungStep3Fragment.setTagesNachtpflege(pflegeberatung.getTagesNachtpflege());
            pflegeberatungStep3Fragment.setAngeboteZurUnterstützung(pflegeberatung.getAngeboteZurUnterstützung());
            pflegeberatungStep3Fragment.setHilfsmittel(pflegeberatung.getHilfsmittel());
            pflegeberatungStep3Fragment.setErneutePflegebegutachtung(pflegeberatung.getErneutePflegebegutachtung());
            pflegeberatungStep3Fragment.setPflegesachleistungen(pflegeberatung.getPflegesachleistungen());
            pflegeberatungStep3Fragment.setKurzzeitpflege(pflegeberatung.getKurzzeitpflege());
            pflegeberatungStep3Fragment.setWohnraumanpassung(pflegeberatung.getWohnraumanpassung());
            pflegeberatungStep3Fragment.setFreizeitmöglichkeiten(pflegeberatung.getFreizeitmöglichkeiten());
            // May copy null; the explanation field then shows empty text.
            pflegeberatungStep3Fragment.setWeitereMassnahmenErläuterung(pflegeberatung.getWeitereMassnahmenErläuterung());
            pflegeberatungStep3Fragment.setBeratungAngezeigt(pflegeberatung.getBeratungAngezeigt());
            pflegeberatungStep3Fragment.setHinweisAuskunftsmöglichkeiten(pflegeberatung.getHinweisAuskunftsmöglichkeiten());
            return pflegeberatungStep3Fragment;
        }
    }
}
