/*
 * Wizard step that lists the entries of the wundarten catalog and records the one the user taps.
 * Fragments are built through the Companion factory: create with no arguments, or createForEdit to
 * preselect an entry and set ARG_EDIT_MODE. onViewCreated fills an EreignisTypAdapter from the
 * session's catalogs and marks the current selection. Each tap goes to onWundartSelected, which
 * collects the chosen entry and any ARG_FOTO_IDS in one Bundle and passes it on through
 * applyDialogArgs; resetState clears the selection.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.core.SessionService;
import app.resources.ViewIds;

import de.norlania.chatlist.adapter.EreignisTypAdapter;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.lib.view.FullHeightListView;

public final class WundartWaehlenFragment extends WizardStepFragment {
    private Katalogeintrag selectedWundart;

    public static final Factory Companion = new Factory();

    /**
     * Created through Companion; also used by the fragment manager when it recreates the fragment.
     */
    public WundartWaehlenFragment() {
        super(R.string.wundart);
    }

    public static final class Factory {
        private Factory() {
        }

        public final WundartWaehlenFragment create() {
            return new WundartWaehlenFragment();
        }

        public final WundartWaehlenFragment createForEdit(final Katalogeintrag ausgewählteWundart) {
            final WundartWaehlenFragment fragment = new WundartWaehlenFragment();
            final Bundle args = new Bundle();
            args.putBoolean("ARG_EDIT_MODE", true);

            fragment.setArguments(args);
            // The preselection is kept only in the field, not in the arguments Bundle.
            setSelectedWundart(fragment, ausgewählteWundart);
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wunddoku_wundart_waehlen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One Bundle per created view, reused by every tap, so a later tap overwrites ARG_WUNDART
        // while ARG_FOTO_IDS stays once copied.
        final Bundle nextStepInitData = new Bundle();

        final EreignisTypAdapter adapter = new EreignisTypAdapter(view.getContext());
        SessionService core = NorlaniaApp.getCoreIfReady();
        // The catalog is missing when the core is not ready or has no catalogs; an empty array
        // then gives an empty list instead of passing null to addAll.
        Katalogeintrag[] wundarten = null;
        if (core != null) {
            Kataloge catalogs = core.getCatalogs();
            if (catalogs != null) {
                wundarten = catalogs.wundarten();
            }
        }
        if (wundarten == null) {
            wundarten = new Katalogeintrag[0];
        }
        adapter.addAll(wundarten);
        adapter.setSelected(selectedWundart);
        final View fragmentView = getView();
        ((FullHeightListView)fragmentView.findViewById(ViewIds.wundartList)).setAdapter(adapter);
        ((FullHeightListView)fragmentView.findViewById(ViewIds.wundartList)).setOnItemClickListener((parent, v, position, id) ->
                onWundartSelected(adapter, nextStepInitData, this, parent, v, position, id));
    }

    @Override
    public void resetState() {
        selectedWundart = null;
    }

    private static final void onWundartSelected(
            final EreignisTypAdapter adapter,
            final Bundle nextStepInitData,
            final WundartWaehlenFragment fragment,
            final AdapterView<?> parent,
            final View v,
            final int position,
            final long id
    ) {
        // Taps on positions without an item do nothing.
        final Katalogeintrag wundart = adapter.getItem(position);
        if (wundart != null) {
            nextStepInitData.putParcelable("ARG_WUNDART", wundart);
            final Bundle args = fragment.getArguments();
            if (args != null) {
                final long[] imageIds = args.getLongArray("ARG_FOTO_IDS");
                if (imageIds != null) {
                    nextStepInitData.putLongArray("ARG_FOTO_IDS", imageIds);
                }
            }
            // updateDialogState runs only when the tap changes the selection and the fragment is
            // not in edit mode; tapping the already selected entry again, or any tap in edit mode,
            // skips it.
            if (!java.util.Objects.equals(fragment.selectedWundart, wundart)) {
                final Bundle argsWunddoku = fragment.getArguments();
                boolean isEdit = argsWunddoku != null && argsWunddoku.getBoolean("ARG_EDIT_MODE");
                if (!isEdit) {
                    fragment.updateDialogState();
                }
            }
            // The selection is stored after the comparison, so the check above sees the previous
            // value.
            fragment.selectedWundart = wundart;
            fragment.applyDialogArgs(nextStepInitData);
        }
    }

    /**
     * Static setter used by createForEdit to write the private field.
     */
    public static final void setSelectedWundart(
            final WundartWaehlenFragment fragment,
            final Katalogeintrag ausgewählteWundart) {
        fragment.selectedWundart = ausgewählteWundart;
    }
}
