package de.norlania.f3.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.lib.view.FormEditText;

/**
 * The remark step of a care report, run as the wizard step of a MultiStepDialogFragment over the
 * app's own activity: without an event type, the step goes on only with a remark that is not blank.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BemerkungFragmentTest extends WizardStepHost {

  @Test
  public void withoutAnEventTypeABlankRemarkCannotGoOn() throws Exception {
    BemerkungFragment step = BemerkungFragment.Companion.newInstance(true, false);
    show(step, "PflegeberichtDialog");
    assertFalse("an empty remark", continueButton().isEnabled());

    FormEditText bemerkung = step.requireView().findViewById(R.id.bemerkungEditText);
    bemerkung.getEditText().setText("   ");
    idle(100);
    assertFalse("a blank remark", continueButton().isEnabled());

    bemerkung.getEditText().setText("  Kunde war gut gelaunt ");
    idle(100);
    assertTrue(continueButton().isEnabled());

    bemerkung.getEditText().setText("");
    idle(100);
    assertFalse("a cleared remark", continueButton().isEnabled());
  }
}
