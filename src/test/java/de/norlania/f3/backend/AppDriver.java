package de.norlania.f3.backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.startup.InitializationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.norlania.f3.activities.SplashActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.LoginNumberPadFragment;
import de.norlania.f3.fragments.NameQueryFragment;
import de.norlania.f3.fragments.RegistrierungBegruessungFragment;

/**
 * Drives the app under Robolectric in normal mode against the backend stand-in as a person does: the welcome
 * screen's developer registration with the stand-in's server and database, the PIN pad's login with a CIN of the
 * seed, the duty fetched onto the tour screen; and runs an upload worker as WorkManager does.
 */
final class AppDriver {

  SplashActivity activity;
  android.app.Activity top;
  private volatile Throwable crash;

  /** The app from its launcher activity to the welcome screen. */
  void start() throws Exception {
    StandIn.server();
    Application app = RuntimeEnvironment.getApplication();
    Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
    shadowOf(app).grantPermissions(asked);
    activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // the app ends the process on an uncaught exception (BaseActivity's handler); here it fails the test instead
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
      e.printStackTrace();
      crash = e;
    });
    await(() -> current() instanceof RegistrierungBegruessungFragment, "the welcome screen");
  }

  /** The developer registration (a hidden button of the welcome screen) up to the PIN pad after the master data. */
  void register() throws Exception {
    current().getView().findViewById(R.id.registrieren_manuell).performClick();
    idle(300);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.server)).setText(StandIn.server());
    ((EditText) dialog.findViewById(R.id.datenbank)).setText(StandIn.DB);
    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    await(() -> current() instanceof LoginNumberPadFragment, "the PIN pad after the master data");
    idle(300);
  }

  /** The login preview with a CIN, up to the name question. */
  void login(String cin) throws Exception {
    enter((LoginNumberPadFragment) current(), cin);
    await(() -> current() instanceof NameQueryFragment, "the name question");
    idle(300);
  }

  /** "Ja" on the name question, up to the start menu (past the colleagues' birthday notice). */
  void toTheStartMenu() throws Exception {
    tap("Ja");
    await(() -> shown("OK") || shown("Dienst holen"), "the start menu");
    if (!shown("Dienst holen")) {
      tap("OK"); // the colleagues' birthday notice
    }
    await(() -> shown("Dienst holen"), "the start menu");
  }

  /** "Dienst holen": the duty preview. */
  void dutyPreview() throws Exception {
    tap("Dienst holen");
    await(() -> shown("Dienst akzeptieren"), "the duty preview");
  }

  /** "Dienst akzeptieren": the duty order fetched from the stand-in, up to the tour screen. */
  void acceptDuty() throws Exception {
    tap("Dienst akzeptieren");
    await(() -> {
      android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if (next != null && next.getComponent() != null && top == null) {
        try {
          top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
          throw new AssertionError(e);
        }
      }
      return top instanceof de.norlania.f3.activities.strasse.StrasseActivity;
    }, "the tour screen");
  }

  /** Registration, login with the CIN and its duty: the tour screen in duty. */
  void toTheTour(String cin) throws Exception {
    start();
    register();
    login(cin);
    toTheStartMenu();
    dutyPreview();
    acceptDuty();
  }

  /**
   * Runs a worker as WorkManager does (its doWork with the input data) and gives its result. The work the app
   * enqueued meanwhile (Robolectric's WorkManager never meets its network constraint) is dropped first: the test runs
   * the kinds in the order the workers' priority checks ask for, so those checks find the earlier kinds finished.
   */
  static ListenableWorker.Result run(Class<? extends androidx.work.CoroutineWorker> worker, Data input) throws Exception {
    androidx.work.WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork().getResult().get();
    WorkerParameters params = new WorkerParameters(java.util.UUID.randomUUID(), input, java.util.Collections.<String>emptyList(),
        new WorkerParameters.RuntimeExtras(), 0, Runnable::run, new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(Runnable::run),
        null, null, null);
    androidx.work.CoroutineWorker w = worker.getConstructor(android.content.Context.class, WorkerParameters.class)
        .newInstance(RuntimeEnvironment.getApplication(), params);
    return (ListenableWorker.Result) w.doWork(null);
  }

  /** Types the digits on the pad's number keys, then presses its done key (a grid item without text). */
  void enter(LoginNumberPadFragment pad, String digits) throws Exception {
    GridView grid = pad.getView().findViewById(R.id.grid_view);
    for (char c : digits.toCharArray()) {
      for (int i = 0; i < grid.getChildCount(); i++) {
        TextView number = grid.getChildAt(i).findViewById(R.id.number);
        if (number != null && String.valueOf(c).contentEquals(number.getText())) {
          number.performClick();
        }
      }
    }
    idle(50);
    int done = grid.getAdapter().getCount() - 1;
    grid.performItemClick(grid.getChildAt(done), done, grid.getAdapter().getItemId(done));
  }

  static java.util.List<View> roots() {
    java.util.List<View> roots = new java.util.ArrayList<>();
    android.view.WindowManagerGlobal global = android.view.WindowManagerGlobal.getInstance();
    for (String name : global.getViewRootNames()) {
      View root = global.getRootView(name);
      if (root != null && root.isShown()) {
        roots.add(root);
      }
    }
    return roots;
  }

  /** Whether a shown view of the splash activity (or the tour screen once it is up) has that text. */
  boolean shown(String text) {
    return find((top != null ? top : activity).getWindow().getDecorView(), text) != null;
  }

  /** Clicks the topmost shown view with that text (or its clickable parent), as a finger. */
  void tap(String text) throws Exception {
    java.util.List<View> roots = roots();
    for (int i = roots.size() - 1; i >= 0; i--) {
      View v = find(roots.get(i), text);
      if (v != null) {
        while (!v.isClickable() && v.getParent() instanceof View) {
          v = (View) v.getParent();
        }
        v.performClick();
        idle(300);
        return;
      }
    }
    throw new AssertionError("nothing to tap: " + text);
  }

  static View find(View v, String text) {
    if (v.getVisibility() != View.VISIBLE) {
      return null;
    }
    View found = null;
    if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim())) {
      found = v;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View in = find(((ViewGroup) v).getChildAt(i), text);
        if (in != null) {
          found = in;
        }
      }
    }
    return found;
  }

  Fragment current() {
    return activity.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  void idle(long millis) throws Exception {
    if (crash != null) {
      throw new AssertionError("the app crashed", crash);
    }
    long end = System.currentTimeMillis() + millis;
    do {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(20);
    } while (System.currentTimeMillis() < end);
  }

  void await(BooleanSupplier condition, String what) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      idle(100);
    }
  }
}
