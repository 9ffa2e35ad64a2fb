package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import de.norlania.state.app.AppHandler;
import de.norlania.state.app.NorlaniaApp;

/**
 * The PIN pad's rules, typed on the pad's own keys in the app's launcher activity after the training
 * registration: a CIN that starts with 0 chooses the training mode (any other the normal one), a CIN
 * the training data does not know is refused and counted, after three refused CINs the lock holds even
 * for the right one, and it ends fifteen minutes later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginNumberPadFragmentTest {

  /** The training employee of the shipped training data (assets/schulung). */
  private static final String TRAINING_CIN = "086001";
  private static final String UNKNOWN_TRAINING_CIN = "0999999";

  private SplashActivity activity;
  private LoginNumberPadFragment pad;
  private NorlaniaSimpleStorage storage;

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
  }

  @Test
  public void cinStartingWithZeroChoosesTrainingAndOpensTheNameStep() throws Exception {
    // as on a device registered for normal service: nothing but the CIN's leading 0 chooses training
    de.norlania.core.app.Config.setBoolean(app.core.AppSettings.trainingOnly, false);
    enter(TRAINING_CIN);

    // the training login is accepted: on to the name step, or (no master data yet) the offer to fetch them
    await(() -> current() instanceof NameQueryFragment
        || activity.getSupportFragmentManager().findFragmentByTag("keineStammdatenDialog") != null, "the login's next step");
    assertTrue("training mode chosen", NorlaniaApp.getInstance().getCore().isSynced());
    assertEquals(0L, storage.getLoginPadAttempts());
  }

  @Test
  public void cinWithoutLeadingZeroChoosesTheNormalMode() throws Exception {
    de.norlania.core.app.Config.setBoolean(app.core.AppSettings.trainingOnly, false);
    enter("86001");

    // the normal mode asks the server, which a test cannot reach: no server contact, and that is no wrong CIN
    InfoDialogFragment dialog = awaitDialog();
    assertEquals(activity.getString(R.string.dialog_titel_serverkontakt), dialog.getArguments().getString("title"));
    assertFalse("normal mode chosen", NorlaniaApp.getInstance().getCore().isSynced());
    assertEquals(0L, storage.getLoginPadAttempts());
  }

  @Test
  public void unknownCinIsRefusedAndCounted() throws Exception {
    enter(UNKNOWN_TRAINING_CIN);

    InfoDialogFragment dialog = awaitDialog();
    assertEquals(activity.getString(R.string.dialog_titel_cinUnbekannt), dialog.getArguments().getString("title"));
    assertEquals(1L, storage.getLoginPadAttempts());
    assertTrue(current() instanceof LoginNumberPadFragment);
  }

  @Test
  public void afterThreeWrongCinsTheLockHoldsForTheRightOne() throws Exception {
    for (int i = 1; i <= 3; i++) {
      enter(UNKNOWN_TRAINING_CIN);
      InfoDialogFragment refused = awaitDialog();
      assertEquals(i, storage.getLoginPadAttempts());
      retry(refused);
    }

    enter(TRAINING_CIN);

    InfoDialogFragment locked = awaitDialog();
    assertEquals(activity.getString(R.string.dialog_description_cin_dreimal_falsch),
        locked.getArguments().getString("description"));
    idle(1000);
    assertTrue("no login during the lock", current() instanceof LoginNumberPadFragment);
  }

  @Test
  public void theLockEndsFifteenMinutesAfterTheThirdWrongCin() throws Exception {
    for (int i = 1; i <= 3; i++) {
      enter(UNKNOWN_TRAINING_CIN);
      retry(awaitDialog());
    }
    // the app's clock (AndroidDevice.getUptime: wall clock plus the "timeshift" property) moves on
    System.setProperty("timeshift", String.valueOf(15 * 60 * 1000 + 1000));
    try {
      enter(TRAINING_CIN);

      await(() -> current() instanceof NameQueryFragment
          || activity.getSupportFragmentManager().findFragmentByTag("keineStammdatenDialog") != null, "the login after the lock");
      assertEquals("a login clears the count", 0L, storage.getLoginPadAttempts());
    } finally {
      System.clearProperty("timeshift");
    }
  }

  @Test
  public void emptyEntryCountsAsAFailedAttempt() throws Exception {
    enter("");

    InfoDialogFragment dialog = awaitDialog();
    assertEquals(activity.getString(R.string.dialog_description_keine_cin), dialog.getArguments().getString("description"));
    assertEquals(1L, storage.getLoginPadAttempts());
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
