/*
 * Lists the Kunden of a Tätigkeit's Unterbrechungen and deletes the chosen one. onViewCreated
 * reads the TaetigkeitsId argument, loads the Unterbrechungen through the DAO, resolves each to
 * its Kunde, sorts the Kunden by name and fills the adapter. Tapping a Kunde shows a confirmation
 * dialog. Yes deletes the first Unterbrechung with the same kid and pops the back stack. The DAO
 * and the Unterbrechung list captured in onViewCreated are reused by the click and dialog lambdas.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import de.norlania.chatlist.adapter.KundeAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.state.app.NorlaniaFragment;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.lib.view.FullHeightListView;

import app.core.SessionService;
import app.helpers.ActionBarStyler;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Lists the Kunden of the Unterbrechungen of a Tätigkeit and removes the chosen one after confirmation.
 */
public final class KundeEntfernenFragment extends NorlaniaFragment {

    /**
     * Companion holds the only factory; instances should be created through newInstance so that
     * the arguments are set.
     */
    public static final Companion Companion = new Companion();

    /**
     * Argument key for the TaetigkeitsId whose Unterbrechungen are listed.
     */
    private static final String TID_ARG = "TID_ARG";


    /**
     * The private constructor means the static Companion field is its only instance.
     */
    public static final class Companion {
        private Companion() {}

        public final KundeEntfernenFragment newInstance(TaetigkeitsId tid) {
            KundeEntfernenFragment fragment = new KundeEntfernenFragment();
            Bundle args = new Bundle();
            // The id is stored as given. A null tid makes onViewCreated stop before any loading.
            args.putParcelable(TID_ARG, tid);
            fragment.setArguments(args);
            return fragment;
        }
    }

    public KundeEntfernenFragment() {
        super(AppTask.BILDSEITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kunde_entfernen, container, false);
    }

    @Override
    public void onAction() {
        BaseActivity factivity = getNorlaniaActivity();
        // Without an attached BaseActivity, the action bar is left as it is.
        if (factivity == null) return;
        ActionBar actionbar = factivity.getDefaultActionBar(true);

        // Any subtitle left by a previous screen is cleared.
        ActionBarStyler.setSubtitle(actionbar, null);
        ActionBarStyler.setTitle(actionbar, getString(R.string.kunde_entfernen));
    }

    @Override
    public boolean isActionable() {
        return false;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // associate adapter with the listview
        final KundeAdapter adapter = new KundeAdapter(view.getContext());

        FullHeightListView list = getView().findViewById(R.id.list);
        list.setAdapter(adapter);

        SessionService core = NorlaniaApp.getCoreIfReady();
        // When the core is not ready, dao is null, no Unterbrechungen are loaded and the list
        // stays empty.
        final CupboardDao dao = core == null ? null : core.getMessageFactory();

        Bundle args = getArguments();
        TaetigkeitsId tid = args == null ? null : (TaetigkeitsId) args.getParcelable(TID_ARG);

        // Called before the tid check, so the title is set even when the argument is missing.
        onAction(); // set up the action bar

        // Without a tid, no items are added and no click listener is installed.
        if (tid == null) return;

        final List<Unterbrechung> unterbrechungen = dao == null ? null : dao.listUnterbrechungen(tid);

        Collection<Kunde> result = null;
        if (unterbrechungen != null) {
            result = new ArrayList<>(unterbrechungen.size());

            for (Unterbrechung unterbrechung : unterbrechungen) {
                KundeMitInfo kundeMitInfo = dao.findKundeMitInfo(unterbrechung.kid());
                Kunde kunde = kundeMitInfo == null ? null : kundeMitInfo.kunde();
                // A missing KundeMitInfo adds a null entry. It sorts first and is ignored when
                // clicked.
                result.add(kunde);
            }
        }

        // Covers a null dao, so sorting and the adapter always get a non-null collection.
        if (result == null) result = CollectionsKt.emptyList();

        // sortedWith returns a new sorted list and leaves result unchanged.
        List<Kunde> kunden = CollectionsKt.sortedWith(result, new KundeComparator<>());

        adapter.clear();
        adapter.addAll(kunden);

        final FullHeightListView listview = getView().findViewById(R.id.list);

        listview.setOnItemClickListener((parent, view1, position, id) -> {
            final Kunde item = adapter.getItem(position);
            if (item == null) return;

            InfoDialogFragment.Builder dialogBuilder = new InfoDialogFragment.Builder();
            Context context = getContext();
            // Without a context, the dialog is still built and shown, but it has no title and no
            // buttons.
            if (context != null) {
                dialogBuilder.title(context.getString(R.string.kunde_entfernen_fragment_dialogfrage, TaetigkeitHelper.bezeichnerKundeLang(item)));

                dialogBuilder.positiveButton(context.getString(R.string.kunde_entfernen_fragment_ja),
                        dialog -> {
                            Unterbrechung toDelete = null;
                            if (unterbrechungen != null) {
                                for (Unterbrechung unterbrechung : unterbrechungen) {
                                    // Matching is by kid. Only the first Unterbrechung of that
                                    // Kunde is deleted, even if several share the kid.
                                    if (Objects.equals(unterbrechung.kid(), item.getKid())) {
                                        toDelete = unterbrechung;
                                        break;
                                    }
                                }
                            }

                            if (toDelete != null) {
                                // dao is non-null here: unterbrechungen is only non-null when dao
                                // was non-null.
                                dao.deleteUnterbrechung(toDelete);
                            }

                            // The dialog is dismissed and the screen popped whether or not an
                            // Unterbrechung was found.
                            dialog.dismiss();
                            FragmentManager fm = getFragmentManager();
                            if (fm != null) fm.popBackStack();
                        }
                );

                // The negative choice only dismisses the dialog and leaves the Unterbrechungen
                // unchanged.
                dialogBuilder.dangerButton(context.getString(R.string.kunde_entfernen_fragment_nein),
                        DialogFragment::dismiss
                );
            }

            final FragmentManager fm = getFragmentManager();
            if (fm != null) {
                // The screen name doubles as the dialog's fragment tag.
                dialogBuilder.build().show(fm, getScreenName());
            }
        });
    }

    @Override
    public String getScreenName() {
        return "KundeEntfernenFragment";
    }

}
