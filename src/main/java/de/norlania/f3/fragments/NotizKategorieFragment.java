/*
 * Abstract wizard step for choosing note categories, together with a Verlaufsbeobachtung section.
 * When the view state is restored, it builds a single or multi select adapter depending on a
 * config flag, fills it with the subclass's categories, marks the saved selection and writes every
 * change back through a FragmentArgumentDelegate. The same step sets up the Verlaufsbeobachtung
 * block: its visibility follows isVerlaufsbeobachtungAktiv, and the switch together with
 * getStatusText decides which hint reaches the subclass through setVerlaufsHinweis. Subclasses
 * supply the categories, the status text, the fab click handler and the hint receiver.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import de.norlania.chatlist.adapter.KatalogeintragBaseAdapter;
import de.norlania.chatlist.adapter.MultiSelectAdapter;
import de.norlania.chatlist.adapter.SingleSelectAdapter;
import de.norlania.core.app.Config;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.lib.view.ExtendedFloatingActionButton;
import de.norlania.lib.view.FullHeightListView;

import app.android.ViewUtilsKt;
import app.core.AppSettings;
import app.helpers.FragmentArgumentDelegate;
import app.resources.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;

public abstract class NotizKategorieFragment extends WizardStepFragment
{
    public static final Companion Companion = new Companion(null);

    /**
     * Attached to the fab each time the view state is restored.
     */
    public abstract View.OnClickListener createFabClickListener();

    public abstract boolean isVerlaufsbeobachtungAktiv();

    /**
     * Receives the note's bis value from the arguments first, then null or "ABZUSCHLIESSEN"
     * depending on the switch.
     */
    public abstract void setVerlaufsHinweis(String hinweis);

    /**
     * A non-null status text keeps the switch unchecked and the hint view hidden.
     */
    public abstract String getStatusText();

    /**
     * Set in onViewStateRestored; read through getAdapter, which throws while it is still unset.
     */
    protected KatalogeintragBaseAdapter adapter;

    public abstract Katalogeintrag[] getKategorien();

    public NotizKategorieFragment()
    {
        // Passes a null Integer to WizardStepFragment; the cast fixes the parameter type of null.
        super((Integer) null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflated without attaching; the views are looked up later, in onViewStateRestored.
        return inflater.inflate(R.layout.fragment_notiz_kategorie_wahl,
                container, false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        // Without a context nothing is set up and the adapter stays unset.
        Context context = getContext();
        if (context != null)
        {
            // The config flag picks multi or single selection; both are KatalogeintragBaseAdapter
            // instances.
            if (Config.getBooleanWithDefault(AppSettings.puCategoryMultiSelect))
            {
                setAdapter(new MultiSelectAdapter(context, false));
            }
            else
            {
                setAdapter(new SingleSelectAdapter(context));
            }

            // Order: entries are loaded, the saved selection is applied, then the change listener
            // is attached.
            getAdapter().addAll(getKategorien());
            getAdapter().updateEntries(getSelectedKategorien());
            getAdapter().setChangeListener(new Function0(){

                public final void snapshot()
                {
                    // Copies getEntries into a new ArrayList before storing it as the selection.
                    setSelectedKategorien(new ArrayList<>(getAdapter().getEntries()));
                }

                @Override
                public Object invoke()
                {
                    snapshot();
                    // Function0 must return a value; Unit.INSTANCE is returned.
                    return Unit.INSTANCE;
                }
            });

            View view = getView();
            // The list found under ViewIds.kategorienList shows this same adapter instance.
            FullHeightListView kategorien = view == null ? null : view.findViewById(ViewIds.kategorienList);
            kategorien.setAdapter(getAdapter());

            // The Verlaufsbeobachtung block is set up before the fab listener is attached.
            updateVerlaufsbeobachtung();
            View toggleView = getView();
            ExtendedFloatingActionButton fab =  toggleView == null ? null : toggleView.findViewById(ViewIds.fab);
            fab.setOnClickListener(createFabClickListener());
        }
    }

    protected final KatalogeintragBaseAdapter getAdapter()
    {
        KatalogeintragBaseAdapter katalogeintragBaseAdapter = this.adapter;
        if (katalogeintragBaseAdapter != null)
        {
            return katalogeintragBaseAdapter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
    }

    protected final void setAdapter(KatalogeintragBaseAdapter katalogeintragBaseAdapter)
    {
        Intrinsics.checkNotNullParameter(katalogeintragBaseAdapter, "<set-?>");
        this.adapter = katalogeintragBaseAdapter;
    }

    /**
     * The selection defaults to an empty list under the key KEY_KATEGORIEN.
     */
    private final FragmentArgumentDelegate selectedKategorien = new FragmentArgumentDelegate<>("KEY_KATEGORIEN", new ArrayList<>());
    static final KProperty<Object>[] delegatedProperties;
    static {
        KProperty[] propertiesArray = new KProperty[1];
        // The delegate receives this property reference, named ausgewählteKategorien, on every get
        // and set.
        propertiesArray[0] = Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                 Reflection.getOrCreateKotlinClass(NotizKategorieFragment.class), "ausgewählteKategorien",
                "getAusgewählteKategorien()Ljava/util/ArrayList;"
        ));
        delegatedProperties = (KProperty<Object>[]) propertiesArray;
    }

    protected final ArrayList<Katalogeintrag> getSelectedKategorien()
    {
        // The delegate returns an Object, cast here to the category list.
        return (ArrayList<Katalogeintrag>)selectedKategorien.getValue(this, delegatedProperties[0]);
    }

    protected final void setSelectedKategorien(ArrayList<Katalogeintrag> arrayList)
    {
        Intrinsics.checkNotNullParameter(arrayList, "<set-?>");
        selectedKategorien.setValue(this, delegatedProperties[0], arrayList);
    }

    private final void updateVerlaufsbeobachtung()
    {
        View view = getView();
        TextView verlaufsbeobachtung_title = view == null ? null : view.findViewById(ViewIds.verlaufsbeobachtungTitle);
        // The title text is set even when the section ends up hidden.
        verlaufsbeobachtung_title.setText(R.string.allgemein_verlaufsbeobachtung);
        boolean verlaufsbeobachtungAktiv = isVerlaufsbeobachtungAktiv();
        View view2 = getView();
        View separator = view2 == null ? null : view2.findViewById(ViewIds.separator);
        Intrinsics.checkNotNullExpressionValue(separator, "separator");
        ViewUtilsKt.setVisible(separator, verlaufsbeobachtungAktiv);
        View view3 = getView();
        View verlaufsbeobachtung_title2 = view3 == null ? null : view3.findViewById(ViewIds.verlaufsbeobachtungTitle);
        Intrinsics.checkNotNullExpressionValue(verlaufsbeobachtung_title2, "verlaufsbeobachtungTitle");
        ViewUtilsKt.setVisible(verlaufsbeobachtung_title2, verlaufsbeobachtungAktiv);
        View view4 = getView();
        View verlaufsbeobachtung_switch = view4 == null ? null : view4.findViewById(ViewIds.verlaufsbeobachtungSwitch);
        Intrinsics.checkNotNullExpressionValue(verlaufsbeobachtung_switch, "verlaufsbeobachtungSwitch");
        ViewUtilsKt.setVisible(verlaufsbeobachtung_switch, verlaufsbeobachtungAktiv);
        Bundle arguments = getArguments();
        Notiz notiz = arguments == null ? null : (Notiz)arguments.getParcelable("KEY_NOTIZ");
        // bis of the Notiz stored under KEY_NOTIZ, or null when arguments or note are missing;
        // setVerlaufsHinweis is called again a few steps later with the switch-based value.
        String bis = notiz == null ? null: notiz.getBis();
        setVerlaufsHinweis(bis);
        View view5 = getView();
        // Checked only when the section is active and getStatusText returns null; an active
        // section with a non-null status text stays unchecked.
        View verlaufsbeobachtung_switch2 = view5 == null ? null : view5.findViewById(ViewIds.verlaufsbeobachtungSwitch);
        ((SwitchCompat)verlaufsbeobachtung_switch2).setChecked(getStatusText() == null && verlaufsbeobachtungAktiv);
        View view6 = getView();
        // The listener is attached after setChecked, so the initial state does not pass through
        // onVerlaufsbeobachtungToggled; the next steps set the matching hint and visibility
        // directly.
        View verlaufsbeobachtung_switch3 = view6 == null ? null : view6.findViewById(ViewIds.verlaufsbeobachtungSwitch);
        ((SwitchCompat)verlaufsbeobachtung_switch3).setOnCheckedChangeListener((button, checked) -> onVerlaufsbeobachtungToggled(this, button, checked));
        // Mirrors the toggle handler: checked gives a null hint and a visible hint view, unchecked
        // gives "ABZUSCHLIESSEN" and a hidden one.
        setVerlaufsHinweis(getStatusText() == null && verlaufsbeobachtungAktiv ? null : "ABZUSCHLIESSEN");
        View view7 = getView();
        View verlaufsbeobachtung_hinweis = view7 == null ? null : view7.findViewById(ViewIds.verlaufsbeobachtungHinweis);
        Intrinsics.checkNotNullExpressionValue(verlaufsbeobachtung_hinweis, "verlaufsbeobachtungHinweis");
        ViewUtilsKt.setVisible(verlaufsbeobachtung_hinweis, getStatusText() == null && verlaufsbeobachtungAktiv);

    }

    private static final void onVerlaufsbeobachtungToggled(NotizKategorieFragment fragment, CompoundButton buttonView, boolean isChecked)
    {
        // fragment takes the place of the enclosing instance for the lambda.
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View view = fragment.getView();
        View verlaufsbeobachtung_hinweis = view == null ? null : view.findViewById(ViewIds.verlaufsbeobachtungHinweis);
        Intrinsics.checkNotNullExpressionValue(verlaufsbeobachtung_hinweis, "verlaufsbeobachtungHinweis");
        // The hint view follows the switch alone, regardless of isVerlaufsbeobachtungAktiv or
        // getStatusText.
        ViewUtilsKt.setVisible(verlaufsbeobachtung_hinweis, isChecked);
        fragment.setVerlaufsHinweis(isChecked ? null : "ABZUSCHLIESSEN");

    }

    /**
     * Empty companion; the public constructor only delegates to the private one and is how the
     * Companion field is built with null.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
