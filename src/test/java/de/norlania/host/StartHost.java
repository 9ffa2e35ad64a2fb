package de.norlania.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's host for the README's start command: runs the Application and the launcher activity from the
 * manifest under Robolectric, then the steps it is given (-Dsteps, separated by '|'):
 * {@code tap:TEXT}, {@code tap:@id/NAME}, {@code item:@id/LIST=POSITION} (negative counts from the end; on a Spinner it picks that entry), {@code type:@id/NAME=TEXT} (or {@code type:TEXT} into the focused
 * field), {@code back}, {@code wait:MILLIS}, {@code swipe:@id/NAME=DX,DY} (a finger dragged over a view), {@code draw:NAME} (a gesture of the app's res/raw/gestures, drawn on the
 * gesture overlay), {@code qr:TEXT} (the camera sees a QR code with TEXT; {@code {@id/NAME}} in it is that view's
 * shown text), {@code receive:ROOM=MID,VORNAME NAME,TEXT} (a colleague's app writes a message into the chat room),
 * {@code fbset:PATH=JSON} (the office writes a value into the Realtime Database, PATH under the messenger's base),
 * {@code fbget:PATH} (prints the value the Realtime Database holds there),
 * {@code push:KEY=VALUE&KEY=VALUE} (Firebase Messaging delivers a data message; a value {@code @FIELD} is that field of
 * the last received message), {@code photo:TEXT} (the back camera is pointed at a picture with TEXT written on it: the next
 * shutter press of a photo screen, e.g. {@code tap:@id/takePhotoButton}, takes that JPEG; without this step it is a plain test picture),
 * {@code matrix:TEXT} (the medication plan scan screen's camera sees a data matrix holding TEXT, e.g. a plan's {@code <MP ...>} XML),
 * {@code scroll:@id/LIST=POSITION} (the list is flicked until that position shows; negative counts from the end),
 * {@code webtap:ID} (a finger taps the element with that id on the shown web page, e.g. a body region of the wound screens' SVG),
 * {@code managespace} (the system's settings app opens the manifest's manageSpaceActivity, "Manage space"),
 * {@code clock:-MILLIS} (the user sets the device's clock back; the system sends ACTION_TIME_CHANGED).
 * A tap on a greyed-out (disabled) view does nothing; of the views with a tapped text, one that a tap clicks wins.
 * -Dsettings='KEY=VALUE;...' presets the app's own settings (Config) before the launcher starts, as
 * on a device provisioned with them. The device has a validated Wi-Fi and a back camera, runs the app in its main
 * process and sends an activity to the background (stopped) while another is on top; this device has no Play services,
 * so the app finishes a stopped activity unless -Dsettings holds Norlania-PlayServicesPruefungDeaktiviert=true.
 * After the start and after each step it prints the screen's
 * visible texts (and each new notification, as "[notification] ...") and writes a screenshot PNG into -Dshots (default target/shots):
 * the shown activity's window with its dialogs and popups on top, as a person sees it. As a device does, it fires the
 * alarms whose time has come ("[alarm] ..."), prints the activities started for other apps ("[started] ACTION DATA"), and
 * ends the app's process and empties its data directory when the app clears its user data.
 * Not a test of its own (surefire's default includes don't name it); run it with -Dtest=StartHost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = {StartHost.ShadowBarcodeDecoder.class, PdfPages.Renderer.class, PdfPages.Page.class, StartHost.TaskActivity.class, StartHost.PhoneCamera.class},
    instrumentedPackages = "com.google.android.libraries.barhopper")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartHost {

  private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
  private File shots;
  private int shot;

  @Test
  public void run() throws Exception {
    shots = new File(System.getProperty("shots", "target/shots"));
    shots.mkdirs();
    if (System.getProperty("qualifiers") != null) {
      // -Dqualifiers: another device's screen, e.g. a tablet's (sw800dp-w800dp-h1280dp-mdpi)
      RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
    }
    Application app = RuntimeEnvironment.getApplication();
    // as on a device, frames come with the clock (every 16 ms of it): an endless spinner then no longer keeps the looper busy
    ShadowChoreographer.setPaused(true);
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    // as on a device, the app runs in its main process (WorkManager's scheduler runs work only there)
    org.robolectric.shadows.ShadowApplication.setProcessName(app.getApplicationInfo().processName);
    // as on a device: the manifest's startup provider runs, and the user grants the permissions asked for
    Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    startOtherProviders(app);
    String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
    shadowOf(app).grantPermissions(asked);
    ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as a device names it
    shadowOf(connectivity).setActiveNetworkInfo(wifi);
    // the Wi-Fi is an internet connection that the system has validated, not roaming (WorkManager's network constraints)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifiCapabilities());
    camera(app);
    maps(app);
    // as a device provisioned with them: -Dsettings='KEY=VALUE;KEY=VALUE' written through the app's own Config
    for (String setting : System.getProperty("settings", "").split(";")) {
      if (setting.contains("=")) {
        de.norlania.core.app.Config.setValueForKey(setting.substring(0, setting.indexOf('=')).trim(), setting.substring(setting.indexOf('=') + 1).trim());
      }
    }
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    start(launch);
    settle(500);
    show("start");
    String steps = System.getProperty("steps", "");
    for (String step : steps.split("\\|")) {
      step = step.trim();
      if (step.isEmpty()) {
        continue;
      }
      if (ended) {
        System.out.println("== the app's process has ended");
        return;
      }
      if (stack.isEmpty() && step.startsWith("wait:")) {
        // as on a device, the app's process outlives its last screen: its background work (WorkManager's uploads) goes on
        settle(Long.parseLong(step.substring(5).trim()));
        System.out.println("== the app has closed; its process ran on for '" + step + "'");
        continue;
      }
      if (stack.isEmpty() && !step.equals("managespace")) {
        System.out.println("== the app has closed");
        return;
      }
      perform(step);
      settle(step.startsWith("wait:") ? Long.parseLong(step.substring(5).trim()) : 500);
      show(step);
    }
  }

  private void start(Intent intent) throws Exception {
    ComponentName component = intent.getComponent();
    Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
    // as on a device, the activity below goes to the background (or away, if it finished)
    if (!retire() && !stack.isEmpty()) {
      stack.peek().pause().stop();
    }
    stack.push(Robolectric.buildActivity(type, intent).setup());
    // the app's crash handler ends the process; as a device's log, the crash is printed first
    Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
      System.out.println("== the app crashed in thread " + t.getName());
      e.printStackTrace(System.out);
      if (app != null) {
        app.uncaughtException(t, e);
      }
    });
  }

  /** Lets the main looper and the app's own threads run, follows started and finished activities. */
  private void settle(long millis) throws Exception {
    long end = System.currentTimeMillis() + Math.max(millis, 200);
    do {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      surfaces();
      Thread.sleep(50);
      Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if (next != null && next.getComponent() != null) {
        start(next);
      } else if (next != null) { // for another app (maps, the phone, a browser): the run shows what was started
        System.out.println("   [started] " + next.getAction() + " " + next.getData() + (next.getCategories() == null ? "" : " " + next.getCategories()));
      }
      alarms();
      if (dataCleared()) {
        return;
      }
      if (retire() && !stack.isEmpty()) {
        stack.peek().restart().resume();
      }
    } while (System.currentTimeMillis() < end);
  }

  /**
   * Ends the topmost activity if it finished, and the ones below that finished too (all of them after a
   * finishAffinity), as the system does; true if the topmost ended. Those below are in the background (stopped).
   */
  private boolean retire() {
    boolean all = TaskActivity.affinityFinished;
    TaskActivity.affinityFinished = false;
    if (stack.isEmpty() || !(all || stack.peek().get().isFinishing())) {
      return false;
    }
    Activity finished = stack.peek().get();
    stack.pop().pause().stop().destroy();
    while (!stack.isEmpty() && (all || stack.peek().get().isFinishing())) {
      stack.pop().destroy();
    }
    if (!stack.isEmpty()) {
      answer(finished, stack.peek().get());
    }
    return true;
  }

  /**
   * As the system does: an activity started for a result (startActivityForResult, request code >= 0) hands the result
   * it set (setResult; RESULT_CANCELED if none) to the one below that started it, before that one resumes.
   */
  private static void answer(Activity finished, Activity caller) {
    Object instrumentation = org.robolectric.util.ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation");
    Object started;
    try {
      started = org.robolectric.util.ReflectionHelpers.callInstanceMethod(org.robolectric.shadow.api.Shadow.extract(instrumentation),
          "getTargetAndRequestCodeForIntent", org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, finished.getIntent()));
    } catch (NullPointerException notStartedByTheApp) { // the launcher's activity
      return;
    }
    if ((int) org.robolectric.util.ReflectionHelpers.getField(started, "requestCode") >= 0) {
      shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
  }

  private void perform(String step) throws Exception {
    System.out.println("> " + step);
    if (step.equals("back")) {
      current().onBackPressed();
    } else if (step.startsWith("item:")) {
      // item:@id/LIST=POSITION clicks that position of an AdapterView (a key without text, a list row), or picks it on a Spinner
      String spec = step.substring(5);
      android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) find(spec.substring(0, spec.indexOf('=')));
      if (list == null) {
        throw new IllegalStateException("no list for: " + step);
      }
      int pos = Integer.parseInt(spec.substring(spec.indexOf('=') + 1).trim());
      if (pos < 0) {
        pos += list.getAdapter().getCount();
      }
      if (list instanceof android.widget.Spinner) { // a Spinner ignores item clicks: a finger picks the entry from its drop-down
        // as on a device, the spinner reports a choice once, at its next layout and only if it changed (Robolectric's
        // default reports every setSelection at once, so a listener that sets the selection again calls itself for ever)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        list.setSelection(pos);
      } else {
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getAdapter().getItemId(pos));
      }
    } else if (step.startsWith("tap:")) {
      View view = find(step.substring(4).trim());
      while (view != null && !view.isClickable() && view.getParent() instanceof View) {
        if (view.getParent() instanceof AdapterView) {
          AdapterView<?> list = (AdapterView<?>) view.getParent();
          int position = list.getPositionForView(view);
          list.performItemClick(view, position, list.getItemIdAtPosition(position));
          return;
        }
        view = (View) view.getParent();
      }
      if (view == null) {
        throw new IllegalStateException("nothing to tap: " + step);
      }
      if (!view.isEnabled()) { // greyed out: a finger's tap does nothing
        System.out.println("   [tap] " + step.substring(4).trim() + " is greyed out (disabled): nothing happens");
        return;
      }
      view.performClick();
    } else if (step.startsWith("type:")) {
      String spec = step.substring(5);
      View view;
      String text;
      if (spec.startsWith("@id/") && spec.contains("=")) {
        view = find(spec.substring(0, spec.indexOf('=')));
        text = spec.substring(spec.indexOf('=') + 1);
      } else {
        view = current().getCurrentFocus();
        text = spec;
      }
      if (view instanceof ViewGroup && !(view instanceof EditText)) {
        List<View> inside = new ArrayList<>(); // a form field that wraps its EditText
        collect(view, inside);
        view = inside.stream().filter(v -> v instanceof EditText).findFirst().orElse(view);
      }
      if (!(view instanceof EditText)) {
        throw new IllegalStateException("no field to type into: " + step);
      }
      ((EditText) view).append(text);
    } else if (step.startsWith("swipe:")) {
      // swipe:@id/NAME=DX,DY (or swipe:TEXT=DX,DY) drags a finger from the view's middle by DX,DY pixels (a scrolled tour, a list row)
      String spec = step.substring(6);
      View view = find(spec.substring(0, spec.indexOf('=')));
      if (view == null) {
        throw new IllegalStateException("nothing to swipe: " + step);
      }
      String[] by = spec.substring(spec.indexOf('=') + 1).split(",");
      int[] at = new int[2]; // a finger lands on the window where the view shows, and the window routes it
      view.getLocationInWindow(at);
      float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f, dx = Float.parseFloat(by[0].trim()), dy = Float.parseFloat(by[1].trim());
      long down = SystemClock.uptimeMillis();
      for (int i = 0; i <= 10; i++) {
        int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
        MotionEvent event = MotionEvent.obtain(down, down + i * 30L, action, x + dx * i / 10, y + dy * i / 10, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
      }
    } else if (step.startsWith("draw:")) {
      draw(step.substring(5).trim());
    } else if (step.startsWith("qr:")) {
      scan(step.substring(3).trim());
    } else if (step.startsWith("fbset:")) {
      fbset(step.substring(6).trim());
    } else if (step.startsWith("fbget:")) {
      String path = firebasePath(step.substring(6).trim());
      com.google.firebase.database.FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(
          new com.google.firebase.database.ValueEventListener() {
            public void onDataChange(com.google.firebase.database.DataSnapshot data) {
              System.out.println("   " + path + " = " + String.valueOf(data.getValue()).replace("\n", ""));
            }
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
              System.out.println("   " + path + ": " + error);
            }
          });
    } else if (step.startsWith("receive:")) {
      receive(step.substring(8).trim());
    } else if (step.startsWith("push:")) {
      push(step.substring(5).trim());
    } else if (step.startsWith("webtap:")) {
      webtap(step.substring(7).trim());
    } else if (step.startsWith("photo:")) {
      PhoneCamera.scene = step.substring(6).trim();
      System.out.println("   the back camera sees: " + PhoneCamera.scene + (PhoneCamera.open ? "" : " (no photo screen has opened the camera)"));
    } else if (step.startsWith("matrix:")) {
      matrix(step.substring(7).trim());
    } else if (step.startsWith("scroll:")) {
      // scroll:@id/LIST=POSITION flicks a list until that position shows at its top (negative counts from the end: -1 is
      // its last row, e.g. a list's footer with its buttons)
      String spec = step.substring(7);
      AdapterView<?> list = (AdapterView<?>) find(spec.substring(0, spec.indexOf('=')));
      if (list == null) {
        throw new IllegalStateException("no list for: " + step);
      }
      int pos = Integer.parseInt(spec.substring(spec.indexOf('=') + 1).trim());
      list.setSelection(pos < 0 ? pos + list.getAdapter().getCount() : pos);
    } else if (step.equals("managespace")) {
      // as the system's settings app does ("Manage space" on the app's storage page): the manifest's manageSpaceActivity
      Application app = RuntimeEnvironment.getApplication();
      String manage = app.getApplicationInfo().manageSpaceActivityName;
      if (manage == null) {
        throw new IllegalStateException("the manifest names no manageSpaceActivity");
      }
      start(new Intent().setClassName(app.getPackageName(), manage).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    } else if (step.startsWith("clock:")) {
      clock(Long.parseLong(step.substring(6).trim()));
    } else if (!step.startsWith("wait:")) {
      throw new IllegalArgumentException("unknown step: " + step);
    }
  }

  /** As the system does: an alarm whose time has come fires (RTC alarms by the wall clock, the others by elapsedRealtime). */
  private static void alarms() {
    android.app.AlarmManager manager = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
      boolean wall = alarm.type == android.app.AlarmManager.RTC || alarm.type == android.app.AlarmManager.RTC_WAKEUP;
      if (alarm.triggerAtTime <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
        Intent what = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
        System.out.println("   [alarm] " + (what == null ? "a listener" : what.getComponent() != null ? what.getComponent().getShortClassName() : what.getAction())
            + (what == null || what.getExtras() == null ? "" : " " + what.getExtras()));
        shadowOf(manager).fireAlarm(alarm);
      }
    }
  }

  /** True once the app's process has ended (the system cleared its data). */
  private boolean ended;

  /**
   * As the system does when the app clears its user data (ActivityManager.clearApplicationUserData, the "Manage space"
   * screen's button): the app's process ends at once, no screen told, and its data directory is emptied. True once so.
   */
  private boolean dataCleared() {
    Application app = RuntimeEnvironment.getApplication();
    if (ended || !shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared()) {
      return ended;
    }
    ended = true;
    stack.clear();
    List<String> cleared = new ArrayList<>();
    File[] data = new File(app.getApplicationInfo().dataDir).listFiles();
    for (File f : data == null ? new File[0] : data) {
      List<File> files = new ArrayList<>();
      try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(f.toPath())) {
        walk.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(files::add);
      } catch (java.io.IOException e) {
        throw new IllegalStateException(e);
      }
      long count = files.stream().filter(File::isFile).count();
      files.forEach(File::delete);
      cleared.add(f.getName() + " (" + count + " files)");
    }
    System.out.println("== the system ended the app's process and cleared its data: " + cleared);
    return true;
  }

  /**
   * clock:-MILLIS - the user sets the device's clock back by MILLIS, and the system broadcasts ACTION_TIME_CHANGED. The
   * app's wall clock here is the JVM's (System.currentTimeMillis), which the host can't set; it moves the other clock of
   * the pair: elapsedRealtime goes on by MILLIS (as in deep sleep, the looper's uptime stays), so the wall clock then
   * stands MILLIS behind elapsedRealtime as on a device whose clock was set back. A clock set forward can't be had here.
   */
  private void clock(long millis) {
    if (millis >= 0) {
      throw new IllegalArgumentException("this host can set the device's clock back only (clock:-MILLIS)");
    }
    long before = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    org.robolectric.shadows.ShadowSystemClock.simulateDeepSleep(Duration.ofMillis(-millis));
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
    System.out.println("   the device's clock was set back: wall clock minus elapsedRealtime " + before + " -> "
        + (System.currentTimeMillis() - SystemClock.elapsedRealtime()) + " ms; ACTION_TIME_CHANGED sent");
  }

  /**
   * The camera sees a QR code holding TEXT ({@code {@id/NAME}} in it stands for that view's shown text, e.g. the
   * check code the office puts into the code): the shown QR screen gets it as its barcode analyzer hands a
   * decoded frame on, through the fragment's BarcodeResultHandler.
   */
  private void scan(String text) throws Exception {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{(@id/\\w+)}").matcher(text);
    StringBuffer content = new StringBuffer();
    while (m.find()) {
      View view = find(m.group(1));
      m.appendReplacement(content, java.util.regex.Matcher.quoteReplacement(String.valueOf(((TextView) view).getText())));
    }
    m.appendTail(content);
    androidx.fragment.app.Fragment screen = null;
    for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
      if (f instanceof de.norlania.f3.fragments.RegistrierungQrCodeFragment && f.isResumed()) {
        screen = f;
      }
    }
    if (screen == null) {
      throw new IllegalStateException("no QR screen shown");
    }
    // a decoded barcode as ML Kit gives it: its raw and display value are the code's text
    Class<?> source = com.google.mlkit.vision.barcode.Barcode.class.getConstructors()[0].getParameterTypes()[0];
    Object decoded = java.lang.reflect.Proxy.newProxyInstance(source.getClassLoader(), new Class<?>[] {source},
        (proxy, method, args) -> method.getReturnType() == String.class ? content.toString()
            : method.getReturnType() == int.class ? 0 : null);
    Object barcode = com.google.mlkit.vision.barcode.Barcode.class.getConstructors()[0].newInstance(decoded);
    java.lang.reflect.Constructor<?> handler = Class.forName("de.norlania.f3.fragments.BarcodeResultHandler")
        .getDeclaredConstructor(de.norlania.f3.fragments.RegistrierungQrCodeFragment.class);
    handler.setAccessible(true);
    @SuppressWarnings("unchecked")
    kotlin.jvm.functions.Function1<Object, Object> onFrame = (kotlin.jvm.functions.Function1<Object, Object>) handler.newInstance(screen);
    onFrame.invoke(java.util.Collections.singletonList(barcode));
  }

  /**
   * matrix:TEXT - the shown medication plan scan screen (ScanMediplanActivity) gets a decoded data matrix holding TEXT, as
   * its QRCodeImageAnalyzer hands a camera frame's ML Kit result on (status 0, raw value TEXT) to the screen's readMatrix.
   */
  private void matrix(String text) throws Exception {
    if (!(current() instanceof de.norlania.f3.activities.ScanMediplanActivity)) {
      throw new IllegalStateException("no medication plan scan screen shown");
    }
    java.lang.reflect.Method read = de.norlania.f3.activities.ScanMediplanActivity.class.getDeclaredMethod("readMatrix", kotlinx.coroutines.Deferred.class);
    read.setAccessible(true);
    read.invoke(current(), kotlinx.coroutines.CompletableDeferredKt.CompletableDeferred(
        new app.barcode.QRCodeImageAnalyzer.Result(text, 0, text, text.getBytes(java.nio.charset.StandardCharsets.UTF_8))));
  }

  /** As on a device: the manifest's other content providers start (ML Kit's, then Firebase's by their initOrder). */
  private static void startOtherProviders(Application app) throws Exception {
    android.content.pm.ProviderInfo[] providers = app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
    java.util.Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
    for (android.content.pm.ProviderInfo provider : providers) {
      if (!provider.name.equals(InitializationProvider.class.getName())) {
        Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class), provider.authority);
      }
    }
  }

  /**
   * fbset:PATH=JSON - the office writes a value into the Realtime Database (stand-in), e.g. a chat room and its members;
   * a PATH without a leading '/' is under the messenger's base "/MODUS/CARESERVICE/v0" as NorlaniaFirebase builds it.
   */
  private void fbset(String spec) throws Exception {
    String path = firebasePath(spec.substring(0, spec.indexOf('=')));
    Object value = json(new org.json.JSONTokener(spec.substring(spec.indexOf('=') + 1)).nextValue());
    com.google.firebase.database.FirebaseDatabase.getInstance().getReference(path).setValue(value);
    System.out.println("   set " + path + " = " + value);
  }

  /** PATH, or the messenger's base "/MODUS/CARESERVICE/v0/" and PATH when it has no leading '/'. */
  private static String firebasePath(String path) {
    return path.startsWith("/") ? path : "/" + new de.norlania.f3.io.NorlaniaSimpleStorage(RuntimeEnvironment.getApplication())
        .getFirebaseMode() + "/" + de.norlania.core.app.Config.getStringWithDefault(app.core.AppSettings.careService) + "/v0/" + path;
  }

  /** A parsed JSON value as the database keeps it: maps, lists, strings, booleans, longs and doubles. */
  private static Object json(Object value) throws Exception {
    if (value instanceof org.json.JSONObject) {
      org.json.JSONObject object = (org.json.JSONObject) value;
      java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
      for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, json(object.get(key)));
      }
      return map;
    }
    if (value instanceof org.json.JSONArray) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < ((org.json.JSONArray) value).length(); i++) {
        list.add(json(((org.json.JSONArray) value).get(i)));
      }
      return list;
    }
    return value instanceof Integer ? Long.valueOf((Integer) value) : value;
  }

  /** The fields of the message that the last receive step wrote (for push values written @FIELD). */
  private final java.util.Map<String, Object> received = new java.util.HashMap<>();

  /**
   * receive:ROOM=MID,VORNAME NAME,TEXT - a colleague's app writes a message into the room of the Realtime Database
   * (stand-in): a ChatNachricht of that worker, its fields encrypted under the Firebase keys the backend gave this
   * device, sent through the messenger (ChatController.sendMessage) as every device's app sends its own.
   */
  private void receive(String spec) {
    String room = spec.substring(0, spec.indexOf('='));
    String[] parts = spec.substring(spec.indexOf('=') + 1).split(",", 3);
    String[] name = parts[1].trim().split(" ", 2);
    app.core.CoreImpl core = (app.core.CoreImpl) de.norlania.state.app.NorlaniaApp.getInstance().getCore();
    de.norlania.f3.models.cupboard.Mitarbeiter colleague = new de.norlania.f3.models.cupboard.Mitarbeiter(parts[0].trim(), "",
        "", name[0], name.length > 1 ? name[1] : "", de.norlania.f3.models.cupboard.Mitarbeiter.Geschlecht.W, false);
    de.norlania.f3.models.ChatNachricht message = new de.norlania.f3.models.ChatNachricht(colleague, parts[2].trim(), null,
        core.getMessageFactory().listFirebaseKeys(), de.norlania.f3.models.ChatNachricht.getNOT_LOCAL(), null, null);
    core.getChatController().sendMessage(message, de.norlania.f3.models.ui.ChatRoom.erzeuge(room, room, false));
    received.clear();
    received.putAll(message.toFirebaseValue());
    System.out.println("   written to room " + room + ": " + String.valueOf(received).replace("\n", ""));
  }

  /**
   * push:KEY=VALUE&KEY=VALUE - Firebase Messaging delivers a data message: its intent goes to handleIntent of the
   * messaging service the manifest declares (com.google.firebase.MESSAGING_EVENT), which hands it to onMessageReceived.
   * Values are URL-encoded; a value @FIELD is that field of the message the last receive step wrote.
   */
  private void push(String spec) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
    intent.putExtra("from", "norlania@fcm.googleapis.com");
    intent.putExtra("google.message_id", "0:" + System.nanoTime());
    for (String pair : spec.split("&")) {
      String key = pair.substring(0, pair.indexOf('='));
      String value = java.net.URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8");
      intent.putExtra(key, value.startsWith("@") ? String.valueOf(received.get(value.substring(1))) : value);
    }
    android.content.pm.ResolveInfo declared = app.getPackageManager().resolveService(
        new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
    Class<? extends com.google.firebase.messaging.FirebaseMessagingService> type = Class.forName(declared.serviceInfo.name)
        .asSubclass(com.google.firebase.messaging.FirebaseMessagingService.class);
    Robolectric.buildService(type).create().get().handleIntent(intent);
  }

  private final java.util.Set<String> notified = new java.util.HashSet<>();

  /** The status bar: each notification the app posted since the last screen (a conversation's title and messages). */
  private void showNotifications() {
    android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
      if ((n.flags & android.app.Notification.FLAG_GROUP_SUMMARY) != 0) {
        continue;
      }
      androidx.core.app.NotificationCompat.MessagingStyle style =
          androidx.core.app.NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n);
      StringBuilder line = new StringBuilder(String.valueOf(style != null && style.getConversationTitle() != null
          ? style.getConversationTitle() : n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
      if (style != null) {
        for (androidx.core.app.NotificationCompat.MessagingStyle.Message m : style.getMessages()) {
          line.append(" | ").append(m.getPerson() == null ? "" : m.getPerson().getName()).append(": ").append(m.getText());
        }
      } else {
        line.append(" | ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
      }
      if (notified.add(n.when + line.toString())) {
        System.out.println("   [notification] " + line);
      }
    }
  }

  /** Draws the named gesture of the app's library (res/raw/gestures) on the topmost gesture overlay, as a finger. */
  private void draw(String name) {
    Application app = RuntimeEnvironment.getApplication();
    GestureLibrary library = GestureLibraries.fromRawResource(app,
        app.getResources().getIdentifier("gestures", "raw", app.getPackageName()));
    List<Gesture> gestures = library.load() ? library.getGestures(name) : null;
    if (gestures == null || gestures.isEmpty()) {
      throw new IllegalStateException("no such gesture: " + name);
    }
    GestureOverlayView overlay = null;
    for (View root : roots()) {
      List<View> all = new ArrayList<>();
      collect(root, all);
      for (View v : all) {
        if (v instanceof GestureOverlayView) {
          overlay = (GestureOverlayView) v;
        }
      }
    }
    if (overlay == null) {
      throw new IllegalStateException("no gesture overlay to draw on");
    }
    float[] points = gestures.get(0).getStrokes().get(0).points;
    float scale = Math.min(overlay.getWidth(), overlay.getHeight()) / 250f;
    long down = SystemClock.uptimeMillis();
    for (int i = 0; i < points.length; i += 2) {
      int action = i == 0 ? MotionEvent.ACTION_DOWN
          : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      MotionEvent event = MotionEvent.obtain(down, down + i * 8L, action, points[i] * scale, points[i + 1] * scale, 0);
      overlay.dispatchTouchEvent(event);
      event.recycle();
    }
  }

  private Activity current() {
    return stack.peek().get();
  }

  /**
   * The topmost window's view with that id (@id/NAME), that text or that content description: one that a tap clicks
   * before one that it doesn't (a transparent button over an image), else the last text or the first description found.
   */
  private View find(String what) {
    List<View> roots = roots();
    for (int i = roots.size() - 1; i >= 0; i--) {
      List<View> all = new ArrayList<>();
      collect(roots.get(i), all);
      View found = null;
      for (View v : all) {
        if (what.startsWith("@id/")) {
          int id = v.getResources().getIdentifier(what.substring(4), "id", RuntimeEnvironment.getApplication().getPackageName());
          if (id != 0 && v.getId() == id) {
            found = v;
          }
        } else if (v instanceof TextView && what.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())
            && (found == null || tappable(v) || !tappable(found))) {
          found = v;
        } else if ((found == null || tappable(v) && !tappable(found)) && what.equalsIgnoreCase(String.valueOf(v.getContentDescription()))) {
          found = v;
        }
      }
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** True if a tap on the view clicks something: the view, a clickable view around it or the list row it is in. */
  private static boolean tappable(View view) {
    for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
      if (v.isClickable() || v.getParent() instanceof AdapterView) {
        return true;
      }
    }
    return false;
  }

  /** The shown windows' root views, bottom first (the activity's, then dialogs and popups). */
  public static List<View> roots() {
    List<View> roots = new ArrayList<>();
    WindowManagerGlobal global = WindowManagerGlobal.getInstance();
    for (String name : global.getViewRootNames()) {
      View root = global.getRootView(name);
      if (root != null && root.isShown()) {
        roots.add(root);
      }
    }
    return roots;
  }

  private static void collect(View view, List<View> into) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    into.add(view);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), into);
      }
    }
  }

  private void show(String label) throws Exception {
    if (stack.isEmpty()) {
      System.out.println("== the app has closed after '" + label + "'");
      return;
    }
    System.out.println("== " + current().getClass().getSimpleName() + " after '" + label + "'");
    // what a person sees: the shown activity's window and the windows over it (its dialogs and popups), not the
    // activities in the background
    View base = current().getWindow().getDecorView();
    List<View> roots = roots();
    roots = roots.contains(base) ? roots.subList(roots.indexOf(base), roots.size()) : roots;
    for (View root : roots) {
      List<View> all = new ArrayList<>();
      collect(root, all);
      for (View v : all) {
        if (v instanceof TextView) {
          CharSequence text = ((TextView) v).getText();
          if (text != null && text.toString().trim().length() > 0) {
            System.out.println("   " + text.toString().trim().replace('\n', ' '));
          }
        }
      }
    }
    showNotifications();
    Bitmap bitmap = Bitmap.createBitmap(Math.max(base.getWidth(), 1), Math.max(base.getHeight(), 1), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(Color.WHITE);
    base.draw(canvas);
    for (View window : roots) {
      if (window == base || !(window.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)) {
        continue;
      }
      // each window over it where the window manager places it (its gravity and offset on the screen), dimming what is
      // below if it asks to (a dialog)
      android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
      if ((params.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
        canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
      }
      android.graphics.Rect at = new android.graphics.Rect();
      android.view.Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
          params.x, params.y, at, View.LAYOUT_DIRECTION_LTR);
      canvas.save();
      canvas.translate(at.left, at.top);
      window.draw(canvas);
      canvas.restore();
    }
    File file = new File(shots, String.format("step-%02d.png", shot++));
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("   [screenshot " + file.getPath() + "]");
  }

  private static android.net.NetworkCapabilities wifiCapabilities() {
    android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
    org.robolectric.shadows.ShadowNetworkCapabilities set = shadowOf(capabilities);
    set.addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
    for (int c : new int[] {android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET, android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED,
        android.net.NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING, android.net.NetworkCapabilities.NET_CAPABILITY_NOT_METERED}) {
      set.addCapability(c);
    }
    return capabilities;
  }

  /** As a phone: a maps app that opens geo: addresses (the navigation the app starts, shown as "[started] ..."). */
  private static void maps(Application app) {
    android.content.pm.PackageInfo maps = new android.content.pm.PackageInfo();
    maps.packageName = "com.example.maps";
    maps.applicationInfo = new android.content.pm.ApplicationInfo();
    maps.applicationInfo.packageName = maps.packageName;
    maps.applicationInfo.nonLocalizedLabel = "Karten";
    android.content.pm.ActivityInfo map = new android.content.pm.ActivityInfo();
    map.packageName = maps.packageName;
    map.name = "com.example.maps.MapActivity";
    map.applicationInfo = maps.applicationInfo;
    map.exported = true;
    shadowOf(app.getPackageManager()).installPackage(maps);
    shadowOf(app.getPackageManager()).addOrUpdateActivity(map);
    android.content.IntentFilter geo = new android.content.IntentFilter(Intent.ACTION_VIEW);
    geo.addCategory(Intent.CATEGORY_DEFAULT);
    geo.addDataScheme("geo");
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(maps.packageName, map.name), geo);
  }

  /** As a phone: one back camera (CameraX finds it for the QR screen), with the usual preview and analysis sizes. */
  private static void camera(Application app) {
    android.hardware.camera2.CameraCharacteristics back = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
    org.robolectric.shadows.ShadowCameraCharacteristics set = org.robolectric.shadow.api.Shadow.extract(back);
    set.set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK);
    set.set(android.hardware.camera2.CameraCharacteristics.SENSOR_ORIENTATION, 90);
    set.set(android.hardware.camera2.CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
        android.hardware.camera2.CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
    set.set(android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
        new int[] {android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
    org.robolectric.shadows.StreamConfigurationMapBuilder sizes = org.robolectric.shadows.StreamConfigurationMapBuilder.newBuilder();
    for (int format : new int[] {android.graphics.ImageFormat.PRIVATE, android.graphics.ImageFormat.YUV_420_888, 0x21 /* JPEG, as the HAL names it */}) {
      sizes.addOutputSize(format, new android.util.Size(1280, 720)).addOutputSize(format, new android.util.Size(640, 480));
    }
    set.set(android.hardware.camera2.CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
    shadowOf((android.hardware.camera2.CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
    // the same back camera through the older API (the app's photo screens: CameraWrapper on android.hardware.Camera)
    android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
    info.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
    info.orientation = 90;
    org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
  }

  /**
   * webtap:ID - a finger taps the element with that id on the topmost shown web page (the data a WebView loaded, e.g.
   * the wound screens' body SVG): its onclick, a call of the app's JavaScript interface such as
   * {@code Android.onRegionClicked('ID')}, runs as a WebView runs it, on the WebView's own (JavaBridge) thread.
   */
  private void webtap(String id) throws Exception {
    java.util.regex.Pattern element = java.util.regex.Pattern.compile("id=\"" + java.util.regex.Pattern.quote(id)
        + "\"[^>]*onclick=\"(\\w+)\\.(\\w+)\\('([^']*)'\\)\"");
    List<View> roots = roots();
    for (int i = roots.size() - 1; i >= 0; i--) {
      List<View> all = new ArrayList<>();
      collect(roots.get(i), all);
      java.util.Collections.reverse(all);
      for (View v : all) {
        if (!(v instanceof android.webkit.WebView)) {
          continue;
        }
        org.robolectric.shadows.ShadowWebView web = shadowOf((android.webkit.WebView) v);
        String page = web.getLastLoadData() != null ? web.getLastLoadData().data
            : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : null;
        java.util.regex.Matcher onclick = page == null ? null : element.matcher(page);
        if (onclick == null || !onclick.find()) {
          continue;
        }
        Object bridge = web.getJavascriptInterface(onclick.group(1));
        java.lang.reflect.Method method = bridge == null ? null : bridge.getClass().getMethod(onclick.group(2), String.class);
        if (method == null || !method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
          throw new IllegalStateException("the page's " + onclick.group(1) + "." + onclick.group(2) + " is no JavaScript interface of the app");
        }
        String argument = onclick.group(3);
        Throwable[] failed = new Throwable[1];
        Thread bridgeThread = new Thread(() -> {
          try {
            method.invoke(bridge, argument);
          } catch (ReflectiveOperationException e) {
            failed[0] = e.getCause() != null ? e.getCause() : e;
          }
        }, "JavaBridge");
        bridgeThread.start();
        bridgeThread.join();
        if (failed[0] != null) {
          throw new IllegalStateException("onclick of " + id + " failed", failed[0]);
        }
        System.out.println("   [web page] tapped " + id + ": " + onclick.group(1) + "." + onclick.group(2) + "('" + argument + "')");
        return;
      }
    }
    throw new IllegalStateException("no shown web page has an element to tap: " + id);
  }

  /** The SurfaceViews whose surface the device has created, and the holder callbacks told of it. */
  private final java.util.Map<android.view.SurfaceView, java.util.Set<android.view.SurfaceHolder.Callback>> surfaces = new java.util.HashMap<>();

  /**
   * As the system does: a shown SurfaceView (a camera preview) gets its surface, and its holder's callbacks hear of it
   * (surfaceCreated, then surfaceChanged with the view's size); when the view is no longer shown, surfaceDestroyed.
   * For the app's own camera screens (CameraWrapper on android.hardware.Camera).
   */
  private void surfaces() {
    java.util.Set<android.view.SurfaceView> shown = new java.util.HashSet<>();
    for (View root : roots()) {
      List<View> all = new ArrayList<>();
      collect(root, all);
      for (View v : all) {
        if (v instanceof android.view.SurfaceView && v.isAttachedToWindow() && v.getWidth() > 0 && v.getHeight() > 0) {
          shown.add((android.view.SurfaceView) v);
        }
      }
    }
    for (android.view.SurfaceView view : shown) {
      org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
          ((org.robolectric.shadows.ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(view)).getFakeSurfaceHolder();
      java.util.Set<android.view.SurfaceHolder.Callback> told = surfaces.computeIfAbsent(view, v -> new java.util.HashSet<>());
      told.retainAll(holder.getCallbacks());
      for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
        // CameraX's preview (the QR screen) needs a real Surface, which this holder has not: it stays without frames
        if (!callback.getClass().getName().startsWith("androidx.camera.") && told.add(callback)) {
          callback.surfaceCreated(holder);
          callback.surfaceChanged(holder, android.graphics.PixelFormat.RGB_565, view.getWidth(), view.getHeight());
        }
      }
    }
    for (java.util.Iterator<android.view.SurfaceView> it = surfaces.keySet().iterator(); it.hasNext(); ) {
      android.view.SurfaceView view = it.next();
      if (!shown.contains(view)) {
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
            ((org.robolectric.shadows.ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(view)).getFakeSurfaceHolder();
        java.util.Set<android.view.SurfaceHolder.Callback> told = surfaces.get(view);
        it.remove();
        for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
          if (told.contains(callback)) {
            callback.surfaceDestroyed(holder);
          }
        }
      }
    }
  }

  /**
   * The back camera through android.hardware.Camera, as a phone's: a picture taken comes a moment later, the shutter
   * callback first, then the JPEG of the picture size set in the camera's parameters, showing the scene of the
   * last photo step (a reddened patch on skin, the step's text written over it).
   */
  @org.robolectric.annotation.Implements(android.hardware.Camera.class)
  public static class PhoneCamera extends org.robolectric.shadows.ShadowCamera {
    static String scene = "Testbild";
    static boolean open;

    @org.robolectric.annotation.RealObject
    private android.hardware.Camera camera;

    @org.robolectric.annotation.Implementation
    protected static android.hardware.Camera open(int cameraId) {
      open = true;
      return org.robolectric.shadows.ShadowCamera.open(cameraId);
    }

    @org.robolectric.annotation.Implementation
    @Override
    protected void release() {
      open = false;
      super.release();
    }

    @org.robolectric.annotation.Implementation
    @Override
    protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
        android.hardware.Camera.PictureCallback jpeg) {
      android.hardware.Camera.Size size = getParameters().getPictureSize();
      byte[] picture = jpeg(scene, size.width, size.height);
      new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
        if (shutter != null) {
          shutter.onShutter();
        }
        if (raw != null) {
          raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
          jpeg.onPictureTaken(picture, camera);
        }
      }, 300);
      System.out.println("   [camera] picture taken: " + size.width + "x" + size.height + " JPEG, " + picture.length + " bytes (" + scene + ")");
    }

    /** A JPEG of the scene: skin with a reddened oval patch in the middle and TEXT written below it. */
    static byte[] jpeg(String text, int width, int height) {
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      canvas.drawColor(0xffe8b894);
      android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
      paint.setColor(0xffb03030);
      canvas.drawOval(new android.graphics.RectF(width * 0.3f, height * 0.3f, width * 0.7f, height * 0.6f), paint);
      paint.setColor(0xff202020);
      paint.setTextSize(height / 12f);
      paint.setTextAlign(android.graphics.Paint.Align.CENTER);
      canvas.drawText(text, width / 2f, height * 0.8f, paint);
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
      bitmap.recycle();
      return out.toByteArray();
    }
  }

  /** Activity as Robolectric shadows it, noting a finishAffinity: the system then ends the task's activities below. */
  @org.robolectric.annotation.Implements(Activity.class)
  public static class TaskActivity extends org.robolectric.shadows.ShadowActivity {
    static boolean affinityFinished;

    @org.robolectric.annotation.Implementation
    @Override
    protected void finishAffinity() {
      super.finishAffinity();
      affinityFinished = true;
    }
  }

  /**
   * The device's barcode decoder: ML Kit's native library (barhopper) is part of a device's app, not of this JVM;
   * here the decoder loads nothing and finds no code in a frame (the camera's codes come by the qr: step).
   */
  @org.robolectric.annotation.Implements(className = "com.google.android.libraries.barhopper.BarhopperV2", isInAndroidSdk = false)
  public static class ShadowBarcodeDecoder {
    @org.robolectric.annotation.Implementation
    protected void __constructor__() {
    }

    @org.robolectric.annotation.Implementation
    protected void create() {
    }

    @org.robolectric.annotation.Implementation
    protected void close() {
    }
  }
}
