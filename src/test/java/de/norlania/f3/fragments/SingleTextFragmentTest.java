/*
 * Checks that a description step rebuilt the way the framework rebuilds fragments keeps its title
 * and description. The test shows a step made by the factory and saves its instance state through
 * its fragment manager. It then creates a fresh instance by class name through a plain
 * FragmentFactory, which needs a public no-argument constructor. The new instance gets a copy of
 * the arguments and the saved state and is shown in a new activity, after which title and field
 * are read back.
 */
package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.f3.view.MultiStepDialogFragment;
import de.norlania.lib.view.FormEditText;

/**
 * The description step of a measure's wizard, as Android recreates it after a rotation or a process
 * restore: by its class name, then its saved arguments and state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class SingleTextFragmentTest {

  @Test
  public void theFrameworkRecreatesAnEditStepWithItsTitleAndDescription() {
    SingleTextFragment shown = SingleTextFragment.factory.createWithDescription("Beine hochlegen", "Maßnahme bearbeiten", null);
    open(shown);
    // saveFragmentInstanceState needs the fragment to be added, which the open call above has
    // done.
    Fragment.SavedState state = shown.getParentFragmentManager().saveFragmentInstanceState(shown);
    SingleTextFragment again = (SingleTextFragment) new FragmentFactory()
        .instantiate(getClass().getClassLoader(), SingleTextFragment.class.getName());
    // The arguments are copied into a new Bundle, so the second instance does not share the first
    // one's bundle.
    again.setArguments(new Bundle(shown.getArguments()));
    // Saved state can be given only before the fragment is added, so this comes before open.
    again.setInitialSavedState(state);
    open(again);
    assertEquals("Maßnahme bearbeiten", again.getStepTitle());
    // The text must come back from the arguments or the saved state, since the new instance got
    // nothing else.
    assertEquals("Beine hochlegen", again.requireView().<FormEditText>findViewById(R.id.beschreibungEditText).getText());
  }

  private static void open(SingleTextFragment step) {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    activity.setTheme(R.style.AppTheme);
    // The callback does nothing; only the step's view and title are checked.
    new MultiStepDialogFragment(Collections.singletonList(step), 0, 0, (cancelled, data) -> { }, false, true, null)
        .show(activity.getSupportFragmentManager(), "MaßnahmeBearbeitenDialog");
    shadowOf(Looper.getMainLooper()).idle();
  }
}
