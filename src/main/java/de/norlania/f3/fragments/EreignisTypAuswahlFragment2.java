/*
 * Lets the user pick one event type from the session's catalog, or the "kein Typ" option, as a
 * wizard step. onViewCreated fills an EreignisTypAdapter from the catalog, marks the stored
 * selection and wires two click handlers. onItemClicked and onKeinTypClicked both write the
 * selection into an argument-backed delegate and set the dialog title from it. A null selection
 * stands for "kein Typ", and resetState restores that null. Companion.create and createForEdit
 * differ only in the step title resource set on the new fragment.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.norlania.core.app.Config;
import de.norlania.chatlist.adapter.EreignisTypAdapter;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.lib.view.FullHeightListView;

import app.android.ViewUtilsKt;
import app.helpers.FragmentArgumentDelegate;
import app.resources.ViewIds;
import app.core.AppSettings;
import app.core.SessionService;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.Arrays;

public final class EreignisTypAuswahlFragment2 extends WizardStepFragment {
    /**
     * Single property reference for the selection. The getter and setter both pass element 0 to
     * the delegate.
     */
    static final KProperty<Object>[] delegatedProperties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(EreignisTypAuswahlFragment2.class), "ausgew\u00e4hlterEreignisTyp", "getAusgew\u00e4hlterEreignisTyp()Lde/norlania/f3/models/Katalogeintrag;"))};
    public static final EreignisTypAuswahlFragment2.Companion companion = new EreignisTypAuswahlFragment2.Companion(null);
    /**
     * Stores the selection under "KEY_EREIGNISTYP" and passes Katalogeintrag.LEER as the default
     * value.
     */
    private final FragmentArgumentDelegate ausgewaehlterEreignisTypDelegate = new FragmentArgumentDelegate("KEY_EREIGNISTYP", Katalogeintrag.LEER);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_ereignis_typ_auswahl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        final EreignisTypAdapter adapter = new EreignisTypAdapter(context);
        // The core can be absent before the app is ready. In that case, and when the catalog is
        // null, the list is filled from an empty array instead of failing.
        SessionService core = NorlaniaApp.getCoreIfReady();
        Katalogeintrag[] ereignistypen;
        Kataloge kataloge;
        if (core != null && (kataloge = core.getCatalogs()) != null) {
            ereignistypen = kataloge.ereignistypen();
        } else {
            ereignistypen = null;
        }

        if (ereignistypen == null) {
            ereignistypen = new Katalogeintrag[0];
        }

        // Arrays.copyOf passes a copy of the catalog array to the adapter as its varargs.
        adapter.addAll(Arrays.copyOf(ereignistypen, ereignistypen.length));
        // The stored type goes to the adapter. The null case is shown through the "kein Typ" view
        // below.
        adapter.setSelected(this.getAusgewählterEreignisTyp());
        FullHeightListView listView = (FullHeightListView)(this.getView() == null ? null : this.getView().findViewById(ViewIds.listView));
        // The lambda captures both adapter and this, so onItemClicked can read the tapped entry by
        // position and update this fragment.
        listView.setAdapter(adapter);
        ((FullHeightListView)(this.getView() == null ? null : this.getView().findViewById(ViewIds.listView)))
                .setOnItemClickListener((parent, itemView, position, id) -> onItemClicked(adapter, this, parent, itemView, position, id));
        // The "kein Typ" entry and its separator are shown only when this setting is on. With it
        // off, the user can only pick a catalog type.
        boolean doctorPharmacyUnplannedAllowed = Config.getBooleanWithDefault(AppSettings.doctorPharmacyUnplanned);
        View keinTypTextView = this.getView() == null ? null : this.getView().findViewById(ViewIds.keinTypTextView);
        // Fails immediately if the layout lacks keinTypTextView, instead of passing null to
        // setVisible.
        Intrinsics.checkNotNullExpressionValue(keinTypTextView, "keinTypTextView");
        ViewUtilsKt.setVisible(keinTypTextView, doctorPharmacyUnplannedAllowed);
        View separator = this.getView() == null ? null : this.getView().findViewById(ViewIds.keinTypListViewSeparator);
        Intrinsics.checkNotNullExpressionValue(separator, "keinTypListViewSeparator");
        ViewUtilsKt.setVisible(separator, doctorPharmacyUnplannedAllowed);
        ((TextView)(this.getView() == null ? null : this.getView().findViewById(ViewIds.keinTypTextView)))
                .setOnClickListener(clicked -> onKeinTypClicked(this, clicked));
        if (this.getAusgewählterEreignisTyp() == null) {
            // "kein Typ" is the current selection, so highlight it
            TextView keinTypView = (TextView)(this.getView() == null ? null : this.getView().findViewById(ViewIds.keinTypTextView));
            TextView backgroundSource = (TextView)(this.getView() == null ? null : this.getView().findViewById(ViewIds.keinTypTextView));
            // A color resource is loaded as the drawable. This background is set only here, during
            // view creation; neither click handler changes it.
            keinTypView.setBackground(ContextCompat.getDrawable(backgroundSource.getContext(), R.color.tint_black_2_10_percent));
        }
    }

    @Override
    public void resetState() {
        // Clearing to null makes "kein Typ" the selection the next time the view is built.
        this.setAusgewählterEreignisTyp(null);
    }

    private final Katalogeintrag getAusgewählterEreignisTyp() {
        return (Katalogeintrag)this.ausgewaehlterEreignisTypDelegate.getValue(this, delegatedProperties[0]);
    }

    private final void setAusgewählterEreignisTyp(Katalogeintrag katalogeintrag) {
        this.ausgewaehlterEreignisTypDelegate.setValue(this, delegatedProperties[0], katalogeintrag);
    }

    /**
     * Public so the fragment can be re-instantiated; new instances come from Companion.create or createForEdit.
     */
    public EreignisTypAuswahlFragment2() {
        // Passes the new-event title resource; createForEdit then overrides the step title with
        // setStepTitleRes.
        super(Integer.valueOf(R.string.ereignis_neues_ereignis));
    }

    /**
     * updateDialogState runs only when the tapped type differs from the stored one. It runs before
     * the setter, so at that moment the fragment still holds the old selection. Tapping the type
     * that is already selected skips it but still sets the title again.
     */
    private static final void onItemClicked(EreignisTypAdapter adapter, EreignisTypAuswahlFragment2 fragment, AdapterView parent, View view, int position, long id) {
        Intrinsics.checkNotNullParameter(adapter, "$adapter");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // checkNotNull throws if the adapter has no item at this position.
        Katalogeintrag item = adapter.getItem(position);
        Intrinsics.checkNotNull(item);
        if (!Intrinsics.areEqual(fragment.getAusgewählterEreignisTyp(), item)) {
            fragment.updateDialogState();
        }

        fragment.setAusgewählterEreignisTyp(item);
        fragment.setDialogTitle(item.kurzbezeichner);
    }

    /**
     * Mirrors onItemClicked for the "kein Typ" entry. The dialog state is updated only if a type
     * was selected before; then the selection becomes null and the title falls back to the
     * allgemein_pflegebericht string.
     */
    private static final void onKeinTypClicked(EreignisTypAuswahlFragment2 fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (fragment.getAusgewählterEreignisTyp() != null) {
            fragment.updateDialogState();
        }

        fragment.setAusgewählterEreignisTyp(null);
        fragment.setDialogTitle(fragment.getString(R.string.allgemein_pflegebericht));
    }

    /**
     * Marker overload used by Companion; it only delegates to the public constructor.
     */
    public EreignisTypAuswahlFragment2(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Companion {
        public final EreignisTypAuswahlFragment2 create() {
            return new EreignisTypAuswahlFragment2(null);
        }

        /**
         * Same as create, plus the edit title resource for the step.
         */
        public final EreignisTypAuswahlFragment2 createForEdit() {
            EreignisTypAuswahlFragment2 ereignisTypAuswahlFragment = new EreignisTypAuswahlFragment2(null);
            ereignisTypAuswahlFragment.setStepTitleRes(R.string.allgemein_eintrag_bearbeiten);
            return ereignisTypAuswahlFragment;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
