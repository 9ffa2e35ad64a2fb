package de.norlania.f3.fragments;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.startup.InitializationProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.norlania.f3.activities.SplashActivity;
import de.norlania.f3.de.full.R;
import de.norlania.state.app.AppHandler;

/**
 * The app's launcher activity as the tests of this package run it: started as on a device, with the
 * main looper run while the app's background tasks finish.
 */
public abstract class AppHost {

  protected SplashActivity activity;

  /** A fresh handler, the app's startup provider and every permission the app asks for. */
  protected static void prepareApp() throws Exception {
    // the app's singletons outlive one test's Application; each test starts from a fresh handler
    java.lang.reflect.Field handler = AppHandler.class.getDeclaredField("instance");
    handler.setAccessible(true);
    handler.set(null, null);
    Application app = RuntimeEnvironment.getApplication();
    Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
    shadowOf(app).grantPermissions(asked);
  }

  protected void launchApp() {
    activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
  }

  protected Fragment current() {
    return activity.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  /** Runs the main looper while the app's background tasks (the login's AsyncTask) finish. */
  protected static void idle(long millis) throws Exception {
    long end = System.currentTimeMillis() + millis;
    do {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(20);
    } while (System.currentTimeMillis() < end);
  }

  /**
   * Waits until the start path has settled on the screen it stays on: the welcome screen on a fresh
   * device, or (a device registered by an earlier test of this JVM) the missing-lists screen or the
   * PIN pad. Before that, the start path's own later replace of R.id.container may still come.
   */
  protected void awaitStartPathEnd() throws Exception {
    await(() -> current() instanceof RegistrierungBegruessungFragment || current() instanceof KeineStammdatenVorhandenFragment
        || current() instanceof LoginNumberPadFragment, "the end of the start path");
  }

  protected void await(BooleanSupplier condition, String what) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        StringBuilder seen = new StringBuilder();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
          seen.append(' ').append(f.getClass().getSimpleName());
          if (f.getArguments() != null && f.getArguments().containsKey("title")) {
            seen.append('(').append(f.getArguments().getString("title")).append(": ").append(f.getArguments().getString("description")).append(')');
          }
        }
        fail("timed out waiting for " + what + "; shown:" + seen);
      }
      idle(100);
    }
  }
}
