package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import androidx.startup.InitializationProvider;

import de.norlania.core.app.Config;
import de.norlania.f3.models.ActivationResult;
import de.norlania.f3.models.DienstauftragGesperrtInfo;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.io.NorlaniaCupboard;
import de.norlania.state.app.NorlaniaApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The core's start phases and the rules that the start, registration, login, master-data and duty jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreImplTest {

  private final List<String> calls = new ArrayList<>();

  private final StatusListener listener = new StatusListener() {
    @Override
    public void onStart() {
      calls.add("onStart");
    }

    @Override
    public void onStop() {
      calls.add("onStop");
    }

    @Override
    public void report(boolean serverStatus, String label, Throwable e) {
      calls.add("report " + label);
    }

    @Override
    public void onDone() {
      calls.add("onDone");
    }
  };

  /** each test starts on a fresh device: the database helpers are cached per file for the process */
  @Before
  public void freshDatabases() throws Exception {
    Field instances = NorlaniaCupboard.class.getDeclaredField("instances");
    instances.setAccessible(true);
    instances.set(null, null);
    // the config sources outlive a test too
    Config.setBoolean(AppSettings.trainingOnly, false);
    // WorkManager, as the app's startup provider sets it up (the preview schedules the catalogue refresh)
    Application app = RuntimeEnvironment.getApplication();
    Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
  }

  /** the app holds its core as createSession sets it (the chat of the training rooms reads it there) */
  private static void setAppCore(CoreImpl core) throws Exception {
    Field field = NorlaniaApp.class.getDeclaredField("core");
    field.setAccessible(true);
    field.set(NorlaniaApp.getInstance(), core);
  }

  private CoreImpl start() {
    CoreImpl core = new CoreImpl();
    core.initialize(listener);
    return core;
  }

  /** A device without registration comes up ready and asks for the registration */
  @Test
  public void unregisteredDeviceStartsAndAsksForRegistration() {
    CoreImpl core = start();
    assertEquals("[onStop]", calls.toString());
    assertTrue(core.isReadyForUse());
    assertFalse(core.isTraining());
  }

  /** A training-only build registers itself (code 1212) and says it is done */
  @Test
  public void trainingOnlyBuildRegistersItself() {
    Config.setBoolean(AppSettings.trainingOnly, true);
    CoreImpl core = start();
    assertEquals("[onDone]", calls.toString());
    assertNotNull(core.getDeviceRegistration());
  }

  /** the core refuses work before its start phases have run */
  @Test
  public void coreRefusesWorkBeforeInitialisation() {
    try {
      new CoreImpl().getStatus();
      fail("getStatus before initialize");
    } catch (IllegalStateException expected) {
    }
    // but the clock-change hook that the time-set receiver calls at any time ignores it
    new CoreImpl().recordClockChange();
  }

  /** An access number starting with 0 selects training, any other (or none) normal mode */
  @Test
  public void accessNumberSelectsTheMode() {
    CoreImpl core = start();
    final AppSettings[] got = new AppSettings[1];
    ItemCallback cb = new ItemCallback() {
      @Override
      public void onSelected(AppSettings item) {
        got[0] = item;
      }
    };
    core.wechsleModus("0815", cb);
    assertTrue(core.isTraining());
    assertEquals(0L, got[0].getMaxInactivity());
    core.wechsleModus("4711", cb);
    assertFalse(core.isTraining());
    core.wechsleModus("0815", cb);
    core.wechsleModus(null, cb);
    assertFalse(core.isTraining());
  }

  /** a training-only build stays in training whatever the access number */
  @Test
  public void trainingOnlyBuildIgnoresTheAccessNumber() {
    CoreImpl core = start();
    Config.setBoolean(AppSettings.trainingOnly, true);
    core.wechsleModus("4711", new ItemCallback() {
      @Override
      public void onSelected(AppSettings item) {
      }
    });
    assertTrue(core.isTraining());
  }

  /** a stored partial reset order wipes the master-data dates at the next start, and only at that one */
  @Test
  public void partialResetOrderWipesOnce() {
    assertWipesOnce(false);
  }

  /** the full reset order (everything deleted, the marker with it) wipes once as well */
  @Test
  public void fullResetOrderWipesOnce() {
    assertWipesOnce(true);
  }

  private void assertWipesOnce(boolean alles) {
    AppSettings normal = new AppSettings(ModeSettings.NORMAL);
    CoreImpl core = start();
    normal.setListsUpdatedDate("15.12.2026");
    core.speichereResetauftrag(alles);
    start();
    assertFalse(normal.hasListsUpdatedDate());
    normal.setListsUpdatedDate("16.12.2026");
    start();
    assertEquals("16.12.2026", normal.getListsUpdatedDate());
    assertEquals("[onStop, onStop, onStop]", calls.toString());
  }

  /** after reset (logout) the core refuses work again until it has started anew */
  @Test
  public void resetMakesTheCoreUnready() {
    CoreImpl core = start();
    core.reset();
    assertFalse(core.isReadyForUse());
    try {
      core.getStatus();
      fail("getStatus after reset");
    } catch (IllegalStateException expected) {
    }
  }

  private final AssignmentView view = new AssignmentView() {
    @Override public void showLoading() { calls.add("showLoading"); }
    @Override public void hideLoading() { calls.add("hideLoading"); }
    @Override public void showDetails() { calls.add("showDetails"); }
    @Override public void showLocked(DienstauftragGesperrtInfo info) { calls.add("showLocked"); }
    @Override public void onClose() { calls.add("onClose"); }
    @Override public void onCancelled() { calls.add("onCancelled"); }
    @Override public void finish() { calls.add("finish"); }
    @Override public void onOpen() { calls.add("onOpen"); }
    @Override public void onSaved() { calls.add("onSaved"); }
    @Override public void show(String info) { calls.add("show " + info); }
    @Override public void reset() { calls.add("reset"); }
  };

  /** In training: the preview for a worker's access number, then the duty taken; a wrong number is refused */
  @Test
  public void trainingDutyIsPreviewedAndTaken() throws Exception {
    Config.setBoolean(AppSettings.trainingOnly, true);
    CoreImpl core = start();
    setAppCore(core);
    calls.clear();
    core.refreshAll("099999", view);
    assertEquals("[show 099999]", calls.toString());
    calls.clear();
    core.refreshAll("086001", view);
    assertTrue(calls.toString(), calls.contains("onOpen") || calls.contains("showLoading"));
    assertTrue(core.getStatus().istAusserDienst());
    calls.clear();
    core.selectArea(view, Bereich.KEIN_BEREICH);
    assertEquals("[onOpen]", calls.toString());
    assertFalse(core.getStatus().istAusserDienst());
    assertEquals("086001", core.getMitarbeiter().getCin());
    // the five activities of the worker's sample tour
    assertEquals(5, core.getDienstauftrag().taetigkeiten().length);
  }

  /** During a duty: a restart resumes today's duty in its mode */
  @Test
  public void restartResumesTodaysDutyInItsMode() throws Exception {
    Config.setBoolean(AppSettings.trainingOnly, true);
    CoreImpl core = start();
    setAppCore(core);
    core.refreshAll("086001", view);
    core.selectArea(view, Bereich.KEIN_BEREICH);
    calls.clear();
    CoreImpl restarted = start();
    assertEquals("[onStart]", calls.toString());
    assertTrue(restarted.isTraining());
    assertFalse(restarted.getStatus().istAusserDienst());
    assertEquals("086001", restarted.getMitarbeiter().getCin());
  }

  /** Without a reachable server: the preview fails into the view's failure callback, nothing is taken */
  @Test
  public void previewWithoutServerFailsIntoTheView() throws Exception {
    Config.setValueForKey("Norlania-Url", "https://localhost:1/demo");
    CoreImpl core = start();
    calls.clear();
    core.refreshAll("4711", view);
    assertEquals("[finish]", calls.toString());
    assertTrue(core.getStatus().istAusserDienst());
  }

  private final CallbackHandler refresh = new CallbackHandler() {
    @Override public void onStart() { calls.add("no catalogues"); }
    @Override public void onStop() { calls.add("done"); }
    @Override public void onReset() { calls.add("wrong date"); }
    @Override public void onServerError() { calls.add("server error"); }
    @Override public void onConnectionError() { calls.add("connection error"); }
    @Override public void onDeviceBlocked() { calls.add("device blocked"); }
  };

  /** The master-data update runs on the sample sheets in training, and fails softly without a server */
  @Test
  public void masterDataUpdateInTrainingAndWithoutServer() throws Exception {
    Config.setValueForKey("Norlania-Url", "https://localhost:1/demo");
    CoreImpl core = start();
    calls.clear();
    core.aktualisiereStammdaten(refresh, true);
    assertEquals("[connection error]", calls.toString());
    Config.setBoolean(AppSettings.trainingOnly, true);
    core = start();
    setAppCore(core);
    calls.clear();
    core.aktualisiereStammdaten(refresh, true);
    assertEquals("[done]", calls.toString());
  }

  /** Swap/take-over in training: the overview for a worker allowed to swap; any other is refused */
  @Test
  public void swapOverviewOnlyForWorkersAllowedToSwap() throws Exception {
    Config.setBoolean(AppSettings.trainingOnly, true);
    CoreImpl core = start();
    setAppCore(core);
    final ActivationResult[] got = new ActivationResult[1];
    ActionCallback overview = new ActionCallback() {
      @Override public void confirm() { calls.add("confirm"); }
      @Override public void onResult(ActivationResult result) { calls.add("overview"); got[0] = result; }
      @Override public void finish() { calls.add("finish"); }
      @Override public void load() { calls.add("not allowed"); }
      @Override public void show(String cin) { calls.add("wrong cin " + cin); }
      @Override public void reset() { calls.add("wrong imei"); }
    };
    calls.clear();
    core.holeDienstTauschenUebersicht(true, "086002", "", overview);
    core.holeDienstTauschenUebersicht(true, "086001", "", overview);
    assertEquals("[wrong cin 086002, overview]", calls.toString());
    assertNotNull(got[0]);
  }

  /** a dynamic tile's PDF without a reachable server ends in the transmission error code, not a crash */
  @Test
  public void tilePdfWithoutServerGivesTheTransmissionCode() {
    Config.setValueForKey("Norlania-Url", "https://localhost:1/demo");
    CoreImpl core = start();
    calls.clear();
    core.exportData(new java.util.HashMap<String, String>(), new Exporter() {
      @Override public void writeTo(java.io.OutputStream out) { calls.add("pdf"); }
      @Override public void writeCode(int code) { calls.add("code " + code); }
    });
    assertEquals("[code 500]", calls.toString());
  }
}
