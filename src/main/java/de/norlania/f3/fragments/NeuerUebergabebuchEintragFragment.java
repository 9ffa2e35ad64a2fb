/*
 * Wizard step where the user types a remark for a new handover book entry and, when a known
 * customer is available, answers whether the entry relates to that customer. The remark and the
 * customer answer live in argument delegates keyed "KEY_BEMERKUNG" and "KEY_KUNDENBEZUG".
 * onViewStateRestored copies both into the views, then installs listeners that write user changes
 * back and recompute whether the SoftKeyboardOverlayHost's continue button is enabled. Continue is
 * enabled when the trimmed remark is not blank and, if the customer question is shown, one of its
 * radio buttons is checked. Once the overlay reports it is ready, its continue click is wired up,
 * and it saves the entry when the fragment was created without categories.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView;
import de.norlania.f3.view.SoftKeyboardOverlayHost;
import de.norlania.lib.view.FormEditText;

import app.android.ViewUtilsKt;
import app.helpers.FragmentArgumentDelegate;
import app.helpers.NoteBundleHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

public final class NeuerUebergabebuchEintragFragment extends WizardStepFragment {
    /**
     * Descriptors for the delegates: index 0 is passed for the remark and 1 for the customer
     * answer.
     */
    static final KProperty<?>[] delegatedProperties = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(NeuerUebergabebuchEintragFragment.class),
                    "ausgew\u00e4hlteBemerkung", "getAusgew\u00e4hlteBemerkung()Ljava/lang/String;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(NeuerUebergabebuchEintragFragment.class),
                    "hatKundenbezug", "getHatKundenbezug()Ljava/lang/Boolean;")) };
    public static final Factory Companion = new Factory(null);
    /**
     * The remark defaults to "", which counts as blank and keeps continue disabled until text is
     * entered.
     */
    private final FragmentArgumentDelegate<String> bemerkung = new FragmentArgumentDelegate<>("KEY_BEMERKUNG", "");
    /**
     * The customer answer defaults to null, meaning unanswered; on restore this clears both radio
     * buttons.
     */
    private final FragmentArgumentDelegate<Boolean> kundenbezug = new FragmentArgumentDelegate<>("KEY_KUNDENBEZUG", null);

    public NeuerUebergabebuchEintragFragment() {
        // Passes the new-entry title string resource to the wizard step base.
        super(Integer.valueOf(R.string.übergabebuch_neuer_eintrag));
    }

    /**
     * Factory.newInstance creates the fragment through this constructor.
     */
    public NeuerUebergabebuchEintragFragment(DefaultConstructorMarker marker) {
        this();
    }

    private final String getBemerkung() {
        return bemerkung.getValue(this, delegatedProperties[0]);
    }

    private final void setBemerkung(String value) {
        bemerkung.setValue(this, delegatedProperties[0], value);
    }

    private final Boolean getKundenbezug() {
        return kundenbezug.getValue(this, delegatedProperties[1]);
    }

    private final void setKundenbezug(Boolean value) {
        kundenbezug.setValue(this, delegatedProperties[1], value);
    }

    /**
     * Examples: a remark of "  " is blank, giving false. "ok" with no known customer gives true.
     * "ok" with the question shown but no radio button checked (NO_ID) gives false. The radio
     * group's live state is read here, not the stored answer.
     */
    private final boolean computeContinueEnabled() {
        boolean blank = StringsKt.isBlank(this.getBemerkung());
        if (!blank) {
            if (!this.isKundenbezugAvailable()) {
                return true;
            }
            View view = this.getView();
            if (((RadioGroup) (view == null ? null : view.findViewById(R.id.kundenbezugRadioGroup)))
                    .getCheckedRadioButtonId() != View.NO_ID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called after every text or radio change and once during restore, so the button follows the
     * current input.
     */
    private final void refreshContinueButton() {
        final View view = this.getView();
        ((SoftKeyboardOverlayHost) (view == null ? null : view.findViewById(R.id.softKeyboardOverlayHost)))
                .setContinueButtonEnabled(this.computeContinueEnabled());
    }

    /**
     * The question is offered only when the hosting context is a BadgeKundeProvider whose customer
     * is not flagged unknown, is not a NeuErfassterKunde, and the build is not a beta build. A
     * missing provider or customer yields null, which is not equal to FALSE, so the question is
     * hidden.
     */
    private final boolean isKundenbezugAvailable() {
        final Context context = getContext();
        BadgeKundeProvider badgeKundeProvider;
        if (context instanceof BadgeKundeProvider) {
            badgeKundeProvider = (BadgeKundeProvider) context;
        } else {
            badgeKundeProvider = null;
        }
        Kunde kunde;
        if (badgeKundeProvider == null) {
            kunde = null;
        } else {
            kunde = badgeKundeProvider.getKunde();
        }
        return Intrinsics.areEqual(kunde != null ? Boolean.valueOf(kunde.istUnbekannterKunde()) : null, Boolean.FALSE)
                && !(kunde instanceof NeuErfassterKunde) && !NorlaniaApp.isBetaBuild();
    }

    /**
     * Static bridges let the local listener classes in onViewStateRestored reach private members.
     */
    public static final boolean access$computeContinueEnabled(NeuerUebergabebuchEintragFragment fragment) {
        return fragment.computeContinueEnabled();
    }

    public static final void access$setBemerkung(NeuerUebergabebuchEintragFragment fragment, String value) {
        fragment.setBemerkung(value);
    }

    public static final void access$refreshContinueButton(NeuerUebergabebuchEintragFragment fragment) {
        fragment.refreshContinueButton();
    }

    /**
     * Running the refresh before storing the answer does not change the result, because
     * computeContinueEnabled reads the radio group directly. Any id other than kundenbezugJa,
     * including NO_ID after a clear, stores false rather than null.
     */
    private static final void onKundenbezugChanged(NeuerUebergabebuchEintragFragment fragment, RadioGroup group,
            int checkedId) {
        fragment.refreshContinueButton();
        fragment.setKundenbezug(checkedId == R.id.kundenbezugJa);
    }

    /**
     * Returns both values to their defaults without touching the views; the views show the reset
     * values only when onViewStateRestored copies them again.
     */
    @Override
    public void resetState() {
        this.setBemerkung("");
        this.setKundenbezug(null);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // The overlay host receives this fragment's dialog right after inflation, before any view
        // state is restored.
        final View inflate = layoutInflater.inflate(R.layout.fragment_neuen_uebergabebuch_eintrag_anlegen, viewGroup,
                false);
        ((SoftKeyboardOverlayHost) inflate.findViewById(R.id.softKeyboardOverlayHost)).setDialog(this.getDialog());
        return inflate;
    }

    @Override
    public void onViewStateRestored(final Bundle bundle) {
        super.onViewStateRestored(bundle);
        View root = this.getView();
        ((FormEditText) (root == null ? null : root.findViewById(R.id.bemerkungEditText))).setText(this.getBemerkung());
        // TRUE checks the yes button, FALSE checks the no button and null clears both. All of this
        // happens before the change listener is attached below.
        if (this.getKundenbezug() != null) {
            root = this.getView();
            ((RadioGroup) (root == null ? null : root.findViewById(R.id.kundenbezugRadioGroup)))
                    .check(Intrinsics.areEqual(this.getKundenbezug(), Boolean.TRUE) ? R.id.kundenbezugJa
                            : R.id.kundenbezugNein);
        } else {
            root = this.getView();
            ((RadioGroup) (root == null ? null : root.findViewById(R.id.kundenbezugRadioGroup))).clearCheck();
        }
        root = this.getView();
        final class BemerkungChangedListener extends Lambda implements Function1 {
            BemerkungChangedListener() {
                super(1);
            }

            /**
             * The text is stored trimmed, so " Notiz " is saved as "Notiz" and whitespace-only
             * input is saved as "", which keeps continue disabled.
             */
            public final void onTextChanged(String text) {
                String trimmed = StringsKt.trim(text).toString();
                access$setBemerkung(NeuerUebergabebuchEintragFragment.this, trimmed);
                access$refreshContinueButton(NeuerUebergabebuchEintragFragment.this);
            }

            @Override
            public Object invoke(Object o) {
                onTextChanged((String) o);
                return Unit.INSTANCE;
            }
        }
        ((FormEditText) (root == null ? null : root.findViewById(R.id.bemerkungEditText)))
                .setOnTextChangedListener(new BemerkungChangedListener());
        root = this.getView();
        View kundenbezugHeadline;
        if (root == null) {
            kundenbezugHeadline = null;
        } else {
            kundenbezugHeadline = root.findViewById(R.id.kundenbezugHeadline);
        }
        // The headline and radio group use the same test as computeContinueEnabled, so a hidden
        // question never blocks continue.
        ViewUtilsKt.setVisible(kundenbezugHeadline, this.isKundenbezugAvailable());
        root = this.getView();
        View kundenbezugRadioGroup;
        if (root == null) {
            kundenbezugRadioGroup = null;
        } else {
            kundenbezugRadioGroup = root.findViewById(R.id.kundenbezugRadioGroup);
        }
        ViewUtilsKt.setVisible(kundenbezugRadioGroup, this.isKundenbezugAvailable());
        root = this.getView();
        View radioGroup = root == null ? null : root.findViewById(R.id.kundenbezugRadioGroup);
        NeuerUebergabebuchEintragFragment fragment = this;
        ((RadioGroup) radioGroup).setOnCheckedChangeListener(
                (group, checkedId) -> onKundenbezugChanged(fragment, group, checkedId));
        // Sets the initial button state from the restored remark and radio selection.
        this.refreshContinueButton();
        root = this.getView();
        final SoftKeyboardOverlayHost softKeyboardOverlayHost = (SoftKeyboardOverlayHost) (root == null ? null
                : root.findViewById(R.id.softKeyboardOverlayHost));
        root = this.getView();
        View scrollViewRef;
        if (root == null) {
            scrollViewRef = null;
        } else {
            scrollViewRef = root.findViewById(R.id.scrollView);
        }
        final MultiStepDialogFragmentRootScrollView scrollView = (MultiStepDialogFragmentRootScrollView) scrollViewRef;
        // Only the remark field is registered with the overlay host, together with the scroll
        // view.
        FormEditText[] inputs = new FormEditText[1];
        root = this.getView();
        View bemerkungEditText;
        if (root == null) {
            bemerkungEditText = null;
        } else {
            bemerkungEditText = root.findViewById(R.id.bemerkungEditText);
        }
        inputs[0] = (FormEditText) bemerkungEditText;
        softKeyboardOverlayHost.registerInputs(scrollView, inputs);
        root = this.getView();
        final class OverlayInitializedCallback extends Lambda implements Function0 {
            OverlayInitializedCallback() {
                super(0);
            }

            /**
             * Saves the handover entry from the argument bundle only when KEY_OHNE_KATEGORIEN is
             * true; missing arguments give null and skip the save. The dialog title is reset in
             * both cases.
             */
            private void onContinueClicked(NeuerUebergabebuchEintragFragment owner, View view) {
                Bundle arguments = owner.getArguments();
                if (Intrinsics.areEqual(
                        arguments == null ? null : Boolean.valueOf(arguments.getBoolean("KEY_OHNE_KATEGORIEN")),
                        Boolean.TRUE)) {
                    NoteBundleHelper.INSTANCE.saveHandoverEntry(owner.getArguments());
                }
                owner.setDialogTitleRes(R.string.übergabebuch_neuer_eintrag);
            }

            /**
             * Once the overlay is ready, it installs the continue click handler and applies the
             * enabled state again, in addition to the refresh done during restore.
             */
            public final void onOverlayInitialized() {
                View hostRoot = NeuerUebergabebuchEintragFragment.this.getView();
                SoftKeyboardOverlayHost host = (SoftKeyboardOverlayHost) (hostRoot == null ? null
                        : hostRoot.findViewById(R.id.softKeyboardOverlayHost));
                NeuerUebergabebuchEintragFragment owner = NeuerUebergabebuchEintragFragment.this;
                host.setContinueButtonClickListener(clicked -> onContinueClicked(owner, clicked));
                View buttonRoot = NeuerUebergabebuchEintragFragment.this.getView();
                ((SoftKeyboardOverlayHost) (buttonRoot != null
                        ? buttonRoot.findViewById(R.id.softKeyboardOverlayHost) : null))
                        .setContinueButtonEnabled(access$computeContinueEnabled(NeuerUebergabebuchEintragFragment.this));
            }

            @Override
            public Object invoke() {
                onOverlayInitialized();
                return Unit.INSTANCE;
            }
        }
        ((SoftKeyboardOverlayHost) (root != null ? root.findViewById(R.id.softKeyboardOverlayHost) : null))
                .setOverlayInitializedCallback(new OverlayInitializedCallback());
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * b is stored as KEY_OHNE_KATEGORIEN, which the continue handler reads to decide whether
         * to save the entry right away.
         */
        public final NeuerUebergabebuchEintragFragment newInstance(final boolean b) {
            final NeuerUebergabebuchEintragFragment neuerUebergabebuchEintragFragment = new NeuerUebergabebuchEintragFragment(
                    null);
            final Bundle arguments = new Bundle();
            arguments.putBoolean("KEY_OHNE_KATEGORIEN", b);
            neuerUebergabebuchEintragFragment.setArguments(arguments);
            return neuerUebergabebuchEintragFragment;
        }
    }
}
