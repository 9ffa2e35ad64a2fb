/*
 * Shows the history entries of one Risiko as a list, newest first, and opens tabbed dialogs to add
 * or edit entries. newInstance puts the Risiko id and the Kunde into the arguments. onCreate reads
 * the Kunde back, loadRisiko fetches the Risiko by its id, and refreshList fills the adapter and
 * decides whether the history can be edited. refreshList needs both the adapter that onViewCreated
 * creates and the risiko that loadRisiko sets, so each caller runs loadRisiko first; every
 * dialog's result callback repeats that pair so saved changes appear.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import de.norlania.chatlist.adapter.HistoryAdapter;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.state.app.AppTask;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.lib.view.InlineButton;

import app.android.ViewUtilsKt;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BildseiteVerlaufFragment extends ListHeaderFragment {

    private static final String ARG_RISIKO_ID = "ARG_RISIKO_ID";

    private static final String ARG_KUNDE = "ARG_KUNDE";

    public static final class Companion {
        private Companion() {
        }

        /**
         * The id and the Kunde go into the fragment arguments rather than fields, so loadRisiko
         * and onCreate can read them back when the fragment is recreated from its arguments.
         */
        public final BildseiteVerlaufFragment newInstance(final long risikoId, final Kunde kunde) {
            final var fragment = new BildseiteVerlaufFragment();
            final var args = new Bundle();
            args.putLong(ARG_RISIKO_ID, risikoId);
            args.putParcelable(ARG_KUNDE, kunde);
            fragment.setArguments(args);
            return fragment;
        }
    }

    public static final BildseiteVerlaufFragment.Companion companion = new BildseiteVerlaufFragment.Companion();

    /**
     * Created in onViewCreated; refreshList returns early while it is still null.
     */
    private HistoryAdapter<RisikoVerlaufEintrag> adapter;

    private Risiko risiko;

    /**
     * The activity's tab strip holder, looked up in onResume and passed to syncHeaderPosition by
     * getHeaderHeight; it is null until onResume has run.
     */
    private LinearLayout header;

    /**
     * Stays null when the arguments carry no Kunde; it is handed on to the RiskTrackingFragment
     * tabs of both dialogs.
     */
    private Kunde kunde;

    public BildseiteVerlaufFragment() {
        super(AppTask.BILDSEITE);
    }

    @Override
    protected boolean shouldHideBildSpace() {
        return true;
    }

    @Override
    protected void onHeaderCreated() {
        loadRisiko();
        refreshList();
    }

    /**
     * Without arguments, risiko keeps its previous value. With arguments, a missing core, a
     * missing DAO or an unknown id makes checkNotNull throw, so the stored id must name an
     * existing Risiko.
     */
    private void loadRisiko() {
        final var args = getArguments();
        if (args != null) {
            final var risikoId = args.getLong(ARG_RISIKO_ID);
            final var core = NorlaniaApp.getCoreIfReady();
            Risiko geladen = null;
            if (core != null) {
                final var cupboardDao = core.getMessageFactory();
                if (cupboardDao != null) {
                    geladen = cupboardDao.findRisiko(risikoId);
                }
            }
            Intrinsics.checkNotNull(geladen);
            risiko = geladen;
        }
    }

    private void refreshList() {
        if (adapter == null) return;
        // Editing needs an open Risiko (bis null) or one marked ABZUSCHLIESSEN, and also a
        // Bildseite activity that reports isPaused. For example, bis "ABZUSCHLIESSEN" with a
        // paused activity makes rows selectable and shows the add button, while any other bis
        // value hides the button.
        boolean verlaufEditierbar = risiko.getBis() == null
                || Intrinsics.areEqual(risiko.getBis(), "ABZUSCHLIESSEN");
        if (verlaufEditierbar) {
            final var activity = getBildseiteActivity();
            verlaufEditierbar = activity != null && activity.isPaused();
        }
        // Rows are replaced only when the core and the DAO exist; otherwise the old rows stay, but
        // selectability, the button and the empty state are still updated below.
        final var core = NorlaniaApp.getCoreIfReady();
        if (core != null) {
            final var dao = core.getMessageFactory();
            if (dao != null) {
                final var risikoId = risiko.id();
                Intrinsics.checkNotNull(risikoId);
                List<RisikoVerlaufEintrag> verlauf = dao.listRisikoVerlaufSince(risikoId.longValue());
                if (verlauf == null) {
                    verlauf = CollectionsKt.emptyList();
                }
                // Automatic notification is off during clear and addAll, so the single
                // notifyDataSetChanged redraws the sorted rows once. SeitComparator sorts by seit
                // descending and throws if an entry has no seit.
                adapter.setNotifyOnChange(false);
                adapter.clear();
                adapter.addAll(CollectionsKt.sortedWith(verlauf, new SeitComparator<RisikoVerlaufEintrag>()));
                adapter.notifyDataSetChanged();
            }
        }
        adapter.setSelectable(verlaufEditierbar);
        final View root = getView();
        final View eintragHinzufuegenButton = root == null ? null : root.findViewById(R.id.eintragHinzufügenButton);
        ViewUtilsKt.setVisible(eintragHinzufuegenButton, verlaufEditierbar);
        // The cast requires the add button to be an InlineButton. Its listener is set only in the
        // editable case, and it opens a blank description tab together with a tracking tab for
        // this Risiko and Kunde.
        if (verlaufEditierbar) {
            ((InlineButton) eintragHinzufuegenButton).setOnClickListener(view -> {
                final var fragments = CollectionsKt.listOf(DescriptionEditFragment.Factory.createNew(),
                        RiskTrackingFragment.Companion.create(risiko, kunde));
                final var activity = getBildseiteActivity();
                if (activity != null) {
                    // The Risiko is reloaded before refreshing, so refreshList reads bis and the
                    // id from a fresh copy.
                    activity.showTabs(fragments, "EintragHinzuf\u00fcgenDialog", true, true, (result, data) -> {
                        loadRisiko();
                        refreshList();
                    });
                }
            });
        }
        ViewUtilsKt.setVisible(root == null ? null : root.findViewById(R.id.emptyStateText), adapter.isEmpty());
    }

    private void handleItemClick(final AdapterView<?> parent, final View view, final int viewPosition, final long id) {
        final View root = getView();
        // ListView positions include header views, so their count is subtracted to get the adapter
        // index; with two header views, tapping position 3 opens adapter item 1.
        final var index = viewPosition - ((ListView) (root == null ? null : root.findViewById(R.id.listview))).getHeaderViewsCount();
        final var item = adapter.getItem(index);
        if (item != null) {
            showEditDialog(item);
        }
    }

    /**
     * Like the add dialog, but the description tab is prefilled and the tracking tab is bound to
     * this entry.
     */
    private void showEditDialog(final RisikoVerlaufEintrag eintrag) {
        final var fragments = CollectionsKt.listOf(
                DescriptionEditFragment.Factory.create(eintrag.getBeschreibung()),
                RiskTrackingFragment.Companion.createForEntry(risiko, eintrag, kunde));
        final var activity = getBildseiteActivity();
        if (activity != null) {
            activity.showTabs(fragments, "EintragBearbeitenDialog", true, true, (result, data) -> {
                loadRisiko();
                refreshList();
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            final Kunde parcelable = (Kunde) arguments.getParcelable(ARG_KUNDE);
            if (parcelable != null) {
                this.kunde = parcelable;
            }
        }
    }

    /**
     * Inflates the list layout of this page.
     *
     * @param inflater  Inflater to inflate the layout
     * @param container Wrapper of the layout
     * @param savedInstanceState State of the fragment
     * @return The inflated view
     */
    
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself;
        // the container only supplies layout parameters.
        return inflater.inflate(R.layout.fragment_bildseite_listview, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        final AppCompatActivity activity = getBildseiteActivity();
        if (activity != null) {
            header = (LinearLayout) activity.findViewById(R.id.tab_strip_holder);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View root = getView();
        final var listView = (ListView) (root == null ? null : root.findViewById(R.id.listview));
        addListHeader(listView, true);
        // The adapter is created here, before the loadRisiko and refreshList calls at the end,
        // because refreshList does nothing without it.
        adapter = new HistoryAdapter<>(requireContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(((parent, view1, position, id) -> handleItemClick(parent, view1, position, id)));
        final var inflater = LayoutInflater.from(getContext());
        final var itemView = inflater.inflate(R.layout.list_header_risiko_eintrag_verlauf, listView, false);
        // The column header is added as not selectable, so it cannot be clicked, but it still
        // counts toward getHeaderViewsCount in handleItemClick.
        listView.addHeaderView(itemView, null, false);
        loadRisiko();
        refreshList();
    }

    @Override
    protected float getHeaderHeight() {
        final View root = getView();
        return syncHeaderPosition((ListView) (root == null ? null : root.findViewById(R.id.listview)),
                header);
    }

    

    @Override
    public String getTabTitle(
            final Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        return ctx.getString(R.string.bildseite_reiter_verlauf);
    }

    
    @Override
    public String getScreenName() {
        return "BildseiteInhaltBeratungProphylaxeVerlaufFragment";
    }
}
