/*
 * Each test opens a DescriptionEditFragment as the only step of a MultiStepDialogFragment over a
 * plain themed AppCompatActivity, then drives it through the text field and save button in the
 * step's view. open() stores the step and wires the dialog's listener to result, so field(),
 * type() and save() work only after open(). result is non-null only when the dialog ended without
 * a cancel. The recreation tests rebuild the step through FragmentFactory from a copy of the
 * original's arguments, and one of them also hands over saved instance state.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.f3.view.MultiStepDialogFragment;
import de.norlania.lib.view.FormEditText;

/**
 * The description step of a risk history entry, run as the wizard step of a MultiStepDialogFragment:
 * it can be saved only with a description that is not blank, and saving hands the trimmed text on;
 * the framework can recreate it, title and all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class DescriptionEditFragmentTest {

  /**
   * Data the dialog gave its listener; null until the dialog ends, and set to null on a cancel.
   */
  private Bundle result;
  /**
   * The step that open() last showed; field() and save() look into its view.
   */
  private DescriptionEditFragment step;

  @Test
  public void aNewEntryIsSavedOnlyWithADescriptionAndTrimmed() {
    open(DescriptionEditFragment.Factory.createNew());
    assertFalse("an empty entry", save().isEnabled());

    type("    ");
    assertFalse("a blank entry", save().isEnabled());

    type("  Haut gerötet, Lagerung gewechselt  ");
    assertTrue(save().isEnabled());

    // Saving ends the dialog; the surrounding spaces are gone from the description it hands on.
    save().performClick();
    idle();
    assertNotNull("the dialog ends with the step's data", result);
    assertEquals("Haut gerötet, Lagerung gewechselt", result.getString("KEY_BESCHREIBUNG"));
  }

  @Test
  public void anEditedEntryStartsWithItsTextAndLosesSaveWhenCleared() {
    // The text given to create fills the field, and that unchanged text is already saveable.
    open(DescriptionEditFragment.Factory.create("Verband erneuert"));
    assertEquals("Verband erneuert", field().getText());
    assertTrue("the earlier text may be saved unchanged", save().isEnabled());

    type("");
    assertFalse("a cleared entry", save().isEnabled());
  }

  @Test
  public void anEditWithoutEarlierTextStartsUnsaveable() {
    // A null earlier text gives an empty field with save off.
    open(DescriptionEditFragment.Factory.create(null));
    assertEquals("", field().getText());
    assertFalse(save().isEnabled());
  }

  @Test
  public void theFrameworkRecreatesAnEditStepWithItsTitle() {
    DescriptionEditFragment shown = DescriptionEditFragment.Factory.create("Verband erneuert");
    // as the fragment manager restores it: by its class name, then its saved arguments
    DescriptionEditFragment again = (DescriptionEditFragment) new FragmentFactory()
        .instantiate(getClass().getClassLoader(), DescriptionEditFragment.class.getName());
    // Copies the arguments, so the new instance and the shown one do not share one Bundle.
    again.setArguments(new Bundle(shown.getArguments()));
    open(again);
    // The new instance has only the copied arguments, so the edit-entry title it shows must come
    // from them.
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.allgemein_eintrag_bearbeiten), again.getStepTitle());
  }

  @Test
  public void theFrameworkRecreatesAnEditStepWithItsDescription() {
    DescriptionEditFragment shown = DescriptionEditFragment.Factory.create("Verband erneuert");
    open(shown);
    // Saves the shown step's state while its manager still holds it; saveFragmentInstanceState
    // accepts only a fragment added to that manager.
    Fragment.SavedState state = shown.getParentFragmentManager().saveFragmentInstanceState(shown);
    DescriptionEditFragment again = (DescriptionEditFragment) new FragmentFactory()
        .instantiate(getClass().getClassLoader(), DescriptionEditFragment.class.getName());
    again.setArguments(new Bundle(shown.getArguments()));
    // The saved state is set before open() adds the fragment, which is the only time
    // setInitialSavedState is allowed.
    again.setInitialSavedState(state);
    open(again);
    // The restored step shows the earlier text again.
    assertEquals("Verband erneuert", field().getText());
  }

  // ---------------------------------------------------------------------------------------------

  private void open(DescriptionEditFragment fragment) {
    ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    // The theme is set before setup() builds the views, so the AppCompat widgets inflate with the
    // app's theme.
    controller.get().setTheme(R.style.AppTheme);
    AppCompatActivity activity = controller.setup().get();
    step = fragment;
    // The listener keeps the data only when the dialog was not cancelled; otherwise it stores
    // null.
    new MultiStepDialogFragment(Collections.singletonList(step), 0, 0, (cancelled, data) -> result = cancelled ? null : data,
        false, true, null).show(activity.getSupportFragmentManager(), "RisikoVerlaufDialog");
    idle();
  }

  private FormEditText field() {
    return step.requireView().findViewById(R.id.beschreibungEditText);
  }

  private void type(String text) {
    // Replaces the whole text, then runs the looper so anything the change posted has run before
    // the caller checks the save button.
    field().getEditText().setText(text);
    idle();
  }

  private View save() {
    return step.requireView().findViewById(R.id.saveButton);
  }

  /**
   * Runs the paused main looper until nothing is due, without moving the clock on.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
