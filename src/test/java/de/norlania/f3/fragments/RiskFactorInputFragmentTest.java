/*
 * Checks when the risk factor step enables its save button and what bundle it hands on. open
 * builds an AppCompat activity and gives the step the arguments of a fall risk entry plus the
 * other-factor flag. It shows the step alone in a MultiStepDialogFragment whose callback stores
 * the data in result. type and save reach the step's view; after each change the paused main
 * looper is idled so the step's listeners run before a check.
 */
package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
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
 * The input rules of the risk factor step, run as the wizard step of a MultiStepDialogFragment (as
 * the risk dialogs show it): what must be filled in before it can be saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class RiskFactorInputFragmentTest {

  /**
   * Stays null until the dialog ends without being cancelled; a cancelled end also leaves null.
   */
  private Bundle result;
  /**
   * Set by open and read by type and save, so open must run first in each test.
   */
  private RiskFactorInputFragment step;

  @Test
  public void aFallIsSavedOnlyWithTheDateItHappened() {
    open(false);
    // The padded spaces are expected to be gone in the saved description.
    type(R.id.beschreibungEditText, "  Sturz im Bad  ");
    type(R.id.beratungEditText, "Haltegriffe empfohlen");
    assertFalse("a fall without its date", save().isEnabled());

    ((DateTimePickerEditText) step.requireView().findViewById(R.id.aufgetretenEditText)).setItem(new Date(System.currentTimeMillis() - 3600_000L));
    assertTrue(save().isEnabled());

    save().performClick();
    // The dialog's result comes through the callback only after the click's work has run on the
    // looper.
    idle();
    assertNotNull("the dialog ends with the step's data", result);
    assertEquals("Sturz im Bad", result.getString("KEY_BESCHREIBUNG"));
    assertEquals("Haltegriffe empfohlen", result.getString("KEY_BERATUNG"));
    // Only the presence of a date string is checked, not its format.
    assertFalse(result.getString("KEY_DATE_TIME").isEmpty());
  }

  @Test
  public void anOtherFactorNeedsItsNameButNoDate() {
    open(true);
    type(R.id.beschreibungEditText, "Treppe ohne Geländer");
    type(R.id.beratungEditText, "Angehörige informiert");
    assertFalse("an other factor without its name", save().isEnabled());

    type(R.id.bezeichnungEditText, "Wohnumfeld");
    // With the other-factor flag set, the name field takes the place of the date among the
    // required fields.
    assertTrue("an other factor needs no date", save().isEnabled());

    // Only spaces count as empty, so the button turns off again.
    type(R.id.beratungEditText, "   ");
    assertFalse("blank counseling", save().isEnabled());
  }

  // ---------------------------------------------------------------------------------------------

  private void open(boolean otherFactor) {
    ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    // The theme is set before setup, so the AppCompat views inflate during create.
    controller.get().setTheme(R.style.AppTheme);
    AppCompatActivity activity = controller.setup().get();
    step = RiskFactorInputFragment.Companion.newInstance();
    Bundle args = new Bundle();
    // what the step before (the risk type choice) hands on: the fall risk
    args.putParcelable("KEY_RISIKOFAKTOR", new Katalogeintrag("7", "risiko", "Sturz", 1, "Sturzrisiko", "#cc3333", "", "sturz"));
    args.putBoolean("KEY_IST_SONSTIGER_FAKTOR", otherFactor);
    step.setArguments(args);
    // The step list holds only this step; the callback keeps the data on a normal end and null on
    // a cancel.
    new MultiStepDialogFragment(Collections.singletonList(step), 0, 0, (cancelled, data) -> result = cancelled ? null : data,
        false, true, null).show(activity.getSupportFragmentManager(), "RisikenAnlegenDialog");
    idle();
  }

  private void type(int field, String text) {
    ((FormEditText) step.requireView().findViewById(field)).getEditText().setText(text);
    idle();
  }

  private View save() {
    return step.requireView().findViewById(R.id.saveButton);
  }

  /**
   * Runs every task now due on the paused main looper without moving its clock forward.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
