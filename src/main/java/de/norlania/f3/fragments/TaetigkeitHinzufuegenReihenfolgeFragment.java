/*
 * Shows the current order's job list with one extra insertion row for an existing task, lets the
 * user drag that row to a position, and re-inserts the task there when the row is tapped.
 * newInstance stores only the task id, and onCreate resolves it against the current order.
 * onViewCreated fills the adapter, computes the default position and adds the row. onItemClick
 * hands the chosen index to DienstaenderungHelper.insertTaetigkeit. DragListener uses the
 * adapter's mode to decide which rows may be dragged, and onStart rebuilds the abort bar, whose
 * button asks before finishing the activity.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.chatlist.adapter.MyJobAdapter;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.holders.OkDoneBarHolder;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.ui.JobPlanItem;

import app.helpers.DienstaenderungHelper;
import app.util.Assertions;
import app.util.ValueUtils;

/**
 * Lässt den Benutzer die Position wählen, an der eine Tätigkeit erneut in den Dienstauftrag eingefügt wird.
 *
 * Starten mit #newInstance(Taetigkeit).
 */
public class TaetigkeitHinzufuegenReihenfolgeFragment extends BaseUnbindingScreen
        implements AdapterView.OnItemClickListener {

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                  NESTED TYPES
    /////////////////////////////////////////////////////////////////////////////////////////////////


    private class ItemMoveListener implements com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener {
        /**
         * Changes neither the adapter nor any field; if reading the mode throws, the exception is
         * only printed.
         */
        @Override
        public void onItemMoved(int originalPosition, int newPosition) {
            try {
                m_adapter.getMode().ordinal();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class DragListener extends com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager {

        /**
         * The id passed on names the child view that serves as drag handle; onViewCreated passes
         * R.id.list_item_container.
         */
        DragListener(int ndragTypeId) {
            super(ndragTypeId);
        }

        // Ziehbar: im Modus SORT laufende Einträge, im Modus INSERT der Einfügeeintrag.
        @Override
        public boolean isDraggable(View itemView, int position, float startX, float startY) {
            try {
                MyJobEditFragment.EditMode mode = m_adapter.getMode();
                switch (mode) {
                    case SORT:
                        JobPlanItem aItem = m_adapter.getItem(position);
                        switch (aItem.getStatus()) {
                            case ONGOING:
                                return true;
                            default:
                                return false;
                        }
                    case INSERT:
                        JobPlanItem aItem2 = m_adapter.getItem(position);
                        switch (aItem2.getStatus()) {
                            case INSERT_ITEM:
                                return true;
                            default:
                                return false;
                        }
                }
            } catch (Exception e) {
            }
            // Reached for any other mode and whenever reading the mode or the item throws, so in
            // those cases no row is draggable.
            return false;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                  CONSTANTS
    /////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String TAETIGKEITSENDE_ERNEUT_ANFAHREN_TID = "TÄTIGKEITSENDE_ERNEUT_ANFAHREN_TID";

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                  INSTANCE FIELDS
    /////////////////////////////////////////////////////////////////////////////////////////////////

    @BindView(R.id.kiosk_reihenfolge_list_view)
    protected DynamicListView m_list;
    @BindView(R.id.actionbar_okdonebar)
    protected Toolbar m_okDoneBar;
    /**
     * Rebuilt on every onAction call; the abort button and startReapproach both read it, so
     * onAction must have run before the insertion row is tapped.
     */
    protected OkDoneBarHolder okDoneBarHolder;
    private MyJobAdapter m_adapter;
    /**
     * Task to re-insert, resolved in onCreate; if the argument is missing it stays null and
     * isActionable returns false.
     */
    private Taetigkeit m_taetigkeit;
    /**
     * Adapter position of the insertion row; set in onViewCreated and refreshed in onPause from
     * wherever the row was dragged.
     */
    private int m_insertIndex = -1;

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                  CONSTRUKTOR METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////////
    public TaetigkeitHinzufuegenReihenfolgeFragment() {
        super(AppTask.BILDSEITE);
    }

    public static TaetigkeitHinzufuegenReihenfolgeFragment newInstance(Taetigkeit nTaetigkeit) {
        TaetigkeitHinzufuegenReihenfolgeFragment aFragment = new TaetigkeitHinzufuegenReihenfolgeFragment();
        Bundle anArgument = new Bundle();
        aFragment.setArguments(anArgument);
        // Only the parcelable id is stored. The Bundle was attached first, so this put still
        // reaches the fragment's arguments.
        anArgument.putParcelable(TAETIGKEITSENDE_ERNEUT_ANFAHREN_TID, nTaetigkeit.tid);

        return aFragment;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                  LIFECYCLE  METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context aContext = getActivity();
        // Created without list content; rows are loaded from the current order in onViewCreated.
        m_adapter = new MyJobAdapter(aContext, null);
        Bundle anArgument = getArguments();
        // Without the key, or if the order's lookup yields null, m_taetigkeit stays null and the
        // assertion below reports it.
        if (anArgument.containsKey(TAETIGKEITSENDE_ERNEUT_ANFAHREN_TID)) {
            TaetigkeitsId aTid = anArgument.getParcelable(TAETIGKEITSENDE_ERNEUT_ANFAHREN_TID);
            Dienstauftrag aDienstauftrag = NorlaniaApp.getInstance().getCore().getOrder();
            m_taetigkeit = aDienstauftrag.tätigkeit(aTid);
        }
        Assertions.assertNotNull(m_taetigkeit,
                "TaetigkeitHinzufuegenReihenfolgeFragment ohne Tätigkeit");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View aView = inflater.inflate(R.layout.fragment_taetigkeit_einfuegen_position, container, false);
        // Binds m_list and m_okDoneBar before they are used below.
        bindViews(aView);
        m_okDoneBar.setVisibility(View.VISIBLE);
        m_okDoneBar.setTitle(null);
        m_okDoneBar.setLogo(null);
        return aView;
    }

    @Override
    public final void onAction() {
        final BaseActivity norlaniaActivity = getNorlaniaActivity();
        if (norlaniaActivity == null) {
            return;
        }

        norlaniaActivity.hideActionBar();
        // A fresh holder is built on each call and replaces the previous one.
        okDoneBarHolder = new OkDoneBarHolder(m_okDoneBar, R.string.dialog_button_abort, 0);

        // Abbrechen: Rückfrage, bei Bestätigung wird die Activity beendet.

        okDoneBarHolder.getNegBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs handleBackPress before asking. The confirming label sits in the dialog's
                // negative slot and finishes the activity captured above, while the other label
                // only dismisses the dialog.
                handleBackPress();
                final InfoDialogFragment.Builder builder = new InfoDialogFragment.Builder();
                builder.title(getString(R.string.dialog_question));
                builder.description(getString(R.string.kunde_doch_nicht_neuanfahren));
                builder.negativeButton(getString(R.string.dialog_button_positive), new FinishActivityCallback(norlaniaActivity));
                builder.positiveButton(getString(R.string.dialog_button_negative), new NoOpCallback());
                builder.build().show(getFragmentManager(), "negative_question");
            }
        });
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Records where the insertion row currently sits, which may differ from the default after
        // a drag.
        m_insertIndex = m_adapter.findInsertItemPosition();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                  OVERRIDDEN METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final boolean isActionable() {
        return m_taetigkeit != null;
    }

    @Override
    public final void onStart() {
        super.onStart();
        BaseActivity norlaniaActivity = getNorlaniaActivity();
        if (norlaniaActivity != null) {
            // On every start this screen registers again as action bar listener and rebuilds the
            // abort bar through onAction.
            norlaniaActivity.setActionBarListener(this);
        }
        onAction();
    }

    @Override
    public final void onViewCreated(View view, Bundle nSavedInstanceState) {
        super.onViewCreated(view, nSavedInstanceState);
        // The adapter outlives the view, so clearing first keeps rows from an earlier view out of
        // the list.
        m_adapter.clearItems();
        m_adapter.addItems(NorlaniaApp.getInstance().getCore().getOrder().jobItems(true));
        m_adapter.notifyDataSetChanged();
        m_list.setAdapter(m_adapter);
        m_list.enableDragAndDrop();
        m_list.setDraggableManager(new DragListener(R.id.list_item_container));
        m_list.setOnItemMovedListener(new ItemMoveListener());
        m_list.setOnItemClickListener(this);
        // Einfügen am Ende der Liste, aber vor laufenden Büro-Tätigkeiten am Listenende.
        m_insertIndex = m_adapter.getCount();
        // Walks back only through the trailing run of BUERO rows. Each ONGOING row in that run
        // moves the index to itself, so the new row lands before the earliest ongoing one.
        // Example: rows A (other type), B (BUERO, ongoing) and C (BUERO, not ongoing), count 3. C
        // leaves the index at 3, B sets it to 1, and A stops the loop, so the row goes to index 1.
        // With no ongoing row in that run it goes to the end.
        for (int i = m_adapter.getCount()-1; i >= 0; i--) {
            JobPlanItem aJpi = m_adapter.getItem(i);
            if (TaetigkeitsTyp.BUERO != aJpi.taskType) {
                break;
            }
            if (aJpi.getStatus() == JobPlanItem.JobPlanStatus.ONGOING) {
                m_insertIndex = i;
            }
        }

        // Customer info is read only for Versorgung tasks. The birthday flag below is true only
        // when nullIfEmpty leaves geburtstagHeute non-null.
        Kundeninfo aKundeninfo = (m_taetigkeit.istVersorgung()) ? m_taetigkeit.einzelKundeninfo() : null;
        // Status INSERT_ITEM marks this as the row that DragListener lets move in INSERT mode and
        // that onItemClick reacts to.
        JobPlanItem insertItem = new JobPlanItem(TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(m_taetigkeit), m_taetigkeit.tid, m_taetigkeit.ttyp,
                null, null, 0, JobPlanItem.JobPlanStatus.INSERT_ITEM, m_taetigkeit.tid.istÜbernommen(),
                aKundeninfo != null && ValueUtils.nullIfEmpty(aKundeninfo.geburtstagHeute) != null, m_taetigkeit.fix, m_taetigkeit.istUnterbrochen(), "#1", m_taetigkeit.istWg());

        m_adapter.insertItem(m_insertIndex, insertItem);
        m_adapter.notifyDataSetChanged();
        // Scrolls the list to the new row.
        m_list.setSelection(m_insertIndex);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                  PRIVATE / PROTECTED METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on any other row are ignored.
        JobPlanItem aItem = m_adapter.getItem(position);
        if (aItem.getStatus() == JobPlanItem.JobPlanStatus.INSERT_ITEM) {
            // Turns the list position into the index passed on by subtracting the adapter's
            // countDone; for example, position 5 with countDone 2 gives 3.
            int reinIndex = position - m_adapter.countDone();
            startReapproach(reinIndex, m_taetigkeit);
        }
    }

    private void startReapproach(int insertIndex, Taetigkeit taetigkeit) {
        BaseActivity norlaniaActivity = getNorlaniaActivity();
        // A null activity also fails the instanceof check below and so takes the early return.
        Assertions.assertNotNull(norlaniaActivity, getScreenName() + ".kundeErneutAnfahren norlaniaActivity() null");

        // Nur noch in BildseiteActivity
        boolean isBildseite = norlaniaActivity instanceof BildseiteActivity;
        Assertions.assertTrue(isBildseite, getScreenName() + ".kundeErneutAnfahren Ausserhalb von BildseiteActivity");
        if (!isBildseite) {
            okDoneBarHolder.getNegBtn().setEnabled(true);
            return;
        }
        // The abort button and list stay disabled until insertTaetigkeit runs the callback, so the
        // row cannot be tapped again in between.
        okDoneBarHolder.getNegBtn().setEnabled(false);
        m_list.setEnabled(false);
        DienstaenderungHelper.insertTaetigkeit(insertIndex, taetigkeit, norlaniaActivity, new Runnable() {
            @Override
            public void run() {
                okDoneBarHolder.getNegBtn().setEnabled(true);
                m_list.setEnabled(true);
            }
        });
    }

    @Override
    public final String getScreenName() {
        return "TaetigkeitHinzufuegenReihenfolgeFragment";
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                  INNER AND NESTED CLASSES
    /////////////////////////////////////////////////////////////////////////////////////////////////

    private static class FinishActivityCallback implements InfoDialogFragment.ButtonCallback {
        /**
         * Activity captured when the abort bar was built; finished when the user confirms.
         */
        private final BaseActivity activity;

        FinishActivityCallback(BaseActivity ractivity) {
            this.activity = ractivity;
        }

        @Override
        public final void onClick(androidx.fragment.app.DialogFragment nDialog) {
            this.activity.finish();
        }
    }

    private static class NoOpCallback implements InfoDialogFragment.ButtonCallback {
        @Override
        public final void onClick(androidx.fragment.app.DialogFragment nDialog) {
            // Only closes the dialog, so the screen stays as it was.
            nDialog.dismiss();
        }
    }
}
