/*
 * Checks that recreating the activity cancels the countdown of the inactivity dialog that the new
 * activity replaces. After a training login the dialog is put into the container with a back stack
 * entry, and the activity is recreated. The test then reads the old instance's "timer" field by
 * reflection and tries to schedule on it. java.util.Timer throws IllegalStateException once it is
 * cancelled, so the test passes only for a cancelled timer.
 */
package de.norlania.f3.fragments;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;

/** The inactivity dialog over the app's activity after a training login, as BaseActivity shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class NorlaniaBeendenImDienstDialogWegenInaktivitaetFragmentTest extends TrainingPadHost {

  @Test
  public void aRotationEndsTheCountdownOfTheDialogItReplaces() throws Exception {
    trainingLogin();
    NorlaniaBeendenImDienstDialogWegenInaktivitaetFragment dialog = new NorlaniaBeendenImDienstDialogWegenInaktivitaetFragment();
    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, dialog)
        .addToBackStack("NorlaniaBeendenImDienstDialogWegenInaktivitaetFragment").commit();
    // The dialog must be in the foreground first, so its countdown has started before the
    // rotation.
    await(() -> dialog.isInForeground(), "the inactivity dialog");

    // the rotated activity shows a new dialog with its own countdown
    activity.recreate();
    // Waits until the old instance is detached, which means its teardown has run.
    await(() -> !dialog.isAdded(), "the rotation");

    Field timer = NorlaniaBeendenImDienstDialogWegenInaktivitaetFragment.class.getDeclaredField("timer");
    // setAccessible lets the test read the field whatever its declared visibility.
    timer.setAccessible(true);
    try {
      ((Timer) timer.get(dialog)).schedule(new TimerTask() {
        @Override
        public void run() {
        }
      }, 60000);
      // Reached only when schedule succeeded, which means the timer was never cancelled.
      fail("the replaced dialog's countdown still runs");
    } catch (IllegalStateException cancelled) {
      // "Timer already cancelled."
    }
  }
}
