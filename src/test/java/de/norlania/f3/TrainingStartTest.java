/*
 * Runs the app from its launch intent through registration, PIN login and duty acceptance to the
 * tour screen, in one test with the looper paused. The helpers form a small driver around the
 * shared field screen. idle pumps the main looper and, when the app starts an activity, builds it
 * into screen. await repeats idle until a condition holds or 30 s pass. tap finds a shown text
 * across StartHost's window roots and clicks it as a finger would. texts and shows read what is on
 * screen.
 */
package de.norlania.f3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.norlania.host.StartHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import de.norlania.f3.activities.SplashActivity;
import de.norlania.f3.activities.strasse.StrasseActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.LoginNumberPadFragment;
import de.norlania.f3.fragments.RegistrierungBegruessungFragment;

/**
 * From the launcher to the tour screen in training mode, as a new user on a fresh device does it:
 * the registration welcome's training route (country Deutschland), the PIN pad with the training CIN
 * 086001, the name question, the start menu's "Dienst holen", the training duty accepted, and the tour
 * screen (StrasseActivity) listing the customers of the shipped training duty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class TrainingStartTest {

  /**
   * The activity now shown; idle replaces it whenever the app starts another.
   */
  private ActivityController<? extends Activity> screen;

  @Test
  public void launcherToTourScreenInTrainingMode() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // a device: frames follow the clock, the startup provider ran, permissions granted, Wi-Fi up
    ShadowChoreographer.setPaused(true);
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    // Runs the androidx startup provider under its authority, as the system does when the app
    // process starts.
    Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    // Grants every permission the package requests, so no permission prompt interrupts the flow.
    shadowOf(app).grantPermissions(app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    // A connected Wi-Fi network, set below as the active one.
    NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    // The type name is set by reflection to WIFI, since no parameter above sets it.
    ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

    // Starts the splash activity from the launcher intent, as a tap on the app icon would.
    screen = Robolectric.buildActivity(SplashActivity.class, app.getPackageManager()
        .getLaunchIntentForPackage(app.getPackageName())).setup();
    await(() -> container() instanceof RegistrierungBegruessungFragment, "the registration welcome");

    // Lets the welcome page settle for two seconds before the training route.
    idle(2000);
    // the welcome's training button (shown after the "3" gesture), then the country
    ((RegistrierungBegruessungFragment) container()).schulungsmodusClicked();
    idle(300);
    tap("Deutschland");
    await(() -> container() instanceof LoginNumberPadFragment, "the PIN pad");

    for (char digit : "086001".toCharArray()) {
      tap(String.valueOf(digit));
    }
    GridView keys = container().getView().findViewById(R.id.grid_view);
    // The last key of the pad, used to confirm the entered number.
    int done = keys.getAdapter().getCount() - 1;
    // Uses the child at that index as the clicked view, which matches the position only while the
    // grid shows its keys from the first one.
    keys.performItemClick(keys.getChildAt(done), done, keys.getAdapter().getItemId(done));

    await(() -> shows("Sind Sie Anna Schulz?"), "the name question with the training employee");
    tap("Ja");
    await(() -> shows("Geburtstag im Kollegium"), "the colleague's birthday note");
    tap("OK");
    await(() -> shows("Dienst holen") && texts().toString().contains(", Frau Schulz!"), "the start menu");
    tap("Dienst holen");
    await(() -> shows("Frühdienst Tour 1") && shows("Dienst akzeptieren"), "the training duty");
    assertTrue(shows("Beispiel, Erna"));
    tap("Dienst akzeptieren");

    // Waits until idle has switched screen to the tour activity and the tour list is filled.
    await(() -> screen.get() instanceof StrasseActivity && shows("Probe, Helga"), "the tour screen");
    assertEquals(StrasseActivity.class, screen.get().getClass());
    for (String customer : new String[] {"Beispiel, Erna", "Muster, Karl", "Probe, Helga"}) {
      assertTrue("tour lists " + customer, shows(customer));
    }
    assertTrue(shows("Dienst beginnen"));
  }

  // ---------------------------------------------------------------------------------------------

  private androidx.fragment.app.Fragment container() {
    // The fragment in the current activity's container; the cast requires the activity to be a
    // FragmentActivity.
    return ((androidx.fragment.app.FragmentActivity) screen.get()).getSupportFragmentManager().findFragmentById(R.id.container);
  }

  /** Runs the main looper and the app's threads a while; follows an activity the app starts. */
  private void idle(long millis) throws Exception {
    // A do-while, so the looper is pumped at least once even when millis is shorter than one pass.
    long end = System.currentTimeMillis() + millis;
    do {
      // Advances the looper clock 100 ms and runs the tasks due in that window; the sleep gives
      // the app's own threads real time to work.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(30);
      // Takes one started intent per pass; one with a component becomes the new screen, fully set
      // up.
      Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if (next != null && next.getComponent() != null) {
        screen = Robolectric.buildActivity(
            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
      }
    } while (System.currentTimeMillis() < end);
  }

  private void await(BooleanSupplier condition, String what) throws Exception {
    // A 30 s real-time limit; on timeout the failure lists every text shown.
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what + "; shown: " + texts());
      }
      idle(100);
    }
    // A last settle after the condition holds, so the next step doesn't act during a transition.
    idle(300);
  }

  /** Taps the topmost shown view with that text, as a finger: its clickable parent or its list item. */
  private void tap(String text) throws Exception {
    View view = null;
    List<View> roots = StartHost.roots();
    // Roots are searched from last to first, the last being taken as topmost; within a root the
    // last match in traversal order wins.
    for (int i = roots.size() - 1; i >= 0 && view == null; i--) {
      for (View v : all(roots.get(i))) {
        // The trimmed text must match exactly.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText().toString().trim())) {
          view = v;
        }
      }
    }
    assertNotNull("nothing shows " + text + "; shown: " + texts() + " fragments: "
        + ((androidx.fragment.app.FragmentActivity) screen.get()).getSupportFragmentManager().getFragments(), view);
    // Climbs from the text to its first clickable ancestor; meeting an AdapterView first, it
    // clicks that row as a list item instead and returns.
    while (!view.isClickable() && view.getParent() instanceof View) {
      if (view.getParent() instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        idle(300);
        return;
      }
      view = (View) view.getParent();
    }
    view.performClick();
    idle(300);
  }

  private boolean shows(String text) {
    return texts().contains(text);
  }

  private List<String> texts() {
    List<String> texts = new ArrayList<>();
    for (View root : StartHost.roots()) {
      for (View v : all(root)) {
        if (v instanceof TextView) {
          texts.add(((TextView) v).getText().toString().trim());
        }
      }
    }
    return texts;
  }

  private static List<View> all(View view) {
    List<View> into = new ArrayList<>();
    // An invisible or gone view leaves out its whole subtree, so texts of hidden parts don't count
    // as shown.
    if (view.getVisibility() == View.VISIBLE) {
      into.add(view);
      if (view instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
          into.addAll(all(((ViewGroup) view).getChildAt(i)));
        }
      }
    }
    return into;
  }
}
