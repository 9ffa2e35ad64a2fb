/*
 * Checks when the fall/seizure details step enables its next button. open shows the step alone in
 * a MultiStepDialogFragment inside a fresh AppCompat activity. Beforehand it puts into the step's
 * arguments a catalogue entry whose token fields all carry the given event token, "anfall" or
 * "sturz". pickTime sets the time picker and type sets a text field, and each idles the paused
 * main looper so the step has checked again before next() is read.
 */
package de.norlania.f3.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.view.MultiStepDialogFragment;
import de.norlania.lib.view.FormEditText;
import de.norlania.mediplan.views.DateTimePickerEditText;

/**
 * The input rules of the fall/seizure details step of a new event, run as the wizard step of a
 * MultiStepDialogFragment: a seizure needs the time it happened and its duration, a fall only the time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class SturzAnfallDetailFragmentTest {

  private SturzAnfallDetailFragment step;

  @Test
  public void aSeizureNeedsItsTimeAndADuration() {
    open("anfall");
    // Right after opening, nothing is picked or typed, so next is off for either event type.
    assertFalse(next().isEnabled());

    pickTime();
    assertFalse("a seizure without its duration", next().isEnabled());

    // A duration of spaces only is treated as empty.
    type(R.id.dauerEditText, "   ");
    assertFalse("a blank duration", next().isEnabled());

    type(R.id.dauerEditText, "3 Minuten");
    assertTrue(next().isEnabled());
  }

  @Test
  public void aFallNeedsOnlyItsTime() {
    open("sturz");
    assertFalse("a fall without its time", next().isEnabled());

    pickTime();
    assertTrue(next().isEnabled());
  }

  // ---------------------------------------------------------------------------------------------

  private void open(String eventToken) {
    ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    controller.get().setTheme(R.style.AppTheme);
    AppCompatActivity activity = controller.setup().get();
    // newInstance already gives the step an arguments bundle, which the call below extends.
    step = SturzAnfallDetailFragment.Companion.newInstance(false);
    // what the event type step before hands on
    step.getArguments().putParcelable("KEY_EREIGNISTYP",
        new Katalogeintrag("3", "ereignistyp", eventToken, 1, eventToken, "#3366cc", "", eventToken));
    new MultiStepDialogFragment(Collections.singletonList(step), 0, 0, (cancelled, data) -> { }, false, true, null)
        .show(activity.getSupportFragmentManager(), "EreignisAnlegenDialog");
    idle();
  }

  /** What the date-time picker does when the user picks a time: half an hour ago. */
  private void pickTime() {
    ((DateTimePickerEditText) step.requireView().findViewById(R.id.aufgetretenEditText))
        .setItem(new Date(System.currentTimeMillis() - 1800_000L));
    // Idling lets the picker's change reach the step before next() is read.
    idle();
  }

  private void type(int field, String text) {
    ((FormEditText) step.requireView().findViewById(field)).getEditText().setText(text);
    // Idling lets the text change reach the step before next() is read.
    idle();
  }

  private View next() {
    // The step's own next button, looked up afresh on each call from the step's current view.
    return step.requireView().findViewById(R.id.nextButton);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
