/*
 * AppHandler turns app, activity and kernel events into actions and carries them out. Each public
 * entry point asks AppStateMachine for an array of actions and passes it to dispatchActions. That
 * method hands UI actions to the current ActionDelegate, swaps the delegate on a DelegateAction,
 * and queues every other action on one background HandlerThread. On that worker thread, a
 * CoreStartAction opens a kernel session whose StatusListener leads to applyKernelStart or
 * applyKernelFailure, which work out a KernState and dispatch the next actions. The delegate field
 * is read and written both by callers and by the worker thread.
 */
package de.norlania.state.app;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import de.norlania.core.app.Config;
import de.norlania.state.app.AppStateMachine.AppAction;
import de.norlania.state.app.AppStateMachine.CoreStartAction;
import de.norlania.state.app.AppStateMachine.DelegateAction;
import de.norlania.state.app.AppStateMachine.KernState;
import de.norlania.f3.io.NorlaniaCupboard;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.cupboard.ModusType;

import app.log.Logger;
import app.shutdown.Schedulable;
import app.shutdown.ShutdownAction;
import app.shutdown.TimedAction;
import app.core.SessionService;
import app.core.AppSettings;
import app.core.ModeSettings;
import app.core.StatusListener;
import app.helpers.CupboardOpener;
import app.http.api.SessionProvider;
import net.dorraro.Services;
import app.policy.PlayStoreHelper;

public class AppHandler {

    /**
     * Singleton.
     */
    private static volatile AppHandler instance;
    /**
     * Receiver of UI actions. It is replaced by the session-start methods and by any
     * DelegateAction; while it is null, UI actions are only logged and dropped.
     */
    private ActionDelegate delegate;

    /**
     * Static, so every AppHandler instance posts to the same handler; enqueueAction and
     * cancelMessages both depend on it.
     */
    private static Handler workerHandler;

    private final NorlaniaGlobalTimer inactivityTimer;
    private final AppStateMachine actionFactory;

    private WorkerThread workerThread = null;


    public AppHandler() {
        // The default state machine is backed by simple storage on the application instance.
        this(new AppStateMachine(new NorlaniaSimpleStorage(NorlaniaApp.getInstance())));
    }

    private AppHandler(AppStateMachine aktionFactory) {

        this.actionFactory = aktionFactory;
        inactivityTimer = new NorlaniaGlobalTimer(this);

        if (workerThread == null) {
            // WorkerThread starts itself in its constructor, so getLooper on the next line can
            // return its looper for the handler.
            workerThread = new WorkerThread();
            workerHandler = new WorkerHandler(workerThread.getLooper());
        }
    }


    /**
     * Combines three checks into the kernel-start decision: installation validity, the license
     * flag and whether the lists carry an update date.
     */
    private void dispatchKernelStatus(AppSettings config) {
        applyKernelStart(isInstallationValid(), AppSettings.isLicensed(), areListsUpdated(config));
    }

    private boolean areListsUpdated(AppSettings config) {

        // Counts as updated only when the date string has more than one character, so null, "" or
        // a single character all give false.
        String strLetzteVerteilung = config.getListsUpdatedDate();
        return (strLetzteVerteilung != null && strLetzteVerteilung.length() > 1);
    }

    /**
     * The volatile field is read once on the fast path; if it is null, createInstance re-checks
     * under the class lock, so concurrent first calls still build only one instance.
     */
    public static AppHandler getInstance() {
        AppHandler helper = instance;
        if (helper == null) { // 1st check
            helper = createInstance();
            instance = helper;
        }
        return helper;
    }

    private static synchronized AppHandler createInstance() {
        if (instance == null) {
            instance = new AppHandler();
        }
        return instance;
    }


    /**
     * When the installation check is switched off in Config, the result is true whatever the other
     * flags are. Otherwise all three must hold: the Fmobil app is absent, EasyHome is available,
     * and device admin is granted if it is required. Example: check on, Fmobil absent, EasyHome
     * present, admin required but not granted gives false.
     */
    private boolean isInstallationValid() {

        Context context = NorlaniaApp.getInstance().getApplicationContext();
        boolean istMobilInstalliert = PlayStoreHelper.isFmobilInstalled(context);
        boolean isEasyHomeAvailable = PlayStoreHelper.isEasyHomeAvailable(context);
        boolean deviceAdmin = new NorlaniaSimpleStorage(context).isDeviceAdmin();
        boolean adminRequired = Config.getBooleanWithDefault(AppSettings.deviceAdminRequired);
        boolean installationCheckRequired = Config.getBooleanWithDefault(AppSettings.installationCheck);

        return !installationCheckRequired || (!istMobilInstalliert
                && isEasyHomeAvailable
                && (!adminRequired || deviceAdmin));
    }

    public void onOutOfService() {
        dispatchActions(actionFactory.onOutOfService());
    }

    public void onNotRegistered() {
        dispatchActions(actionFactory.onNotRegistered());
    }

    public void resetInactivityTimer(long interval) {
        inactivityTimer.setInactivityTimer(interval);
    }

    public void startSplashVisible() {
        dispatchActions(actionFactory.startSplashVisible());
    }

    public void dispatchAction(AppAction action) {
        dispatchActions(new AppAction[]{action});
    }

    /**
     * Actions run in array order. A DelegateAction therefore changes the receiver only for the UI
     * actions that follow it in the same array.
     */
    public void dispatchActions(AppAction[] actions) {
        for (AppAction action : actions) {
            Logger.getLogger().verbose(15, "NorlaniaAppHandler.verarbeiteAktionen", "aktion: " + action.getName() + ", delegate: " + delegate);
            if (action.isUiAction()) {
                if (delegate == null) {
                    Logger.getLogger().info(15, "NorlaniaAppHandler.verarbeiteAktionen", "UiAktion kann nicht verarbeitet werden, da Delegate NULL!");
                } else {
                    delegate.handleAction(action);
                }
            } else if (action instanceof DelegateAction) {
                delegate = ((DelegateAction) action).delegate;
            } else {
                // Locking on the worker thread serializes enqueue calls from different threads,
                // including the remove-then-send step for schedulable actions.
                synchronized (workerThread) {
                    workerThread.enqueueAction(action);
                }
            }
        }
    }

    public void startSessionWithDelegate(AppTask taskId, ActionDelegate delegate) {
        // The delegate is set before dispatch so that UI actions produced by activityResumed reach
        // this delegate rather than the previous one.
        this.delegate = delegate;
        dispatchActions(actionFactory.activityResumed(taskId, delegate));
    }

    public void startKernelSession(AppTask taskId, ActionDelegate delegate, boolean inBackground) {
        this.delegate = delegate;
        // The inactivity timer restarts with the network timeout before the start actions are
        // queued.
        inactivityTimer.resetInactivityTimer(Services.getNetworkStatus().getTimeout());
        dispatchActions(actionFactory.activityStarted(taskId, delegate, inBackground, isInstallationValid()));
    }

    public void activityStopped(boolean isFinishing, AppTask taskId, ActionDelegate delegate) {
        // Only the screen name is passed on; the delegate argument does not replace the stored
        // delegate here.
        dispatchActions(actionFactory.activityStopped(isFinishing, taskId, delegate.getScreenName()));
    }

    public void activityPaused(AppTask taskId, ActionDelegate delegate) {
        dispatchActions(actionFactory.activityPaused(taskId, delegate.getScreenName()));
    }

    public void quitApp() {
        dispatchActions(actionFactory.quitApp());
    }

    public void quitDialogForInactivity() {
        dispatchActions(actionFactory.quitDialogForInactivity());
    }

    public void quitWithInactivityNotice() {
        dispatchActions(actionFactory.quitWithInactivityNotice());
    }

    public void quitAndLock() {
        dispatchActions(actionFactory.quitAndLock());
    }

    /*Callback für die Initialisierung der KernSession.*/
    public StatusListener createKernelCallback() {
        // The callback drives the kernel start result. onStart switches the database mode and
        // derives the status from the real checks. report treats a failure as started and
        // registered but not loaded. onDone reports all three as true, and onStop takes the
        // failure path.
        return new StatusListener() {
            @Override
            public void onStart() {
                // SCHULUNG mode is chosen when the trainingOnly setting is true; otherwise NORMAL.
                ModusType mt = Config.getBooleanWithDefault(AppSettings.trainingOnly) ? ModeSettings.SCHULUNG : ModeSettings.NORMAL;

                ModusType m = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN).switchModus(mt);
                // Settings are built from the mode that switchModus returns and stored app-wide
                // before dispatchKernelStatus reads them.
                AppSettings cache = new AppSettings(m);
                NorlaniaApp.getInstance().setConfig(cache);
                dispatchKernelStatus(cache);
            }

            @Override
            public void onStop() {
                applyKernelFailure();
            }

            @Override
            public final void report(boolean isPublic, String category, Throwable cause) {
                Logger.getLogger().error(15, "NorlaniaAppHandler.appHandlerInitCallback", "initialisierungFehlgeschlagen: " + cause.getMessage());
                Logger.getLogger().saveLog(Logger.LogType.MANUAL);
                // After logging and saving the log, startup continues as successful and
                // registered, with loaded set to false.
                applyKernelStart(true, true, false);
            }

            @Override
            public void onDone() {
                applyKernelStart(true, true, true);
            }
        };
    }

    public void setOfflineMode(boolean offlineMode) {
        dispatchActions(actionFactory.lockKern(offlineMode));
    }

    public void setOutOfService(boolean restartApp) {
        dispatchActions(actionFactory.setOutOfService(restartApp));
    }

    public void startSession() {
        inactivityTimer.resetInactivityTimer(Services.getNetworkStatus().getTimeout());
        dispatchActions(actionFactory.onServiceBegun());
    }

    public void onServiceReleased() {
        dispatchActions(actionFactory.onServiceReleased());
    }

    public void onServiceTaken(ActionDelegate delegate) {
        this.delegate = delegate;
        SessionService core = NorlaniaApp.getInstance().getCore();
        getInstance().resetInactivityTimer(core.getInactivityTimeout());
        dispatchActions(actionFactory.onServiceTaken());
    }

    public void fragmentResumed(AppTask taskId, String name) {
        dispatchActions(actionFactory.fragmentResumed(taskId, name));
    }

    public void fragmentStarted(AppTask taskId) {
        inactivityTimer.resetInactivityTimer(Services.getNetworkStatus().getTimeout());
        dispatchActions(actionFactory.fragmentStarted(taskId));
    }

    /**
     * Ermittelt den Kernzustand und verarbeitet die daraus folgenden Aktionen.
     */
    protected void applyKernelStart(boolean statusSuccess, boolean registrered, boolean loaded) {
        // Settings are read only when both status and registration succeeded. Any other
        // combination gives NICHT_REGISTRIERT, whatever loaded is.
        SessionService core = NorlaniaApp.getInstance().getCore();
        KernState kernState;
        if (statusSuccess && registrered) {
            Zustand z = core.getSettings();
            Logger.getLogger().debug(15, "NorlaniaAppHandler.kernGestartet", "Status: " + z.getStatus());
            // Precedence is out of service, then order fetched, then travel time, else activity.
            // Example: a state that is both out of service and has its order fetched becomes
            // AUSSER_DIENST.
            kernState = z.istAusserDienst() ? KernState.AUSSER_DIENST : z.istDienstauftragGeholt() ? KernState.DIENST_GEHOLT : z.istWegezeit() ? KernState.DIENST_WEGEZEIT : KernState.DIENST_TAETIGKEIT;
            // Out of service passes -1 to the timer instead of the core's inactivity timeout.
            long t = z.istAusserDienst() ? -1 : core.getInactivityTimeout();
            getInstance().resetInactivityTimer(t);
        } else {
            kernState = KernState.NICHT_REGISTRIERT;
        }
        // The time-set receiver is registered on both the success and failure paths before the
        // resulting actions are dispatched.
        NorlaniaApp.getInstance().registerTimeSetReceiver();

        dispatchActions(actionFactory.kernStarted(kernState, statusSuccess, registrered, loaded));
    }

    protected void applyKernelFailure() {
        NorlaniaApp.getInstance().registerTimeSetReceiver();
        // The state machine receives the negation of installation validity.
        dispatchActions(actionFactory.kernStartedNotRegistered(!isInstallationValid()));
    }

    /*Verarbeitet einen Moduswechsel des Kerns.*/
    public void applyKernelModeChange(Zustand z) {
        Logger.getLogger().debug(15, "NorlaniaAppHandler.kernModuswechsel", "Status: " + z.getStatus());
        // Uses the same precedence as applyKernelStart, but leaves the inactivity timer unchanged.
        KernState kernState = z.istAusserDienst() ? KernState.AUSSER_DIENST : z.istDienstauftragGeholt() ? KernState.DIENST_GEHOLT : z.istWegezeit() ? KernState.DIENST_WEGEZEIT : KernState.DIENST_TAETIGKEIT;

        dispatchActions(actionFactory.setKernState(kernState));
    }

    public void onEmployeeLoggedIn(AppTask taskId, ActionDelegate dlg) {
        // The delegate is set first so that UI actions from onEmployeeLoggedIn go to the new
        // screen.
        this.delegate = dlg;
        SessionService core = NorlaniaApp.getInstance().getCore();
        getInstance().resetInactivityTimer(core.getInactivityTimeout());
        dispatchActions(actionFactory.onEmployeeLoggedIn(taskId, dlg));
    }

    public void cancelMessages(int what) {
        // Removes pending worker messages whose what equals the given code, as set for schedulable
        // actions with a timer type.
        workerHandler.removeMessages(what);
    }

    public enum TimerType {
        CPU_HEARTBEAT(1000),
        MEM_HEARTBEAT(1001),
        PERF_DBTRIM(1002),
        NORLANIA_INACTIVITY_TIMER(2000)
        ;
        public final int periodMs;

        TimerType(int pMs) {
            this.periodMs = pMs;
        }
    }


    /**
     * A single named thread, so queued actions run one at a time in the order the handler delivers
     * them.
     */
    private class WorkerThread extends HandlerThread {
        WorkerThread() {
            super("WorkerHandlerThread");
            start();
        }

        void enqueueAction(final AppAction action) {
            Logger.getLogger().verbose(6, "WorkerHandlerThread.verarbeiteAktion", "aktion=" + action.toString());
            // The message carries the work as a Runnable in obj, which WorkerHandler.handleMessage
            // runs on this thread.
            Message msg = workerHandler.obtainMessage();
            msg.obj = new Runnable() {
                @Override
                public void run() {


                    Logger.getLogger().verbose(6, "WorkerHandlerThread.Runnable().run()", "aktion=" + action.toString());
                    if (action instanceof CoreStartAction) {

                        // Each session request gets a fresh StatusListener from
                        // createKernelCallback.
                        SessionProvider sessionProvider = new SessionProvider() {
                            @Override
                            public StatusListener getSession() {
                                return createKernelCallback();
                            }
                        };
                        NorlaniaApp.getInstance().createSessionWithProvider(sessionProvider);

                    } else if (action instanceof TimedAction) {
                        TimedAction timedAction = (TimedAction) action;
                        // The task runs on the worker thread first. The same action then goes back
                        // through dispatchActions, which sends it to the delegate if it is a UI
                        // action or queues it again otherwise.
                        timedAction.createTask().run();


                        getInstance().dispatchAction(timedAction);

                    } else if (action instanceof ShutdownAction) {
                        ((ShutdownAction) action).runAction();
                    } else if (!action.isUiAction()) {
                        Logger.getLogger().info(7, "WorkerHandlerThread.verarbeiteAktion", "Unbekannter nicht-UI Aktionstyp " + action.getClass().getSimpleName() + " mit Name " + action.getName());
                    } else {
                        Logger.getLogger().warn(7, "WorkerHandlerThread.verarbeiteAktion", "Unbekannter Aktionstyp " + action.getClass().getSimpleName() + " mit Name " + action.getName());
                    }
                }
            };

            if (action instanceof Schedulable) {
                Schedulable s = (Schedulable) action;

                // A timer type of -1 means no deduplication. Any other value becomes the message
                // code, and pending messages with that code are removed, so only the latest action
                // of that type stays scheduled. Example: two actions of type 2000 posted within
                // the delay leave only the second.
                if (s.getTimerType() != -1) {
                    msg.what = s.getTimerType(); // ersetzt eine noch ausstehende Nachricht desselben Typs
                    workerHandler.removeMessages(msg.what);
                }
                // Waits getDelay milliseconds before delivery.
                workerHandler.sendMessageDelayed(msg, s.getDelay());

            } else {
                // Plain actions are posted at once, behind messages already due.
                workerHandler.sendMessage(msg);
            }
        }
    }


    /**
     * Every message queued by enqueueAction holds a Runnable in obj, which this handler runs after
     * the base handling.
     */
    static class WorkerHandler extends Handler {
        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.getLogger().trace(7, "NorlaniaAppHandler.m_workerHandler.handleMessage", "<<called>>");
            super.handleMessage(msg);
            ((Runnable) msg.obj).run();
        }
    }
}
