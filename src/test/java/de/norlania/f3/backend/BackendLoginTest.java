package de.norlania.f3.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import de.norlania.f3.activities.SplashActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.LoginNumberPadFragment;
import de.norlania.f3.fragments.NameQueryFragment;
import de.norlania.f3.fragments.RegistrierungBegruessungFragment;

/**
 * Normal mode against the backend stand-in: the welcome screen's developer registration with the stand-in's
 * server and database, the master data it loads, the PIN pad's login preview with a CIN of the seed and the
 * duty fetched from it onto the tour screen, the duty begun there and its booking sent by BuchungUploadWorker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendLoginTest {

  private SplashActivity activity;
  private volatile Throwable crash;
  private android.app.Activity top;

  @Test
  public void registrationLoginPreviewAndDutyFromTheStandIn() throws Exception {
    String server = StandIn.server();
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

    // the developer registration (a hidden button of the welcome screen): server and database typed in
    current().getView().findViewById(R.id.registrieren_manuell).performClick();
    idle(300);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.server)).setText(server);
    ((EditText) dialog.findViewById(R.id.datenbank)).setText(StandIn.DB);
    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // registered: the master data are loaded from the stand-in, then the PIN pad
    await(() -> current() instanceof LoginNumberPadFragment, "the PIN pad after the master data");
    assertTrue(StandIn.log().contains("/demo/mobil/kdliste.xml"));
    idle(300);

    // login preview with the seed's CIN: the name question names the seed's employee
    enter((LoginNumberPadFragment) current(), "123456");
    await(() -> current() instanceof NameQueryFragment, "the name question");
    idle(300);
    assertTrue(find(activity.getWindow().getDecorView(), "Sind Sie Anna Ahorn?") != null);
    tap("Ja");
    await(() -> find(activity.getWindow().getDecorView(), "OK") != null
        || find(activity.getWindow().getDecorView(), "Dienst holen") != null, "the start menu");
    if (find(activity.getWindow().getDecorView(), "Dienst holen") == null) {
      tap("OK"); // the colleagues' birthday notice
    }
    await(() -> find(activity.getWindow().getDecorView(), "Dienst holen") != null, "the start menu");

    // the duty: its preview, then the duty order fetched from the stand-in, shown on the tour screen
    tap("Dienst holen");
    await(() -> find(activity.getWindow().getDecorView(), "Dienst akzeptieren") != null, "the duty preview");
    assertTrue(find(activity.getWindow().getDecorView(), "Tour Nord Früh") != null);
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
    await(() -> find(top.getWindow().getDecorView(), "Ulme, Gertrud") != null, "the duty's customers on the tour screen");
    assertTrue(find(top.getWindow().getDecorView(), "Holunder, Heinrich") != null);
    assertTrue(StandIn.log().contains("POST /demo/mobil/hole-da-norlania {cin=123456}"));

    tap("Dienst beginnen");
    idle(1000);
    tap("Wie geplant");
    idle(2000);
    // the booking queue goes out through the app's upload worker, as WorkManager runs it
    androidx.work.WorkerParameters params = new androidx.work.WorkerParameters(java.util.UUID.randomUUID(),
        androidx.work.Data.EMPTY, java.util.Collections.<String>emptyList(), new androidx.work.WorkerParameters.RuntimeExtras(),
        0, Runnable::run, new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(Runnable::run), null, null, null);
    Object result = new de.norlania.f3.sync.BuchungUploadWorker(RuntimeEnvironment.getApplication(), params).doWork(null);
    assertEquals(androidx.work.ListenableWorker.Result.success(), result);
    // the duty's begin booking (<db>) of the fetched duty order arrived in the stand-in's store
    String received = StandIn.received("verarbeite-buchung");
    assertTrue(received, received.contains("daid=\"5001\"") && received.contains("<db "));
  }

  /** Types the digits on the pad's number keys, then presses its done key (a grid item without text). */
  private void enter(LoginNumberPadFragment pad, String digits) throws Exception {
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

  private void dump() {
    System.out.println("== " + (current() == null ? null : current().getClass().getSimpleName()));
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      System.out.println("   fragment " + f.getClass().getSimpleName() + " " + f.getTag());
    }
    for (View root : roots()) {
      texts(root, "   ");
    }
  }

  private static java.util.List<View> roots() {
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

  /** Clicks the topmost shown view with that text (or its clickable parent), as a finger. */
  private void tap(String text) throws Exception {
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

  private static View find(View v, String text) {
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

  private static void texts(View v, String prefix) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      System.out.println(prefix + ((TextView) v).getText());
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        texts(((ViewGroup) v).getChildAt(i), prefix);
      }
    }
  }

  private Fragment current() {
    return activity.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  private void idle(long millis) throws Exception {
    if (crash != null) {
      throw new AssertionError("the app crashed", crash);
    }
    long end = System.currentTimeMillis() + millis;
    do {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(20);
    } while (System.currentTimeMillis() < end);
  }

  private void await(BooleanSupplier condition, String what) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      idle(100);
    }
  }
}
