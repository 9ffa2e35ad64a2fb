/*
 * Each test shows KommentarFragment2 as a wizard step through WizardStepHost's show, idle, await,
 * continueButton and result, and reads the text through the step's FormEditText. open() builds a
 * single step with the given earlier comment and stores it in step, which field() reads from. The
 * last test builds a two-step dialog itself and goes forward and back, checking that the typed
 * text survives the step's view being torn down and built again.
 */
package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.f3.view.MultiStepDialogFragment;
import de.norlania.lib.view.FormEditText;

/**
 * The comment step of a measure plan, run as the wizard step of a MultiStepDialogFragment over the
 * app's own activity: it goes on only with a comment that is not blank, and hands the trimmed text on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class KommentarFragment2Test extends WizardStepHost {

  /**
   * The step the current test shows; field() reads from its view, so the step must be set and
   * shown first.
   */
  private KommentarFragment2 step;

  @Test
  public void anEarlierCommentMayGoOnButABlankOneMayNot() throws Exception {
    open("Mobilisation zweimal täglich");
    assertEquals("Mobilisation zweimal täglich", field().getText());
    assertTrue("the earlier comment", continueButton().isEnabled());

    // Three spaces count as blank: continue turns off even though the field is not empty.
    field().getEditText().setText("   ");
    idle(100);
    assertFalse("a blank comment", continueButton().isEnabled());

    field().getEditText().setText(" Lagerung alle zwei Stunden ");
    idle(100);
    assertTrue(continueButton().isEnabled());
  }

  @Test
  public void withoutAnEarlierCommentItStartsClosed() throws Exception {
    open(null);
    assertEquals("", field().getText());
    assertFalse("no comment yet", continueButton().isEnabled());
  }

  @Test
  public void goingOnHandsTheTrimmedCommentOn() throws Exception {
    open(null);
    field().getEditText().setText("  Trinkprotokoll führen  ");
    idle(100);
    // Continuing ends the one-step dialog, so result[0] gets the data the host's listener
    // received.
    continueButton().performClick();
    idle(200);
    assertNotNull("the step hands its comment on", result[0]);
    assertEquals("Trinkprotokoll führen", result[0].getString("KEY_RESULT_KOMMENTAR"));
  }

  @Test
  public void aTypedCommentIsStillThereWhenTheUserComesBackToTheStep() throws Exception {
    // Both steps share the first and last arguments; only the earlier comment differs.
    step = KommentarFragment2.Companion.newInstance(0L, "Mobilisation zweimal täglich", "Kommentar");
    KommentarFragment2 next = KommentarFragment2.Companion.newInstance(0L, "Nächster Schritt", "Kommentar");
    MultiStepDialogFragment dialog = new MultiStepDialogFragment(Arrays.asList(step, next), 0, 0,
        (cancelled, data) -> result[0] = data, false, true, null);
    dialog.show(activity.getSupportFragmentManager(), "MassnahmenplanungDialog");
    idle(300);
    field().getEditText().setText("Lagerung alle zwei Stunden");
    idle(100);
    continueButton().performClick();
    // Waits until the dialog has swapped the steps: the next step has a view and this step's view
    // is gone, so coming back has to build the view anew.
    await(() -> next.getView() != null && step.getView() == null, "the next step");

    dialog.requireView().findViewById(R.id.backButton).performClick();
    await(() -> step.getView() != null, "the comment step again");
    idle(100);
    // The field shows the text typed before going on, not the earlier comment the step was created
    // with.
    assertEquals("the comment typed before going on", "Lagerung alle zwei Stunden", field().getText());
  }

  private void open(String kommentar) throws Exception {
    step = KommentarFragment2.Companion.newInstance(0L, kommentar, "Kommentar");
    show(step, "MassnahmenplanungDialog");
  }

  private FormEditText field() {
    return step.requireView().findViewById(R.id.editText);
  }
}
