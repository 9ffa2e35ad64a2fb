package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.startup.InitializationProvider;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.activities.SplashActivity;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.view.MultiStepDialogFragment;
import de.norlania.mediplan.views.DateTimePickerEditText;
import de.norlania.state.app.AppHandler;
import de.norlania.state.app.NorlaniaApp;

/**
 * The time rules of the appointment form (a new Termin for a customer), run as the wizard step of a
 * MultiStepDialogFragment over the app's activity after a training login (the form reads the
 * session's settings): moving the beginn takes the ende along but never past the beginn's day, an
 * ende before the beginn is moved to the beginn, and without a beginn there is no ende.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class TerminInputFragmentTest {

  private static final String TRAINING_CIN = "086001";

  private SplashActivity activity;
  private LoginNumberPadFragment pad;
  private NorlaniaSimpleStorage storage;
  private TerminInputFragment step;

  @Before
  public void openPadOnTheTrainingRoute() throws Exception {
    // the app's singletons outlive one test's Application; each test starts from a fresh handler
    java.lang.reflect.Field handler = AppHandler.class.getDeclaredField("instance");
    handler.setAccessible(true);
    handler.set(null, null);
    Application app = RuntimeEnvironment.getApplication();
    Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
    shadowOf(app).grantPermissions(asked);
    storage = new NorlaniaSimpleStorage(NorlaniaApp.getInstance());
    storage.clearLoginPadAttempts();
    storage.clearLoginPadLastFailTime();

    activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    await(() -> current() instanceof RegistrierungBegruessungFragment || current() instanceof KeineStammdatenVorhandenFragment
        || current() instanceof LoginNumberPadFragment, "the end of the start path");
    if (current() instanceof RegistrierungBegruessungFragment) {
      // welcome -> Schulung -> country "de": the training registration ends on the pad
      current().getView().findViewById(R.id.schulungsmodus).performClick();
      InfoDialogFragment country = awaitDialog(null);
      country.getDialog().findViewById(R.id.negative_button).performClick();
    } else if (current() instanceof KeineStammdatenVorhandenFragment) {
      // a device registered by an earlier test of this JVM: "not now" leads to the pad
      ((KeineStammdatenVorhandenFragment) current()).noClicked();
    }
    // (a registered device's start path may also end on the pad itself)
    await(() -> current() instanceof LoginNumberPadFragment, "the PIN pad");
    pad = (LoginNumberPadFragment) current();
    idle(300);
    enter(TRAINING_CIN);
    await(() -> current() instanceof NameQueryFragment
        || activity.getSupportFragmentManager().findFragmentByTag("keineStammdatenDialog") != null, "the training login");
    Fragment offer = activity.getSupportFragmentManager().findFragmentByTag("keineStammdatenDialog");
    if (offer != null) {
      activity.getSupportFragmentManager().beginTransaction().remove(offer).commitNow();
    }
    step = TerminInputFragment.Companion.newInstance(new BackendId("1"));
    new MultiStepDialogFragment(Collections.singletonList(step), 0, 0, (confirmed, data) -> { }, false, true, null)
        .show(activity.getSupportFragmentManager(), "TerminDialog");
    idle(300);
  }

  @Test
  public void movingTheBeginnTakesTheEndeAlongButNotPastItsDay() throws Exception {
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    pick(R.id.edit_beginn, at(tomorrow, 10, 0));
    pick(R.id.edit_ende, at(tomorrow, 11, 0));

    pick(R.id.edit_beginn, at(tomorrow, 14, 0));
    assertEquals("the hour's span is kept", at(tomorrow, 15, 0), picked(R.id.edit_ende));

    pick(R.id.edit_beginn, at(tomorrow, 23, 30));
    assertEquals("but the ende stays on the beginn's day", at(tomorrow, 23, 59), picked(R.id.edit_ende));
  }

  @Test
  public void anEndeBeforeTheBeginnIsMovedToTheBeginn() throws Exception {
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    pick(R.id.edit_beginn, at(tomorrow, 10, 0));

    pick(R.id.edit_ende, at(tomorrow, 9, 0));
    assertEquals(at(tomorrow, 10, 0), picked(R.id.edit_ende));
    // the form keeps (and saves) what the picker shows
    java.lang.reflect.Field ende = TerminInputFragment.class.getDeclaredField("ende");
    ende.setAccessible(true);
    assertEquals(app.util.DateHelper.formatDate(at(tomorrow, 10, 0)), ende.get(step));
  }

  @Test
  public void withoutABeginnThereIsNoEnde() throws Exception {
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    DateTimePickerEditText ende = step.requireView().findViewById(R.id.edit_ende);
    pick(R.id.edit_beginn, at(tomorrow, 10, 0));
    pick(R.id.edit_ende, at(tomorrow, 11, 0));
    assertTrue(ende.isEnabled());

    ((DateTimePickerEditText) step.requireView().findViewById(R.id.edit_beginn)).setItem(null);
    idle(50);
    assertNull("the ende is cleared", ende.getInputAsItem());
    assertFalse("and locked", ende.isEnabled());
  }

  /** What the date-time picker does when the user picks a time. */
  private void pick(int picker, long millis) throws Exception {
    ((DateTimePickerEditText) step.requireView().findViewById(picker)).setItem(new Date(millis));
    idle(50);
  }

  private long picked(int picker) {
    return ((DateTimePickerEditText) step.requireView().findViewById(picker)).getInputAsItem().getTime();
  }

  private static long at(Calendar day, int hour, int minute) {
    Calendar c = (Calendar) day.clone();
    c.set(Calendar.HOUR_OF_DAY, hour);
    c.set(Calendar.MINUTE, minute);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis();
  }

  // ---------------------------------------------------------------------------------------------

  /** Types the digits on the pad's number keys, then presses its done key. */
  private void enter(String digits) throws Exception {
    GridView grid = pad.getView().findViewById(R.id.grid_view);
    for (char c : digits.toCharArray()) {
      key(grid, String.valueOf(c)).performClick();
    }
    idle(50);
    int done = grid.getAdapter().getCount() - 1;
    View doneKey = grid.getChildAt(done);
    grid.performItemClick(doneKey, done, grid.getAdapter().getItemId(done));
    idle(50);
  }

  private static View key(GridView grid, String digit) {
    for (int i = 0; i < grid.getChildCount(); i++) {
      TextView number = grid.getChildAt(i).findViewById(R.id.number);
      if (number != null && digit.contentEquals(number.getText())) {
        return number;
      }
    }
    throw new AssertionError("no key " + digit + " on the pad (" + grid.getChildCount() + " keys laid out)");
  }

  /** The dialog's OK button: the pad's retry listener gives the keys back. */
  private void retry(InfoDialogFragment dialog) throws Exception {
    View ok = dialog.getDialog().findViewById(R.id.positive_button);
    assertNotNull(ok);
    ok.performClick();
    idle(200);
    if (activity.getSupportFragmentManager().findFragmentByTag("dialog") != null) {
      activity.getSupportFragmentManager().beginTransaction()
          .remove(activity.getSupportFragmentManager().findFragmentByTag("dialog")).commitNow();
    }
    assertEquals("", ((TextView) pad.getView().findViewById(R.id.loginNumber)).getText().toString());
  }

  private InfoDialogFragment awaitDialog() throws Exception {
    return awaitDialog("dialog");
  }

  /** The InfoDialogFragment shown under that tag (any tag for null). */
  private InfoDialogFragment awaitDialog(String tag) throws Exception {
    final InfoDialogFragment[] found = new InfoDialogFragment[1];
    await(() -> {
      for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
        if (f instanceof InfoDialogFragment && (tag == null || tag.equals(f.getTag())) && ((InfoDialogFragment) f).getDialog() != null) {
          found[0] = (InfoDialogFragment) f;
          return true;
        }
      }
      return false;
    }, "a dialog");
    return found[0];
  }

  private Fragment current() {
    return activity.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  /** Runs the main looper while the app's background tasks (the login's AsyncTask) finish. */
  private static void idle(long millis) throws Exception {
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
        StringBuilder seen = new StringBuilder();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
          seen.append(' ').append(f.getClass().getSimpleName());
          if (f.getArguments() != null && f.getArguments().containsKey("title")) {
            seen.append('(').append(f.getArguments().getString("title")).append(": ").append(f.getArguments().getString("description")).append(')');
          }
        }
        fail("timed out waiting for " + what + "; shown:" + seen);
      }
      idle(100);
    }
  }
}
