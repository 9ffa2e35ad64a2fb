/*
 * Checks two rules of the wound-bed step through WizardStepHost: the step is shown as the only
 * step of a wizard dialog, the test ticks boxes and radio buttons in the step's own view, idles
 * the paused main looper so whatever the step posts has run, and then reads the continue button's
 * enabled state or clicks it and reads the Bundle the dialog hands to the result callback. Each
 * test makes a fresh step and stores it in the field.
 */
package de.norlania.f3.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.lib.view.ListItemWithCheckbox;
import de.norlania.f3.models.cupboard.wunddoku.Wundgrund;

/**
 * The wound-bed step of the wound documentation, run as the wizard step of a MultiStepDialogFragment
 * over the app's own activity (its keyboard overlay needs one): a ticked granulation or necrosis needs
 * its kind before the step can go on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class WundgrundFragmentTest extends WizardStepHost {

  private WundgrundFragment step;

  @Test
  public void aTickedGranulationNeedsItsKindBeforeGoingOn() throws Exception {
    step = WundgrundFragment.Factory.newInstance();
    show(step, "WunddokuDialog");
    // The button sits in the keyboard overlay's popup window, not in the step's view; nothing is
    // ticked yet, so going on is allowed.
    View next = continueButton();
    assertTrue(next.isEnabled());

    ((ListItemWithCheckbox) step.requireView().findViewById(R.id.granulationCheckbox)).setChecked(true);
    // With the looper paused, the step's reaction to the tick is only seen after idling.
    idle(50);
    assertFalse("granulation ticked, no kind chosen", next.isEnabled());

    ((RadioButton) step.requireView().findViewById(R.id.granulationRosigRadioButton)).setChecked(true);
    idle(50);
    assertTrue(next.isEnabled());
  }

  @Test
  public void untickingNecrosisDropsItsKind() throws Exception {
    step = WundgrundFragment.Factory.newInstance();
    show(step, "WunddokuDialog");
    ListItemWithCheckbox nekrose = step.requireView().findViewById(R.id.nekroseCheckbox);
    RadioButton feucht = step.requireView().findViewById(R.id.nekroseFeuchtRadioButton);
    nekrose.setChecked(true);
    feucht.setChecked(true);
    idle(50);

    // Unticking the necrosis box has to clear the moist kind and disable its radio button.
    nekrose.setChecked(false);
    idle(50);
    assertFalse("the kind is cleared", feucht.isChecked());
    assertFalse("and can't be chosen", feucht.isEnabled());

    continueButton().performClick();
    idle(100);
    assertNotNull("the step hands its wound bed on", result[0]);
    // The Wundgrund parcelled into the result keeps the cleared kind, so feucht comes back false.
    Wundgrund wundgrund = result[0].getParcelable("ARG_WUNDGRUND");
    assertFalse(wundgrund.getNekrose().getFeucht());
  }
}
