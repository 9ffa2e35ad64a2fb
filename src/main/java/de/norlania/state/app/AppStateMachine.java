/*
 * Converts screen lifecycle callbacks and core (Kern) events into ordered arrays of AppAction that
 * the caller carries out. The machine keeps four pieces of state: the app state, the core state,
 * the current task and the screen name of the current delegate. Each public method reads and
 * updates that state, may switch the SyncState's active flag, and returns the actions to run. The
 * usual start order works like this. activityStarted from NOT_RUNNING moves to STARTING and emits
 * the splash action. startSplashVisible stamps the time that kernStarted later uses to pad the
 * splash with a WaitAction. kernStarted then sets RUNNING. The quit methods set STOPPING, so any
 * later activity start yields only the quit action.
 */
package de.norlania.state.app;

import app.log.Logger;
import app.core.AppSettings;
import net.dorraro.Services;
import app.util.ValueUtils;
import de.norlania.core.app.Config;
import de.norlania.f3.io.SyncState;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AppStateMachine {

  /**
   * The shared action constants compare equal to any GeneralAction with the same name and UI flag,
   * because equality ignores identity. Callers can therefore test returned actions against these
   * constants with equals.
   */
  public static final AppAction SPLASH_START_ACTION = new GeneralAction("UI_APPSTART_SPLASH", true);
  public static final AppAction KERN_STARTED_ACTION = new GeneralAction("UI_KERN_GESTARTET", true);
  public static final AppAction LOGIN_START_ACTION = new GeneralAction("UI_STARTE_ANMELDUNG", true);

  /**
   * Core access handle. Its active flag is switched off on most lock, quit and login-required
   * paths and on only after an employee logs in. isEnabled is read back to choose between the
   * street and login screens and to fill the nav drawer's unlock flag.
   */
  private final SyncState kernAccess;

  private KernState kernState = KernState.AUSSER_DIENST;
  private AppTask task = AppTask.KEIN_TASK;
  /**
   * Screen name of the delegate last reported by a start or resume. Stop and pause events from any
   * other screen are ignored; a finishing stop resets it to null.
   */
  private String currentDelegate = null;
  private AppState appState = AppState.NOT_RUNNING;
  /**
   * Captured only on the first start from NOT_RUNNING. It is reused later by fragmentStarted and
   * by kernStarted, which sends a background start to the network check instead of the login
   * screen.
   */
  private boolean startInBackground = false;
  /**
   * Stays 0 until startSplashVisible runs. With 0, the elapsed time in kernStarted is the full
   * epoch millis, so no WaitAction is added.
   */
  private long splashStartTime;

  private static final String ACTION_NAME = "HandlerSetzeDelegate";

  public AppStateMachine(SyncState kernAccess) {
    this.kernAccess = kernAccess;
  }

  public enum KernState {
    AUSSER_DIENST,
    DIENST_GEHOLT,
    DIENST_BEGONNEN,
    DIENST_TAETIGKEIT,
    DIENST_WEGEZEIT,
    NICHT_REGISTRIERT
  }


  /*
   * Spezielle Aktionen, die im Gegensatz zu den allgemeinen Aktionen nicht einfach nach Namen interpretiert
   * werden können.
   */

  public static class NavDrawerUpdateAction extends GeneralAction {
    /**
     * Tells the UI which core state to show in the navigation drawer and whether the core counts
     * as unlocked. Every state change that affects the drawer appends one of these, usually as the
     * last action.
     */
    public NavDrawerUpdateAction(KernState kernState, boolean kernUnlocked) {
      super("UiAktualisiereNavDrawer", true);
      this.kernState = kernState;
      this.kernUnlocked = kernUnlocked;
    }

    public final KernState kernState;
    public final boolean kernUnlocked;

    @Override
    public boolean equals(Object another) {
      // The instanceof check runs before the identity check, so null returns false. After the
      // cast, both the base name/flag and the two extra fields must match.
      if (!(another instanceof NavDrawerUpdateAction)) {
        return false;
      }
      if (another == this) {
        return true;
      }

      NavDrawerUpdateAction rhs = (NavDrawerUpdateAction) another;
      return new EqualsBuilder()
          .appendSuper(super.equals(rhs))
          .append(kernState, rhs.kernState)
          .append(kernUnlocked, rhs.kernUnlocked)
          .isEquals();
    }

    @Override
    public int hashCode() {
      // Seeds 17 and 31 with the super hash plus both fields, matching the fields used in equals,
      // so equal instances hash alike.
      return new HashCodeBuilder(17, 31)
          .appendSuper(super.hashCode())
          .append(kernState)
          .append(kernUnlocked)
          .toHashCode();
    }
  }

  public static class SplashQuitAction extends GeneralAction {
    /**
     * The flags are set by the callers in this class. setOutOfService passes keepSplash and
     * finishApp as true with restartApp equal to startTab. lockKern passes only lockApp, taken
     * from its quit argument. onServiceReleased passes all four flags as false.
     */
    public SplashQuitAction(boolean keepSplash, boolean finishApp, boolean restartApp, boolean lockApp) {
      super("UiBeendenSplash", true);
      this.keepSplash = keepSplash;
      this.finishApp = finishApp;
      this.restartApp = restartApp;
      this.lockApp = lockApp;
    }

    public final boolean keepSplash;
    public final boolean finishApp;
    public final boolean restartApp;
    public final boolean lockApp;

    @Override
    public boolean equals(Object another) {
      if (!(another instanceof SplashQuitAction)) {
        return false;
      }
      if (another == this) {
        return true;
      }

      SplashQuitAction rhs = (SplashQuitAction) another;
      return new EqualsBuilder()
          .appendSuper(super.equals(rhs))
          .append(finishApp, rhs.finishApp)
          .append(restartApp, rhs.restartApp)
          .append(lockApp, rhs.lockApp)
          .isEquals();
    }

    @Override
    public int hashCode() {
      return new HashCodeBuilder(17, 31)
          .appendSuper(super.hashCode())
          .append(finishApp)
          .append(restartApp)
          .append(lockApp)
          .toHashCode();
    }
  }

  public static class InactivityQuitAction extends GeneralAction {
    /**
     * Carries the core state at the moment of the inactivity quit, so the UI can react to it.
     */
    public InactivityQuitAction(KernState kernState) {
      super("UiBeendenWegenInaktivität", true);
      this.kernState = kernState;
    }

    public final KernState kernState;

    @Override
    public boolean equals(Object another) {
      if (!(another instanceof InactivityQuitAction)) {
        return false;
      }
      if (another == this) {
        return true;
      }

      InactivityQuitAction rhs = (InactivityQuitAction) another;
      return new EqualsBuilder()
          .appendSuper(super.equals(another))
          .append(kernState, rhs.kernState)
          .isEquals();
    }

    @Override
    public int hashCode() {
      return new HashCodeBuilder(17, 31)
          .appendSuper(super.hashCode())
          .append(kernState)
          .toHashCode();
    }
  }

  public static class WaitAction extends GeneralAction {
    /**
     * waitMillis is the remaining minimum splash time. For example, a configured 2000 ms with 800
     * ms already elapsed gives a WaitAction of 1200.
     */
    public WaitAction(long waitMillis) {
      super("UiWarten", true);
      this.waitMillis = waitMillis;
    }

    public final long waitMillis;

    @Override
    public boolean equals(Object another) {
      if (!(another instanceof WaitAction)) {
        return false;
      }
      if (another == this) {
        return true;
      }

      WaitAction rhs = (WaitAction) another;
      return new EqualsBuilder()
          .appendSuper(super.equals(another))
          .append(waitMillis, rhs.waitMillis)
          .isEquals();
    }

    @Override
    public int hashCode() {
      return new HashCodeBuilder(17, 31)
          .appendSuper(super.hashCode())
          .append(waitMillis)
          .toHashCode();
    }
  }

  /**
   * These two actions have no fields. Equality falls back to the GeneralAction name and UI flag,
   * so any two instances of the same class are equal.
   */
  public static class EmployeeOffServiceAction extends GeneralAction {
    public EmployeeOffServiceAction() {
      super("UiMitarbeiterAngemeldetAusserDienst", true);
    }
  }

  public static class EmployeeInServiceAction extends GeneralAction {
    public EmployeeInServiceAction() {
      super("UiMitarbeiterAngemeldetMitDienst", true);
    }
  }


  /*
   * Aktion, die dem Aufrufer den aktuellen Delegate mitteilt.
   */

  public static final class DelegateAction extends GeneralAction {
    /**
     * Not a UI action. It uses the fixed ACTION_NAME and hands the caller the delegate object that
     * the current screen supplied.
     */
    public DelegateAction(ActionDelegate delegate) {
      super(ACTION_NAME, false);
      this.delegate = delegate;
    }

    public final ActionDelegate delegate;

    @Override
    public boolean equals(Object o) {
      // Exact class comparison, unlike GeneralAction's instanceof. A DelegateAction never equals
      // an instance of another class, and the delegate object must match as well.
      if (o == null || o.getClass() != DelegateAction.class) return false;
      final DelegateAction that = (DelegateAction) o;
      return ValueUtils.equalsNullSafe(that.name, name)
          && ValueUtils.equalsNullSafe(that.uiAction, uiAction)
          && ValueUtils.equalsNullSafe(that.delegate, delegate);
    }

    @Override
    public int hashCode() {
      // Same 17/31 scheme as GeneralAction with the delegate's hash folded in. A null delegate
      // contributes 0.
      int result = 17;
      result = 31 * result + (name == null ? 0 : name.hashCode());
      result = 31 * result + Boolean.valueOf(uiAction).hashCode();
      result = 31 * result + (delegate != null ? delegate.hashCode() : 0);
      return result;
    }

    @Override
    public String toString() {
      return "[HandlerSetzeDelegate" +
          " name=" + name +
          ", uiAktion=" + uiAction +
          ", delegate=" + delegate +
          ']';
    }
  }


  /*
   * Allgemeine Aktion, die nur über Namen und UI-Flag beschrieben wird.
   */
  public static class GeneralAction extends AppAction {
    /**
     * Base for every action in this class. An action is fully described by its name and by whether
     * isUiAction reports it as a UI action.
     */
    public GeneralAction(String name, boolean uiAction) {
      this.name = name;
      this.uiAction = uiAction;
    }

    @Override
    public boolean isUiAction() {
      return uiAction;
    }

    @Override
    public String getName() {
      return name;
    }

    protected final String name;
    protected final boolean uiAction;

    @Override
    public boolean equals(Object o) {
      // Uses instanceof, so subclasses are compared by name and UI flag alone here. The null check
      // is redundant with instanceof but harmless.
      if (o == null || !(o instanceof GeneralAction)) return false;
      final GeneralAction that = (GeneralAction) o;
      return ValueUtils.equalsNullSafe(that.name, name)
          && ValueUtils.equalsNullSafe(that.uiAction, uiAction);
    }

    @Override
    public int hashCode() {
      // For example, name "X" and uiAction true give 31 * (31 * 17 + "X".hashCode()) +
      // Boolean.TRUE.hashCode(). A null name contributes 0 instead of its hash.
      int result = 17;
      result = 31 * result + (name == null ? 0 : name.hashCode());
      result = 31 * result + Boolean.valueOf(uiAction).hashCode();
      return result;
    }

    @Override
    public String toString() {
      return "[AllgemeineAktion" +
          " name=" + name +
          ", uiAktion=" + uiAction +
          ']';
    }
  }

  public abstract static class AppAction {
    public abstract boolean isUiAction();

    public abstract String getName();
  }


  public static final AppAction NETWORK_CHECK_START_ACTION = new GeneralAction("UI_STARTE_NETZPRÜFUNG", true);
  public static final AppAction SHOW_STREET_ACTION = new GeneralAction("UI_ZEIGE_STRASSE", true);
  public static final AppAction QUIT_IN_SERVICE_INACTIVITY_ACTION = new GeneralAction("UI_BEENDEN_IM_DIENST_WEGEN_INAKTIVITÄT", true);

  public static final AppAction NORLANIA_QUIT_ACTION = new GeneralAction("UI_NORLANIA_BEENDEN", true);
  public static final AppAction NORLANIA_LOCK_IN_SERVICE_ACTION = new GeneralAction("UI_NORLANIA_SPERREN_IM_DIENST", true);


  /**
   * The CORE actions are created with the UI flag false. Every other name-only constant here
   * passes true.
   */
  public static final AppAction CORE_UNLOCK_ACTION = new GeneralAction("CORE_ENTSPERREN", false);

  public static final AppAction CORE_LOCK_ACTION = new GeneralAction("CORE_SPERREN", false);

  public static final AppAction REGISTRATION_START_ACTION = new GeneralAction("UI_STARTE_REGISTRIERUNG", true);
  public static final AppAction BASIC_CONFIG_START_ACTION = new GeneralAction("UI_STARTE_GRUNDKONFIGURATION", true);
  public static final AppAction LICENSE_CHECK_START_ACTION = new GeneralAction("UI_STARTE_LIZENZPRÜFUNG", true);
  public static final AppAction LIST_NOT_UPDATED_ACTION = new GeneralAction("UI_LISTEN_NICHT_AKTUALISIERT", true);
  public static final AppAction DATA_TRANSFER_SPLASH_ACTION = new GeneralAction("UI_DATENÜBERTRAGUNG_SPLASH", true);

  /**
   * The task is always overwritten, even with KEIN_TASK. A DelegateAction is only produced when
   * the delegate's name differs from the last one, so resuming the same delegate again yields
   * nothing. For a non-null delegate, getScreenName() must not return null.
   */
  private AppAction[] applyTaskAndDelegate(AppTask task, ActionDelegate delegate) {
    this.task = task;
    ArrayList<AppAction> result = new ArrayList<AppAction>();
    // equals is called on the new name. A stored null currentDelegate therefore never matches, so
    // the first delegate after a finishing stop always yields a DelegateAction.
    if (delegate != null && !delegate.getScreenName().equals(currentDelegate)) {
      currentDelegate = delegate.getScreenName();
      result.add(new DelegateAction(delegate));
    }

    return result.toArray(new AppAction[result.size()]);
  }

  /**
   * For example, tag "A.b" with a delegate whose screen name is "Login" gives "A.b<Login>". A null
   * delegate leaves the tag unchanged.
   */
  private String buildActivityLogTag(String tag, ActionDelegate delegate) {
    return tag + (delegate != null ? "<" + delegate.getScreenName() + ">" : "");
  }

  public AppAction[] activityResumed(AppTask task, ActionDelegate delegate) {
    Logger.getLogger().verbose(
        15, buildActivityLogTag("NorlaniaAppZustandsmaschine.activityFortgesetzt", delegate),
        "AppZustand: " + appState + ", KernZustand: " + kernState + ", Task: " + task);
    return applyTaskAndDelegate(task, delegate);
  }

  /**
   * Only logs. All state changes are made by resolveActivityStart.
   */
  public AppAction[] activityStarted(AppTask task, ActionDelegate delegate, boolean apInBackground, boolean restoreDone) {
    Logger.getLogger().debug(
        15, buildActivityLogTag("NorlaniaAppZustandsmaschine.activityGestartet", delegate),
        "AppZustand: " + appState + ", KernZustand: " + kernState + ", Task: " + task);
    return resolveActivityStart(task, delegate, apInBackground, restoreDone);
  }

  /**
   * The parameter currentDelegate shadows the field. The first check compares the caller's screen
   * with the stored one.
   */
  public AppAction[] activityStopped(boolean isFinishing, AppTask task, String currentDelegate) {

    Logger.getLogger().trace(15, "NorlaniaAppZustandsmaschine.activityGestoppt", "finishing: " + isFinishing);
    // A stop from a screen other than the current delegate is ignored. A null name skips this
    // check and is handled like the current screen.
    if (currentDelegate != null && !currentDelegate.equals(this.currentDelegate)) {
      return new AppAction[0];
    }

    // Only a finishing screen resets state. An ordinary stop, such as going to the background,
    // leaves the app state as it is.
    if (!isFinishing) {
      return new AppAction[0];
    }

    List<AppAction> result = new ArrayList<AppAction>();
    Logger.getLogger().debug(15, "NorlaniaAppZustandsmaschine.activityGestoppt", "Task: " + task + ", delegate: " + currentDelegate);
    // Finishing while the task is START also quits the whole app. Finishing any other task only
    // clears the state.
    if (AppTask.START == task) {
      result.add(NORLANIA_QUIT_ACTION);
    }
    this.task = AppTask.KEIN_TASK;
    this.currentDelegate = null;
    this.appState = AppState.NOT_RUNNING;

    return result.toArray(new AppAction[result.size()]);
  }

  /**
   * Shared start logic, also used by fragmentStarted with a null delegate and restoreDone true.
   * Unlike applyTaskAndDelegate, a non-null delegate always emits a DelegateAction, even when the
   * name is unchanged. The remaining actions depend on the previous app state.
   */
  public AppAction[] resolveActivityStart(AppTask task, ActionDelegate delegate, boolean apInBackground, boolean restoreDone) {
    List<AppAction> result = new ArrayList<AppAction>();
    if (delegate != null) {
      currentDelegate = delegate.getScreenName();
      result.add(new DelegateAction(delegate));
    }

    AppState previousState = appState;

    // From NOT_RUNNING the machine enters STARTING and shows the splash. From STOPPING it returns
    // only the quit action; the DelegateAction already built is dropped, although currentDelegate
    // has already been updated. From STARTING only the DelegateAction, if any, is returned.
    if (previousState == AppState.NOT_RUNNING) {
      appState = AppState.STARTING;
      result.add(SPLASH_START_ACTION);
      startInBackground = apInBackground;
    } else if (previousState == AppState.STOPPING) {
      // beim Beenden nicht erneut starten
      return new AppAction[]{NORLANIA_QUIT_ACTION};
    } else if (previousState == AppState.STARTING) {
      // Start läuft bereits, nichts weiter tun
    } else {
      // lastTask keeps the task from before this start. The START branch uses it to detect a
      // return from registration.
      AppTask lastTask = this.task;
      // KEIN_TASK does not overwrite the stored task. The switches below use this.task, so a
      // taskless start is judged by the last real task.
      if (task != AppTask.KEIN_TASK) {
        this.task = task;
      }

      // Every previous state that reaches this branch ends up as RUNNING.
      appState = AppState.RUNNING;

      AppAction actionToAdd = null;
      // Unless the screen is registration, the core is registered and the restore is done, basic
      // configuration takes priority and the core is deactivated. fragmentStarted always passes
      // restoreDone true, so it never lands here.
      if (task != AppTask.REGISTRIERUNG && kernState != KernState.NICHT_REGISTRIERT && !restoreDone) {
        kernAccess.setActive(false);
        actionToAdd = BASIC_CONFIG_START_ACTION;
      } else {

        // At most one screen action is chosen per start and appended before the nav drawer update.
        switch (kernState) {
          case AUSSER_DIENST:
            switch (this.task) {
              case NETZPRÜFUNG:
              case APP_BEENDEN:
              case REGISTRIERUNG:
              case ANMELDUNG:
              case STRASSE:
                break;
              case START:
                // Returning from registration while unlicensed sends the user to the license
                // check. Otherwise a disabled core leads to login, and an enabled core adds no
                // screen action.
                if (lastTask == AppTask.REGISTRIERUNG && !AppSettings.isLicensed()) {
                  kernAccess.setActive(false);
                  actionToAdd = LICENSE_CHECK_START_ACTION;
                } else if (!kernAccess.isEnabled()) {
                  kernAccess.setActive(false);
                  actionToAdd = LOGIN_START_ACTION;
                }
                break;
              case BILDSEITE:
                // On this task the login screen is requested without deactivating the core, unlike
                // the START and default cases.
                if (!kernAccess.isEnabled()) {
                  actionToAdd = LOGIN_START_ACTION;
                }
                break;
              // Tasks not listed, including a stored KEIN_TASK, deactivate the core and require
              // login.
              default:
                kernAccess.setActive(false);
                actionToAdd = LOGIN_START_ACTION;
                break;
            }
            break;
          case NICHT_REGISTRIERT:
            // && binds tighter than ||. Registration is forced in two cases. The first is a START
            // task after BACKGROUND when not starting in the background. The second is any task
            // other than REGISTRIERUNG or START, except NETZPRÜFUNG while already RUNNING. For
            // example, task STRASSE yields registration, and NETZPRÜFUNG yields it only from
            // BACKGROUND.
            if (task == AppTask.START && previousState == AppState.BACKGROUND && !apInBackground
                || task != AppTask.REGISTRIERUNG && task != AppTask.START
                && (previousState != AppState.RUNNING || task != AppTask.NETZPRÜFUNG)) {
              actionToAdd = REGISTRATION_START_ACTION;
            }
            break;
          default:
            // In service states the listed tasks keep their screen. Any other task goes to the
            // street view if the core is enabled, or to login if not.
            switch (this.task) {
              case NETZPRÜFUNG:
              case APP_BEENDEN:
              case ANMELDUNG:
              case STRASSE:
              case BILDSEITE:
              case MEIN_DIENST:
              case KEIN_TASK:
              case DIENST_BEENDEN:
                break;
              default:
                actionToAdd = kernAccess.isEnabled() ? SHOW_STREET_ACTION : LOGIN_START_ACTION;
                break;
            }
            break;
        }
      }
      if (actionToAdd != null) {
        result.add(actionToAdd);
      }

      // Always last on this path, and reflects the core's enabled flag after any deactivation
      // above.
      result.add(new NavDrawerUpdateAction(kernState, kernAccess.isEnabled()));
    }

    return result.toArray(new AppAction[result.size()]);
  }


  public AppAction[] activityPaused(AppTask task, String delegateName) {
    Logger.getLogger().debug(
        15, "NorlaniaAppZustandsmaschine.activityPausiert<" + delegateName + ">",
        "AppZustand: " + appState + ", KernZustand: " + kernState + ", Task: " + task);

    // Only the current delegate's pause moves the app to BACKGROUND. STOPPING is kept so that a
    // later start still resolves to quitting.
    if (ValueUtils.equalsNullSafe(delegateName, currentDelegate)) {
      if (appState != AppState.STOPPING) {
        appState = AppState.BACKGROUND;
      }
    }
    return new AppAction[0];
  }


  public AppAction[] onEmployeeLoggedIn(AppTask task, ActionDelegate delegate) {

    // The network timeout is applied to the core only when logging in from out of service.
    if (kernState == KernState.AUSSER_DIENST) {
      kernAccess.setTimeout(Services.getNetworkStatus().getTimeout());
    }

    switch (kernState) {
      case AUSSER_DIENST:
        // Both branches unlock and activate the core in the same way. The employee action then
        // tells the UI whether the login happened with or without an active service.
        kernAccess.setActive(true);
        return new AppAction[]{
            CORE_UNLOCK_ACTION,
            new NavDrawerUpdateAction(kernState, true),
            new EmployeeOffServiceAction()
        };
      default:
        kernAccess.setActive(true);
        return new AppAction[]{
            CORE_UNLOCK_ACTION,
            new NavDrawerUpdateAction(kernState, true),
            new EmployeeInServiceAction()
        };
    }
  }

  public AppAction[] quitApp() {
    Logger.getLogger().debug(15, "NorlaniaAppZustandsmaschine.appBeenden", "<<called>>");
    // STOPPING makes later activity starts return only the quit action. The drawer is shown as
    // locked before the quit runs.
    this.appState = AppState.STOPPING;
    kernAccess.setActive(false);
    return new AppAction[]{
        new NavDrawerUpdateAction(kernState, false),
        NORLANIA_QUIT_ACTION
    };
  }

  public AppAction[] quitDialogForInactivity() {
    Logger.getLogger().verbose(15, "NorlaniaAppZustandsmaschine.appBeendenDialogWegenNichtBenutzung", "AppZustand: " + appState);
    // A running app shows the inactivity quit dialog. A NOT_RUNNING app only deactivates the core.
    // Every other state, such as STARTING, BACKGROUND or STOPPING, quits at once through quitApp.
    if (appState == AppState.RUNNING) {
      return new AppAction[]{ QUIT_IN_SERVICE_INACTIVITY_ACTION };
    } else if (appState == AppState.NOT_RUNNING) {
      Logger.getLogger().debug(15, "NorlaniaAppZustandsmaschine.appBeendenDialogWegenNichtBenutzung", "Nichts tun, norlania läuft gar nicht.");
      kernAccess.setActive(false);
      return new AppAction[0];
    } else {
      return quitApp();
    }
  }

  public AppAction[] quitWithInactivityNotice() {
    Logger.getLogger().verbose(15, "NorlaniaAppZustandsmaschine.appBeendenMitNichtbenutzungsMeldung", "AppZustand: " + appState);
    // Same state split as quitDialogForInactivity. The running case returns the notice action
    // instead of a dialog and leaves the app state unchanged.
    if (appState == AppState.RUNNING) {
      return new AppAction[]{
          new NavDrawerUpdateAction(kernState, false),
          new InactivityQuitAction(kernState)
      };
    } else if (appState == AppState.NOT_RUNNING) {
      Logger.getLogger().debug(15, "NorlaniaAppZustandsmaschine.appBeendenMitNichtbenutzungsMeldung", "Nichts tun, norlania läuft gar nicht.");
      kernAccess.setActive(false);
      return new AppAction[0];
    } else {
      return quitApp();
    }
  }

  public AppAction[] quitAndLock() {
    Logger.getLogger().debug(15, "NorlaniaAppZustandsmaschine.appBeendenNurSperren", "<<called>>");
    // Same as quitApp except that the final action locks while in service instead of quitting, and
    // the app still enters STOPPING.
    this.appState = AppState.STOPPING;
    kernAccess.setActive(false);
    return new AppAction[]{
        new NavDrawerUpdateAction(kernState, false),
        NORLANIA_LOCK_IN_SERVICE_ACTION
    };
  }

  /**
   * Does not change the app state. The splash-quit action carries the quit argument as its lock
   * flag.
   */
  public AppAction[] lockKern(boolean quit) {
    kernAccess.setActive(false);
    return new AppAction[]{
        CORE_LOCK_ACTION,
        new NavDrawerUpdateAction(kernState, false),
        new SplashQuitAction(false, false, false, quit)
    };
  }

  public AppAction[] setOutOfService(boolean startTab) {
    // When startTab is true the core stays active and no drawer update is sent. Only the
    // splash-quit action with restart enabled is returned. Otherwise the core is deactivated and
    // the drawer is shown locked first.
    AppStateMachine.this.kernState = KernState.AUSSER_DIENST;

    if (startTab) {
      return new AppAction[]{
          new SplashQuitAction(true, true, startTab, false),
      };
    } else {
      kernAccess.setActive(false);
      return new AppAction[]{
          new NavDrawerUpdateAction(kernState, false),
          new SplashQuitAction(true, true, startTab, false)
      };
    }
  }

  /**
   * onServiceBegun and onServiceTaken differ only in the core state they set. Both refresh the
   * drawer with the live enabled flag and show the street view.
   */
  public AppAction[] onServiceBegun() {
    kernState = KernState.DIENST_BEGONNEN;
    return new AppAction[]{
        new NavDrawerUpdateAction(kernState, kernAccess.isEnabled()),
        SHOW_STREET_ACTION
    };
  }

  public AppAction[] onServiceTaken() {
    kernState = KernState.DIENST_GEHOLT;

    return new AppAction[]{
        new NavDrawerUpdateAction(kernState, kernAccess.isEnabled()),
        SHOW_STREET_ACTION
    };
  }


  /**
   * Leaving service deactivates the core and returns a splash-quit action with every flag false.
   */
  public AppAction[] onServiceReleased() {
    AppStateMachine.this.kernState = KernState.AUSSER_DIENST;
    kernAccess.setActive(false);
    return new AppAction[]{
        new NavDrawerUpdateAction(kernState, false),
        new SplashQuitAction(false, false, false, false)
    };
  }

  public AppAction[] fragmentResumed(AppTask task, String name) {
    // A fragment with a real task overwrites the stored task. Because the delegate is null, no
    // DelegateAction is produced and currentDelegate is kept.
    if (task != AppTask.KEIN_TASK) {
      Logger.getLogger().debug(15,
          "NorlaniaAppZustandsmaschine.fragmentFortgesetzt<" + name + ">",
          "AppZustand: " + appState + ", KernZustand: " + kernState + ", Task: " + task);
      return applyTaskAndDelegate(task, null);
    } else {
      return new AppAction[0];
    }
  }

  public static class CoreStartAction extends GeneralAction {
    public CoreStartAction() {
      super("CoreStart", false);
    }
  }

  public AppAction[] fragmentStarted(AppTask task) {
    Logger.getLogger().trace(
        15,
        "NorlaniaAppZustandsmaschine.fragmentGestartet",
        "AppZustand: " + appState + ", KernZustand: " + kernState + ", Task: " + task);
    // A START fragment only triggers the core start. Other tasks rerun the activity start logic
    // with the remembered background flag and the restore treated as done.
    if (task == AppTask.START) {
      return new AppAction[]{new CoreStartAction()};
    } else if (task != AppTask.KEIN_TASK) {
      return resolveActivityStart(task, null, this.startInBackground, true);
    } else {
      return new AppAction[0];
    }
  }

  public AppAction[] kernStarted(KernState kernState, boolean aktuelleConfigulation, boolean istLizenziert, boolean listenGeload) {
    Logger.getLogger().debug(15,
        "NorlaniaAppZustandsmaschine.kernGestartet",
        "AppZustand: " + appState + ", KernZustand: " + this.kernState + ", Task: " + task
            + ", entsperrt=" + kernAccess.isEnabled());
    List<AppAction> result = new ArrayList<AppAction>();
    // The start completes regardless of the previous app state, and the reported core state
    // replaces the stored one.
    appState = AppState.RUNNING;
    this.kernState = kernState;

    // The splash stays visible for at least the configured duration measured from
    // startSplashVisible. Once that time has passed, no wait is added.
    long elapsed = System.currentTimeMillis() - this.splashStartTime;
    long mindestens = Config.getLongValue(AppSettings.appStartSplashDuration);

    // Splash mindestens so lange anzeigen wie konfiguriert
    if (elapsed < mindestens) {
      result.add(new WaitAction(mindestens - elapsed));
    }

    AppAction topAction;
    switch (this.kernState) {
      case AUSSER_DIENST:
        kernAccess.setActive(false);
        // The network check wins for a NETZPRÜFUNG task or a background start. Next, lists that
        // were not loaded are reported. Otherwise the user must log in.
        if (task == AppTask.NETZPRÜFUNG || startInBackground) {
          topAction = NETWORK_CHECK_START_ACTION;
        } else if (!listenGeload) {
          topAction = LIST_NOT_UPDATED_ACTION;
        } else {
          topAction = LOGIN_START_ACTION;
        }
        break;
      case NICHT_REGISTRIERT:
        // The order is fixed: configuration first, then the license, then registration.
        if (!aktuelleConfigulation) {
          topAction = BASIC_CONFIG_START_ACTION;
        } else {
          if (!istLizenziert) {
            topAction = LICENSE_CHECK_START_ACTION;
          } else {
            topAction = REGISTRATION_START_ACTION;
          }
        }
        break;
      default:

        // In service states a NETZPRÜFUNG task still wins. An enabled core shows the street view
        // for START, or the core-started action for other tasks. A disabled core goes to the
        // network check when started in the background, or to login otherwise.
        if (task == AppTask.NETZPRÜFUNG) {
          topAction = NETWORK_CHECK_START_ACTION;
        } else if (kernAccess.isEnabled()) {
          if (task == AppTask.START) {
            topAction = SHOW_STREET_ACTION;
          } else {
            topAction = KERN_STARTED_ACTION;
          }

        } else if (startInBackground) {
          topAction = NETWORK_CHECK_START_ACTION;
        } else {
          topAction = LOGIN_START_ACTION;
        }
        break;
    }

    result.add(topAction);

    // The drawer's unlock flag is read after the AUSSER_DIENST branch may have deactivated the
    // core.
    if (kernAccess.isEnabled()) {
      result.add(new NavDrawerUpdateAction(this.kernState, true));
    } else {
      result.add(new NavDrawerUpdateAction(this.kernState, false));
    }

    return result.toArray(new AppAction[result.size()]);
  }

  public AppAction[] kernStartedNotRegistered(final boolean versuchInStorezuruecklenken) {
    Logger.getLogger().debug(7,
        "NorlaniaActivity.kernGestartetNichtRegistriert",
        "AppZustand: " + appState + ", KernZustand: " + kernState + ", Task: " + task
            + ", playStore? " + versuchInStorezuruecklenken);

    // The core state is set before the guard, so even a stopped or backgrounded app records
    // NICHT_REGISTRIERT while returning no actions.
    this.kernState = KernState.NICHT_REGISTRIERT;

    if (appState != AppState.RUNNING && appState != AppState.STARTING) {
      return new AppAction[0];
    }
    List<AppAction> result = new ArrayList<AppAction>();

    appState = AppState.RUNNING;

    long elapsed = System.currentTimeMillis() - this.splashStartTime;
    long mindestens = Config.getLongValue(AppSettings.appStartSplashDuration);
    if (elapsed < mindestens) {
      result.add(new WaitAction(mindestens - elapsed));
    }

    AppAction aktion;
    // A NETZPRÜFUNG task returns only the optional wait and the network check, with no drawer
    // update.
    if (task == AppTask.NETZPRÜFUNG) {
      aktion = NETWORK_CHECK_START_ACTION;
    } else {
      // aktion is reused. Registration is appended here, then the drawer update becomes the action
      // appended after the branch. The result is the optional wait, registration, then the locked
      // drawer.
      aktion = REGISTRATION_START_ACTION;
      result.add(aktion);
      aktion = new NavDrawerUpdateAction(kernState, false);
    }

    result.add(aktion);

    return result.toArray(new AppAction[result.size()]);
  }

  /**
   * Records the core state silently, without a drawer update, unlike onOutOfService and
   * onNotRegistered.
   */
  public AppAction[] setKernState(KernState kernState) {
    this.kernState = kernState;
    return new AppAction[0];
  }

  public AppAction[] onOutOfService() {
    kernState = KernState.AUSSER_DIENST;
    return new AppAction[]{ new NavDrawerUpdateAction(kernState, kernAccess.isEnabled()) };
  }

  public AppAction[] onNotRegistered() {
    this.kernState = KernState.NICHT_REGISTRIERT;
    return new AppAction[]{ new NavDrawerUpdateAction(kernState, kernAccess.isEnabled()) };
  }

  public AppAction[] startSplashVisible() {
    Logger.getLogger().debug(15, "NorlaniaAppZustandsmaschine.startSplashSichtbar", "AppZustand: " + appState);
    // Stamps the splash start for the minimum-duration check in kernStarted and
    // kernStartedNotRegistered, then asks for the core start.
    splashStartTime = System.currentTimeMillis();
    return new AppAction[]{ new CoreStartAction() };
  }

}
