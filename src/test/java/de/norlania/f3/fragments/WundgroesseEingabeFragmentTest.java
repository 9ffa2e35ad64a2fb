package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.lib.view.FormEditText;

/**
 * The wound size step of the wound documentation, run as the wizard step of a MultiStepDialogFragment
 * over the app's own activity: each measure takes at most four digits, and going on hands the
 * trimmed numbers to the next step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class WundgroesseEingabeFragmentTest extends WizardStepHost {

  @Test
  public void measuresTakeAtMostFourDigitsAndGoOnTrimmed() throws Exception {
    WundgroesseEingabeFragment step = WundgroesseEingabeFragment.Companion.newExistingInstance();
    show(step, "WunddokuDialog");

    FormEditText laenge = step.requireView().findViewById(R.id.laengeEditText);
    laenge.getEditText().setText("12345");
    ((FormEditText) step.requireView().findViewById(R.id.breiteEditText)).getEditText().setText(" 20 ");
    idle(50);
    assertEquals("1234", laenge.getText());

    continueButton().performClick();
    idle(100);
    assertNotNull("the step hands its measures on", result[0]);
    assertEquals("1234", result[0].getString("ARG_LAENGE"));
    assertEquals("20", result[0].getString("ARG_BREITE"));
    assertEquals("", result[0].getString("ARG_TIEFE"));
  }
}
