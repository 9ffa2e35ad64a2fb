/*
 * Runs the care counselling pages inside the wizard host and checks which continue control is
 * active. The first test fills a record and shows the first page from it. It checks that the
 * dialog's own continue button is hidden, then clicks the keyboard bar's button and reads the
 * handed-on bundle from the host's result array. The other tests show the times page from a stored
 * record and check whether its continue button is enabled.
 */
package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.Pflegeberatung;

/**
 * The care counselling's first page, run as the wizard step of a MultiStepDialogFragment: the step goes on with its
 * keyboard bar's round continue button only; the dialog's own "Weiter" does not show beside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class PflegeberatungWizardContinueTest extends WizardStepHost {

  @Test
  public void onlyTheKeyboardBarGoesOn() throws Exception {
    Pflegeberatung record = new Pflegeberatung();
    record.setPflegeversichertennummer("A123456789");
    record.setName("Ulme");
    record.setVorname("Gertrud");
    // Date(0) is just a fixed birth date; the test needs a set value, not a particular one.
    record.setGeburtsdatum(new Date(0));
    record.setStrasse("Lindenweg 3");
    record.setPlz("79098");
    record.setOrt("Freiburg");
    // The tag given here is the one the dialog is later found by.
    show(PflegeberatungFragment.Factory.createFromPflegeberatung(record), "PflegeberatungDialog");
    idle(300);
    assertFalse("the dialog's own Weiter", activity.getSupportFragmentManager().findFragmentByTag("PflegeberatungDialog")
        .requireView().findViewById(R.id.continueButton).isShown());

    // continueButton is the host's lookup of the keyboard bar's round button, not the dialog's
    // button checked above.
    continueButton().performClick();
    idle(200);
    // The host fills result[0] when the step hands its data on; it stays null while the step has
    // not gone on.
    assertNotNull("the step hands its data on", result[0]);
    assertEquals("A123456789", result[0].getString("ARG_PFLEGEVERSICHERTENNUMMER"));
  }

  @Test
  public void aStoredRecordWithoutTimesKeepsContinueDisabled() throws Exception {
    // the times page refilled from a stored record whose begin and end were never picked
    Pflegeberatung record = new Pflegeberatung();
    // Only the insurer's name is set, so the begin and end of the record stay unset.
    record.setNameKasse("AOK");
    show(PflegeberatungFragment2.factory.createFrom(record), "PflegeberatungDialog");
    // The keyboard bar shows up after the page itself, so the test polls for its button before
    // reading its state.
    await(PflegeberatungWizardContinueTest::keyboardBarShown, "the keyboard bar's continue button");
    idle(200);
    assertFalse("continue without begin and end", continueButton().isEnabled());
  }

  @Test
  public void aTimePickedAgainKeepsTheRecordsDay() throws Exception {
    // a stored record of an earlier day, 10:00 to 11:00; its begin is opened and closed unchanged
    Pflegeberatung record = new Pflegeberatung();
    record.setNameKasse("AOK");
    // Begin and end lie exactly 3,600,000 ms apart (1577962800000 minus 1577959200000), one hour
    // on one day well before today.
    record.setBeginnPflegeberatung(new Date(1577959200000L));
    record.setEndePflegeberatung(new Date(1577962800000L));
    show(PflegeberatungFragment2.factory.createFrom(record), "PflegeberatungDialog");
    await(PflegeberatungWizardContinueTest::keyboardBarShown, "the keyboard bar's continue button");
    activity.getSupportFragmentManager().findFragmentByTag("PflegeberatungDialog").requireView()
        .findViewById(R.id.beginnPflegeberatungInput).performClick();
    idle(200);
    // Dismissing the newest popup closes the picker without a new choice, so the begin is set
    // again from the unchanged value.
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
    idle(200);
    assertTrue("continue with the begin on the record's day", continueButton().isEnabled());
  }

  /**
   * continueButton throws AssertionError while the bar is not there yet; the helper turns that
   * into false so await keeps polling instead of failing.
   */
  private static boolean keyboardBarShown() {
    try {
      return continueButton() != null;
    } catch (AssertionError notYet) {
      return false;
    }
  }
}
