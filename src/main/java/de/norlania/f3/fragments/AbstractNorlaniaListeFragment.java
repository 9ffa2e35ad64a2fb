/*
 * Runs a swipeable list of NorlaniaListeElement rows backed by an UngroupedNorlaniaListModel and a
 * NichtGruppierteNorlaniaListeAdapter. A subclass calls initAdapter with the model before
 * setListState, since setListState pushes the model into the adapter. A completed swipe opens a
 * FakeSwipeDialogFragment whose callbacks restore, remove, complete or edit the swiped element. A
 * tap or a completion opens a ListenElementDialogFragment in which count and time are edited. Each
 * change is written to the model, logged through EventLogger and followed by the subclass's
 * refreshHeader or refreshList, and clock ticks push a new total into the model.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import de.norlania.state.app.AppTask;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.FakeSwipeDialogFragment;
import de.norlania.f3.dialog.ListenElementDialogFragment;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;
import de.norlania.f3.fragments.factisliste.NorlaniaListeListener;
import de.norlania.f3.fragments.factisliste.NichtGruppierteNorlaniaListeAdapter;
import de.norlania.f3.fragments.factisliste.SliderElement;
import de.norlania.f3.fragments.factisliste.TimedElement;
import de.norlania.f3.fragments.factisliste.UngroupedNorlaniaListModel;
import de.norlania.f3.view.EnhancedListView;

import app.helpers.EventLogger;
import app.ticker.ClockTicker;

/**
 * The tick listener is added in onActivityCreated and removed in onDestroyView. Every swipe and dialog action works on
 * listState, which has to be set first.
 */
public abstract class AbstractNorlaniaListeFragment extends ListHeaderFragment implements EnhancedListView.AnimationCallback, NorlaniaListeListener, ClockTicker.TickListener {
    protected @BindView(R.id.listview)
    EnhancedListView m_list;

    private UngroupedNorlaniaListModel listState;
    private ListenElementDialogFragment elementDialog;
    private NichtGruppierteNorlaniaListeAdapter adapter;

    public AbstractNorlaniaListeFragment() {
        super(AppTask.BILDSEITE);
    }

    @Override
    public final void onActivityCreated(Bundle instanceState) {
        super.onActivityCreated(instanceState);
        ClockTicker timer = ClockTicker.forFragment(this);
        {
            if (timer != null)
                timer.addListener(this);
        }
    }

    @Override
    public final void onSwipeCompleted(View view, final int position) {
        // Nothing happens when the view, adapter or model is missing, or when the fragment is
        // leaving or not in the foreground.
        if (view != null && this.adapter != null && listState != null && !isLeaving() && isInForeground()) {
            final int[] sourceXY = {0, 0};
            // Only the row's y position in the window is handed to the dialog factories.
            view.getLocationInWindow(sourceXY);

            final Object item = adapter.getItem(position);
            final boolean deleted = (item instanceof NorlaniaListeElement && ((NorlaniaListeElement) item).getType() == NorlaniaListeElement.ElementType.ELEMENT_ENTFERNT);
            final boolean manual = (!deleted && (item instanceof NorlaniaListeElement && ((NorlaniaListeElement) item).getType() == NorlaniaListeElement.ElementType.ELEMENT_UNERLEDIGT_UNGEPLANT));
            final FakeSwipeDialogFragment fragment;
            if (deleted) {
                fragment = FakeSwipeDialogFragment.newReinsert(sourceXY[1]);
            } else {
                final boolean chatLeistung = (listState.readOnly && !listState.allowEdit);
                final boolean ppLeistung = (!listState.readOnly && listState.allowEdit);
                // readOnly without allowEdit picks the time-only text, and allowEdit without
                // readOnly uses listState.position as the string id; both true or both false fall
                // back to leistung_aendern.
                final int text = chatLeistung ? R.string.leistung_aendern_nur_zeit : ppLeistung ? listState.position : R.string.leistung_aendern;
                // Unplanned open elements get a dialog without delete, which shows their
                // TimedElement note.
                if (manual) {
                    fragment = FakeSwipeDialogFragment.newActionNoDelete(sourceXY[1], ((TimedElement) item).note, text);
                } else {
                    fragment = FakeSwipeDialogFragment.newAction(sourceXY[1], text);
                }
            }
            final NorlaniaListeElement element = (NorlaniaListeElement) adapter.getItem(position);
            fragment.setListener(new FakeSwipeDialogFragment.Listener() {

                @Override
                public void cancelled() {
                    // Cancelling only redraws the rows, so the swiped row is bound again from
                    // unchanged data.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void done() {
                    // done marks the element through onItemEdit and logs ERBRACHT; edit instead
                    // goes through completeElement and the element dialog.
                    onItemEdit(element);
                    logAction(EventLogger.EventType.ERBRACHT, element);
                }

                @Override
                public void insert() {
                    restoreElement(element);
                    logAction(EventLogger.EventType.WIEDERHERGESTELLT, element);
                    refreshHeader();
                }

                @Override
                public void remove() {
                    removeElement(element);
                    logAction(EventLogger.EventType.ENTFERNT, element);
                    refreshHeader();
                }

                @Override
                public void edit() {
                    completeElement(element);
                }
            });
            final FragmentManager manager = getFragmentManager();
            {
                if (manager != null)
                    fragment.show(manager, "swipe_dialog");
            }
        }
    }

    final NichtGruppierteNorlaniaListeAdapter getAdapter() {
        return adapter;
    }

    /**
     * The adapter must already exist, so initAdapter has to run first.
     */
    final void setListState(UngroupedNorlaniaListModel listState) {
        this.listState = listState;
        adapter.setListe(listState);
    }

    protected abstract void refreshHeader();

    final UngroupedNorlaniaListModel getListState() {
        return listState;
    }

    protected abstract void refreshList();

    public final void completeElement(final NorlaniaListeElement elem) {
        if (m_list == null)
            return;
        final boolean wasOpen = elem.getType().isOpen();

        // Only an element that was still open is logged as ERBRACHT, and the header is refreshed
        // before markElementDone runs.
        if (wasOpen) {
            logAction(EventLogger.EventType.ERBRACHT, elem);
            refreshHeader();
        }
        listState.markElementDone(elem);

        showElementDialog(elem);
    }


    /**
     * restoreElement and removeElement change only the model; logging and the header refresh are
     * left to the caller, as the swipe listener does.
     */
    public final void restoreElement(NorlaniaListeElement elem) {
        if (m_list == null)
            return;
        listState.restoreElement(elem);
    }


    public final void removeElement(NorlaniaListeElement elem) {
        if (m_list == null)
            return;
        listState.removeElement(elem);
    }

    @Override
    public final void onDestroyView() {
        final ClockTicker clockTicker = ClockTicker.forFragment(this);
        {
            if (clockTicker != null)
                clockTicker.removeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public final void onSwipeStarted(View view, int position) {
       // Each new swipe first runs the inherited handleBackPress.
       handleBackPress();
    }

    final void logAction(EventLogger.EventType event, final NorlaniaListeElement elem) {
        EventLogger.logEvent(event, elem);
    }

    @Override
    public final void onTick(final int total) {
        // The model is updated on the ticking thread; only refreshList is posted to the UI thread,
        // and only while an activity is attached.
        listState.setTotal(total);
        final Activity activity = getActivity();
        {
            if (activity != null) {
                activity.runOnUiThread(() -> refreshList());
            }
        }
    }

    @Override
    public final void onItemEdit(NorlaniaListeElement elem) {
        if (m_list == null)
            return;
        listState.markElementDone(elem);

        refreshHeader();

        // Only SliderElement rows get adapter.onChanged after the model update.
        if (elem instanceof SliderElement) {
            adapter.onChanged();
        }
    }

    @Override
    public final void onListEmpty() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemDone(NorlaniaListeElement elem) {
        if (m_list == null)
            return;
        showElementDialog(elem);
    }

    protected final void showElementDialog(final NorlaniaListeElement elem) {
        final int time = elem.getTime();
        // The element's time is cleared before the dialog opens and is set again only in onAccept;
        // the old value goes into the dialog instead.
        elem.setTime(0);
        final boolean wasRemoved = elem.getType() == NorlaniaListeElement.ElementType.ELEMENT_ENTFERNT;
        int count = 0;
        // A removed element opens with count 0, so accepting a non-zero count restores it.
        if (!wasRemoved) {
            count = elem.getCount();
        }
        ListenElementDialogFragment.ElementData elementData = new ListenElementDialogFragment.ElementData(elem.getName(), count, time, elem.getInfo(), listState.readOnly,
                listState.allowEdit, listState.getTotal(), listState.getRemainingCount(), listState.listId);
        elementDialog = ListenElementDialogFragment.newInstance(elementData);
        elementDialog.setListener(new ListenElementDialogFragment.AcceptListener() {
            @Override
            public void onAccept(int count, int time) {
                elem.setTime(time);

                // For example, count 3 accepted as 0 removes the element and logs ENTFERNT; that
                // log is skipped when the stored count is already 0.
                if (count == 0) {
                    listState.removeDoneElement(elem);
                    if (elem.getCount() != count) {
                        logAction(EventLogger.EventType.ENTFERNT, elem);
                        refreshHeader();
                    }
                } else {
                    // For example, count 2 accepted as 5 logs ANZAHL_GEÄNDERT before setCount
                    // stores 5, while a removed element accepted with 4 is logged as restored and
                    // put back into the model.
                    if (wasRemoved) {
                        logAction(EventLogger.EventType.WIEDERHERGESTELLT, elem);
                        listState.restoreElement(elem);
                        refreshHeader();
                    } else if (elem.getCount() != count) {
                        logAction(EventLogger.EventType.ANZAHL_GEÄNDERT, elem);
                        refreshHeader();
                    }
                    elem.setCount(count);
                }
                adapter.notifyDataSetChanged();
                refreshList();
                // The dialog reference is dropped once the result has been applied.
                elementDialog = null;
            }
        });

        FragmentManager manager = getFragmentManager();
        elementDialog.show(manager, "service_dialog");
    }

    final void initAdapter(UngroupedNorlaniaListModel listState) {
        this.listState = listState;
        // The fragment is handed to the adapter as its listener.
        adapter = new NichtGruppierteNorlaniaListeAdapter(getContext(), getListState(), this);
    }
}
