package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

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
import de.norlania.f3.view.MultiStepDialogFragment;
import de.norlania.lib.view.FormEditText;
import de.norlania.state.app.AppHandler;

/**
 * The comment step of a measure plan, run as the wizard step of a MultiStepDialogFragment over the
 * app's own activity: it goes on only with a comment that is not blank, and hands the trimmed text on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class KommentarFragment2Test {

  private SplashActivity activity;
  private KommentarFragment2 step;
  private final Bundle[] result = new Bundle[1];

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
  public void anEarlierCommentMayGoOnButABlankOneMayNot() throws Exception {
    open("Mobilisation zweimal täglich");
    assertEquals("Mobilisation zweimal täglich", field().getText());
    assertTrue("the earlier comment", continueButton().isEnabled());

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
    continueButton().performClick();
    idle(200);
    assertNotNull("the step hands its comment on", result[0]);
    assertEquals("Trinkprotokoll führen", result[0].getString("KEY_RESULT_KOMMENTAR"));
  }

  private void open(String kommentar) throws Exception {
    step = KommentarFragment2.Companion.newInstance(0L, kommentar, "Kommentar");
    new MultiStepDialogFragment(Collections.singletonList(step), 0, 0, (confirmed, data) -> result[0] = data, false, true, null)
        .show(activity.getSupportFragmentManager(), "MassnahmenplanungDialog");
    idle(300);
  }

  private FormEditText field() {
    return step.requireView().findViewById(R.id.editText);
  }

  // ---------------------------------------------------------------------------------------------

  /** The continue button of the step's keyboard overlay (a popup window of its own). */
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
