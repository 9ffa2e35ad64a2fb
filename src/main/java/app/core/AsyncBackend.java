/*
 * Turns each screen call into a call on one CoreImpl, on one of two paths. Getters, plain setters
 * and loadSettings delegate on the caller's thread. Every other operation that takes a callback
 * goes through run, which starts an AsyncTask for the core call. Its callback is first wrapped by
 * onMain, so the core can call it from the background thread while each call is replayed on the
 * main looper. Nothing here takes a lock, so any ordering between a background operation and a
 * direct read depends on CoreImpl.
 */
package app.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;

import app.http.HttpException;
import app.http.api.SessionProvider;
import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Buchung;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.PhoneContact;
import de.norlania.f3.models.RegistrierungQrCodeData;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.f3.models.cupboard.Leistungsprotokoll;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.mediplan.models.medikationsplan.MediPlan;
import de.norlania.state.app.TaskRegistry;

/**
 * The screens' presenter: every operation is carried out by the CoreImpl. Reads answer at once;
 * the operations that talk to the backend or the database run in an AsyncTask (registered with the
 * screen's TaskRegistry when there is one), and their callbacks are delivered on the main thread.
 */
public final class AsyncBackend implements ModeSettings {

  /**
   * May be null (second constructor); run then starts tasks without registering them anywhere.
   */
  private final TaskRegistry taskRegistry;
  private final CoreImpl core;
  /**
   * Built on the main Looper, so posted callbacks land on the UI thread whichever thread
   * constructs this object.
   */
  private final Handler main = new Handler(Looper.getMainLooper());
  private boolean readOnly;

  public AsyncBackend(TaskRegistry taskRegistry, CoreImpl core) {
    this.taskRegistry = taskRegistry;
    this.core = core;
  }

  /**
   * For a start without a screen: the provider's listener has already been handed to the core, and
   * no screen registers the tasks.
   */
  public AsyncBackend(SessionProvider sessionProvider, SessionProvider startProvider, CoreImpl core) {
    // The two providers are not kept; the null registry makes run skip registration for every
    // operation started through this instance.
    this((TaskRegistry) null, core);
  }

  /**
   * Runs operation once on an AsyncTask background thread. execute() uses the platform's serial
   * executor, so operations started here queue behind one another rather than run in parallel.
   * AsyncTask's contract requires execute() on the main thread, so these presenter methods must be
   * called from there. An exception thrown by the core is not caught here, so it ends the task
   * without any callback.
   */
  private void run(final String name, final Runnable operation) {
    final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... voids) {
        operation.run();
        return null;
      }
    };
    // The name is only the registry key; the same key is reused on every call of the same
    // operation.
    if (taskRegistry != null) {
      taskRegistry.registerTask(name, task);
    }
    task.execute();
  }

  /** The callback as seen from the background task: each of its calls is posted to the main thread. */
  @SuppressWarnings("unchecked")
  private <T> T onMain(final Class<T> type, final T callback) {
    // A null callback stays null, so the core receives null rather than a proxy.
    if (callback == null) {
      return null;
    }
    // Proxy accepts only interfaces, so T must be an interface; the proxy implements just that one
    // type and loads it with the interface's own class loader.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
      // equals, hashCode and toString run at once, on the calling thread, against the real
      // callback, so the proxy behaves like it in collections and logs.
      if (method.getDeclaringClass() == Object.class) {
        return method.invoke(callback, args);
      }
      // Every other method is posted and the proxy returns null immediately. A callback's return
      // value therefore never reaches the core, and a callback method with a primitive return type
      // would make the proxy throw NullPointerException. The arguments are passed on as they are,
      // without copies, so the core should not change them after the call.
      main.post(() -> {
        try {
          method.invoke(callback, args);
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
          // An exception from the callback is unwrapped and rethrown on the main thread, outside
          // the background task.
          throw new RuntimeException(e.getCause());
        }
      });
      return null;
    });
  }

  @Override
  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  // ---------- presenter operations of the start screens ----------

  @Override
  public void login(final String cin, final AssignmentView view) {
    // Same core call as refreshAll, registered under its own task name.
    run("login", () -> core.refreshAll(cin, onMain(AssignmentView.class, view)));
  }

  @Override
  public void loadSettings(final String cin, final ItemCallback callback) {
    // Calls the core on the caller's thread with the unwrapped callback. loadSettingsAsync is the
    // same core call moved into a task, with its callback posted to the main thread.
    core.wechsleModus(cin, callback);
  }

  @Override
  public void loadSettingsAsync(final String cin, final ItemCallback callback) {
    run("loadSettings", () -> core.wechsleModus(cin, onMain(ItemCallback.class, callback)));
  }

  @Override
  public void refreshStammdaten(final CallbackHandler callbackHandler, final boolean clearInformation) {
    run("refreshStammdaten", () -> core.aktualisiereStammdaten(onMain(CallbackHandler.class, callbackHandler), clearInformation));
  }

  @Override
  public boolean isActive() {
    // Reports exactly what isInitialized reports.
    return core.isInitialized();
  }

  @Override
  public void upload(final Callback callback) {
    // Same core call as synchronisiere, registered under the task name upload.
    run("upload", () -> core.synchronisiere(onMain(Callback.class, callback)));
  }

  // ---------- SessionService ----------

  @Override
  public Zustand getSettings() { return core.getSettings(); }

  @Override
  public ChatController getState() { return core.getState(); }

  @Override
  public void assignOrder(Dienstauftrag order) { core.assignOrder(order); }

  @Override
  public Dienstauftrag getOrder() { return core.getOrder(); }

  @Override
  public void addActivity(Taetigkeit activity) { core.addActivity(activity); }

  @Override
  public Vorschau getPreview() { return core.getPreview(); }

  @Override
  public byte[] holeWundfoto(String id) { return core.holeWundfoto(id); }

  @Override
  public long getTimestamp() { return core.getTimestamp(); }

  @Override
  public Mitarbeiter getEmployee() { return core.getEmployee(); }

  @Override
  public Leistungsprotokoll [] getServiceLogs() { return core.getServiceLogs(); }

  @Override
  public Kunde findCustomer(BackendId kid) { return core.findCustomer(kid); }

  @Override
  public void setNote(String number) { core.setNote(number); }

  @Override
  public void createUnterbrechungen(Taetigkeit target) { core.createUnterbrechungen(target); }

  /**
   * Runs on the caller's thread, unlike the task-based operations, and passes the core's
   * HttpException straight through to the caller.
   */
  @Override
  public MediPlan pznsAuflösen(MediPlan plan) throws HttpException { return core.pznsAuflösen(plan); }

  @Override
  public void callCustomer(Kunde customer, String number) { core.callCustomer(customer, number); }

  @Override
  public void recordClockChange() { core.recordClockChange(); }

  @Override
  public Kataloge getCatalogs() { return core.getCatalogs(); }

  @Override
  public PhoneContact[] getInfoItems() { return core.getInfoItems(); }

  @Override
  public Kunde[] getCustomers() { return core.getCustomers(); }

  @Override
  public boolean canCallOffline() { return core.canCallOffline(); }

  @Override
  public boolean isTraining() { return core.isTraining(); }

  @Override
  public GeraeteRegistrierung getDeviceRegistration() { return core.getDeviceRegistration(); }

  @Override
  public CupboardDao getMessageFactory() { return core.getMessageFactory(); }

  /**
   * Like pznsAuflösen, blocks the caller for as long as the core takes and lets HttpException
   * reach the caller.
   */
  @Override
  public String getEmployeeCode() throws HttpException { return core.getEmployeeCode(); }

  @Override
  public boolean isTracking() { return core.isTracking(); }

  @Override
  public boolean canHandle(CfgHandleWithDefault setting) { return core.canHandle(setting); }

  @Override
  public void reset() { core.reset(); }

  @Override
  public boolean isStarted() { return core.isStarted(); }

  @Override
  public Kundeninfo getCustomerInfo(Kunde current) { return core.getCustomerInfo(current); }

  @Override
  public long getInactivityTimeout() { return core.getInactivityTimeout(); }

  @Override
  public boolean isDemoMode() { return core.isDemoMode(); }

  @Override
  public void dial(String number) { core.dial(number); }

  @Override
  public boolean isDutyActive() { return core.isDutyActive(); }

  @Override
  public boolean isInitialized() { return core.isInitialized(); }

  // ---------- StateService ----------

  @Override
  public void submitBooking(final Buchung buchung, final Runnable callback) {
    // From here on, each method returns before the core starts; its callback arrives later through
    // a post on the main thread.
    run("submitBooking", () -> core.submitBooking(buchung, onMain(Runnable.class, callback)));
  }

  @Override
  public void holeTermine(final BackendId uid, final ErrorCallback errorCallback) {
    run("holeTermine", () -> core.holeTermine(uid, onMain(ErrorCallback.class, errorCallback)));
  }

  @Override
  public void refreshAll(final String serialnr, final AssignmentView view) {
    run("refreshAll", () -> core.refreshAll(serialnr, onMain(AssignmentView.class, view)));
  }

  @Override
  public void selectArea(final AssignmentView view, final Bereich bereich) {
    run("selectArea", () -> core.selectArea(onMain(AssignmentView.class, view), bereich));
  }

  @Override
  public void onChange(final DeviceRegistrationCallback deviceRegistration) {
    run("onChange", () -> core.onChange(onMain(DeviceRegistrationCallback.class, deviceRegistration)));
  }

  @Override
  public void holeDienstTauschenUebersicht(final boolean isConfirm, final String title, final String text, final ActionCallback confirm) {
    run("holeDienstTauschenUebersicht", () -> core.holeDienstTauschenUebersicht(isConfirm, title, text, onMain(ActionCallback.class, confirm)));
  }

  @Override
  public void onReceived(final MessageHandler messageHandler) {
    run("onReceived", () -> core.onReceived(onMain(MessageHandler.class, messageHandler)));
  }

  @Override
  public void loadMitarbeiterTkListe(final String name, final ChangeListener listener) {
    run("loadMitarbeiterTkListe", () -> core.loadMitarbeiterTkListe(name, onMain(ChangeListener.class, listener)));
  }

  @Override
  public void updateEntry(final String key, final ListCallback callback) {
    run("updateEntry", () -> core.updateEntry(key, onMain(ListCallback.class, callback)));
  }

  @Override
  public void sendMessage(final String message, final int type, final DetailView detailView) {
    run("sendMessage", () -> core.sendMessage(message, type, onMain(DetailView.class, detailView)));
  }

  @Override
  public void sendeAnfrage(final ForeignService foreign, final ActionCallback2 callback) {
    run("sendeAnfrage", () -> core.sendeAnfrage(foreign, onMain(ActionCallback2.class, callback)));
  }

  @Override
  public void startAssignment(final Dienstauftrag dienstauftrag, final Runnable callback) {
    run("startAssignment", () -> core.startAssignment(dienstauftrag, onMain(Runnable.class, callback)));
  }

  @Override
  public void completeActivity(final TaetigkeitsId tid, final Kunde[] kunden, final Leistungen leistungen, final Runnable callback) {
    run("completeActivity", () -> core.completeActivity(tid, kunden, leistungen, onMain(Runnable.class, callback)));
  }

  @Override
  public void registerDevice(final GeraeteRegistrierung registrierung, final Runnable callback) {
    run("registerDevice", () -> core.registerDevice(registrierung, onMain(Runnable.class, callback)));
  }

  @Override
  public void deregisterDevice(final String gnu, final Callback callback) {
    run("deregisterDevice", () -> core.deregisterDevice(gnu, onMain(Callback.class, callback)));
  }

  @Override
  public void openDetail(final String level, final Callback callback) {
    run("openDetail", () -> core.openDetail(level, onMain(Callback.class, callback)));
  }

  @Override
  public void uebertrageDaten(final String typ, final Callback callback) {
    run("uebertrageDaten", () -> core.uebertrageDaten(typ, onMain(Callback.class, callback)));
  }

  @Override
  public void saveRecord(final ItemCallback callback) {
    run("saveRecord", () -> core.saveRecord(onMain(ItemCallback.class, callback)));
  }

  @Override
  public void synchronisiere(final Callback callback) {
    run("synchronisiere", () -> core.synchronisiere(onMain(Callback.class, callback)));
  }

  @Override
  public void tauscheDienst(final boolean tausch, final String dplId, final Katalogeintrag[] eintrags, final AssignmentView view) {
    run("tauscheDienst", () -> core.tauscheDienst(tausch, dplId, eintrags, onMain(AssignmentView.class, view)));
  }

  @Override
  public void showDialog(final CallbackHandler callbackHandler, final boolean flag) {
    run("showDialog", () -> core.showDialog(onMain(CallbackHandler.class, callbackHandler), flag));
  }

  @Override
  public void connect(final BackendId backendIds, final ImageCallback callback) {
    run("connect", () -> core.connect(backendIds, onMain(ImageCallback.class, callback)));
  }

  @Override
  public void ladeKundenDaten(final String message, final Kunde kunde, final ViewCallback viewCallback) {
    run("ladeKundenDaten", () -> core.ladeKundenDaten(message, kunde, onMain(ViewCallback.class, viewCallback)));
  }

  @Override
  public void ladeTaetigkeitsDaten(final String message, final Kunde kunde, final TaetigkeitsId tid, final ViewCallback viewCallback) {
    run("ladeTaetigkeitsDaten", () -> core.ladeTaetigkeitsDaten(message, kunde, tid, onMain(ViewCallback.class, viewCallback)));
  }

  @Override
  public void scanQrCode(final RegistrierungQrCodeData qrCode, final Callback callback) {
    run("scanQrCode", () -> core.scanQrCode(qrCode, onMain(Callback.class, callback)));
  }

  @Override
  public void wechsleModus(final String uid, final ItemCallback callback) {
    run("wechsleModus", () -> core.wechsleModus(uid, onMain(ItemCallback.class, callback)));
  }

  @Override
  public void exportData(final Map<String, String> messages, final Exporter exporter) {
    // The map is handed to the background thread without a copy, so changes the caller makes after
    // this returns can be seen by the core.
    run("exportData", () -> core.exportData(messages, onMain(Exporter.class, exporter)));
  }

  @Override
  public void loadRange(final BackendId uid, final int age, final int bedarf, final ModelCallback callback) {
    run("loadRange", () -> core.loadRange(uid, age, bedarf, onMain(ModelCallback.class, callback)));
  }

  @Override
  public void lookupItem(final String groesse, final PreviewView2 sizeView) {
    run("lookupItem", () -> core.lookupItem(groesse, onMain(PreviewView2.class, sizeView)));
  }

  @Override
  public void bookAppointment(final Termin termin, final ResultCallback result) {
    run("bookAppointment", () -> core.bookAppointment(termin, onMain(ResultCallback.class, result)));
  }

  @Override
  public void discard(final ResultCallback result) {
    run("discard", () -> core.discard(onMain(ResultCallback.class, result)));
  }

  @Override
  public void requestData(final DataCallback data) {
    run("requestData", () -> core.requestData(onMain(DataCallback.class, data)));
  }

  @Override
  public void sendOrder(final String[] foreign, final String delimiter, final String segmentId, final PlannedTasksCallback plannedTasksCallback) {
    // The foreign array, like every argument here, is shared with the background thread, not
    // copied.
    run("sendOrder", () -> core.sendOrder(foreign, delimiter, segmentId, onMain(PlannedTasksCallback.class, plannedTasksCallback)));
  }
}
