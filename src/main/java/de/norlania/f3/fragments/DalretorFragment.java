/*
 * Shows a given list of Dalretor entries as one wizard step. Companion.create rejects a null list,
 * builds the fragment and stores the list through applyMedikationen in a FragmentArgument
 * delegate. The delegate is keyed by the single property reference in delegatedProperties. Once
 * the view exists, onViewCreated reads the list back, wraps it in a DalretorAdapter together with
 * the equivalent-agents setting and attaches it to the full-height list view.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.norlania.core.app.Config;
import de.norlania.f3.de.full.R;
import de.norlania.lib.view.FullHeightListView;
import de.norlania.mediplan.models.dalretor.Dalretor;

import app.android.FragmentArgument;
import app.resources.ViewIds;
import app.core.AppSettings;
import app.medication.DalretorAdapter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.List;

public final class DalretorFragment extends WizardStepFragment {
    /**
     * Holds the one property reference for "medikationen". Both accessors pass element 0 to the
     * delegate, so this entry must stay first.
     */
    static final KProperty<Object>[] delegatedProperties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(DalretorFragment.class), "medikationen", "getMedikationen()Ljava/util/List;"))};
    public static final DalretorFragment.Companion companion = new DalretorFragment.Companion(null);
    private final FragmentArgument medikationenDelegate = new FragmentArgument();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_mediplan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        // The setting is read on every view creation, so a changed value shows the next time the
        // view is built.
        boolean showEquivalents = Config.getBooleanWithDefault(AppSettings.medicationEquivalentAgents);
        DalretorAdapter adapter = new DalretorAdapter(context, showEquivalents);
        // The list must have been set through Companion.create or applyMedikationen before the
        // view is created, because it is read straight from the delegate here.
        adapter.addAll(this.getMedikationen());
        ((FullHeightListView)(this.getView() == null ? null : this.getView().findViewById(ViewIds.listView))).setAdapter(adapter);
    }

    /**
     * Nothing is cleared here: the list comes only from the arguments and this step keeps no
     * selection.
     */
    @Override
    public void resetState() {
    }

    private final List<Dalretor> getMedikationen() {
        return (List<Dalretor>)this.medikationenDelegate.getValue(this, delegatedProperties[0]);
    }

    private final void setMedikationen(List<Dalretor> list) {
        this.medikationenDelegate.setValue(this, delegatedProperties[0], list);
    }

    public DalretorFragment() {
        // Passes null to the WizardStepFragment constructor, where EreignisTypAuswahlFragment2
        // passes a string resource.
        super((Integer)null);
    }

    /**
     * Static bridge that lets Companion reach the private setter.
     */
    public static final void applyMedikationen(DalretorFragment fragment, List<Dalretor> medikationen) {
        fragment.setMedikationen(medikationen);
    }

    public static final class Companion {
        public final DalretorFragment create(List<Dalretor> medikationen) {
            Intrinsics.checkNotNullParameter(medikationen, "medikationen");
            DalretorFragment fragment = new DalretorFragment();
            DalretorFragment.applyMedikationen(fragment, medikationen);
            return fragment;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
