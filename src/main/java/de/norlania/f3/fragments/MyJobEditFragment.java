/*
 * Lets the user edit the current Dienstauftrag as a list of JobPlanItems held by a MyJobAdapter.
 * onCreate loads the order from the app core into the adapter, and onResume inserts any tasks
 * handed over by a KioskActivity. Three toggle buttons switch between delete, sort and default
 * modes; resetState is the common path back to the default state. The shared flags editMode,
 * changed and addedCounter decide which bar is shown, whether saving is enabled and how new items
 * are labelled. Saving rebuilds the order from the adapter and hands it to the subclass's
 * saveDienstauftrag only when it differs from the core's order.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;

import de.norlania.f3.activities.KioskActivity;
import de.norlania.f3.activities.badgeevents.BadgeActions;
import de.norlania.chatlist.adapter.MyJobAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.holders.OkDoneBarHolder;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.ui.JobPlanItem;

import app.helpers.DienstaenderungHelper;
import app.log.Logger;
import app.util.Assertions;
import app.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class MyJobEditFragment extends BaseUnbindingScreen
        implements AdapterView.OnItemClickListener, BadgeActions, MyJobAdapter.DeleteListener {
    protected static final String TAG = MyJobEditFragment.class.getSimpleName();

    public enum EditMode {
        DEFAULT,
        DELETE,
        SORT,
        INSERT
    }

    /**
     * Tasks taken from the KioskActivity in onResume that still need inserting;
     * addPendingTaetigkeiten inserts them once and then sets this to null, so later calls from
     * delete, sort or item clicks do not insert them again.
     */
    private Taetigkeit[] pendingTaetigkeiten;
    /**
     * Becomes true when an item is deleted, moved or pending tasks are added; setupOkDoneBar
     * enables the save button only while it is true.
     */
    private boolean changed;

    /**
     * The currently active toggle; onClickDelete and onClickSort compare against it so a second
     * tap on the same toggle switches the mode off again.
     */
    private EditMode editMode = EditMode.DEFAULT;

    private boolean editModeActive = false;

    /**
     * Running number for newly inserted items, shown as their label "+1", "+2" and so on;
     * loadJobItems resets it to 0, and DienstaenderungHelper.insertBuerozeit returns the updated
     * value.
     */
    private int addedCounter;

    @BindView(R.id.list_view)
    protected DynamicListView mList;

    @BindView(R.id.actionbar_edit_info)
    protected Toolbar m_infoBar;

    @BindView(R.id.actionbar_okdonebar)
    protected Toolbar m_okDoneBar;

    @BindView(R.id.delete)
    protected ToggleButton mDeleteButton;

    @BindView(R.id.sort)
    protected ToggleButton mSortButton;

    @BindView(R.id.add)
    protected ToggleButton mAddButton;

    protected MyJobAdapter jobAdapter;

    /**
     * The order loaded in loadJobItems; buildDienstauftrag applies the user's edits to this same
     * object and returns it.
     */
    protected Dienstauftrag dienstauftrag;

    protected InfoBarHolder infoBarHolder;

    protected OkDoneBarHolder okDoneBarHolder;

    protected MyJobEditFragment() {
        super(AppTask.MEIN_DIENST);
    }

    /**
     * Beta builds get a DienstauftragSaveFragment; all other builds get a
     * DienstauftragJobEditFragment.
     */
    public static MyJobEditFragment create() {
        return NorlaniaApp.isBetaBuild() ? new DienstauftragSaveFragment() : new DienstauftragJobEditFragment();
    }

    /**
     * Walks the adapter in display order, so the sorted order becomes the new task order. ONGOING
     * items form the remaining list and DELETED items form the removed list; items with any other
     * status, such as INSERT_ITEM, are left out.
     */
    private Dienstauftrag buildDienstauftrag() {
        List<Taetigkeit> tätigkeiten = new ArrayList<>();
        List<Taetigkeit> herausgenommene = new ArrayList<>();
        for (int i = 0; i < jobAdapter.getCount(); i++) {
            JobPlanItem jobItem = jobAdapter.getItem(i);

            if (jobItem.getStatus() == JobPlanItem.JobPlanStatus.ONGOING) {
                Taetigkeit tätigkeit = (Taetigkeit) jobItem.getData();

                if (tätigkeit != null) {
                    tätigkeiten.add(tätigkeit);
                } else {
                    // Items loaded from the order carry no data object, so their task is looked up
                    // in the order by taskId.
                    tätigkeiten.add(dienstauftrag.tätigkeit(jobItem.taskId));
                }
            } else if (jobItem.getStatus() == JobPlanItem.JobPlanStatus.DELETED) {
                // A deleted item whose taskId the order does not know is skipped, because the
                // NoSuchElementException is caught and ignored.
                try {
                    herausgenommene.add(dienstauftrag.tätigkeit(jobItem.taskId));
                } catch (NoSuchElementException e) {
                }
            }
        }
        dienstauftrag.ändern(
                herausgenommene.toArray(new Taetigkeit[herausgenommene.size()]),
                tätigkeiten.toArray(new Taetigkeit[tätigkeiten.size()])
        );
        return dienstauftrag;
    }

    /**
     * okDoneBarHolder is null while the sort info bar is shown, and then there are no buttons to
     * enable.
     */
    private void enableOkDoneBar() {
        if (okDoneBarHolder != null) {
            okDoneBarHolder.getPosBtn().setEnabled(true);
            okDoneBarHolder.getNegBtn().setEnabled(true);
        }
    }

    protected abstract void saveDienstauftrag(Dienstauftrag dienstauftrag);

    /**
     * Returns the index of the first ONGOING or DELETED item, or the item count if there is none.
     * For example, statuses [INSERT_ITEM, ONGOING, DELETED] give 1, and an empty adapter gives 0,
     * so new tasks go in front of the first regular entry.
     */
    private int findInsertIndex() {
        int insertIndex = jobAdapter.getCount();
        for (int i = 0; i < jobAdapter.getCount(); i++) {
            if (jobAdapter.getItem(i).getStatus() == JobPlanItem.JobPlanStatus.ONGOING ||
                    jobAdapter.getItem(i).getStatus() == JobPlanItem.JobPlanStatus.DELETED) {
                insertIndex = i;
                break;
            }
        }
        return insertIndex;
    }

    /**
     * Returns null when the host is not a KioskActivity; callers then skip all task handover.
     */
    private KioskActivity getKioskActivity() {
        BaseActivity activity = getNorlaniaActivity();

        if (activity instanceof KioskActivity) {
            return (KioskActivity) activity;
        }
        return null;
    }

    private void addPendingTaetigkeiten() {
        if (pendingTaetigkeiten != null && pendingTaetigkeiten.length > 0) {
            addTaetigkeiten(pendingTaetigkeiten);
            pendingTaetigkeiten = null;
        }
    }

    /**
     * es kann sein, dass eine Tätigkeit auch tatsächlich ersetzt
     * und nicht eingefügt werden sollte
     */
    private void addTaetigkeitItem(int insertIndex, Taetigkeit t) {
        // Looks for a task in the order with the same tid. If that task is open or removed, the
        // new task replaces its list entry instead of being added: the entry keeps the old planned
        // index label and carries the order's own GeplanteTaetigkeit as its data.
        GeplanteTaetigkeit gtomitSameTID = null;
        for (GeplanteTaetigkeit gt : dienstauftrag.taetigkeiten()) {
            if (gt.tid.equals(t.tid)) {
                gtomitSameTID = gt;
                break;
            }
        }
        if (gtomitSameTID != null && (gtomitSameTID.istOffen() || gtomitSameTID.istHerausgenommen())) {
            // Takes the label of the last matching item, and stays empty if no adapter item has
            // that taskId.
            String insertedName = "";
            for (int i = 0; i < jobAdapter.getCount(); i++) {
                if (jobAdapter.getItem(i).taskId.equals(gtomitSameTID.tid)) {
                    insertedName = jobAdapter.getItem(i).getPlannedIndex();
                }
            }

            Kundeninfo kundinfo = null;
            if (t.istVersorgung()) {
                kundinfo = t.einzelKundeninfo();
            }
            JobPlanItem jpi = new JobPlanItem(TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(t), t.tid, t.ttyp, t.beginn, null,
                    0, JobPlanItem.JobPlanStatus.ONGOING, t.tid.istÜbernommen(),
                    kundinfo != null && ValueUtils.nullIfEmpty(kundinfo.geburtstagHeute) != null,
                    t.fix, t.istUnterbrochen(), insertedName, t.istWg());
            jpi.setData(gtomitSameTID);

            // Rebuilds the adapter without the old entry, so findInsertIndex runs on the filtered
            // list. The replacement is added through the adapter rather than through mList.insert.
            List<JobPlanItem> infos = new ArrayList<>();
            for (int i = 0; i < jobAdapter.getCount(); i++) {
                if (!jobAdapter.getItem(i).taskId.equals(gtomitSameTID.tid)) {
                    infos.add(jobAdapter.getItem(i));
                }
            }
            jobAdapter.clearItems();
            jobAdapter.addItems(infos);
            jobAdapter.add(findInsertIndex(), jpi);
            return;
        }
        if (t instanceof GeplanteTaetigkeit) {
            GeplanteTaetigkeit tag = (GeplanteTaetigkeit) t;
            if (tag.istBesucht()) {
                if (tag.tid.istGeplant() || tag.tid.istÜbernommen() || tag.tid.istGeteilt()) {
                    // Besuchte geplante Tätigkeiten und besuchte übernommene / geteilte Tätigkeiten
                    // werden als neue Tätigkeit wieder eingefügt
                    t = Taetigkeit.geteilteTätigkeit(tag);
                } else {
                    // besuchte ungeplante Tätigkeiten werden als neue ungeplante Tätigkeit angelegt
                    t = Taetigkeit.ungeplant(tag.ttyp, tag.subtyp, tag.kundenMitInfos);
                }
            } else {
                // At this point a matching task exists but is neither open nor removed, so
                // inserting it again is rejected and nothing is added.
                if (gtomitSameTID != null) {
                    Assertions.assertTrue(false, "Versuch alte Tätigkeit erneut einzufügen");
                    return;
                }
            }
        }

        Kundeninfo kundinfo = null;
        if (t.istVersorgung()) {
            kundinfo = t.einzelKundeninfo();
        }

        // New entries are labelled with the pre-incremented counter, so the first one added after
        // a reset reads "+1".
        JobPlanItem jpi = new JobPlanItem(TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(t), t.tid, t.ttyp, t.beginn, null,
                0, JobPlanItem.JobPlanStatus.ONGOING, t.tid.istÜbernommen(),
                kundinfo != null && ValueUtils.nullIfEmpty(kundinfo.geburtstagHeute) != null,
                t.fix, t.istUnterbrochen(), "+" + String.valueOf(++addedCounter), t.istWg());

        jpi.setData(t);

        mList.insert(insertIndex, jpi);
    }

    /**
     * An empty array changes nothing. A single task goes through addTaetigkeitItem, including its
     * replacement check. Several tasks must all be taken-over tasks, as asserted, and are inserted
     * together without that check.
     */
    private void addTaetigkeiten(Taetigkeit[] t) {
        if (t.length == 0) {
            return;
        }

        // Its result is ignored here; the ok/done buttons it may disable are enabled again at the
        // end.
        handleBackPress();
        int insertIndex = findInsertIndex();
        if (t.length == 1) {
            addTaetigkeitItem(insertIndex, t[0]);
        } else {
            // Mehrere Tätigkeiten können nur übernommene Tätigkeiten sein
            JobPlanItem[] jpj = new JobPlanItem[t.length];
            for (int i = 0; i < t.length; i++) {
                Taetigkeit taetigkeit = t[i];
                Assertions.assertTrue(taetigkeit.tid.istÜbernommen(),
                        "Nur bei übernommenen Tätigkeit können mehrere eingefügt werden");
                Kundeninfo kundinfo = null;
                if (taetigkeit.istVersorgung()) {
                    kundinfo = taetigkeit.einzelKundeninfo();
                }
                JobPlanItem jpi = new JobPlanItem(TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(taetigkeit), taetigkeit.tid, taetigkeit.ttyp,
                        taetigkeit.beginn, null, 0, JobPlanItem.JobPlanStatus.ONGOING, taetigkeit.tid.istÜbernommen(),
                        kundinfo != null && ValueUtils.nullIfEmpty(kundinfo.geburtstagHeute) != null,
                        taetigkeit.fix, taetigkeit.istUnterbrochen(), "+" + String.valueOf(++addedCounter), taetigkeit.istWg());
                jpi.setData(taetigkeit);
                jpj[i] = jpi;
            }
            // Inserts all items in one call at the same index, keeping the array order.
            mList.insert(insertIndex, jpj);
        }

        enableOkDoneBar();
    }

    /**
     * Returns to DEFAULT mode: it unchecks all toggles, rebuilds the ok/done bar, stops drag and
     * drop and discards pending adapter changes. It then lets
     * DienstaenderungHelper.insertBuerozeit update the list and the counter; onlyBuerozeit is
     * passed through unchanged.
     */
    private final void resetState(boolean onlyBuerozeit) {
        editMode = EditMode.DEFAULT;
        editModeActive = false;

        mDeleteButton.setChecked(false);
        mSortButton.setChecked(false);
        mAddButton.setChecked(false);

        setupOkDoneBar();

        mList.disableDragAndDrop();
        jobAdapter.discardPending();

        addedCounter = DienstaenderungHelper.insertBuerozeit(jobAdapter, addedCounter, getNorlaniaActivity(), onlyBuerozeit);
    }

    /**
     * Replaces the adapter content with the core's current order, built by jobItems(false), and
     * restarts the "+n" numbering at 0.
     */
    private void loadJobItems() {
        jobAdapter.discardPending();
        jobAdapter.clearItems();
        dienstauftrag = NorlaniaApp.getInstance().getCore().getOrder();

        addedCounter = 0;

        jobAdapter.addItems(dienstauftrag.jobItems(false));
        jobAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears any tasks held by the KioskActivity, so onResume only picks up tasks set after
        // this fragment was created.
        KioskActivity activity = getKioskActivity();
        if (activity != null) {
            activity.setTasks(null);
        }

        // The adapter must exist before loadJobItems fills it; the fragment itself is passed in as
        // the adapter's DeleteListener.
        this.jobAdapter = new MyJobAdapter(getActivity(), this);
        loadJobItems();
    }

    /**
     * The action bar stays hidden while this screen shows its own bars; onDestroyView shows it again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getNorlaniaActivity().hideActionBar();
        View v = inflater.inflate(R.layout.fragment_my_job_edit, container, false);
        bindViews(v);

        m_okDoneBar.setTitle(null);
        m_okDoneBar.setLogo(null);

        m_infoBar.setTitle(null);
        m_infoBar.setLogo(null);

        return v;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public void onDelete(int position) {
        // Eintrag als gelöscht markieren
        jobAdapter.getItem(position).setStatus(JobPlanItem.JobPlanStatus.DELETED);
        // The item stays in the adapter with status DELETED, so buildDienstauftrag later reports
        // it as removed.
        changed = true;
        setupOkDoneBar();
        jobAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getNorlaniaActivity().showActionBar();
    }

    @Override
    public void onAction() {
        setupOkDoneBar();
    }

    @Override
    public final boolean isActionable() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the action bar again each time the screen resumes.
        getNorlaniaActivity().hideActionBar();

        KioskActivity activity = getKioskActivity();
        if (activity != null) {
            this.pendingTaetigkeiten = activity.getTasks();
        } else {
            this.pendingTaetigkeiten = null;
        }

        // The state is reset before the pending tasks are inserted, so they land in the list while
        // it is in default mode; only then is changed set.
        resetState(false);

        if (pendingTaetigkeiten != null && activity != null && pendingTaetigkeiten.length > 0) {
            // Clears the activity's tasks so a later resume does not insert them a second time.
            activity.setTasks(null);
            addPendingTaetigkeiten();
            changed = true;
        }

        // Enables both buttons whether or not tasks were added.
        enableOkDoneBar();
    }

    @Override
    public void onStart() {
        super.onStart();

        setupOkDoneBar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is attached only here, once the views have been bound.
        mList.setAdapter(jobAdapter);
        mList.setOnItemClickListener(this);
    }

    @Override
    protected boolean handleBackPress() {
        // When the base class returns true, both ok/done buttons are disabled. They stay disabled
        // until addTaetigkeiten, onResume or the "no" answer of the discard dialog enables them
        // again.
        boolean inEditMode = super.handleBackPress();
        if (inEditMode) {
            if (okDoneBarHolder != null) {
                okDoneBarHolder.getPosBtn().setEnabled(false);
                okDoneBarHolder.getNegBtn().setEnabled(false);
            }
        }
        return inEditMode;
    }

    @OnClick(R.id.add)
    protected final void onClickAdd() {
        // Does something only inside a KioskActivity and only when handleBackPress returns true;
        // the order passed on already contains the current edits.
        KioskActivity activity = getKioskActivity();
        if (activity != null) {
            if (handleBackPress()) {
                activity.showServiceOrder(buildDienstauftrag());
            }
        }
    }

    @OnClick(R.id.delete)
    protected final void onClickDelete() {
        // A tap while already in delete mode gives aktivieren false, so resetState(true) runs and
        // the screen stays in DEFAULT mode.
        boolean aktivieren = editMode != EditMode.DELETE;
        addPendingTaetigkeiten();
        resetState(!aktivieren);

        if (aktivieren) {
            this.editMode = EditMode.DELETE;
            this.editModeActive = true;

            mDeleteButton.setChecked(true);

            jobAdapter.enterDeleteMode();
        }
    }

    @OnClick(R.id.sort)
    protected final void onClickSort() {
        // Works like onClickDelete, but also shows the explanation bar and turns on dragging by
        // the list_item_container view.
        boolean aktivieren = editMode != EditMode.SORT;
        addPendingTaetigkeiten();
        resetState(!aktivieren);

        if (aktivieren) {
            this.editMode = EditMode.SORT;
            this.editModeActive = true;

            mSortButton.setChecked(true);

            // showInfoBar drops the okDoneBarHolder that resetState just built, so in sort mode
            // enableOkDoneBar and handleBackPress find no buttons to change.
            showInfoBar(getString(R.string.explain_job_edit_move));

            mList.enableDragAndDrop();
            mList.setDraggableManager(new ItemDragManager(R.id.list_item_container));

            mList.setOnItemMovedListener(new ItemMovedListener());

            jobAdapter.enterSortMode();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is shifted down by one before the adapter is read, so position 0 and
        // positions past the item count are ignored.
        int itemPosition = position - 1;
        if (itemPosition >= 0 && itemPosition < jobAdapter.getCount()) {
            // Tapping an INSERT_ITEM entry inserts any pending tasks and resets the state with
            // onlyBuerozeit set to true.
            if (jobAdapter.getItem(itemPosition).getStatus() == JobPlanItem.JobPlanStatus.INSERT_ITEM) {
                addPendingTaetigkeiten();
                resetState(true);
            }
        }
    }

    /**
     * Allows dragging only of INSERT_ITEM rows in INSERT mode and of ONGOING rows in SORT mode;
     * any exception from the lookup makes the row not draggable.
     */
    class ItemDragManager extends TouchViewDraggableManager {

        public ItemDragManager(int id) {
            super(id);
        }

        @Override
        public boolean isDraggable(View downView, int downPosition, float dx, float dy) {
            try {
                switch (jobAdapter.getMode()) {
                    case INSERT:
                        return jobAdapter.getItem(downPosition).getStatus() == JobPlanItem.JobPlanStatus.INSERT_ITEM;

                    case SORT:
                        return jobAdapter.getItem(downPosition).getStatus() == JobPlanItem.JobPlanStatus.ONGOING;

                    default:
                        return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
    }

    class ItemMovedListener implements OnItemMovedListener {
        @Override
        public void onItemMoved(int originalPosition, int newPosition) {
            // A move marks the order as changed and rebuilds the bar, which enables saving.
            changed = true;
            setupOkDoneBar();
        }
    }

    protected static class InfoBarHolder {
        @BindView(R.id.text)
        protected TextView mText;

        /**
         * Binds mText inside the given toolbar before setting the text, because setText needs that
         * field.
         */
        protected InfoBarHolder(final Toolbar toolbar, final String text) {
            ButterKnife.bind(this, toolbar);
            setText(text);
        }

        public void setText(final String text) {
            mText.setText(text);
        }
    }

    /**
     * Shows the info bar and clears okDoneBarHolder, so the ok/done buttons are no longer reached
     * through the holder while the info bar is up.
     */
    private void showInfoBar(final String info) {
        m_infoBar.setVisibility(View.VISIBLE);

        okDoneBarHolder = null;

        infoBarHolder = new de.norlania.f3.fragments.MyJobEditFragment.InfoBarHolder(m_infoBar, info);
    }

    /**
     * Creates a new holder on every call, so its listeners are attached again each time. The info
     * bar is hidden in every mode except sort.
     */
    private final void setupOkDoneBar() {
        if (editMode != EditMode.SORT && m_infoBar != null) {
            m_infoBar.setVisibility(View.GONE);
        }

        okDoneBarHolder = new OkDoneBarHolder(m_okDoneBar, R.string.dialog_button_abort, R.string.allgemein_speichern);

        // Speichern nur möglich, wenn etwas geändert wurde
        okDoneBarHolder.getPosBtn().setEnabled(changed);

        okDoneBarHolder.getPosBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The save button works only when handleBackPress returns true. An order equal to
                // the core's order just pops the back stack; any other order goes to
                // saveDienstauftrag.
                if (!handleBackPress()) {
                    return;
                }

                Dienstauftrag dienstauftragber = buildDienstauftrag();

                if (dienstauftragber.equals(NorlaniaApp.getInstance().getCore().getOrder())) {
                    Logger.getLogger().debug(7, getScreenName(), "DA did not change, not saving");
                    MyJobEditFragment.this.getFragmentManager().popBackStack();
                } else {
                    MyJobEditFragment.this.saveDienstauftrag(dienstauftragber);
                }
            }
        });

        okDoneBarHolder.getNegBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // An unchanged order closes the activity at once; a changed one asks first. "No"
                // enables the buttons that handleBackPress disabled, and "yes" closes the
                // activity.
                if (!handleBackPress()) {
                    return;
                }

                Dienstauftrag dienstauftragber = buildDienstauftrag();
                if (dienstauftragber.equals(NorlaniaApp.getInstance().getCore().getOrder())) {
                    Logger.getLogger().debug(7, getScreenName(), "DA did not change, no warning issued");
                    getActivity().finish();
                } else {
                    InfoDialogFragment.Builder builder = new InfoDialogFragment.Builder();
                    builder.description(getString(R.string.dialog_question_discard_all));
                    builder.dangerButton(getString(R.string.allgemein_nein), new InfoDialogFragment.ButtonCallback() {
                        @Override
                        public void onClick(final DialogFragment eventSource) {
                            // Wird das Verwerfen abgelehnt, werden die Knöpfe wieder aktiviert.
                            MyJobEditFragment.this.enableOkDoneBar();
                        }
                    });
                    builder.positiveButton(getString(R.string.allgemein_ja), new InfoDialogFragment.ButtonCallback() {
                        @Override
                        public void onClick(final DialogFragment eventSource) {
                            getActivity().finish();
                        }
                    });
                    builder.build().show(MyJobEditFragment.this.getFragmentManager(), "negative_question");
                }
            }
        });

        // The info bar holder is kept only while sort mode shows its explanation.
        if (editMode != EditMode.SORT) {
            infoBarHolder = null;
        }
    }
}
