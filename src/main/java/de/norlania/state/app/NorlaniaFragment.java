package de.norlania.state.app;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import de.norlania.f3.activities.badgeevents.BadgeActions;
import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.view.BlauesMenue;

import app.helpers.EventLogger;
import app.helpers.GestureHelper;
import app.core.ModeSettings;
import app.log.Logger;
import net.dorraro.Services;

import java.util.Hashtable;
import java.util.Map;

/**
 * Basisklasse der Norlania-Fragments: protokolliert den Lebenszyklus, meldet den Task beim {@link AppHandler} an
 * und bricht registrierte AsyncTasks beim Zerstören der View ab.
 */
public abstract class NorlaniaFragment extends Fragment implements BadgeActions, TaskRegistry {
    /**
     * Stellt fest ob das Fragment im Foreground (Vordergrund) ist d.h es wird verwendet.
     */
    private boolean resumed = false;
    /**
     * Zeitpunkt im Millisecond, wann das Fragment in den Foreground (Vordergrund) kommt.
     */
    private long resumeTimeMs;
    /**
     * Stellt fest ob das Fragment über \code{onStart()} gestartet wurde.
     */
    private boolean started = false;
    /**
     * Task, dem dieses Fragment zugeordnet ist.
     */
    public final AppTask currentTask;
    /**
     * Hashtable rejects null keys and values, so registering a null name or a null task throws
     * NullPointerException. A second task under the same name replaces the first, which is then no
     * longer cancelled here.
     */
    private final Hashtable<String, AsyncTask<?, ?, ?>> runningTasks = new Hashtable<>();

    public NorlaniaFragment(AppTask norlaniaTask) {
        super();
        this.currentTask = norlaniaTask;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // getNorlaniaActivity returns null when the host is not a BaseActivity, so this line
        // needs such a host.
        setHasOptionsMenu(getNorlaniaActivity().getMenuState() == BlauesMenue.MenuState.INAKTIV);
    }

    /**
     * Richtet die Standardgesten auf dem Gesten-Overlay der Activity ein.
     *
     * @param savedInstanceState gespeicherter Zustand des Fragments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GestureOverlayView gestureOverlayView = getActivity().findViewById(R.id.gesture_overlay);
        new GestureHelper().startStandardGestures(getActivity(), gestureOverlayView);
    }
    /**
     * Bricht alle registrierten Tasks ab.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Every task registered since the last clear is cancelled with interruption. The map is
        // emptied afterwards so the next pass starts from nothing.
        for (Map.Entry<String, AsyncTask<?, ?, ?>> entry : runningTasks.entrySet()) {
            Logger.getLogger().verbose(16, "NorlaniaFragment<" + this.getScreenName() + ">.onDestroyView", "task=" + entry.getKey());
            AsyncTask<?, ?, ?> task = entry.getValue();
            try
            {
                task.cancel(true);
            }
            catch (NullPointerException ex)
            {
            }
        }
        runningTasks.clear();
    }

    /**
     * Versteckt die Kopfleiste.
     */
    @Override
    public void onAction()
    {
        BaseActivity activity = getNorlaniaActivity();
        if (activity != null)
        {
            activity.hideActionBar();
        }
    }


    /**
     * Wird bei der Auswahl einer Menueoption aufgerufen.
     *
     * @param item zeigt das Item das selektiert wurde.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.getLogger().trace(11, "NorlaniaFragment<" + this.getScreenName() + ">.onOptionsItemSelected", "<<called>>");
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wird aufgerufen wenn das Fragment pausiert wird.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        EventLogger.logEventWithText(EventLogger.EventSource.FRAGMENT, EventLogger.EventType.ONPAUSE, this.getScreenName());
        long stayTime = Services.getNetworkStatus().currentTimeMillis() - resumeTimeMs;
        // The stay is rounded to whole seconds: 1499 ms gives 1 and 1500 ms gives 2.
        EventLogger.logEventWithValue(EventLogger.EventSource.FRAGMENT, EventLogger.EventType.SEKUNDEN_VERWEILT, this.getScreenName(), Math.round(0.001 * stayTime));
    }

    /**
     * Wird beim Fortsetzen des Fragments aufgerufen.
     */
    @Override
    public void onResume() {
        super.onResume();
        BaseActivity activity = getNorlaniaActivity();
        if (!skipRestore) {
            activity.setScrollIndicatorEnabled(false);
        }

        // onPause measures the stay from this value, so it must be set on every resume.
        resumeTimeMs = Services.getNetworkStatus().currentTimeMillis();
        Logger.getLogger().verbose(15, "NorlaniaFragment<" + this.getScreenName() + ">.onResume", "<<called>>");
        // Reports the assigned task and screen on every resume; onStart has already called fragmentStarted
        // for the same task.
        AppHandler.getInstance().fragmentResumed(this.currentTask, this.getScreenName());
        activity.setActionBarListener(this);
        resumed = true;
        EventLogger.logEventWithText(EventLogger.EventSource.FRAGMENT, EventLogger.EventType.ONRESUME, this.getScreenName());
    }

    /**
     * Wird beim Start des Fragments aufgerufen.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.getLogger().trace(15, "NorlaniaFragment<" + this.getScreenName() + ">.onStart", "<<called>>");
        started = true;
        AppHandler.getInstance().fragmentStarted(this.currentTask);
        getNorlaniaActivity().closeDrawer();
    }

    /**
     * Wird beim Stoppen des Fragments aufgerufen.
     */
    @Override
    public void onStop() {
        super.onStop();
        started = false;
        Logger.getLogger().verbose(15, "NorlaniaFragment<" + this.getScreenName() + ">.onStop", "<<called>>");
    }
    public abstract String getScreenName();

    public final ModeSettings getPresenter() {
        return NorlaniaApp.getInstance().createSession(this);
    }
    /**
     * Returns false when no BaseActivity hosts the fragment. Otherwise it blocks user input
     * and reports the press as handled.
     */
    protected boolean handleBackPress() {
        BaseActivity activity = getNorlaniaActivity();
        if (activity == null) return false;

        activity.blockUserInput(true);
        return true;
    }
    private boolean skipRestore;
    public final BaseActivity getNorlaniaActivity() {
        return getHostAs(BaseActivity.class);
    }

    /**
     * Returns the host only when it is an instance of aClass, else null. That includes having no
     * host, because isInstance(null) is false. The unchecked cast is covered by that check.
     */
    public final <T> T getHostAs(Class<T> aClass) {
        androidx.fragment.app.FragmentActivity host = getActivity();
        if (aClass.isInstance(host)) {
            return (T) host;
        }
        return null;
    }

    /**
     * True only between onResume and onPause.
     */
    public boolean isInForeground() { return resumed; }
    public final boolean isStarted() { return started; }
    public final boolean isLeaving() {
        return isRemoving() || isDetached();
    }

    // TASK Preservation
    @Override
    public final void registerTask(String taskName, AsyncTask<?, ?, ?> task) {
        Logger.getLogger().verbose(16, "NorlaniaFragment.registerTask", "task=" + taskName);
        runningTasks.put(taskName, task);
    }

}
