/*
 * Keeps the appointment state shared by the appointment list fragment and the appointment calendar
 * fragment in static fields behind one INSTANCE, so every caller sees the same list, month, ready
 * flag and load state. loadAppointments switches to LOADING and asks the activity's session helper
 * to fetch appointments for the current backend id. AppointmentLoadCallback then either reads the
 * stored appointments from the DAO and refreshes both fragments, or switches to ERROR. updateView
 * turns the load state into indicator, message, retry-button and calendar-grid visibility in
 * whichever fragments are still alive. The backend id and list fragment references must be set
 * before loading.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.lib.view.CircularProgressIndicator;

import kotlin.jvm.internal.Intrinsics;

import app.core.ErrorCallback;
import app.core.ModeSettings;
import app.core.SessionService;
import app.android.ViewUtilsKt;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * Gemeinsamer Zustand für die Terminliste und den Terminkalender: hält die
 * Termin-Daten und steuert Ladeanzeige, Fehleranzeige und Aktualisierung
 * beider Fragments.
 */
public final class AppointmentCalendarController {

    /**
     * LOADING makes loadAppointments ignore further calls until the callback moves the state on;
     * SUCCESS is the initial value, so the first updateView shows content.
     */
    private enum LoadState { LOADING, SUCCESS, ERROR }

    /**
     * Weak references let the backend id and both fragments be collected without this static
     * holder keeping them alive; a null reference and a cleared one are both treated as absent.
     */
    private static WeakReference<BackendId> backendIdRef;
    private static WeakReference<BildseiteTermineFragment> listFragmentRef;
    private static WeakReference<BildseiteTerminkalenderFragment> calendarFragmentRef;
    public static final AppointmentCalendarController INSTANCE = new AppointmentCalendarController();
    /**
     * Replaced as a whole by setAppointments and never modified in place here; starts as the same
     * empty list that loadFromDatabase and onSuccess fall back to.
     */
    private static List<Termin> appointments = kotlin.collections.CollectionsKt.emptyList();
    /**
     * Starts at the time the class is loaded; getCurrentMonth hands out this same Calendar object,
     * so a caller that changes it changes the shared month.
     */
    private static Calendar currentMonth = Calendar.getInstance();
    /**
     * Only stored and returned through setReady and isReady; nothing in this class reads it.
     */
    private static boolean ready = true;
    private static LoadState state = LoadState.SUCCESS;

    private AppointmentCalendarController() {}

    public final BackendId getBackendId() {
        WeakReference<BackendId> ref = backendIdRef;
        return ref == null ? null : ref.get();
    }

    /**
     * Must be set, with its referent still alive, before loadAppointments or loadFromDatabase do
     * anything.
     */
    public final void setBackendIdRef(WeakReference<BackendId> ref) {
        backendIdRef = ref;
    }

    /**
     * The list fragment reference also supplies the activity context, so it is required for
     * loading, not just for display.
     */
    public final void setListFragmentRef(WeakReference<BildseiteTermineFragment> ref) {
        listFragmentRef = ref;
    }

    public final void setCalendarFragmentRef(WeakReference<BildseiteTerminkalenderFragment> ref) {
        calendarFragmentRef = ref;
    }

    /**
     * Only the list fragment supplies the context, so while it is gone loadAppointments does
     * nothing and onSuccess skips the refresh, even if the calendar fragment is still shown.
     */
    private Context getContext() {
        WeakReference<BildseiteTermineFragment> ref = listFragmentRef;
        Context context = null;
        if (ref != null) {
            Fragment fragment = ref.get();
            if (fragment != null) {
                context = fragment.getContext();
            }
        }
        return context;
    }

    public final boolean isReady() {
        return ready;
    }

    public final Calendar getCurrentMonth() {
        return currentMonth;
    }

    /**
     * Returns the shared list itself, which stays empty until setAppointments, loadFromDatabase or
     * a successful load replaces it.
     */
    public final List<Termin> getAppointments() {
        return appointments;
    }

    public final void setCurrentMonth(Calendar month) {
        currentMonth = month;
    }

    public final void setAppointments(List<Termin> list) {
        appointments = list;
    }

    public final void setReady(boolean enabled) {
        ready = enabled;
    }

    public final WeakReference<BildseiteTermineFragment> getListFragmentRef() {
        return listFragmentRef;
    }

    public final WeakReference<BildseiteTerminkalenderFragment> getCalendarFragmentRef() {
        return calendarFragmentRef;
    }

    public final void loadAppointments() {
        // Each early return leaves state and views untouched. That happens when a load is running,
        // when there is no backend id, or when the list fragment's context is not a
        // BaseActivity.
        if (state == LoadState.LOADING) return;
        BackendId backendId = getBackendId();
        if (backendId == null) return;
        Context context = getContext();
        BaseActivity activity = context instanceof BaseActivity ? (BaseActivity) context : null;
        if (activity == null) return;
        // showLoading runs before the request is sent, so a second call made meanwhile hits the
        // LOADING check and returns; without a session helper no request is made and the state
        // stays as it was.
        ModeSettings sessionHelper = activity.getSessionHelper();
        if (sessionHelper != null) {
            showLoading();
            sessionHelper.holeTermine(backendId, new AppointmentLoadCallback(backendId));
        }
    }

    /**
     * Loads appointments from the local database without triggering a backend sync.
     */
    public final void loadFromDatabase() {
        // Neither changes state nor calls updateView(), so callers refresh the fragments
        // themselves. If there is no core, no DAO or no collection, the list falls back to
        // kotlin.collections.CollectionsKt.emptyList(), the same as the initial value.
        WeakReference<BackendId> ref = backendIdRef;
        if (ref == null) return;
        BackendId backendId = ref.get();
        if (backendId == null) return;
        SessionService core = NorlaniaApp.getCoreIfReady();
        CupboardDao dao = core == null ? null : core.getMessageFactory();
        List<Termin> list = null;
        if (dao != null) {
            Collection<Termin> termine = dao.listTermine(backendId);
            if (termine != null) {
                list = kotlin.collections.CollectionsKt.toList(termine);
            }
        }
        setAppointments(list == null ? kotlin.collections.CollectionsKt.emptyList() : list);
    }

    /**
     * Each of these three sets the state first and then redraws both fragments through updateView.
     */
    public final void showLoading() {
        state = LoadState.LOADING;
        updateView();
    }

    public final void showSuccess() {
        state = LoadState.SUCCESS;
        updateView();
    }

    public final void showError() {
        state = LoadState.ERROR;
        updateView();
    }

    /**
     * Returns null when the reference is null or cleared, the fragment has no view yet, or the id
     * is absent; because the cast is unchecked, a wrong id and type pairing only fails as a
     * ClassCastException where the caller receives the result.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findView(WeakReference<? extends HeaderSpaceFragment<?>> ref, int id) {
        View view = null;
        Fragment fragment = ref == null ? null : ref.get();
        if (fragment != null) {
            View root = fragment.getView();
            if (root != null) {
                view = root.findViewById(id);
            }
        }
        return (T) view;
    }

    private CircularProgressIndicator getCalendarIndicator() {
        return findView(calendarFragmentRef, R.id.cpi);
    }

    private TextView getCalendarMessage() {
        return findView(calendarFragmentRef, R.id.cpiMessage);
    }

    private View getCalendarRetryButton() {
        return findView(calendarFragmentRef, R.id.retryButton);
    }

    private View getListRetryButton() {
        return findView(listFragmentRef, R.id.retryButton);
    }

    private CircularProgressIndicator getListIndicator() {
        return findView(listFragmentRef, R.id.cpi);
    }

    private TextView getListMessage() {
        return findView(listFragmentRef, R.id.cpiMessage);
    }

    /**
     * Only the calendar fragment's month navigation and grids are toggled; the list fragment's
     * content is not hidden here.
     */
    private void setCalendarVisible(boolean visible) {
        View previousMonthButton = findView(calendarFragmentRef, R.id.previousMonthButton);
        if (previousMonthButton != null) ViewUtilsKt.setVisible(previousMonthButton, visible);
        View monthLabel = findView(calendarFragmentRef, R.id.monthLabel);
        if (monthLabel != null) ViewUtilsKt.setVisible(monthLabel, visible);
        View nextMonthButton = findView(calendarFragmentRef, R.id.nextMonthButton);
        if (nextMonthButton != null) ViewUtilsKt.setVisible(nextMonthButton, visible);
        View weekDaysGrid = findView(calendarFragmentRef, R.id.weekDaysGrid);
        if (weekDaysGrid != null) ViewUtilsKt.setVisible(weekDaysGrid, visible);
        View daysGrid = findView(calendarFragmentRef, R.id.daysGrid);
        if (daysGrid != null) ViewUtilsKt.setVisible(daysGrid, visible);
    }

    /**
     * Updates the Views with the current view state.
     */
    public final void updateView() {
        // Views are looked up again by id for every step instead of being cached, so a fragment
        // whose view was recreated is still reached.
        switch (state) {
            // LOADING: calendar content hidden, both indicators made visible and switched to their
            // loading display, both messages shown with termine_laden_hint, both retry buttons
            // hidden.
            case LOADING: {
                // hide content
                setCalendarVisible(false);
                // show loading indicator
                CircularProgressIndicator listIndicator = getListIndicator();
                if (listIndicator != null) ViewUtilsKt.setVisible(listIndicator, true);
                CircularProgressIndicator calendarIndicator = getCalendarIndicator();
                if (calendarIndicator != null) ViewUtilsKt.setVisible(calendarIndicator, true);
                // Repeats the lookup above; each call is independent and yields null when the
                // fragment or its view is gone.
                listIndicator = getListIndicator();
                if (listIndicator != null) listIndicator.showLoading();
                calendarIndicator = getCalendarIndicator();
                if (calendarIndicator != null) calendarIndicator.showLoading();
                TextView listMessage = getListMessage();
                if (listMessage != null) ViewUtilsKt.setVisible(listMessage, true);
                TextView calendarMessage = getCalendarMessage();
                if (calendarMessage != null) ViewUtilsKt.setVisible(calendarMessage, true);
                listMessage = getListMessage();
                if (listMessage != null) listMessage.setText(R.string.termine_laden_hint);
                calendarMessage = getCalendarMessage();
                if (calendarMessage != null) calendarMessage.setText(R.string.termine_laden_hint);
                // hide retry button
                View listRetryButton = getListRetryButton();
                if (listRetryButton != null) ViewUtilsKt.setVisible(listRetryButton, false);
                View calendarRetryButton = getCalendarRetryButton();
                if (calendarRetryButton != null) ViewUtilsKt.setVisible(calendarRetryButton, false);
                break;
            }
            // The indicators are switched to success before being hidden; content then reappears
            // and the fragments redraw from the current appointments list, which onSuccess
            // replaces only after this runs.
            case SUCCESS: {
                CircularProgressIndicator listIndicator = getListIndicator();
                if (listIndicator != null) listIndicator.showSuccess();
                CircularProgressIndicator calendarIndicator = getCalendarIndicator();
                if (calendarIndicator != null) calendarIndicator.showSuccess();

                listIndicator = getListIndicator();
                if (listIndicator != null) ViewUtilsKt.setVisible(listIndicator, false);
                calendarIndicator = getCalendarIndicator();
                if (calendarIndicator != null) ViewUtilsKt.setVisible(calendarIndicator, false);

                setCalendarVisible(true);

                TextView listMessage = getListMessage();
                if (listMessage != null) ViewUtilsKt.setVisible(listMessage, false);
                TextView calendarMessage = getCalendarMessage();
                if (calendarMessage != null) ViewUtilsKt.setVisible(calendarMessage, false);

                WeakReference<BildseiteTermineFragment> listRef = listFragmentRef;
                if (listRef != null) {
                    BildseiteTermineFragment listFragment = listRef.get();
                    if (listFragment != null) listFragment.updateEmptyState();
                }
                WeakReference<BildseiteTerminkalenderFragment> calendarRef = calendarFragmentRef;
                if (calendarRef != null) {
                    BildseiteTerminkalenderFragment calendarFragment = calendarRef.get();
                    if (calendarFragment != null) calendarFragment.updateCalendar();
                }
                break;
            }
            // Message visibility is left as the previous state set it, visible after LOADING and
            // hidden after SUCCESS; only the text changes to termine_laden_error_hint.
            case ERROR: {
                // fehler ui
                // hide content
                setCalendarVisible(false);

                CircularProgressIndicator listIndicator = getListIndicator();
                if (listIndicator != null) ViewUtilsKt.setVisible(listIndicator, true);
                CircularProgressIndicator calendarIndicator = getCalendarIndicator();
                if (calendarIndicator != null) ViewUtilsKt.setVisible(calendarIndicator, true);
                listIndicator = getListIndicator();
                if (listIndicator != null) listIndicator.showError();
                calendarIndicator = getCalendarIndicator();
                if (calendarIndicator != null) calendarIndicator.showError();
                TextView listMessage = getListMessage();
                if (listMessage != null) listMessage.setText(R.string.termine_laden_error_hint);
                TextView calendarMessage = getCalendarMessage();
                if (calendarMessage != null) calendarMessage.setText(R.string.termine_laden_error_hint);
                // show retry button
                View listRetryButton = getListRetryButton();
                if (listRetryButton != null) ViewUtilsKt.setVisible(listRetryButton, true);
                View calendarRetryButton = getCalendarRetryButton();
                if (calendarRetryButton != null) ViewUtilsKt.setVisible(calendarRetryButton, true);
                break;
            }
            default:
                break;
        }
    }


    /**
     * Callback for the backend query started in loadAppointments().
     */
    private static final class AppointmentLoadCallback implements ErrorCallback {
        /**
         * Captured when the request starts, so the DAO is read for the id that was requested even
         * if backendIdRef has changed since.
         */
        private final BackendId backendId;

        AppointmentLoadCallback(BackendId backendId) {
            this.backendId = backendId;
        }

        @Override
        public void onSuccess() {
            // The class is static, so it reaches the shared state through INSTANCE.
            AppointmentCalendarController controller = INSTANCE;
            Context context = controller.getContext();
            BaseActivity activity = context instanceof BaseActivity ? (BaseActivity) context : null;
            // Continues only when the activity exists and isUnavailable() is false. A missing
            // activity gives null, which is not equal to FALSE, so the method only leaves the
            // loading state and returns.
            if (!Intrinsics.areEqual(activity == null ? null : Boolean.valueOf(activity.isUnavailable()), Boolean.FALSE)) {
                // Sets the state without updateView, so the loading indicator stays on screen but
                // the next loadAppointments is no longer blocked.
                state = LoadState.SUCCESS;
                return;
            }
            // Redraws before the list is reloaded, so the fragments first see the old
            // appointments; the updateEmptyState and updateCalendar calls below repeat the refresh
            // with the new list.
            controller.showSuccess();
            SessionService core = NorlaniaApp.getCoreIfReady();
            CupboardDao dao = core == null ? null : core.getMessageFactory();
            List<Termin> list = null;
            if (dao != null) {
                Collection<Termin> termine = dao.listTermine(backendId);
                if (termine != null) {
                    list = kotlin.collections.CollectionsKt.toList(termine);
                }
            }
            // A core, DAO or collection that is not available replaces any previous appointments
            // with the empty list.
            controller.setAppointments(list == null ? kotlin.collections.CollectionsKt.emptyList() : list);
            WeakReference<BildseiteTermineFragment> listRef = controller.getListFragmentRef();
            if (listRef != null) {
                BildseiteTermineFragment listFragment = listRef.get();
                if (listFragment != null) listFragment.updateEmptyState();
            }
            WeakReference<BildseiteTermineFragment> listRef2 = controller.getListFragmentRef();
            if (listRef2 != null) {
                BildseiteTermineFragment listFragment = listRef2.get();
                // setTerminAnlegenButtonVisible is passed true only here, after a successful load,
                // and false in fehler.
                if (listFragment != null) listFragment.setTerminAnlegenButtonVisible(true);
            }
            WeakReference<BildseiteTerminkalenderFragment> calendarRef = controller.getCalendarFragmentRef();
            if (calendarRef != null) {
                BildseiteTerminkalenderFragment calendarFragment = calendarRef.get();
                if (calendarFragment != null) calendarFragment.updateCalendar();
            }
        }

        @Override
        public void fehler() {
            AppointmentCalendarController controller = INSTANCE;
            // Switches both fragments to the error display with retry buttons; the list fragment
            // also loses the button that onSuccess shows.
            controller.showError();
            WeakReference<BildseiteTermineFragment> listRef = controller.getListFragmentRef();
            if (listRef != null) {
                BildseiteTermineFragment listFragment = listRef.get();
                if (listFragment != null) listFragment.setTerminAnlegenButtonVisible(false);
            }
        }
    }

}
