/*
 * Drives the second step of a multi-step dialog that records a care consultation: two free-text
 * assessments, a yes/no choice on whether the assessment is ensured, and a reason that only
 * applies when that choice is no. The four values live in FragmentArgumentDelegate fields rather
 * than in the views, so Factory can prefill them before a view exists and resetState can clear
 * them. Once view state is restored, the text fields and radio buttons are filled from those
 * values and given listeners that write each edit back and recompute isFormComplete to enable or
 * disable the continue button. A callback set on SoftKeyboardOverlayHost then configures its
 * buttons and, on continue, hands the fragment's argument bundle to applyDialogArgs.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.helpers.FragmentArgumentDelegate;
import app.resources.ViewIds;
import app.android.ViewUtilsKt;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.Pflegeberatung;
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView;
import de.norlania.f3.view.SoftKeyboardOverlayHost;
import de.norlania.lib.view.FormEditText;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

/**
 * Exposes no public state of its own. Other code creates it through Companion and reaches it
 * through WizardStepFragment's members such as resetState.
 */
public final class PflegeberatungPage2Fragment extends WizardStepFragment {

    /*
     * Static object
     */

    public static final Factory Companion = new Factory(null);


    /*
     * private Fields
     */

    private final FragmentArgumentDelegate situationsEinschaetzungPflegepersonDelegate = new FragmentArgumentDelegate<>("ARG_SITUATIONSEINSCHÄTZUNG_PFLEGEPERSON", null);
    /**
     * Each delegate is paired by index with one KProperty in delegatedProperties: Pflegeperson 0,
     * Beratungsperson 1, the ensured flag 2, the reason 3. Every getter and setter below relies on
     * that pairing, so reordering either side mixes up the values.
     */
    private final FragmentArgumentDelegate situationsEinschaetzungBeratungspersonDelegate = new FragmentArgumentDelegate<>("ARG_SITUATIONSEINSCHÄTZUNG_BERATUNGSPERSON", null);
    /**
     * The flag is a Boolean rather than a boolean because null means neither radio button has been
     * chosen, and isFormComplete treats that like no.
     */
    private final FragmentArgumentDelegate einschaetzungSichergestelltDelegate = new FragmentArgumentDelegate<>("ARG_EINSCHÄTZUNG_SICHERGESTELLT", null);
    /**
     * The reason text only matters while the flag is FALSE. Both the radio handler and the reason
     * listener store null here in every other case.
     */
    private final FragmentArgumentDelegate begruendungEinschaetzungSichergestelltDelegate = new FragmentArgumentDelegate<>("ARG_BEGRÜNDUNG_EINSCHÄTZUNG_SICHERGESTELLT", null);
    
    /*
     * constructor
     */

    public PflegeberatungPage2Fragment() {
        // Passes the dialog title resource for this step up to WizardStepFragment.
        super(R.string.pflegeberatung_anlegen_dialog_title);
    }

    /*
     * methods
     */

    public static final Boolean getEinschaetzungSichergestelltOf(PflegeberatungPage2Fragment pflegeberatungPage2Fragment) {
        return pflegeberatungPage2Fragment.getEinschaetzungSichergestellt();
    }

    /**
     * These static forwarders call the private instance methods, so the inner listener classes and
     * Factory read, write and validate the values through the same getters and setters.
     */
    public static final boolean isFormCompleteOf(PflegeberatungPage2Fragment pflegeberatungPage2Fragment) {
        return pflegeberatungPage2Fragment.isFormComplete();
    }

    public static final void setBegruendungOf(PflegeberatungPage2Fragment pflegeberatungPage2Fragment, String value) {
        pflegeberatungPage2Fragment.setBegruendungEinschaetzungSichergestellt(value);
    }

    public static final void refreshContinueButtonState(PflegeberatungPage2Fragment pflegeberatungPage2Fragment) {
        pflegeberatungPage2Fragment.updateContinueButtonState();
    }

    public static final void setEinschaetzungSichergestelltOf(PflegeberatungPage2Fragment pflegeberatungPage2Fragment, Boolean einschaetzung) {
        pflegeberatungPage2Fragment.setEinschaetzungSichergestellt(einschaetzung);
    }

    public static final void setBeratungspersonOf(PflegeberatungPage2Fragment pflegeberatungPage2Fragment, String value) {
        pflegeberatungPage2Fragment.setSituationsEinschaetzungBeratungsperson(value);
    }

    public static final void setPflegepersonOf(PflegeberatungPage2Fragment pflegeberatungPage2Fragment, String value) {
        pflegeberatungPage2Fragment.setSituationsEinschaetzungPflegeperson(value);
    }


    private final String getBegruendungEinschaetzungSichergestellt() {
        // Index 3 must match begruendungProperty's slot in delegatedProperties. The cast expects
        // the delegate to hold a String or null.
        return (String) begruendungEinschaetzungSichergestelltDelegate.getValue(this, PflegeberatungPage2Fragment.delegatedProperties[3]);
    }

    private final Boolean getEinschaetzungSichergestellt() {
        // Index 2 is the ensured flag, so the cast is to Boolean, which may be null.
        return (Boolean)einschaetzungSichergestelltDelegate.getValue(this, PflegeberatungPage2Fragment.delegatedProperties[2]);
    }

    private final String getSituationsEinschaetzungBeratungsperson() {
        return (String) situationsEinschaetzungBeratungspersonDelegate.getValue(this, PflegeberatungPage2Fragment.delegatedProperties[1]);
    }

    private final String getSituationsEinschaetzungPflegeperson() {
        return (String) situationsEinschaetzungPflegepersonDelegate.getValue(this, PflegeberatungPage2Fragment.delegatedProperties[0]);
    }

    // Both assessments must be filled in; a reason is required unless the assessment is confirmed
    private final boolean isFormComplete() {
        // Worked example: Pflegeperson "stabil", Beratungsperson "gut", flag null and reason blank
        // gives false. Set the flag to TRUE, or give the reason "x", and the same inputs give
        // true.
        String pflegepersonValue = this.getSituationsEinschaetzungPflegeperson();
        var result = false;
        // A null or whitespace-only value counts as missing, so "  " fails this check just as null
        // does.
        if ((pflegepersonValue == null || kotlin.text.StringsKt.isBlank(pflegepersonValue)) == false) {

            String beratungspersonValue = this.getSituationsEinschaetzungBeratungsperson();
            if ((beratungspersonValue == null || kotlin.text.StringsKt.isBlank(beratungspersonValue)) == false) {

                // Only an explicit TRUE skips the reason. FALSE and null both fall through and
                // require it.
                if (!Intrinsics.areEqual(this.getEinschaetzungSichergestellt(), Boolean.TRUE)) {

                    String begruendungValue = this.getBegruendungEinschaetzungSichergestellt();
                    if ((begruendungValue == null || kotlin.text.StringsKt.isBlank(begruendungValue)) == true) {
                        // Returns the still-false result, because the flag is not TRUE and the
                        // reason is blank.
                        return result;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    private final void setBegruendungEinschaetzungSichergestellt(String value) {
        begruendungEinschaetzungSichergestelltDelegate.setValue(this, PflegeberatungPage2Fragment.delegatedProperties[3], value);
    }

    /**
     * Called after every text edit and radio change, so the continue button always mirrors the
     * current isFormComplete result.
     */
    private final void updateContinueButtonState() {

        ((SoftKeyboardOverlayHost) (getView() == null ? null : getView().findViewById(ViewIds.softKeyboardOverlayHost)))
                .setContinueButtonEnabled(isFormComplete());
    }

    private final void setEinschaetzungSichergestellt(Boolean einschaetzung) {
        einschaetzungSichergestelltDelegate.setValue(this, PflegeberatungPage2Fragment.delegatedProperties[2], einschaetzung);
    }

    private final void setSituationsEinschaetzungBeratungsperson(String value) {

        situationsEinschaetzungBeratungspersonDelegate.setValue(this, PflegeberatungPage2Fragment.delegatedProperties[1], value);
    }

    private final void setSituationsEinschaetzungPflegeperson(String value) {
        situationsEinschaetzungPflegepersonDelegate.setValue(this, PflegeberatungPage2Fragment.delegatedProperties[0], value);
    }

    /**
     * Fills the three fields from the stored values, showing null as empty text. The write-back
     * listeners are attached only after these setText calls, so the initial text does not reach
     * them.
     */
    private final void bindTextFields() {

        ((FormEditText) (getView() == null ? null : getView().findViewById(ViewIds.situationsEinschätzungPflegepersonEditText)))
                .setText(getSituationsEinschaetzungPflegeperson() != null ? getSituationsEinschaetzungPflegeperson() : "");

        ((FormEditText) (getView() == null ? null : getView().findViewById(ViewIds.situationsEinschätzungBeratungspersonEditText)))
                .setText(this.getSituationsEinschaetzungBeratungsperson() != null ? getSituationsEinschaetzungBeratungsperson() : "");
        ((FormEditText) (getView() == null ? null : getView().findViewById(ViewIds.begründungEinschätzungSichergestelltEditText)))
                .setText(getBegruendungEinschaetzungSichergestellt() != null ? getBegruendungEinschaetzungSichergestellt() : "");

        View begruendungEditText = getView() == null ? null : getView().findViewById(ViewIds.begründungEinschätzungSichergestelltEditText);
        Intrinsics.checkNotNullExpressionValue(begruendungEditText, "begründungEinschätzungSichergestelltEditText");

        // The reason field is visible only when the flag is FALSE. A null flag, meaning no choice
        // yet, hides it just as TRUE does.
        ViewUtilsKt.setVisible(begruendungEditText, Intrinsics.areEqual(getEinschaetzungSichergestellt(), Boolean.FALSE));

        ((FormEditText) (getView() == null ? null : getView().findViewById(ViewIds.situationsEinschätzungPflegepersonEditText)))
                .setOnTextChangedListener(
                        new PflegepersonTextListener()
                );

        ((FormEditText) (getView() == null ? null : getView().findViewById(ViewIds.situationsEinschätzungBeratungspersonEditText)))
                .setOnTextChangedListener(
                        new BeratungspersonTextListener()
                );


        ((FormEditText) (getView() == null ? null : getView().findViewById(ViewIds.begründungEinschätzungSichergestelltEditText)))
                .setOnTextChangedListener(
                        new BegruendungTextListener()
                );
    }

    /**
     * Checks at most one button from the stored flag, and with null neither is checked. The group
     * listener is attached afterwards, so restoring the checks does not run
     * onSituationRadioChanged.
     */
    private final void bindRadioButtons() {
        ((RadioButton) (getView() == null ? null : getView().findViewById(ViewIds.situationsEinschätzungSichergestelltJaRadioButton)))
                .setChecked(Intrinsics.areEqual(this.getEinschaetzungSichergestellt(), Boolean.TRUE));
        ((RadioButton) (getView() == null ? null : getView().findViewById(ViewIds.situationsEinschätzungSichergestelltNeinRadioButton)))
                .setChecked(Intrinsics.areEqual(this.getEinschaetzungSichergestellt(), Boolean.FALSE));

        ((RadioGroup) (getView() == null ? null : getView().findViewById(ViewIds.situationsEinschätzungSichergestelltRadioGroup)))
                .setOnCheckedChangeListener(
                        (group, checkedId) -> {onSituationRadioChanged(this, group, checkedId);}
                );
    }

    /**
     * Stores TRUE for the yes button and FALSE for the no button. It then syncs the reason field's
     * visibility, the stored reason and the continue button.
     */
    private static final void onSituationRadioChanged(
            PflegeberatungPage2Fragment pagerPage2Fragment,
            RadioGroup group,
            int checkedId
    ) {
        Intrinsics.checkNotNullParameter(pagerPage2Fragment, "this$0");
        Boolean einschaetzung = null;
        // Any other id, such as -1 when the group is cleared, sets nothing and leaves the
        // previously stored flag in place.
        if (checkedId != R.id.situationsEinschätzungSichergestelltJaRadioButton) {
            if (checkedId == R.id.situationsEinschätzungSichergestelltNeinRadioButton) {
                einschaetzung = false;
                pagerPage2Fragment.setEinschaetzungSichergestellt(einschaetzung);
            }
        } else {
            einschaetzung = true;
            pagerPage2Fragment.setEinschaetzungSichergestellt(einschaetzung);
        }
        View begruendungEditText = pagerPage2Fragment.getView() == null ? null : pagerPage2Fragment.getView().findViewById(ViewIds.begründungEinschätzungSichergestelltEditText);
        Intrinsics.checkNotNullExpressionValue(begruendungEditText, "begründungEinschätzungSichergestelltEditText");


        ViewUtilsKt.setVisible(begruendungEditText, Intrinsics.areEqual(pagerPage2Fragment.getEinschaetzungSichergestellt(), Boolean.FALSE));

        // Switching to yes stores null as the reason. Switching back to no re-reads whatever text
        // is still in the field, so a reason typed earlier is stored again rather than lost.
        String begruendungValue = null;
        if (Intrinsics.areEqual(pagerPage2Fragment.getEinschaetzungSichergestellt(), Boolean.FALSE)) {
            begruendungValue = ((FormEditText) (pagerPage2Fragment.getView() == null ? null : pagerPage2Fragment.getView().findViewById(ViewIds.begründungEinschätzungSichergestelltEditText)))
                    .getText();
        }
        pagerPage2Fragment.setBegruendungEinschaetzungSichergestellt(begruendungValue);
        // Must run after the flag and reason are stored, since isFormComplete reads both.
        pagerPage2Fragment.updateContinueButtonState();
    }

    /**
     * Only inflates the layout and hands the dialog to the overlay host. All binding waits for
     * onViewStateRestored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_pflegeberatung_seite_2, container, false);
        ((SoftKeyboardOverlayHost) view.findViewById(ViewIds.softKeyboardOverlayHost))
                .setDialog(this.getDialog());

        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Binding after super has restored view state means the delegate values overwrite any text
        // the framework restored into the fields.
        this.bindTextFields();
        // Radio binding runs after text binding, which has already set the reason field's
        // visibility from the stored flag.
        this.bindRadioButtons();

        SoftKeyboardOverlayHost softKeyboardOverlayHost = ((SoftKeyboardOverlayHost) (getView() == null ? null : getView().findViewById(ViewIds.softKeyboardOverlayHost)));

        View foundView = getView() == null ? null : getView().findViewById(ViewIds.scrollView);

        Intrinsics.checkNotNullExpressionValue(foundView, "scrollView");
        MultiStepDialogFragmentRootScrollView scrollView = (MultiStepDialogFragmentRootScrollView) foundView;

        foundView = getView() == null ? null : getView().findViewById(ViewIds.situationsEinschätzungPflegepersonEditText);
        Intrinsics.checkNotNullExpressionValue(foundView, "situationsEinschätzungPflegepersonEditText");
        FormEditText formEditText2 = (FormEditText)foundView;
        View editTextView = getView() == null ? null : getView().findViewById(ViewIds.situationsEinschätzungBeratungspersonEditText);

        Intrinsics.checkNotNullExpressionValue(editTextView, "situationsEinschätzungBeratungspersonEditText");

        FormEditText formEditText3 = (FormEditText)editTextView;
        editTextView = getView() == null ? null : getView().findViewById(ViewIds.begründungEinschätzungSichergestelltEditText);
        Intrinsics.checkNotNullExpressionValue(editTextView, "begründungEinschätzungSichergestelltEditText");

        FormEditText formEditText4 = (FormEditText)editTextView;

        // Registers the three text fields with the overlay host together with the scroll view, in
        // the order Pflegeperson, Beratungsperson, reason.
        softKeyboardOverlayHost.registerInputs(scrollView, new FormEditText[]{formEditText2, formEditText3, formEditText4});

        // The button setup is not done here but in OverlayInitializedCallback, which the host
        // later invokes.
        View overlayHostView = getView() == null ? null : getView().findViewById(ViewIds.softKeyboardOverlayHost);

        ((SoftKeyboardOverlayHost) overlayHostView)
                .setOverlayInitializedCallback(
                        new OverlayInitializedCallback()
                );
    }

    /**
     * Clears only the four stored values and does not touch the views. Afterwards isFormComplete
     * returns false until both assessments are entered again.
     */
    @Override
    public void resetState() {
        this.setSituationsEinschaetzungPflegeperson(null);
        this.setSituationsEinschaetzungBeratungsperson(null);
        this.setEinschaetzungSichergestellt(null);
        this.setBegruendungEinschaetzungSichergestellt(null);
    }

    /**
     * A Function1 that the Pflegeperson field calls on each change. invoke casts the argument to
     * String, runs onTextChanged and returns Unit.
     */
    private final class PflegepersonTextListener extends Lambda implements kotlin.jvm.functions.Function1 {
        PflegepersonTextListener() {
            super(1);
        }

        public final void onTextChanged(String it) {
            // Throws if the field ever reports a null text.
            Intrinsics.checkNotNullParameter(it, "it");
            PflegeberatungPage2Fragment.setPflegepersonOf(PflegeberatungPage2Fragment.this, it);
            PflegeberatungPage2Fragment.refreshContinueButtonState(PflegeberatungPage2Fragment.this);
        }

        @Override
        public Object invoke(Object value) {
            this.onTextChanged((String)value);
            return Unit.INSTANCE;
        }
    }

    /**
     * Same pattern as PflegepersonTextListener, but for the Beratungsperson field.
     */
    private final class BeratungspersonTextListener extends Lambda implements kotlin.jvm.functions.Function1 {
        BeratungspersonTextListener() {
            super(1);
        }

        public final void onTextChanged(String it) {

            Intrinsics.checkNotNullParameter(it, "it");
            PflegeberatungPage2Fragment.setBeratungspersonOf(PflegeberatungPage2Fragment.this, it);
            PflegeberatungPage2Fragment.refreshContinueButtonState(PflegeberatungPage2Fragment.this);
        }

        @Override
        public Object invoke(Object value) {
            this.onTextChanged((String)value);
            return Unit.INSTANCE;
        }
    }

    /**
     * Listener for the reason field. Unlike the other two, it checks the flag before storing the
     * text.
     */
    private final class BegruendungTextListener extends Lambda implements kotlin.jvm.functions.Function1 {
        BegruendungTextListener() {
            super(1);
        }

        public final void onTextChanged(String it) {
            Intrinsics.checkNotNullParameter(it, "it");

            // Text typed while the flag is TRUE or null is stored as null. For example, with the
            // flag FALSE, typing "x" stores "x"; with the flag TRUE, it stores null.
            PflegeberatungPage2Fragment.setBegruendungOf(PflegeberatungPage2Fragment.this, !Intrinsics.areEqual(PflegeberatungPage2Fragment.getEinschaetzungSichergestelltOf(PflegeberatungPage2Fragment.this), Boolean.FALSE) ?
                    null : it);

            PflegeberatungPage2Fragment.refreshContinueButtonState(PflegeberatungPage2Fragment.this);
        }

        @Override
        public Object invoke(Object value) {
            this.onTextChanged((String)value);
            return Unit.INSTANCE;
        }
    }

    /**
     * A Function0 invoked by SoftKeyboardOverlayHost through setOverlayInitializedCallback. It
     * finishes the button setup that onViewStateRestored defers.
     */
    private final class OverlayInitializedCallback extends Lambda implements kotlin.jvm.functions.Function0 {
        OverlayInitializedCallback() {
            super(0);
        }

        private static final void onContinueClicked(
                PflegeberatungPage2Fragment pflegeberatungPage2Fragment,
                View view
        ) {
            Intrinsics.checkNotNullParameter(pflegeberatungPage2Fragment, "this$0");

            // Passes the fragment's own argument bundle, unchanged, to applyDialogArgs.
            pflegeberatungPage2Fragment.applyDialogArgs(pflegeberatungPage2Fragment.getArguments());
        }

        /**
         * Hides the reset and bullet-point buttons, wires continue, and sets the initial enabled
         * state, so a form prefilled through newInstanceFrom with complete values starts enabled.
         */
        public final void onInitialized() {
            ((SoftKeyboardOverlayHost) (getView() == null ? null : getView().findViewById(ViewIds.softKeyboardOverlayHost)))
                    .setHasResetButton(false);

            ((SoftKeyboardOverlayHost) (getView() == null ? null : getView().findViewById(ViewIds.softKeyboardOverlayHost)))
                    .setHasBulletPointButton(false);

            ((SoftKeyboardOverlayHost) (getView() == null ? null : getView().findViewById(ViewIds.softKeyboardOverlayHost)))
                    .setContinueButtonClickListener(
                            (view) -> {onContinueClicked(PflegeberatungPage2Fragment.this, view);}
                    );
            ((SoftKeyboardOverlayHost) (getView() == null ? null : getView().findViewById(ViewIds.softKeyboardOverlayHost)))
                    .refreshContinueButton(PflegeberatungPage2Fragment.isFormCompleteOf(PflegeberatungPage2Fragment.this));
        }

        @Override
        public Object invoke() {
            this.onInitialized();
            return Unit.INSTANCE;
        }
    }

    /**
     * Reached as the static Companion instance. The constructor that takes the marker only
     * delegates to the private one.
     */
    public static final class Factory {
        private Factory() {
        }

        public Factory(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final PflegeberatungPage2Fragment newInstance() {
            // Every delegate keeps the null default passed at field creation, so the form starts
            // incomplete.
            return new PflegeberatungPage2Fragment();
        }

        /**
         * Copies the model's four values into a new fragment before it has a view. bindTextFields
         * and bindRadioButtons then show them once onViewStateRestored runs.
         */
        public final PflegeberatungPage2Fragment newInstanceFrom(Pflegeberatung pflegeberatung) {
            Intrinsics.checkNotNullParameter(pflegeberatung, "pflegeberatung");
            PflegeberatungPage2Fragment fragment = new PflegeberatungPage2Fragment();
            PflegeberatungPage2Fragment.setPflegepersonOf(fragment, pflegeberatung.getSituationsEinschätzungPflegeperson());
            PflegeberatungPage2Fragment.setBeratungspersonOf(fragment, pflegeberatung.getSituationsEinschätzungBeratungsperson());
            // The model's flag may be null, which leaves both radio buttons unchecked and the
            // reason field hidden.
            PflegeberatungPage2Fragment.setEinschaetzungSichergestelltOf(fragment, pflegeberatung.getEinschätzungSichergestellt());
            // The reason is copied as it is, even when the flag is TRUE. It is only replaced with
            // null once a radio change or a reason edit happens.
            PflegeberatungPage2Fragment.setBegruendungOf(fragment, pflegeberatung.getBegründungEinschätzungSichergestellt());

            return fragment;
        }
    }

    /*
 * Static Fields
 */
    static final kotlin.reflect.KProperty<Object>[] delegatedProperties;


    /*
 * Static initializer
 */

    static {

        kotlin.reflect.KProperty<Object> pflegepersonProperty = Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungPage2Fragment.class), "situationsEinschätzungPflegeperson", "getSituationsEinschätzungPflegeperson()Ljava/lang/String;"));

        kotlin.reflect.KProperty<Object> beratungspersonProperty = Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungPage2Fragment.class), "situationsEinschätzungBeratungsperson", "getSituationsEinschätzungBeratungsperson()Ljava/lang/String;"));

        kotlin.reflect.KProperty<Object> einschaetzungProperty = Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungPage2Fragment.class), "einschätzungSichergestellt",
                "getEinschätzungSichergestellt()Ljava/lang/Boolean;"
        ));

        kotlin.reflect.KProperty<Object> begruendungProperty = Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PflegeberatungPage2Fragment.class), "begründungEinschätzungSichergestellt", "getBegründungEinschätzungSichergestellt()Ljava/lang/String;"));

        // This array order fixes indices 0 to 3 used by the getters and setters. Each KProperty
        // carries the property name and getter signature for the delegate at the same index.
        delegatedProperties = new kotlin.reflect.KProperty[]{pflegepersonProperty, beratungspersonProperty, einschaetzungProperty, begruendungProperty};
    }


}
