/*
 * A wizard step where the user types one comment text, which becomes the step's result as a list
 * of LeistungsKommentar objects. The kid, the text and an optional comment to edit are held
 * through FragmentArgumentDelegate keys. onViewStateRestored puts the stored text into the edit
 * field, stores the trimmed text on each change and enables continue only while that text is not
 * blank. The continue button is wired only once the keyboard overlay reports it is initialized. On
 * continue, either one comment per selected goal is built, or the comment being edited gets the
 * new text, and the list goes to applyDialogArgs under KEY_LEISTUNGSKOMMENTARE.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.LeistungsKommentar;
import de.norlania.f3.models.cupboard.MassnahmeZiel;
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView;
import de.norlania.f3.view.SoftKeyboardOverlayHost;
import de.norlania.lib.view.FormEditText;

import app.helpers.ExtensionsKt;
import app.helpers.FragmentArgumentDelegate;
import app.helpers.ViewUtils;
import app.resources.ViewIds;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;

public final class LeistungsKommentarEingabeFragment extends WizardStepFragment {
    public static final Factory Companion = new Factory(null);
    // Property references handed to the argument delegates
    static final KProperty<?>[] delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(LeistungsKommentarEingabeFragment.class), "kid", "getKid()Lde/norlania/f3/models/BackendId;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(LeistungsKommentarEingabeFragment.class), "kommentarText", "getKommentarText()Ljava/lang/String;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(LeistungsKommentarEingabeFragment.class), "zuBearbeitenderKommentar", "getZuBearbeitenderKommentar()Lde/norlania/f3/models/cupboard/LeistungsKommentar;"))};
    private final FragmentArgumentDelegate kidStore;
    private final FragmentArgumentDelegate kommentarTextStore;
    private final FragmentArgumentDelegate zuBearbeitendeKommentarStore;

    public LeistungsKommentarEingabeFragment() {
        super(Integer.valueOf(R.string.massnahme_kommentar_anlegen_headline));
        this.kidStore = new FragmentArgumentDelegate("KEY_KID", null);
        // The empty default means a new step starts with continue disabled, since an empty string
        // counts as blank.
        this.kommentarTextStore = new FragmentArgumentDelegate("KEY_KOMMENTAR_TEXT", "");
        this.zuBearbeitendeKommentarStore = new FragmentArgumentDelegate("KEY_ZU_BEARBEITENDER_KOMMENTAR", null);
    }

    /**
     * Delegates to the no-argument constructor; both Factory methods create the fragment through
     * it.
     */
    public LeistungsKommentarEingabeFragment(DefaultConstructorMarker constructorMarker) {
        this();
    }

    private final BackendId getKid() {
        return (BackendId) this.kidStore.getValue(this, delegatedProperties[0]);
    }

    private final void setKid(BackendId value) {
        this.kidStore.setValue(this, delegatedProperties[0], value);
    }

    private final String getKommentarText() {
        return (String) this.kommentarTextStore.getValue(this, delegatedProperties[1]);
    }

    private final void setKommentarText(String value) {
        this.kommentarTextStore.setValue(this, delegatedProperties[1], value);
    }

    private final void setZuBearbeitenderKommentar(LeistungsKommentar value) {
        this.zuBearbeitendeKommentarStore.setValue(this, delegatedProperties[2], value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The overlay host inside the inflated layout gets this fragment's dialog right away,
        // before any state is restored.
        View view = inflater.inflate(R.layout.fragment_leistungskommentar_eingabe, container, false);
        ((SoftKeyboardOverlayHost) view.findViewById(ViewIds.softKeyboardOverlayHost)).setDialog(getDialog());
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The stored text is put into the field before the change listener is attached, so this
        // setText cannot feed back into the stored value.
        View view = getView();
        ((FormEditText) (view == null ? null : view.findViewById(ViewIds.kommentarEditText))).setText(getKommentarText());
        View view2 = getView();
        ((FormEditText) (view2 == null ? null : view2.findViewById(ViewIds.kommentarEditText))).setOnTextChangedListener(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String text) {
                // Only the trimmed text is kept. For example, "  ok " is stored as "ok", and "   "
                // becomes "", which disables continue.
                setKommentarText(StringsKt.trim((CharSequence) text).toString());
                View view = getView();
                ((SoftKeyboardOverlayHost) (view == null ? null : view.findViewById(ViewIds.softKeyboardOverlayHost)))
                        .setContinueButtonEnabled(!StringsKt.isBlank(getKommentarText()));
                return Unit.INSTANCE;
            }
        });
        // Sets the starting button state from the restored text, because the listener only reacts
        // to later edits.
        View view3 = getView();
        ((SoftKeyboardOverlayHost) (view3 == null ? null : view3.findViewById(ViewIds.softKeyboardOverlayHost)))
                .setContinueButtonEnabled(!StringsKt.isBlank(getKommentarText()));
        View view4 = getView();
        SoftKeyboardOverlayHost softKeyboardOverlayHost = (SoftKeyboardOverlayHost) (view4 == null ? null : view4.findViewById(ViewIds.softKeyboardOverlayHost));
        View view5 = getView();
        View scrollView = view5 == null ? null : view5.findViewById(ViewIds.scrollView);
        View view6 = getView();
        View kommentarEditText = view6 == null ? null : view6.findViewById(ViewIds.kommentarEditText);
        // The host gets the scroll view and the single comment field so it can manage them while
        // the soft keyboard overlay is shown.
        softKeyboardOverlayHost.registerInputs((MultiStepDialogFragmentRootScrollView) scrollView, new FormEditText[]{(FormEditText) kommentarEditText});
        View view7 = getView();
        ((SoftKeyboardOverlayHost) (view7 == null ? null : view7.findViewById(ViewIds.softKeyboardOverlayHost)))
                .setOverlayInitializedCallback(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        View view = getView();
                        SoftKeyboardOverlayHost host = (SoftKeyboardOverlayHost) (view == null ? null : view.findViewById(ViewIds.softKeyboardOverlayHost));
                        // The click handler is attached only inside this callback, so continue
                        // does nothing until the overlay is initialized.
                        host.setContinueButtonClickListener(v -> onContinueClicked());
                        View view2 = getView();
                        ((SoftKeyboardOverlayHost) (view2 == null ? null : view2.findViewById(ViewIds.softKeyboardOverlayHost)))
                                .refreshContinueButton(!StringsKt.isBlank(getKommentarText()));
                        return Unit.INSTANCE;
                    }
                });
    }

    // Builds one comment per selected goal, or updates the comment being edited, and finishes the step
    private void onContinueClicked() {
        View view = getView();
        // Hides the keyboard first so the dialog is not left with the keyboard open when the step
        // closes.
        ViewUtils.hideKeyboard(view == null ? null : view.findViewById(ViewIds.kommentarEditText));
        Bundle arguments = getArguments();
        ArrayList<MassnahmeZiel> ziele = arguments == null ? null : arguments.getParcelableArrayList("KEY_AUSGEW\u00c4HLTE_MASSNAHMEN_ZIELE");
        Bundle arguments2 = getArguments();
        LeistungsKommentar zuBearbeitenderKommentar = arguments2 == null ? null : (LeistungsKommentar) arguments2.getParcelable("KEY_ZU_BEARBEITENDER_KOMMENTAR");
        Collection<LeistungsKommentar> kommentare;
        // A goal list in the arguments takes precedence: when it is present, a comment being
        // edited is ignored and new comments are built instead.
        if (ziele != null) {
            kommentare = new ArrayList<>();
            for (MassnahmeZiel ziel : ziele) {
                BackendId id;
                // A goal's refid is preferred as the comment's id; only when refid is null is the
                // goal's lid used.
                if (ziel.getRefid() != null) {
                    id = new BackendId(ziel.getRefid());
                } else {
                    id = ziel.getLid();
                }
                // Every comment shares the same kid and text. For example, three selected goals
                // give three comments that differ only in id and measure title.
                kommentare.add(new LeistungsKommentar(id, getKid(), ziel.getMassnahmeTitel(), getKommentarText()));
            }
        } else {
            // If neither a goal list nor a comment to edit is in the arguments, continuing throws
            // instead of returning an empty result.
            if (zuBearbeitenderKommentar == null) {
                throw new IllegalArgumentException("No data provided for fragment");
            }
            // Changes the comment object read from the arguments directly and returns it as the
            // only entry of the result.
            zuBearbeitenderKommentar.setKommentar(getKommentarText());
            kommentare = CollectionsKt.listOf(zuBearbeitenderKommentar);
        }
        Bundle result = new Bundle();
        ExtensionsKt.putParcelableList(result, "KEY_LEISTUNGSKOMMENTARE", kommentare);
        // Passes the result bundle to applyDialogArgs, which ends this step.
        applyDialogArgs(result);
    }

    @Override
    public void resetState() {
        // Clears only the text; the kid and any comment being edited stay set.
        setKommentarText("");
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Sets only the kid, so the text starts empty and no comment to edit is set.
         */
        public final LeistungsKommentarEingabeFragment create(BackendId kid) {
            LeistungsKommentarEingabeFragment fragment = new LeistungsKommentarEingabeFragment((DefaultConstructorMarker) null);
            fragment.setKid(kid);
            return fragment;
        }

        public final LeistungsKommentarEingabeFragment createFromKommentar(LeistungsKommentar leistungsKommentar) {
            LeistungsKommentarEingabeFragment fragment = new LeistungsKommentarEingabeFragment((DefaultConstructorMarker) null);
            // A comment with no text starts the field empty, and continue stays disabled until
            // something is typed.
            String kommentar = leistungsKommentar.getKommentar();
            if (kommentar == null) {
                kommentar = "";
            }
            fragment.setKommentarText(kommentar);
            BackendId kid = leistungsKommentar.getKid();
            // A null kid is not stored, so the delegate keeps its null default.
            if (kid != null) {
                fragment.setKid(kid);
            }
            fragment.setZuBearbeitenderKommentar(leistungsKommentar);
            return fragment;
        }
    }
}
