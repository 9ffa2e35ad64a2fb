package de.norlania.f3.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.RadioButton;

import androidx.startup.InitializationProvider;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.activities.SplashActivity;
import de.norlania.f3.de.full.R;
import de.norlania.lib.view.ListItemWithCheckbox;
import de.norlania.f3.models.cupboard.wunddoku.Wundgrund;
import de.norlania.f3.view.MultiStepDialogFragment;
import de.norlania.state.app.AppHandler;

/**
 * The wound-bed step of the wound documentation, run as the wizard step of a MultiStepDialogFragment
 * over the app's own activity (its keyboard overlay needs one): a ticked granulation or necrosis needs
 * its kind before the step can go on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class WundgrundFragmentTest {

  private SplashActivity activity;
  private WundgrundFragment step;

  @Before
  public void startApp() throws Exception {
    java.lang.reflect.Field handler = AppHandler.class.getDeclaredField("instance");
    handler.setAccessible(true);
    handler.set(null, null);
    Application app = RuntimeEnvironment.getApplication();
    Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
    shadowOf(app).grantPermissions(asked);
    activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    long end = System.currentTimeMillis() + 20000;
    while (activity.getSupportFragmentManager().findFragmentById(R.id.container) == null) {
      if (System.currentTimeMillis() > end) {
        fail("the start path shows nothing");
      }
      idle(100);
    }
  }

  @Test
  public void aTickedGranulationNeedsItsKindBeforeGoingOn() throws Exception {
    step = WundgrundFragment.Factory.newInstance();
    new MultiStepDialogFragment(Collections.singletonList(step), 0, 0, (confirmed, data) -> { }, false, true, null)
        .show(activity.getSupportFragmentManager(), "WunddokuDialog");
    idle(300);
    View next = continueButton();
    assertTrue(next.isEnabled());

    ((ListItemWithCheckbox) step.requireView().findViewById(R.id.granulationCheckbox)).setChecked(true);
    idle(50);
    assertFalse("granulation ticked, no kind chosen", next.isEnabled());

    ((RadioButton) step.requireView().findViewById(R.id.granulationRosigRadioButton)).setChecked(true);
    idle(50);
    assertTrue(next.isEnabled());
  }

  @Test
  public void untickingNecrosisDropsItsKind() throws Exception {
    step = WundgrundFragment.Factory.newInstance();
    final android.os.Bundle[] result = new android.os.Bundle[1];
    new MultiStepDialogFragment(Collections.singletonList(step), 0, 0, (confirmed, data) -> result[0] = data, false, true, null)
        .show(activity.getSupportFragmentManager(), "WunddokuDialog");
    idle(300);
    ListItemWithCheckbox nekrose = step.requireView().findViewById(R.id.nekroseCheckbox);
    RadioButton feucht = step.requireView().findViewById(R.id.nekroseFeuchtRadioButton);
    nekrose.setChecked(true);
    feucht.setChecked(true);
    idle(50);

    nekrose.setChecked(false);
    idle(50);
    assertFalse("the kind is cleared", feucht.isChecked());
    assertFalse("and can't be chosen", feucht.isEnabled());

    continueButton().performClick();
    idle(100);
    assertNotNull("the step hands its wound bed on", result[0]);
    Wundgrund wundgrund = result[0].getParcelable("ARG_WUNDGRUND");
    assertFalse(wundgrund.getNekrose().getFeucht());
  }

  // ---------------------------------------------------------------------------------------------

  /**
   * The continue button of the step's keyboard overlay (a popup window of its own; the zero-width
   * popup beside it only tracks the keyboard's height).
   */
  private static View continueButton() {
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

  private static void idle(long millis) throws Exception {
    long end = System.currentTimeMillis() + millis;
    do {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(20);
    } while (System.currentTimeMillis() < end);
  }
}
