/*
 * First wizard step for an event: it shows the event types from the core catalogs plus a trailing
 * "other" entry and lets the user pick one. A tap writes the choice, a title and an "other" flag
 * into a Bundle and hands it to the dialog to move to the next step. Factory.create builds a step
 * for a new event, while createForEdit preselects a given factor, puts the edit title into the
 * arguments and keeps that title on every tap. The selection lives in risikofaktor, which
 * resetState clears.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import de.norlania.chatlist.adapter.EreignisTypAdapter;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.lib.view.FullHeightListView;

import app.core.SessionService;
import app.resources.ViewIds;

import java.util.Arrays;
import java.util.Objects;

public final class EreignisTypAuswahlFragment extends WizardStepFragment {

    public static final Factory Companion = new Factory();

    /**
     * True only for instances from createForEdit; then taps neither change the next step's title
     * nor cancel later steps.
     */
    private boolean isEditing = false;

    /**
     * Current selection, preselected in the adapter when the view is built; null for a new event.
     */
    private Katalogeintrag risikofaktor;

    public static final class Factory {
        private Factory() {
        }

        public final EreignisTypAuswahlFragment create() {
            return new EreignisTypAuswahlFragment();
        }

        public final EreignisTypAuswahlFragment createForEdit(Katalogeintrag riskFactor) {
            EreignisTypAuswahlFragment ereignisTypAuswahlFragment = new EreignisTypAuswahlFragment();
            ereignisTypAuswahlFragment.risikofaktor = riskFactor;
            ereignisTypAuswahlFragment.isEditing = true;
            Bundle bundle = new Bundle();
            // WizardStepFragment.onResume reads this argument title and lets it replace the
            // constructor title.
            bundle.putString("KEY_STEP_TITLE", NorlaniaApp.getInstance().getApplicationContext().getString(R.string.ereignis_bearbeiten_title));
            ereignisTypAuswahlFragment.setArguments(bundle);
            return ereignisTypAuswahlFragment;
        }
    }

    /**
     * Public so the fragment manager can recreate it; create instances through Companion.
     */
    public EreignisTypAuswahlFragment() {
        super(Integer.valueOf(R.string.allgemein_neues_ereignis));
    }

    @Override
    public void resetState() {
        risikofaktor = null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_ereignis_typ_auswahl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // One Bundle is created per view and reused by every tap, so each tap overwrites the same
        // three keys before the bundle is passed on.
        final Bundle nextStepInitData = new Bundle();
        final EreignisTypAdapter adapter = new EreignisTypAdapter(view.getContext());
        View view2 = getView();
        ((TextView) (view2 == null ? null : view2.findViewById(ViewIds.titleText))).setText(R.string.fragment_risikofaktor_auswahl_titel);
        SessionService coreService = NorlaniaApp.getCoreIfReady();
        Kataloge kataloge;
        // A missing core or missing catalogs fall back to an empty array, which leaves only the
        // "other" entry in the list.
        Katalogeintrag[] ereignistypen = (coreService == null || (kataloge = coreService.getCatalogs()) == null) ? null : kataloge.ereignistypen();
        if (ereignistypen == null) {
            ereignistypen = new Katalogeintrag[0];
        }
        adapter.addAll(Arrays.copyOf(ereignistypen, ereignistypen.length));
        // The "other" entry is always appended after the catalog types.
        adapter.add(EreignisTypAdapter.Companion.getSonstigerEintrag());
        adapter.setSelected(this.risikofaktor);
        View view3 = getView();
        ((FullHeightListView) (view3 == null ? null : view3.findViewById(ViewIds.listView))).setAdapter(adapter);
        View view4 = getView();
        ((FullHeightListView) (view4 == null ? null : view4.findViewById(ViewIds.listView))).setOnItemClickListener(
                (adapterView, view5, i, j) -> onEreignisTypClicked(adapter, nextStepInitData, this, adapterView, view5, i, j));
    }

    private static void onEreignisTypClicked(EreignisTypAdapter adapter, Bundle nextStepInitData, EreignisTypAuswahlFragment fragment, AdapterView adapterView, View view, int index, long l) {
        Katalogeintrag selected = adapter.getItem(index);
        // In edit mode the edit title is kept; otherwise the next step is titled with the chosen
        // entry's short name.
        nextStepInitData.putString("KEY_STEP_TITLE", fragment.isEditing ? NorlaniaApp.getInstance().getApplicationContext().getString(R.string.ereignis_bearbeiten_title) : selected.kurzbezeichner);
        nextStepInitData.putParcelable("KEY_RISIKOFAKTOR", selected);
        // Compared with equals against the adapter's shared "other" entry.
        nextStepInitData.putBoolean("KEY_IST_SONSTIGER_FAKTOR", Objects.equals(selected, EreignisTypAdapter.Companion.getSonstigerEintrag()));
        // Picking a different type during creation first cancels the dialog's following steps, so
        // steps built for the old type are not reused; tapping the same entry again keeps them.
        // Example: selection A, tap B cancels and then advances; tapping A again when A is
        // selected only advances.
        if (!fragment.isEditing && !Objects.equals(fragment.risikofaktor, selected)) {
            fragment.updateDialogContent();
        }
        // The selection is stored before advancing, so a rebuilt view preselects it.
        fragment.risikofaktor = selected;
        fragment.applyDialogArgs(nextStepInitData);
    }
}
