package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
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
public class LoginNumberPadFragmentTest extends TrainingPadHost {

  private static final String UNKNOWN_TRAINING_CIN = "0999999";

  @Test
  public void cinStartingWithZeroChoosesTrainingAndOpensTheNameStep() throws Exception {
    // as on a device registered for normal service: nothing but the CIN's leading 0 chooses training
    de.norlania.core.app.Config.setBoolean(app.core.AppSettings.trainingOnly, false);
    enter(TRAINING_CIN);

    // the training login is accepted: on to the name step, or (no master data yet) the offer to fetch them
    await(() -> current() instanceof NameQueryFragment
        || activity.getSupportFragmentManager().findFragmentByTag("keineStammdatenDialog") != null, "the login's next step");
    assertTrue("training mode chosen", NorlaniaApp.getInstance().getCore().isTraining());
    assertEquals(0L, storage.getLoginPadAttempts());
  }

  @Test
  public void cinWithoutLeadingZeroChoosesTheNormalMode() throws Exception {
    de.norlania.core.app.Config.setBoolean(app.core.AppSettings.trainingOnly, false);
    enter("86001");

    // the normal mode asks the server, which a test cannot reach: no server contact, and that is no wrong CIN
    InfoDialogFragment dialog = awaitDialog();
    assertEquals(activity.getString(R.string.dialog_titel_serverkontakt), dialog.getArguments().getString("title"));
    assertFalse("normal mode chosen", NorlaniaApp.getInstance().getCore().isTraining());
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
}
