package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.util.Collections;

import org.junit.Before;

import de.norlania.f3.de.full.R;
import de.norlania.f3.view.MultiStepDialogFragment;

/**
 * A wizard step run as the one step of a MultiStepDialogFragment over the app's own activity (its
 * keyboard overlay needs one).
 */
public abstract class WizardStepHost extends AppHost {

  /** What the dialog hands on when the step goes on. */
  protected final Bundle[] result = new Bundle[1];

  @Before
  public void startApp() throws Exception {
    prepareApp();
    launchApp();
    awaitStartPathEnd();
  }

  /** Shows the step in a wizard dialog under that tag. */
  protected void show(WizardStepFragment step, String tag) throws Exception {
    new MultiStepDialogFragment(Collections.singletonList(step), 0, 0, (cancelled, data) -> result[0] = data, false, true, null)
        .show(activity.getSupportFragmentManager(), tag);
    idle(300);
  }

  /**
   * The continue button of the step's keyboard overlay (a popup window of its own; the zero-width
   * popup beside it only tracks the keyboard's height).
   */
  protected static View continueButton() {
    WindowManagerGlobal global = WindowManagerGlobal.getInstance();
    for (String name : global.getViewRootNames()) {
      View root = global.getRootView(name);
      View button = root == null ? null : root.findViewById(R.id.primaryButton);
      if (button != null && root.getWidth() > 0) {
        return button;
      }
    }
    throw new AssertionError("no continue button shown");
  }
}
