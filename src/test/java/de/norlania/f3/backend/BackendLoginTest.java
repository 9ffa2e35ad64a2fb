package de.norlania.f3.backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Normal mode against the backend stand-in: the welcome screen's developer registration with the stand-in's
 * server and database, the master data it loads, the PIN pad's login preview with a CIN of the seed and the
 * duty fetched from it onto the tour screen, the duty begun there, an activity begun and ended at a customer and
 * the duty ended; the bookings reach the stand-in through BuchungUploadWorker as WorkManager runs it, the office
 * activity's begin and end already after its plain end ("Bestätigen und beenden"), before the duty ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendLoginTest {

  private final AppDriver app = new AppDriver();

  @Test
  public void registrationLoginPreviewAndDutyFromTheStandIn() throws Exception {
    // as a device: the app runs in its main process on a validated Wi-Fi (WorkManager runs the uploads only then)
    Application device = RuntimeEnvironment.getApplication();
    ShadowApplication.setProcessName(device.getApplicationInfo().processName);
    ConnectivityManager connectivity = (ConnectivityManager) device.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
    shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
    for (int c : new int[] {NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
        NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING, NetworkCapabilities.NET_CAPABILITY_NOT_METERED}) {
      shadowOf(wifi).addCapability(c);
    }
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
    app.start();
    // the developer registration: the master data are loaded from the stand-in, then the PIN pad
    app.register();
    assertTrue(StandIn.log().contains("/demo/mobil/kdliste.xml"));

    // login preview with the seed's CIN: the name question names the seed's employee
    app.login("123456");
    assertTrue(app.shown("Sind Sie Anna Ahorn?"));
    app.toTheStartMenu();

    // the duty: its preview, then the duty order fetched from the stand-in, shown on the tour screen
    app.dutyPreview();
    assertTrue(app.shown("Tour Nord Früh"));
    app.tap("Dienst akzeptieren");
    app.await(() -> follow() && app.top instanceof de.norlania.f3.activities.strasse.StrasseActivity, "the tour screen");
    app.await(() -> app.shown("Ulme, Gertrud"), "the duty's customers on the tour screen");
    assertTrue(app.shown("Holunder, Heinrich"));
    assertTrue(StandIn.log().contains("POST /demo/mobil/hole-da-norlania {cin=123456}"));

    tourScreen = app.top;
    app.tap("Dienst beginnen");
    app.idle(1000);
    app.tap("Wie geplant");
    // the office's set-up time, then the first customer's visit: each begun and ended on its own screen
    for (String text : new String[] {"Gelesen und beginnen", "Beenden", "Bestätigen und beenden"}) {
      press(text);
    }
    // the office's plain end starts the uploads: its begin and end reach the stand-in while the duty goes on
    app.await(() -> follow() && received().contains("<tb ") && received().contains("<te "), "the office's <tb>/<te> at the stand-in");
    for (String text : new String[] {"Starten", "Gelesen und beginnen", "Beenden", "Bestätigen und beenden", "Ja"}) {
      press(text);
    }
    // the duty ended early: its button is the tour's last entry, a finger drags the tour there
    app.await(() -> follow() && app.top == tourScreen, "the tour screen again");
    for (int i = 0; i < 3; i++) {
      drag(tourScreen.findViewById(de.norlania.f3.de.full.R.id.listen_container), 600);
      app.idle(1500);
    }
    press("Dienst vorzeitig beenden");
    press("Dienst beenden");
    app.await(() -> follow() && app.shown("Auf Wiedersehen, Anna Ahorn!"), "the goodbye");
    // the bookings went out through BuchungUploadWorker as WorkManager ran it by itself (the device's network
    // meets its constraint): duty begin, the activities' begins and ends (one at the customer), duty end
    app.await(() -> received().contains("<de "), "the duty end at the stand-in");
    String received = received();
    assertTrue(received, received.contains("daid=\"5001\"") && received.contains("<db ")
        && received.contains("<tb ") && received.contains("<kd kid=\"11\"/></tb><te ") && received.contains("<de ")
        && !received.contains("ref=\"-")); // an end refers to its begin (the last booking), not to time 0
  }

  private android.app.Activity tourScreen;
  private final java.util.Deque<org.robolectric.android.controller.ActivityController<? extends android.app.Activity>> started =
      new java.util.ArrayDeque<>();

  /** As the system: starts the activities the app starts, ends those it finishes; the topmost is app.top. Always true. */
  private boolean follow() {
    android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    if (next != null && next.getComponent() != null) {
      try {
        started.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup());
      } catch (ClassNotFoundException e) {
        throw new AssertionError(e);
      }
      app.top = started.peek().get();
    }
    while (!started.isEmpty() && started.peek().get().isFinishing()) {
      started.pop().pause().stop().destroy();
      if (!started.isEmpty()) {
        app.top = started.peek().restart().resume().get();
      }
    }
    return true;
  }

  /** Waits until a shown window has that text (following the activities), then taps it. */
  private void press(String text) throws Exception {
    app.await(() -> follow() && AppDriver.roots().stream().anyMatch(r -> AppDriver.find(r, text) != null), text);
    app.idle(500); // the screen settles: the topmost window with the text is tapped
    app.tap(text);
  }

  /** A finger dragged down over the view from its middle. */
  private static void drag(android.view.View view, float dy) {
    long down = android.os.SystemClock.uptimeMillis();
    for (int i = 0; i <= 10; i++) {
      int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
      android.view.MotionEvent event = android.view.MotionEvent.obtain(down, down + i * 30L, action, view.getWidth() / 2f, view.getHeight() / 2f + dy * i / 10, 0);
      view.dispatchTouchEvent(event);
      event.recycle();
    }
  }

  private static String received() {
    try {
      return StandIn.received("verarbeite-buchung");
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
