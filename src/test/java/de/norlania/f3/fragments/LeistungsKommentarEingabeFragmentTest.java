package de.norlania.f3.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.os.Bundle;

import androidx.startup.InitializationProvider;

import java.time.Duration;
import java.util.ArrayList;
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
import de.norlania.lib.view.FormEditText;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.LeistungsKommentar;
import de.norlania.f3.models.cupboard.MassnahmeZiel;
import de.norlania.f3.view.MultiStepDialogFragment;
import de.norlania.state.app.AppHandler;

/**
 * The comment step for the measures of a service, run as the wizard step of a MultiStepDialogFragment
 * over the app's own activity: a blank comment can't go on, and going on makes one comment per chosen
 * goal, named by the goal's reference id or else its service id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class LeistungsKommentarEingabeFragmentTest {

  private SplashActivity activity;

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
  public void aCommentGoesOnTrimmedOncePerChosenGoal() throws Exception {
    BackendId kid = new BackendId("4711");
    LeistungsKommentarEingabeFragment step = LeistungsKommentarEingabeFragment.Companion.create(kid);
    ArrayList<MassnahmeZiel> ziele = new ArrayList<>();
    ziele.add(new MassnahmeZiel(null, null, new BackendId("L1"), "77", "Mobilität", "Gehtraining", null));
    ziele.add(new MassnahmeZiel(null, null, new BackendId("L2"), null, "Ernährung", "Trinkprotokoll", null));
    step.getArguments().putParcelableArrayList("KEY_AUSGEW\u00c4HLTE_MASSNAHMEN_ZIELE", ziele);
    final Bundle[] result = new Bundle[1];
    new MultiStepDialogFragment(Collections.singletonList(step), 0, 0, (confirmed, data) -> result[0] = data, false, true, null)
        .show(activity.getSupportFragmentManager(), "KommentarDialog");
    idle(300);
    View next = continueButton();
    assertFalse("no comment yet", next.isEnabled());

    FormEditText kommentar = step.requireView().findViewById(R.id.kommentarEditText);
    kommentar.getEditText().setText("   ");
    idle(50);
    assertFalse("a blank comment", next.isEnabled());

    kommentar.getEditText().setText("  Gut vertragen ");
    idle(50);
    assertTrue(next.isEnabled());
    next.performClick();
    idle(100);

    assertNotNull("the step hands its comments on", result[0]);
    ArrayList<LeistungsKommentar> kommentare = result[0].getParcelableArrayList("KEY_LEISTUNGSKOMMENTARE");
    assertEquals(2, kommentare.size());
    assertEquals(new LeistungsKommentar(new BackendId("77"), kid, "Gehtraining", "Gut vertragen"), kommentare.get(0));
    assertEquals(new LeistungsKommentar(new BackendId("L2"), kid, "Trinkprotokoll", "Gut vertragen"), kommentare.get(1));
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
