/*
 * Shows the deviations found in the Verlauf when a Dienst is ended, as an expandable list with
 * sticky section headers. onCreate reads the launch arguments and the current order from the
 * session, then builds the sections with placeholder content. onViewCreated binds the adapter to
 * the list and starts a LoadDataTask. The task builds the Tätigkeit items and the sorted
 * Planungsänderungen off the main thread, and onPostExecute hands them to showData, which swaps
 * them into the first two sections. The weniger-erbracht section is filled once from the arguments
 * and is never reloaded.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import de.norlania.chatlist.adapter.DienstDetailAdapter;
import de.norlania.f3.activities.host.HostedScreen;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.state.app.AppTask;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.cupboard.Dauer;
import de.norlania.f3.models.cupboard.Planungsaenderung;
import de.norlania.f3.models.ui.ActivityEntry;
import de.norlania.f3.models.ui.LogEntries;
import de.norlania.f3.models.views.TaetigkeitsListeFactory;

import app.core.SessionService;
import app.helpers.DauerCache;
import app.helpers.ActionBarStyler;
import app.log.Logger;
import java.util.Arrays;
import java.util.Comparator;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/**
 * Listet alle verlaufsbezogenen Abweichungen für das Beenden des Dienstes auf
 *
 */
public final class DienstBeendenVerlaufAbweichungenFragment extends BaseUnbindingScreen implements HostedScreen {

    /**
     * Simple class name, used as the fragment tag, the screen name and the prefix for the load
     * task's timing and log labels.
     */
    final static String TAG = DienstBeendenVerlaufAbweichungenFragment.class.getSimpleName();

    /**
     * A non-null value keeps onViewCreated from starting another load. The field is cleared when
     * results are applied and in onDestroyView.
     */
    protected LoadDataTask loadTask;
    protected Dienst dienst;
    protected Dienstauftrag dienstauftrag;

    private DienstDetailAdapter adapter;
    /**
     * Taken from the arguments and passed into the reloaded Touränderungen section. The
     * placeholder section built in onCreate does not receive it.
     */
    private String offeneVersorgungen;
    /**
     * Never null after onCreate, because an absent argument list becomes an empty array.
     */
    private LogEntries[] wenigerErbrachtBei;
    private boolean wenigerErbrachtIstKritisch;

    @BindView(R.id.expandable_list_view)
    protected ExpandableStickyListHeadersListView mList;

    /**
     * Konstruktor
     */
    public DienstBeendenVerlaufAbweichungenFragment() {
        super(AppTask.DIENST_BEENDEN);
    }

    private void onDataLoaded(final LoadedData data) {
        showData(data);
        // Clearing the task after its results are applied lets a later onViewCreated start a fresh
        // load.
        loadTask = null;
    }

    /**
     * The section indices follow the order in which onCreate adds sections: 0 is Planung und Verlauf and
     * 1 is Touränderungen when it is not hidden. With null data nothing changes.
     */
    private void showData(LoadedData data) {
        if (data != null) {
            if (data.verlaufItems != null) {
                adapter.replaceSection(0, new DienstDetailAdapter.TaetigkeitBadgeSection(
                        getString(R.string.allgemein_planung_und_verlauf), data.verlaufItems));
            }
            if (! NorlaniaApp.hidesTouraenderungen()) {
                adapter.replaceSection(1, new DienstDetailAdapter.PlanungsaenderungSection(getString(R.string.touränderungen_ansehen),
                        data.planungsaenderungen, offeneVersorgungen));
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments Bundle.
        offeneVersorgungen = args.getString("offeneVersorgungen");

        final ArrayList<LogEntries> l_wenigerErbracht_bei =
                args.getParcelableArrayList("wenigerErbrachtBei");
        if (l_wenigerErbracht_bei != null) {
            wenigerErbrachtBei = l_wenigerErbracht_bei.toArray(
                    new LogEntries[l_wenigerErbracht_bei.size()]);
        } else {
            wenigerErbrachtBei = new LogEntries[0];
        }
        // Bundle.getBoolean yields false when the key is absent.
        wenigerErbrachtIstKritisch = args.getBoolean("wenigerErbrachtIstKritisch");

        final SessionService a_session =
                NorlaniaApp.getInstance().getCore();

        if (a_session.getPreview().anzahlDienste() > 0) {
            this.dienst = a_session.getPreview().dienste()[0];
        } else {
            this.dienst = null;
        }
        this.dienstauftrag = a_session.getOrder();

        // Sections are added in a fixed order: Planung und Verlauf at index 0, Touränderungen at 1
        // unless hidden, then the weniger-erbracht section at 1 or 2. showData relies on this
        // order when it replaces sections by index.
        this.adapter = new DienstDetailAdapter(this.getActivity().getApplicationContext());

        /* Planung und Verlauf */
        this.adapter.add(new DienstDetailAdapter.TaetigkeitBadgeSection(getString(
                R.string.allgemein_planung_und_verlauf), null));

        /* Touränderungen ansehen */
        if (! NorlaniaApp.hidesTouraenderungen()) {
            // Starts with an empty array until the load replaces it.
            this.adapter.add(new DienstDetailAdapter.PlanungsaenderungSection(getString(
                    R.string.touränderungen_ansehen),
                    new Planungsaenderung[] { }));
        }

        // Built from the arguments only. showData never replaces this section, so it stays as
        // created here.
        this.adapter.add(new DienstDetailAdapter.VerlaufSection(getString(
                R.string.verlauf_weniger_erbracht),
                wenigerErbrachtBei, wenigerErbrachtIstKritisch));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        final View v =
                inflater.inflate(R.layout.fragment_expandable_sticky_list, container, false);
        bindViews(v);
        showData(null);
        return v;
    }

    @Override
    public void onDestroyView() {
        try {
            // With no task, this line throws NullPointerException, which the catch absorbs. With a
            // task, cancel(true) interrupts its thread, and AsyncTask then calls onCancelled
            // instead of onPostExecute.
            this.loadTask.cancel(true);
            this.loadTask = null;
        } catch (final NullPointerException e) {
            /* fail silently */
        }
        super.onDestroyView();
    }

    @Override
    public void onAction() {
        final String title =
                getString(R.string.dienst_beenden);
        final String subtitle =
                getString(R.string.verlauf_abweichungen);

        ActionBarStyler.setTitles(getNorlaniaActivity().getDefaultActionBar(true), title, subtitle, true);
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    @Override
    public final boolean handleBackPress() {
        return false;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mList.setAdapter(this.adapter);
        // The adapter also serves as the header click listener.
        this.mList.setOnHeaderClickListener(this.adapter);
        this.adapter.syncExpansion(this.mList);
        // A load starts on first creation, and again after onDestroyView or onDataLoaded has
        // cleared the field.
        if (this.loadTask == null) {
            this.loadTask = new LoadDataTask();
            this.loadTask.execute();
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getScreenName() {
        return getFragmentTag();
    }

    /**
     * Carries both results from doInBackground to onPostExecute in one object.
     */
    private static class LoadedData {
        public ActivityEntry[] verlaufItems;
        public Planungsaenderung[] planungsaenderungen;
    }

    private class LoadDataTask extends AsyncTask<Void, Void, LoadedData> {

        /**
         * Captured when the task is constructed on the main thread in onViewCreated, so
         * doInBackground does not call getActivity().
         */
        private final Context context = DienstBeendenVerlaufAbweichungenFragment.this.getActivity().getBaseContext();

        @Override
        protected
                LoadedData
                doInBackground(final Void... params) {

            // Created before the loading work and finished after the sort, so the value given to
            // DauerCache spans the whole load.
            final Dauer dauer = new Dauer(TAG + ".LoadDataTask");

            final SessionService a_session = NorlaniaApp.getInstance()
                    .getCore();

            final LoadedData result =
                    new LoadedData();

            // This reads dienstauftrag from a background thread, so it must already be set by onCreate
            // before execute().
            result.verlaufItems = TaetigkeitsListeFactory.createTaetigkeitItems(context,
                    a_session,
                    DienstBeendenVerlaufAbweichungenFragment.this.dienstauftrag.taetigkeiten(),
                    true);

            result.planungsaenderungen =
                    a_session.getMessageFactory().listPlanungsaenderungen(
                            DienstBeendenVerlaufAbweichungenFragment.this.dienstauftrag.daid());

            // Orders by timestamp ascending using explicit comparisons, so no subtraction can
            // overflow. Example: timestamps 300, 100, 200 sort to 100, 200, 300.
            final Comparator<Planungsaenderung> wechselzeitCmp = new Comparator<Planungsaenderung>() {

                @Override
                public int compare(final Planungsaenderung lhs, final Planungsaenderung rhs) {
                    if (lhs.getTimestamp() < rhs
                            .getTimestamp()) {
                        return (-1);
                    }
                    if (lhs.getTimestamp() > rhs
                            .getTimestamp()) {
                        return 1;
                    }
                    return 0;
                }

            };
            // Arrays.sort on objects is stable, so entries with equal timestamps keep the order
            // that listPlanungsaenderungen returned.
            Arrays.sort(result.planungsaenderungen, wechselzeitCmp);
            DauerCache.update(dauer.fertig());

            return result;
        }

        @Override
        protected void onPostExecute(final LoadedData result) {
            // The result is applied only when the task was not cancelled and neither isRemoving() nor isDetached()
            // holds. Otherwise it is dropped and loadTask stays set.
            if (!this.isCancelled() && !DienstBeendenVerlaufAbweichungenFragment.this.isRemoving()
                    && !DienstBeendenVerlaufAbweichungenFragment.this.isDetached()) {
                onDataLoaded(result);
            }
        }

        @Override
        protected void onPreExecute() {
            Logger.getLogger().info(7, TAG + ".LoadTätigkeitenTask", "starting");
        }
    }

}
