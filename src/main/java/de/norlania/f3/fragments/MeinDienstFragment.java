/*
 * Shows the current shift order as an expandable list of eleven titled sections under a statistics
 * header. onCreate builds the adapter with empty placeholder sections in a fixed order, and
 * onViewCreated attaches it to the list. onResume starts a LoadDienstTask when an order exists and
 * none is pending. The task gathers all section data into a DienstData off the main thread, and
 * onPostExecute hands it to updateViews, which swaps sections in by index. The loadTask field is
 * the shared marker of a running load.
 */
package de.norlania.f3.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;

import de.norlania.core.app.Config;
import de.norlania.chatlist.adapter.DienstDetailAdapter;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.LaufenderDienstStatistikHolder;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.DienstVorschauHelper;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.cupboard.Dauer;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.Planungsaenderung;
import de.norlania.f3.models.ui.ActivityEntry;
import de.norlania.f3.models.ui.LabelPair;
import de.norlania.f3.models.ui.LabeledValues;
import de.norlania.f3.models.ui.LogEntries;
import de.norlania.f3.models.views.DienstauftragView;
import de.norlania.f3.models.views.ErbrachteLeistungenView;
import de.norlania.f3.models.views.KundenAuswahlBuilder;
import de.norlania.f3.models.views.ProtokollAnsichtBuilder;
import de.norlania.f3.models.views.SchluesselAuswahlBuilder;
import de.norlania.f3.models.views.TaetigkeitsListeFactory;

import app.core.AppSettings;
import app.core.SessionService;
import app.helpers.ActionBarStyler;
import app.helpers.BirthdayItemsBuilder;
import app.helpers.CinHelper;
import app.helpers.DauerCache;
import app.util.Sorter;
import app.util.ValueUtils;
import app.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public final class MeinDienstFragment extends BaseUnbindingScreen {

    /**
     * Built lazily on the first updateViews call and then reused, so later loads rebind the same
     * header instead of creating another one.
     */
    protected LaufenderDienstStatistikHolder listHeader;
    /**
     * Created once in onCreate and kept when the view is destroyed, so sections from an earlier
     * load reappear when the view is rebuilt; its section indices 0 to 10 follow the add order in
     * onCreate.
     */
    private DienstDetailAdapter adapter;
    @BindView(R.id.list_view)
    protected ExpandableStickyListHeadersListView mList;
    /**
     * First shift of the preview, read once in onCreate; null when the core is not initialized,
     * there is no preview or it holds no shifts. It supplies the info text and the non-beta
     * subtitle.
     */
    private Dienst dienst;
    /**
     * Non-null only while a load is pending; onResume checks it so that a second task is not
     * started on top of a running one.
     */
    private LoadDienstTask loadTask;

    /**
     * Use newInstance factory method to create a new {@link MeinDienstFragment}.
     */
    public MeinDienstFragment() {
        super(AppTask.MEIN_DIENST);
    }

    /**
     * Runs on the main thread from updateViews and fills section 2 with one note per customer of
     * the order, alongside a map from customer id to the customer's long display name.
     */
    private void loadPflegeberichte() {

        // hole alle relevanten Kunden des Dienstes
        Set<Kunde> kunden = new DienstauftragView(NorlaniaApp.getInstance().getCore()).collectUniqueKunden();

        HashMap<BackendId, String> bezeichnerKunden = new HashMap<>();

        List<Notiz> notizen = new ArrayList<>();
        for (Kunde kunde : kunden) {
            // The label is stored before this pass's sort, so every note gathered so far has a
            // name to compare; a customer without notes still gets a label.
            bezeichnerKunden.put(kunde.getKid(), TaetigkeitHelper.bezeichnerKundeLang(kunde));

            // hole alle Notizen dieses Kunden
            List<Notiz> kundenNotizen = NorlaniaApp.getInstance().getCore().getMessageFactory().listNotizenForKunde(kunde.getKid());
            // nur die erste Notiz nach Sortierung
            if (!kundenNotizen.isEmpty()) {
                // Each customer's own list is sorted with Notiz.SeitComparator first, and the
                // element at index 0 is the one note that represents that customer.
                Collections.sort(kundenNotizen, new Notiz.SeitComparator());
                notizen.add(kundenNotizen.get(0));
            }

            // sortiere die Notizen nach Kunde (alphabetisch)
            Collections.sort(notizen, (notiz, notiz1) -> bezeichnerKunden.get(notiz.getKid()).compareTo(bezeichnerKunden.get(notiz1.getKid())));


            // If there are no customers, the loop body never runs and section 2 keeps the empty
            // placeholder from onCreate.
            if (isInForeground() && adapter != null) {
                // The sort and this replacement sit inside the customer loop, so they run once per
                // customer: with three customers section 2 is replaced three times, and only the
                // last pass carries every customer's note.
                adapter.replaceSection(2,
                        new DienstDetailAdapter.NotizSection(getString(R.string.pflegeberichte_heute), bezeichnerKunden, notizen));
            }

        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MeinDienstFragment.
     */
    public static MeinDienstFragment newInstance() {
        // The bundle stays empty; this fragment reads no arguments and takes all its data from the
        // app core.
        MeinDienstFragment fragment = new MeinDienstFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from onPostExecute on the main thread. With null data only the header is ensured and
     * attached; otherwise the loaded arrays replace the placeholder sections by index, and section
     * 2 is left to loadPflegeberichte.
     */
    @SuppressLint("InflateParams")
    private void updateViews(DienstData data) {

        if (listHeader == null) {
            Logger.getLogger().verbose(7, "MeinDienstFragment.updateViews", "create new list header");
            listHeader = new LaufenderDienstStatistikHolder(getActivity(), null);
        }

        if (data != null) {
            // Binding and hints act on the same holder on every load; hints are set only for a
            // non-null info text, so a text from an earlier load stays when a later load yields
            // none.
            listHeader.bind(data.auftrag, data.stats);
            String tmp = data.dienstText;
            if (tmp != null) {
                listHeader.setHints(tmp);
            }
            adapter.replaceSection(0,
                    new DienstDetailAdapter.TaetigkeitBadgeSection(getString(R.string.allgemein_planung_und_verlauf), data.planungsUebersicht));
            adapter.replaceSection(3,
                    new DienstDetailAdapter.SchluesselinfoSection(getString(R.string.schlüssel), data.schluessel));
            // In legacy mode section 4 keeps its onCreate placeholder, which in that mode was
            // created with null data.
            if (!NorlaniaApp.isLegacyMode()) {
                adapter.replaceSection(4,
                        new DienstDetailAdapter.ZweigeteilterTitelSection(getString(R.string.meindienst_medikamente), data.medikamente));
            }

            // Section 8 is replaced only when there are schedule changes and this is not a beta
            // build. Otherwise it keeps the empty placeholder from onCreate.
            if (data.aenderungen != null && data.aenderungen.length > 0) {
                if (!NorlaniaApp.isBetaBuild())
                    adapter.replaceSection(8,
                        new DienstDetailAdapter.PlanungsaenderungSection(getString(R.string.touränderungen_ansehen), data.aenderungen));
            }
            adapter.replaceSection(5,
                    new DienstDetailAdapter.LabelPairSection(getString(R.string.meindienst_hinweise_zur_anfahrt), data.anfahrtHinweise, DienstDetailAdapter.LabelPairSection.HinweisKind.ANFAHRT));
            adapter.replaceSection(6,
                    new DienstDetailAdapter.LabelPairSection(getString(R.string.meindienst_hinweise_zu_kunden), data.kundenHinweise, DienstDetailAdapter.LabelPairSection.HinweisKind.KUNDE_NOTIZ));
            adapter.replaceSection(7,
                    new DienstDetailAdapter.LabelPairSection(getString(R.string.meindienst_hinweise_zu_tätigkeiten), data.taetigkeitHinweise, DienstDetailAdapter.LabelPairSection.HinweisKind.TÄTIGKEIT_NOTIZ));
            // Section 9 carries the flag from loadMinderErbracht, true when any summary entry is
            // flagged; section 10 always passes false.
            adapter.replaceSection(9,
                    new DienstDetailAdapter.VerlaufSection(getString(R.string.meindienst_weniger_erbracht), data.minderLeistungen, data.minderErbrachtFlag));
            adapter.replaceSection(10,
                    new DienstDetailAdapter.VerlaufSection(getString(R.string.allgemein_erbrachte_leistungen), data.erbrachteLeistungen, false));
            adapter.replaceSection(1,
                    new DienstDetailAdapter.KundengeburtstagSection(getString(R.string.meindienst_geburtstage), data.geburtstage));

            // Care reports load only when the careReport setting is on; otherwise section 2 keeps
            // whatever it held before.
            if (Config.getBooleanWithDefault(AppSettings.careReport)) {
                loadPflegeberichte();
            }
        }

        // updateViews runs after every load, so the header is added only while the list has none;
        // a second addHeaderView would show it twice.
        if (mList.getHeaderViewsCount() == 0) {
            mList.addHeaderView(listHeader.rootView, null, false);
        }
    }

    /**
     * True when the core currently holds an order; it gates both starting a load in onResume and
     * setting the titles in onStart.
     */
    private static boolean hasDienst() {
        return NorlaniaApp.getInstance().getCore().getOrder() != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No load may be marked as running when the screen is set up, otherwise onResume would never
        // start one.
        loadTask = null;

        // dienst is only set when the core is initialized and its preview holds at least one
        // shift, and then it takes the shift at index 0.
        if (NorlaniaApp.getInstance().isCoreInitialized()) {
            Vorschau vorschau = NorlaniaApp.getInstance().getCore().getPreview();
            if (vorschau != null) {
                if (vorschau.anzahlDienste() > 0) {
                    dienst = vorschau.dienste()[0];
                }
            }
        }

        adapter = new DienstDetailAdapter(getActivity().getApplicationContext());

        // The add order fixes the indices used by updateViews: 0 planning, 1 birthdays, 2 care
        // reports, 3 keys, 4 medication, 5 travel hints, 6 customer hints, 7 activity hints, 8
        // schedule changes, 9 fewer services, 10 services rendered. Adding, removing or moving a
        // section here shifts every later index.
        adapter.add(new DienstDetailAdapter.TaetigkeitBadgeSection(getString(R.string.allgemein_planung_und_verlauf), null));
        adapter.add(new DienstDetailAdapter.KundengeburtstagSection(getString(R.string.meindienst_geburtstage), new LabeledValues[0]));
        adapter.add(new DienstDetailAdapter.NotizSection(getString(R.string.pflegeberichte_heute), new HashMap<>(), new ArrayList<>()));
        adapter.add(new DienstDetailAdapter.SchluesselinfoSection(getString(R.string.schlüssel), new LabeledValues[0]));
        adapter.add(new DienstDetailAdapter.ZweigeteilterTitelSection(getString(R.string.meindienst_medikamente),
            NorlaniaApp.isLegacyMode() ? null : new LabeledValues[0]));
        adapter.add(new DienstDetailAdapter.LabelPairSection(getString(R.string.meindienst_hinweise_zur_anfahrt), new LabelPair[0], DienstDetailAdapter.LabelPairSection.HinweisKind.ANFAHRT));
        adapter.add(new DienstDetailAdapter.LabelPairSection(getString(R.string.meindienst_hinweise_zu_kunden), new LabelPair[0], DienstDetailAdapter.LabelPairSection.HinweisKind.KUNDE_NOTIZ));
        adapter.add(new DienstDetailAdapter.LabelPairSection(getString(R.string.meindienst_hinweise_zu_tätigkeiten), new LabelPair[0], DienstDetailAdapter.LabelPairSection.HinweisKind.TÄTIGKEIT_NOTIZ));
        adapter.add(new DienstDetailAdapter.PlanungsaenderungSection(getString(R.string.touränderungen_ansehen), new Planungsaenderung[0]));
        adapter.add(new DienstDetailAdapter.VerlaufSection(getString(R.string.meindienst_weniger_erbracht), new LogEntries[0], false));
        adapter.add(new DienstDetailAdapter.VerlaufSection(getString(R.string.allgemein_erbrachte_leistungen), new LogEntries[0], false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_mein_dienst, container, false);
        // bindViews sets mList from the inflated layout; onViewCreated depends on it being set
        // before it attaches the adapter.
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // loadTask is null whenever no load is running. The resulting NullPointerException is
        // swallowed so that super.onDestroyView() still runs.
        try {
            loadTask.cancel(true);
            loadTask = null;
        } catch (NullPointerException ignored) {
        }

        super.onDestroyView();
    }

    @Override
    public final boolean isActionable() {
        return false;
    }

    /**
     * Startet das Laden, falls ein Dienst vorliegt und noch kein Laden läuft.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A new load starts only if there is an order and no task is pending. onPostExecute and onDestroyView
        // reset loadTask to null so that a later call can load again.
        if (hasDienst()) {
            if (loadTask == null) {
                // The task reads getActivity() when it is constructed here, so it works with the
                // activity that hosts the fragment at resume time.
                loadTask = new LoadDienstTask();
                loadTask.execute();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.getLogger().trace(7, "MeinDienstFragment.onStart", "<<called>>");
        ((BaseActivity) getActivity()).setActionBarListener(this);

        // The fragment is always registered as action bar listener, but the titles are set now
        // only when an order exists.
        if (hasDienst()) {
            onAction();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter already holds the sections from onCreate or from an earlier load; expansion
        // is synced after setAdapter, and the adapter also receives header clicks.
        mList.setAdapter(adapter);
        adapter.syncExpansion(mList);
        mList.setOnHeaderClickListener(adapter);
    }

    @Override
    public void onAction() {

        // Without a host activity from getNorlaniaActivity the titles are left unchanged.
        BaseActivity act = getNorlaniaActivity();
        if (act == null) {
            return;
        }

        ActionBar ab = act.getDefaultActionBar(true);

        String title = getString(R.string.meindienst_titel);
        String subtitle;
        // Beta builds show the formatted employee as subtitle; other builds show the shift name,
        // or repeat the title when onCreate found no shift.
        if (NorlaniaApp.isBetaBuild()) {
            subtitle = CinHelper.format(NorlaniaApp.getInstance().getCore().getEmployee());
        } else {
            subtitle = (dienst != null)
                    ? dienst.name
                    : getString(R.string.meindienst_titel);
        }
        ActionBarStyler.setTitles(ab, title, subtitle, false);
    }

    @Override
    public String getScreenName() {
        return "MeinDienstFragment";
    }

    /**
     * Builds a DienstData in doInBackground and applies it in onPostExecute. As an inner class it
     * reads the fragment's dienst field and clears loadTask when the result is shown.
     */
    private class LoadDienstTask extends AsyncTask<Void, Void, DienstData> {

        /**
         * Captured when the task is constructed in onResume; doInBackground uses it for strings
         * and resources while running off the main thread.
         */
        private final BaseActivity activity = (BaseActivity) getActivity();

        /**
         * Relabels every entry built by KundenAuswahlBuilder with the same group name while
         * keeping its value and detail, so with three entries all three carry the on-station
         * label.
         */
        private void addMedikamente(DienstData data, GeplanteTaetigkeit[] planung) {
            String gruppenname = activity.getString(R.string.meindienst_medis_auf_station);
            LabeledValues[] medis = KundenAuswahlBuilder.kundenFromTaetigkeiten(planung);
            for (int i = 0; i < medis.length; i++) {
                medis[i] = new LabeledValues(gruppenname, medis[i].value, medis[i].detail);
            }
            data.medikamente = medis;
        }

        /**
         * Fetches the schedule changes for the order's id and sorts them with the earliest
         * timestamp first, so timestamps 300, 100, 200 end up as 100, 200, 300.
         */
        private void loadAenderungen(DienstData data) {
            data.aenderungen
                    = NorlaniaApp.getInstance()
                    .getCore()
                    .getMessageFactory()
                    .listPlanungsaenderungen(data.auftrag.daid());
            Sorter.ObjectComparator comp = new Sorter.ObjectComparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (((Planungsaenderung) o1).getTimestamp() < ((Planungsaenderung) o2).getTimestamp()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            };
            Sorter.sort(data.aenderungen, comp);
        }

        /**
         * Builds the summaries of services delivered in smaller amounts from the service logs and
         * the core timestamp. The flag is set at the first entry with hasFlagged and the loop
         * stops there; it stays false for an empty array or when no entry is flagged.
         */
        private void loadMinderErbracht(SessionService core, DienstData result) {
            LogEntries[] minderErbracht
                    = ProtokollAnsichtBuilder.buildSummaries(
                    result.auftrag,
                    core.getServiceLogs(),
                    core.getTimestamp(),
                    activity.getString(R.string.weniger_erbracht_kunde_ganz_entfernt),
                    NorlaniaApp.getInstance().getCore().getMessageFactory(),
                    activity.getString(R.string.client_away));
            result.minderLeistungen = minderErbracht;
            for (LogEntries m : minderErbracht) {
                if (m.hasFlagged) {
                    result.minderErbrachtFlag = true;
                    break;
                }
            }
        }

        /**
         * Runs off the main thread, reads only core data and activity resources, and writes into a
         * fresh DienstData without touching any view; the run is timed with Dauer.
         */
        @Override
        protected DienstData doInBackground(Void... params) {

            Dauer d = new Dauer("MeinDienstFragment.LoadDienstTask");

            DienstData result = new DienstData();

            SessionService core = NorlaniaApp.getInstance().getCore();
            result.auftrag = core.getOrder();
            // The DienstauftragView built on the core here is later bound to the header together
            // with the order.
            result.stats = new DienstauftragView(core);

            // The order is dereferenced here, so the task expects the core order still to be set;
            // onResume only starts it when hasDienst was true.
            GeplanteTaetigkeit[] planung = result.auftrag.taetigkeiten();
            result.planungsUebersicht = TaetigkeitsListeFactory.createTaetigkeitItems(activity, core, planung, true);
            result.schluessel = SchluesselAuswahlBuilder.schluesselFromTaetigkeiten(planung);

            //medikamente
            addMedikamente(result, planung);

            // info-text
            if (dienst != null) {
                // An empty info text becomes null, so updateViews leaves the header hints as they
                // were.
                result.dienstText = ValueUtils.nullIfEmpty(DienstVorschauHelper.infoText(dienst, "\n", true, activity.getResources()));
            }

            //änderungen
            if (result.auftrag != null) {
                loadAenderungen(result);
            }

            //minder erbracht
            loadMinderErbracht(core, result);

            //erbrachte leistungen
            result.erbrachteLeistungen
                    = ErbrachteLeistungenView.groupEntriesByKunde(
                    result.auftrag, core.getServiceLogs(), core.getTimestamp());

            // Geburtstage
            result.geburtstage
                    = BirthdayItemsBuilder.createTaetigkeitBirthdayItems(
                    result.auftrag.taetigkeiten(),
                    activity.getString(R.string.meindienst_schablone_jahre),
                    activity.getString(R.string.allgemein_gestern),
                    activity.getString(R.string.allgemein_heute),
                    activity.getString(R.string.allgemein_morgen));

            // The same activity list is scanned three times, once per hint kind, giving the data
            // for sections 5, 6 and 7.
            result.anfahrtHinweise = TaetigkeitHelper.generiereHinweise(
                    result.auftrag.taetigkeiten(), DienstDetailAdapter.LabelPairSection.HinweisKind.ANFAHRT);
            result.kundenHinweise = TaetigkeitHelper.generiereHinweise(
                    result.auftrag.taetigkeiten(), DienstDetailAdapter.LabelPairSection.HinweisKind.KUNDE_NOTIZ);
            result.taetigkeitHinweise = TaetigkeitHelper.generiereHinweise(
                    result.auftrag.taetigkeiten(), DienstDetailAdapter.LabelPairSection.HinweisKind.TÄTIGKEIT_NOTIZ);

            // The timing reaches DauerCache only when doInBackground gets this far; an exception
            // thrown earlier skips it.
            DauerCache.update(d.fertig());

            return result;
        }

        @Override
        protected void onPostExecute(DienstData result) {
            // On this early return loadTask is not reset, so onResume starts no further load until onDestroyView
            // clears it.
            if (isCancelled() || isRemoving() || isDetached()) {
                return;
            }

            Logger.getLogger().trace(7, "MeinDienstFragment.LoadDienstTask", "finishing");

            // loadTask is cleared only after the views are updated, and both steps run on the main
            // thread, so onResume can start the next load only once this result is shown.
            updateViews(result);
            loadTask = null;
        }

    }

    /**
     * Datenstruktur für den Nachlade-Prozess des Dienstes.
     */
    protected static class DienstData {
        /**
         * Written on the worker thread in doInBackground and read on the main thread in
         * updateViews; dienstText is null when there is no shift or its info text is empty.
         */
        public String dienstText;
        public Dienstauftrag auftrag;
        public DienstauftragView stats;
        public ActivityEntry[] planungsUebersicht;
        public Planungsaenderung[] aenderungen;
        public LogEntries[] minderLeistungen;
        /**
         * Defaults to false and is set only by loadMinderErbracht.
         */
        public boolean minderErbrachtFlag;
        public LogEntries[] erbrachteLeistungen;
        public LabelPair[] anfahrtHinweise;
        public LabelPair[] kundenHinweise;
        public LabelPair[] taetigkeitHinweise;
        public LabeledValues[] schluessel;
        public LabeledValues[] medikamente;

        public LabeledValues[] geburtstage;
    }

}
