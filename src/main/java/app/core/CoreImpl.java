/*
 * Starts the app in three phases and then serves the screens' requests, mostly by calling the
 * NorlaniaIo object built in phase 2 and turning its results and HTTP exceptions into calls on the
 * view or callback the caller passes in. initialize runs phase 1 (reset markers, local wipes,
 * reading the last app state), then phase 2 (building NorlaniaIo and resetting the mode), and
 * phase 3 (device registration, stale order cleanup, start signal) from inside phase 2's callback.
 * The phase flags, the cached Dienstauftrag2 preview state and the last app state are plain fields
 * shared by these methods. Most public operations call checkInitialised first, so they fail until
 * phase 3 has begun. Bookings and protocol messages are written against aktuelleDaid, which is the
 * empty id unless the core is ready and in service, and the short methods at the end expose the
 * same operations under the StateService and SessionService names.
 */
package app.core;

import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.CommunicatorBase;
import de.norlania.core.app.Config;
import de.norlania.core.app.ConfigException;
import de.norlania.state.app.AppHandler;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.BackendService;
import de.norlania.f3.io.BuchungToXmlEncoder;
import de.norlania.f3.io.ChatRoomStore;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.DefaultNorlaniaCommunicator;
import de.norlania.f3.io.NorlaniaIo;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.io.NorlaniaStorage;
import de.norlania.f3.io.StorageHandle;
import de.norlania.f3.io.StorageKeys;
import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Buchung;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.ActivationResult;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.Dienstauftrag2;
import de.norlania.f3.models.DienstauftragContainer;
import de.norlania.f3.models.DienstauftragZustand;
import de.norlania.f3.models.GnuCodeContainer;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.LicenseCheckContainer;
import de.norlania.f3.models.PhoneContact;
import de.norlania.f3.models.RegistrierungQrCodeData;
import de.norlania.f3.models.MehrfachKatalogAntwort;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.f3.models.cupboard.Leistungsprotokoll;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.Mitternacht;
import de.norlania.f3.models.cupboard.ModusType;
import de.norlania.f3.models.cupboard.RequestACKNorlania2;
import de.norlania.f3.models.cupboard.SessionToken;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Telefonat;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.sync.KatalogeAktualisierenWorker;
import de.norlania.mediplan.models.medikationsplan.MediPlan;

import net.dorraro.Services;
import app.error.StorageException;
import app.http.HttpResponseException;
import app.http.HttpStatusException;
import app.http.HttpProtocolException;
import app.http.HttpException;
import app.log.LogScope;
import app.log.Logger;
import app.policy.AndroidDevice;
import app.store.RecordStore;
import app.store.RecordStoreManager;
import app.util.AppException;
import app.util.Assertions;
import app.util.DateFormatter;
import app.util.DateHelper;
import app.util.ValueUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.NoSuchElementException;

public class CoreImpl implements StateService, SessionService {
  /**
   * Storage for NorlaniaIo; getNorlaniaStorage uses it when it is non-null and otherwise creates a
   * new NorlaniaStorage, which is what happens with this null initializer.
   */
  protected final StorageHandle norlaniaStorage = null;
  /**
   * Backend factory; createIoFactory and createIoFactoryFromConfig both return it first when it is
   * non-null, so with it set both NorlaniaIo backend arguments would be the same object.
   */
  protected final BackendService ioFactory = null;
  /**
   * Built in phase 2 and used by nearly every operation; it stays null until then, so methods that
   * skip checkInitialised (for example speichereLeistungen or holeWundfoto) must not be reached
   * before phase 2.
   */
  protected NorlaniaIo norlaniaIo;
  /**
   * phase1Done and phase2Done gate the next phase through assertions. phase3Started is set at the
   * start of phase 3 and is what checkInitialised tests, while phase3Done marks its end;
   * isReadyForUse needs both phase 3 flags, and reset() clears only phase3Started.
   */
  private boolean phase1Done = false, phase2Done = false, phase3Done = false, phase3Started = false;
  /** Set by a reset wipe in phase 1; the database is cleared once phase 2 has built norlaniaIo. */
  private boolean clearLocalDataInPhase2 = false;
  /**
   * Filled by ladeAppState in phase 1 and never set to null afterwards; schreibeReloadedMeldung
   * uses its state and time text to describe how the app ended last time.
   */
  private CommunicatorBase lastAppState;
  /**
   * Last preview accepted by refreshAll, or rebuilt by lookupItem. loadDienstauftrag and
   * tauscheDienst refuse to run while it is null, and they take the Mitarbeiter, midnight and
   * preview from it.
   */
  private Dienstauftrag2 dienstauftragState;
  /**
   * When non-null, loadDienstauftrag skips the backend fetch and reuses this order together with
   * the cached preview data.
   */
  private Dienstauftrag dienstauftrag = null;

  /**
   * Reads the app state record store: record 1 holds the state text and record 2 the end time as
   * text, both decoded with the platform charset. The store is deleted after reading, so the next
   * start only finds a state written after this one. If the store has no records or an IOException
   * occurs, the state stays "probably-killed" and the time null, and lastAppState is still set.
   */
  private void ladeAppState() {
    Logger logger = Logger.getLogger();
    LogScope scope = logger.scope(18, "CoreImpl.ladeAppState()");
    String state = "probably-killed";
    String timeText = null;
    RecordStore settingsStore = null;
    try {
      settingsStore = Services.getSettings().openRecordStore(StorageKeys.getAppStateKey(), false);
      if (settingsStore.getNumRecords() > 0) {
        byte[] record = settingsStore.getRecord(1);
        state = new String(record);
        record = settingsStore.getRecord(2);
        timeText = new String(record);
      }
      settingsStore.close();
      Services.getSettings().deleteRecordStore(StorageKeys.getAppStateKey());
    } catch (IOException ex) {
      scope.trace(ex.getMessage());
    } finally {
      // Covers the paths where an exception left the store open.
      if (settingsStore != null) {
        try {
          settingsStore.close();
        } catch (IOException ex) {
          scope.trace(ex.getMessage());
        }
      }
    }
    lastAppState = new CommunicatorBase(state, timeText);
  }

  /**
   * Midnight of the current day as stored by NorlaniaIo. If reading it fails, it falls back to the
   * start of the day computed from jetzt(), so callers always get a value, unlike getMitternacht,
   * which throws StorageException. Example: at 14:30 with a storage error, the result is that
   * day's 00:00 in milliseconds.
   */
  private long mitternachtSafeIo() {
    checkInitialised();
    try {
      return norlaniaIo.getMitternachtUnixtime();
    } catch (IOException ioe) {
      DateHelper dh = DateHelper.getInstance();
      dh.setTimeMillis(jetzt());
      long result = dh.getStartOfDayMillis();
      Logger.getLogger().info(4,
        "NorlaniaStorageImpl.mitternachtSafeIo", "Setze Mitternacht auf Handyzeit " + result);
      return result;
    }
  }

  /**
   * Checks the order state in a fixed order: wrong CIN, locked, no licence, wrong IMEI. The first
   * hit tells the view (show with the given string, showLocked with the lock info, onClose, reset)
   * and returns true, so the caller stops; false means the container is usable. Callers pass
   * different strings here: loadDienstauftrag passes the employee's CIN, refreshAll passes the
   * requested date.
   */
  private boolean nutzdatenContainerFehlerhaft(DienstauftragZustand zustand, AssignmentView view,
                                               String cin) {
    checkInitialised();
    if (zustand.istCinFalsch()) {
      Logger.getLogger().debug(18, "CoreImpl.nutzdatenContainerFehlerhaft", "Falsche CIN: " + cin);
      view.show(cin);
      return true;
    }
    if (zustand.istGesperrt()) {
      Logger.getLogger().debug(18, "CoreImpl.nutzdatenContainerFehlerhaft", "DA ist gesperrt.");
      view.showLocked(zustand.getSperrinfo());
      return true;
    }
    if (zustand.istOhneLizenz()) {
      Logger.getLogger().debug(18, "CoreImpl.nutzdatenContainerFehlerhaft", "Handy hat keine gültige Lizenz!");
      view.onClose();
      return true;
    }
    if (zustand.istImeiFalsch()) {
      Logger.getLogger().debug(18, "CoreImpl.nutzdatenContainerFehlerhaft", "Falsche IMEI!");
      view.reset();
      return true;
    }
    return false;
  }

  /**
   * Looks for a reset marker among all record store names, as created by speichereResetauftrag.
   * The first marker in listing order decides, so if both markers exist the result depends on that
   * order; -1 means no marker. initialisierePhase1 compares the returned code alongside the device
   * date.
   */
  private int resetAuftragVorhanden(RecordStoreManager settings) {
    Assertions.assertNotNull(settings,
                             "CoreImpl.resetAuftragVorhanden: RecordStoreAccess darf nicht NULL sein!");
    LogScope scope = Logger.getLogger().scope(18,
                                              "CoreImpl.resetAuftragVorhanden");
    scope.verbose("...");
    String[] stores = settings.listRecordStores();
    for (String store : stores) {
      if (store.equals(StorageKeys.getResetAuftragKey2005())) {
        scope.info("Resetauftrag 2005 gefunden!");
        return 2005;
      }
      if (store.equals(StorageKeys.getResetAuftragKey2006())) {
        scope.info("Resetauftrag 2006 gefunden!");
        return 2006;
      }
    }
    return -1;
  }

  /**
   * Writes a protocol message about the restart, for example <started syst="..."
   * was="probably-killed" term-syst="..." term-t="..."/>. When out of service with a last state of
   * null, "stopped" or "paused", nothing is written. was is added whenever a last state exists,
   * term-syst when its time text parses as a number, and term-t only while in service. A
   * non-numeric time text is logged and leaves out both time attributes.
   */
  private void schreibeReloadedMeldung(CommunicatorBase lastAppState) {
    boolean wasOutOfService = getStatus().istAusserDienst();
    if (wasOutOfService
        && (lastAppState == null
            || "stopped".equals(lastAppState.state)
            || "paused".equals(lastAppState.state))) {
      Logger.getLogger().debug(18, "CoreImpl.schreibeReloadedMeldung",
                               "Ignoriere Neustart-Meldung. LastAppState: " + lastAppState);
      return;
    }
    try {
      String r = "<started syst=\"" + getSystemTimeString() + "\"";
      if (lastAppState != null) {
        r += " was=\"" + lastAppState.state + "\"";
        if (lastAppState.timeText != null) {
          DateHelper dh = DateHelper.getInstance();
          try {
            dh.setTimeMillis(Long.parseLong(lastAppState.timeText));
            r += " term-syst=\"" + dh.getDateTimeString() + "\"";
            if (!getStatus().istAusserDienst()) {
              // term-t is the difference between today's midnight and the stored end time;
              // mitternachtSafeIo needs phase3Started, which phase 3 sets before calling here.
              r += " term-t=\"" + DateFormatter.formatDifference(mitternachtSafeIo(), Long.parseLong(lastAppState.timeText)) + "\"";
            }
          } catch (NumberFormatException ex) {
            Logger.getLogger().info(18, "CoreImpl.schreibeReloadedMeldung",
                                    "Term-T falsch formatiert: " + lastAppState.timeText);
          }
        }
      }
      r += "/>";
      // During phase 3, isReadyForUse is still false, so aktuelleDaid yields the empty id and the
      // message is not tied to an order.
      norlaniaIo.writeMessage(aktuelleDaid(), r);
    } catch (RecordStoreException ex) {
      ignoreNotConnected(ex);
    }
  }

  /**
   * The three ignore methods discard the exception they receive; callers use them to mark errors
   * that end an operation without further handling.
   */
  private void ignoreNotConnected(RecordStoreException ex) {
    // Ignorieren...
  }

  private void ignoreIoError(String scopeName, IOException e) {
    // Ignorieren...
  }

  private void ignoreRuntimeError(RuntimeException ex) {
    // Ignorieren...
  }

  /**
   * Current time for bookings and messages; callers pass it to DateHelper.setTimeMillis and to
   * Buchung, so it is used as milliseconds.
   */
  private long jetzt() {
    return Services.getNetworkStatus().getUptime();
  }

  /**
   * Order id for bookings and messages. It is the stored order's id only once phase 3 has started
   * and finished and the status is in service; otherwise it is BackendId.getEMPTY(). The started
   * and ready checks come first, so getStatus and getDienstauftrag are never reached before
   * initialisation.
   */
  private BackendId aktuelleDaid() {
    return isStarted() && isReadyForUse() && !getStatus().istAusserDienst()
           ? getDienstauftrag().daid() : BackendId.getEMPTY();
  }

  /**
   * Switches the mode right away and returns the resulting settings; wechsleModus uses this.
   */
  private AppSettings setModus(ModusType modusType) {
    Logger.getLogger().trace(18, "CoreImpl.setzeModus", ">>>");
    return norlaniaIo.setupModusNow(modusType);
  }

  /**
   * Saves the current time as the last successful initialisation in the simple storage; refreshAll
   * calls it only when a preview arrives without its flag set.
   */
  private void refreshWidgets() {
    final NorlaniaSimpleStorage store = new NorlaniaSimpleStorage(NorlaniaApp.getInstance()
                                                                       .getApplicationContext());
    store.setLastSuccessfulInit(Services.getNetworkStatus().getUptime());
  }

  private String getSystemTimeString() {
    DateHelper dh = DateHelper.getInstance();
    dh.setTimeMillis(jetzt());
    return dh.getDateTimeString();
  }

  /**
   * True when the preview's first Dienst has a non-empty freigabe. An empty Dienst array gives
   * false without indexing, and a null freigabe counts as empty.
   */
  private boolean hasFreigabe(Vorschau v) {
    return v.dienste().length > 0
           && ValueUtils.nullToEmpty(v.dienste()[0].freigabe)
                        .length() > 0;
  }

  /**
   * Ends the calling method with an IllegalStateException, so code after a failed precondition
   * check does not run.
   */
  private void fail(String message) {
    throw new IllegalStateException(message);
  }

  /**
   * Backend used as the second NorlaniaIo argument: the injected factory, or else a new
   * DefaultNorlaniaCommunicator.
   */
  private BackendService createIoFactory() {
    return ioFactory != null ? ioFactory : new DefaultNorlaniaCommunicator();
  }

  /**
   * Third NorlaniaIo argument: the injected factory if set, otherwise a new instance of the class
   * configured under AppSettings.trainingCommunicator. That class needs an accessible no-argument
   * constructor. Instantiation or access failures become a ConfigException, which phase 2 turns
   * into a BookingException.
   */
  private BackendService createIoFactoryFromConfig() throws ConfigException {
    if (ioFactory != null) {
      return ioFactory;
    }

    Class clazz = Config.getConfiguredClass(AppSettings.trainingCommunicator);
    String className = clazz.getName();
    try {
      return (BackendService) clazz.newInstance();
    } catch (InstantiationException e) {
      throw new ConfigException("Could not instantiate " + className + ".");
    } catch (IllegalAccessException e) {
      throw new ConfigException("Could not instantiate " + className + ". (IllegalAccess)");
    }
  }

  /**
   * Returns the injected storage or a new NorlaniaStorage, and logs which class was chosen.
   */
  private StorageHandle getNorlaniaStorage() {
    StorageHandle sh = norlaniaStorage != null ? norlaniaStorage : new NorlaniaStorage();
    String sClass = sh.getClass()
                      .getName();
    Logger.getLogger().verbose(18,
      "CoreImpl.getNorlaniaStorage", "NorlaniaStorage: " + sClass);
    return sh;
  }

  /**
   * Fetches and stores the day's order once a preview exists. With no cached order, it asks the
   * backend using the employee's CIN, today's midnight and contactName (empty from selectArea, the
   * encoded exchange from tauscheDienst). It checks the container and builds the order from its
   * planned tasks, vehicle and id. It then writes the order, tasks, customers, preview, employee,
   * midnight and mode, books the start synchronously, assigns the order in chat and opens the
   * view.
   */
  private void loadDienstauftrag(String contactName, AssignmentView view, Bereich bereich) {
    checkInitialised();
    if (dienstauftragState == null) {
      fail("Dienstauftrag vor Vorschau abgeholt!");
    }
    final Vorschau vorschau;
    final Mitternacht mitternacht;
    final Mitarbeiter mitarbeiter;
    final Bereich effektiverBereich;
    Dienstauftrag da = this.dienstauftrag;
    if (da == null) {
      String cin = dienstauftragState.mitarbeiter.getCin();
      DienstauftragContainer dienstauftragContainer;
      try {
        dienstauftragContainer = norlaniaIo.fetchDienstauftrag(cin, mitternachtSafeIo(), contactName);
      } catch (HttpResponseException ex) {
        view.hideLoading();
        return;
      } catch (HttpProtocolException ex) {
        Logger.getLogger().info(18, "CoreImpl.holeSchreibeDienstauftrag",
                                "TransmissionNotAllowedException: " + ex.getMessage());
        view.load();
        return;
      } catch (HttpException ex) {
        Logger.getLogger().info(18, "CoreImpl.holeSchreibeDienstauftrag",
                                "TransmissionException: " + ex.getMessage());
        view.finish();
        return;
      }
      if (nutzdatenContainerFehlerhaft(dienstauftragContainer, view, cin)) {
        return;
      }
      mitarbeiter = dienstauftragState.mitarbeiter;
      mitternacht = dienstauftragState.mitternacht;
      vorschau = dienstauftragState.getPreview();
      // The area passed in wins; KEIN_BEREICH means the area the backend sent with the order is
      // used.
      effektiverBereich = bereich != Bereich.KEIN_BEREICH ? bereich : dienstauftragContainer.bereich;
      da = Dienstauftrag.dienstauftragFromGeplanteTätigkeiten(
        Arrays.asList(dienstauftragContainer.tätigkeiten())
      , dienstauftragContainer.fahrzeug()
      , dienstauftragContainer.daid()
      , false
      , effektiverBereich
      );
      Logger.getLogger().debug(18, "CoreImpl.holeSchreibeDienstauftrag",
                               "dienstauftrag=" + da.toStringAnonym());
    } else {
      vorschau = dienstauftragState.getPreview();
      mitarbeiter = dienstauftragState.mitarbeiter;
      mitternacht = dienstauftragState.mitternacht;
      // With a cached order no area is chosen, so the start booking carries KEIN_BEREICH's id.
      effektiverBereich = Bereich.KEIN_BEREICH;
    }
    // A preview whose first Dienst has a freigabe is stored with the same date but no Dienste; any
    // other preview is stored as fetched.
    Vorschau vorschauToStore = hasFreigabe(vorschau) ? new Vorschau(
      vorschau.datum(),
      new Dienst[0]
    ) : vorschau;
    norlaniaIo.storeDienstauftrag(da);
    norlaniaIo.scheduleTaetigkeiten(da);
    norlaniaIo.writeKundeMitInfos(da);
    norlaniaIo.writeVorschau(vorschauToStore);
    norlaniaIo.writeMitarbeiter(mitarbeiter);
    norlaniaIo.writeMitternacht(mitternacht);
    norlaniaIo.saveModus();
    // Buche jetzt! Synchron!
    Zustand zustand = getStatus();
    // The status read just above comes after writeMitarbeiter, since getStatus clears the local
    // state when it finds an in-service status without a Mitarbeiter. The booking uses the
    // midnight from the preview state, and aktuelleDaid is evaluated after the new order was
    // stored.
    StateManager stateManager = new StateManager(norlaniaIo, mitternacht.unixtime());
    // The booking's label is the chosen area's id, stamped with the current time.
    Buchung b = Buchung.createWithLabel(jetzt(), effektiverBereich.id);
    stateManager.book(aktuelleDaid(), b, zustand);
    getChatController().assignOrder(da, effektiverBereich, mitarbeiter);
    view.onOpen();
  }

  /**
   * Wipes local data either when the device date is 11.11.2005 (everything) or 11.11.2006
   * (NorlaniaIo decides which stores go), or when the matching reset marker exists.
   * deleteAllRecordStores() also removes the 2005 marker, so that wipe does not repeat on the next
   * start.
   */
  private void initialisierePhase1() throws BookingException {
    Logger logger = Logger.getLogger();
    LogScope scope = logger.scope(18,
                                  "CoreImpl.initialisierePhase1");
    try {
      scope.verbose(">>>");
      RecordStoreManager settings = Services.getSettings();
      final int day = DateHelper.getInstance()
                                .getDayOfMonth();
      final int month = DateHelper.getInstance()
                                  .getMonth();
      final int year = DateHelper.getInstance()
                                 .getYear();
      try {
        // The marker is looked up before the date checks, so either a marker or the date triggers
        // a wipe; a full-wipe marker takes the first branch even on other dates.
        int modus = resetAuftragVorhanden(settings);
        scope.trace("Prüfe auf 2005-11-11...");
        if ((day == 11 && month == 11 && year == 2005)
            || modus == 2005) {
          scope.info("Datum ist 11.11.2005. Lösche alles.");
          AppSettings.resetListDates();
          settings.deleteAllRecordStores();
          // norlaniaIo does not exist yet, so clearing its local data is deferred to phase 2
          // through this flag; the simple storage and chat storage are cleared right here.
          clearLocalDataInPhase2 = true;
          new NorlaniaSimpleStorage(NorlaniaApp.getInstance()).clearAll();
          ChatRoomStore crs = new ChatRoomStore(NorlaniaApp.getInstance());
          crs.clearChatStorage();
        } else {
          scope.trace("Prüfe auf 2006-11-11...");
          if ((day == 11 && month == 11 && year == 2006)
              || modus == 2006) {
            scope.info("Datum ist 11.11.2006. Lösche fast alles.");
            AppSettings.resetListDates();
            // NorlaniaIo.deleteUnimportantRecordStores decides which stores survive; the rest of
            // this wipe matches the full one.
            NorlaniaIo.deleteUnimportantRecordStores(settings);
            clearLocalDataInPhase2 = true;
            new NorlaniaSimpleStorage(NorlaniaApp.getInstance()).clearAll();
            ChatRoomStore crs = new ChatRoomStore(NorlaniaApp.getInstance());
            crs.clearChatStorage();
          }
        }
      } catch (IOException ioe) {
        // Only the IOException's message is kept; initialize reports the BookingException to the
        // listener.
        throw new BookingException(ioe.getMessage());
      }
      // Read after any wipe, so it only sees records that survived it.
      ladeAppState();
      phase1Done = true;
    } finally {
      scope.verbose("<<<");
    }
  }

  /**
   * Builds NorlaniaIo from the storage and the two backend factories, clears its local data when
   * phase 1 wiped, resets the mode and hands the resulting settings to the callback. initialize's
   * callback runs phase 3 inside this call, still within this try.
   */
  private void initialisierePhase2(final ItemCallback itemCallback) throws BookingException {
    Assertions.assertTrue(phase1Done, "Initialisierung von Phase 1 bisher nicht erfolgt!");
    Logger logger = Logger.getLogger();
    LogScope scope = logger.scope(18,
                                  "CoreImpl.initialisierePhase2");
    try {
      scope.verbose(">>>");
      StorageHandle norlaniaStorage = getNorlaniaStorage();
      scope.trace("Initialisiere NorlaniaIo ...");
      norlaniaIo = new NorlaniaIo(
        norlaniaStorage,
        createIoFactory(),
        createIoFactoryFromConfig()
      );
      if (clearLocalDataInPhase2) {
        norlaniaIo.clearLocalData(true);
      }
      // Set before the callback runs, because phase 3 asserts phase2Done on entry.
      phase2Done = true;
      AppSettings appSettings = norlaniaIo.resetModus();
      itemCallback.onSelected(appSettings);
    } catch (ConfigException ex) {
      scope.warn("Caught ConfigurationException: " + ex.getMessage());
      ex.printStackTrace();
      throw new BookingException(ex.getMessage());
    } catch (RuntimeException ex) {
      scope.warn("Caught RuntimeException: " + ex.getMessage());
      ex.printStackTrace();
      throw new BookingException(ex.getMessage());
    } finally {
      scope.verbose("<<<");
    }
  }

  /**
   * Finishes startup and tells the listener how it ended: onStop when the device still has to be
   * registered, onDone after an automatic training registration, onStart in the normal case, and
   * report(false, ...) when anything is thrown. In the normal case it restores the mode from the
   * database, drops a stale order and applies the kernel mode for the current status.
   */
  private void initialisierePhase3(final AppSettings appSettings,
                                   final StatusListener statusListener) {
    Logger logger = Logger.getLogger();
    LogScope scope = logger.scope(18,
                                  "CoreImpl.initialisierePhase3");
    scope.verbose(">>>");
    try {
      Assertions.assertTrue(phase2Done, "Initialisierung von Phase 2 bisher nicht erfolgt!");
      Assertions.assertFalse(phase3Started, "Initialisierung von Phase 3 bereits erfolgt!");
      try {
        boolean operatorHasChanged;
        boolean needRegistration;
        // Set before any work, because the helpers used below (getStatus, mitternachtSafeIo) call
        // checkInitialised. It stays true even if this phase fails, so a second run trips the
        // assertion above unless reset() cleared it.
        phase3Started = true;
        scope.trace("Prüfe auf Speicher voll...");
        CommunicatorBase lastState = lastAppState;
        if (lastState != null) {
          schreibeReloadedMeldung(lastState);
        }
        scope.trace("Prüfe auf Registrierung...");
        try {
          // getGeraeteRegistrierung throws AppException when no registration is stored, and that
          // selects the branches below.
          norlaniaIo.getGeraeteRegistrierung();
          needRegistration = false;
          operatorHasChanged = false;
        } catch (AppException ae) {
          scope.debug("Geräteregistrierung nicht vorhanden: " + ae.getMessage());
          if (Config.getBooleanWithDefault(AppSettings.trainingOnly)) {
            // Schulungsgerät: Sofort registrieren und Defaults laden.
            scope.debug("Reine Schulungsversion: Automatische Registrierung!");
            // Registers with training QR data. It then copies the registration's database into
            // AppSettings.careService and reloads the config before writing the registration and
            // the training master data.
            norlaniaIo.registerDevice(RegistrierungQrCodeData.fürSchulung("1212"));
            GeraeteRegistrierung gr = norlaniaIo.getGeraeteRegistrierung();
            Config.setValue(AppSettings.careService, gr.getDatenbank());
            Config.refreshSources();
            norlaniaIo.writeGeraeteRegistrierung(gr);
            norlaniaIo.refreshTrainingMasterData();
            needRegistration = false;
            // Marks the automatic registration, so the listener gets onDone instead of onStart.
            operatorHasChanged = true;
          } else {
            // Produktion: Registrierung erforderlich
            needRegistration = true;
            operatorHasChanged = false;
          }
        }
        if (needRegistration) {
          phase3Done = true;
          scope.trace("CoreImpl.initialisierePhase3 abgeschlossen...");
          statusListener.onStop();
        } else {
          if (operatorHasChanged) {
            phase3Done = true;
            scope.trace("CoreImpl.initialisierePhase3 abgeschlossen...");
            statusListener.onDone();
          } else {
            scope.trace("Lese Modus ...");
            norlaniaIo.resetModusFromDb();
            scope.trace("Lösche veralteten Dienstauftrag...");
            // In service, the order is kept if it is current for the present time, today's
            // midnight and the max inactivity from the settings. A stale order is only dropped
            // when NorlaniaApp.isTimeValid accepts the device time; otherwise it is kept as well.
            if (!getStatus().istAusserDienst()) {
              if (getStatus().istDienstauftragAktuell(jetzt(),
                                                      mitternachtSafeIo(),
                                                      appSettings.getMaxInactivity())) {
                scope.trace("DA vorhanden und aktuell.");
              } else {
                if (NorlaniaApp.isTimeValid(NorlaniaApp.getInstance(),
                                          Services.getNetworkStatus().getUptime())) {
                  scope.trace("DA vorhanden, aber nicht aktuell.");
                  // The status message is written before the reset clears the old state.
                  norlaniaIo.writeStatusMessage("Dienstauftrag von vergangenem Tag, lösche Status.",
                                              Services.getNetworkStatus().getUptime());
                  norlaniaIo.resetLocalState();
                  norlaniaIo.resetModus();
                  norlaniaIo.resetLocalState();
                  // A stale order also ends the chat session.
                  getChatController().logout();
                } else {
                  scope.info("DA vorhanden und aktuell.");
                }
              }
            } else {
              // Out of service, the local state and mode are reset as for a stale order, but
              // without a status message or chat logout.
              norlaniaIo.resetLocalState();
              norlaniaIo.resetModus();
              norlaniaIo.resetLocalState();
            }
            // Applied after the cleanup, so the kernel mode reflects the final status.
            AppHandler.getInstance()
                      .applyKernelModeChange(getStatus());
            phase3Done = true;
            scope.trace(
              "CoreImpl.initialisierePhase3 abgeschlossen...");
            statusListener.onStart();
          }
        }
      } catch (Throwable t) {
        String message = "CoreImpl.initialisierePhase3 fehlgeschlagen: " + t;
        t.printStackTrace();
        scope.warn(message);
        statusListener.report(false, message, t);
      }
    } finally {
      scope.verbose("<<<");
    }
  }

  /**
   * Refuses to dial when canCallOffline is false by throwing, so callCustomer then records no
   * Telefonat. Otherwise it starts the call and books the number as text under the current order
   * and midnight.
   */
  private void internalNummerAnrufen(String nummer) throws Exception {
    Assertions.assertNotNull(nummer, "CoreImpl.internalNummerAnrufen: Telefonnummer ist NULL!");
    Logger.getLogger().debug(18, "CoreImpl.internalNummerAnrufen",
                             "Nummer: " + nummer);
    if (!canCallOffline()) {
      throw new Exception("Anrufen nicht möglich!");
    }
    NorlaniaApp.getInstance()
             .startCall(nummer);
    Buchung b = Buchung.createWithText(nummer, Services.getNetworkStatus().getUptime());
    norlaniaIo.writeBuchung(aktuelleDaid(), b, mitternachtSafeIo());
  }

  /**
   * Guard used by most public methods: throws IllegalStateException until phase 3 has begun, and
   * again after reset().
   */
  protected void checkInitialised() {
    if (!phase3Started) {
      fail("CoreImpl noch nicht initialisiert!");
    }
  }

  /**
   * All RequestACKNorlania2 rows are deleted first. The answer checks run in order (IMEI,
   * catalogues, date, success), and the first match ends the call. The listener may be null.
   */
  public void aktualisiereStammdaten(CallbackHandler listener, boolean komplett) {
    checkInitialised();
    norlaniaIo.getDatabase().delete(RequestACKNorlania2.class, "");
    if (!isTraining()) {
      norlaniaIo.refreshTrainingMasterData();
    }
    try {
      MehrfachKatalogAntwort antwort = norlaniaIo.synchronize(isTraining());
      if (antwort.istImeiFalsch()) {
        Logger.getLogger().info(18, "CoreImpl.aktualisiereStammdaten", "IMEI unbekannt!");
        // A wrong IMEI means the device is blocked.
        if (listener != null) {
          listener.onDeviceBlocked();
        }
        return;
      }
      // Only with the catalogue check enabled: an authorised answer with zero catalogues calls
      // onStart and ends.
      if (!NorlaniaApp.ohneKatalogpruefung() && antwort.istAutorisiert() && antwort.getMehrfachkatalog().katalogs.size() == 0) {
        Logger.getLogger().info(18, "CoreImpl.aktualisiereStammdaten", "Keine Kataloge im Backend vorhanden!");
        if (listener != null) {
          listener.onStart();
        }
        return;
      }
      // A rejected answer means the date is wrong and calls onReset; any other unauthorised answer
      // calls onServerError.
      if (antwort.istAbgelehnt()) {
        Logger.getLogger().info(18, "CoreImpl.aktualisiereStammdaten", "Datum falsch!");
        if (listener != null) {
          listener.onReset();
        }
        return;
      }
      if (!antwort.istAutorisiert()) {
        if (listener != null) {
          listener.onServerError();
        }
        return;
      }
    } catch (HttpProtocolException ex) {
      if (listener != null) {
        listener.onServerError();
      }
      return;
    } catch (HttpException ex) {
      Logger.getLogger().info(18, "CoreImpl.aktualisiereStammdaten", "TransmissionException: " + ex.getMessage());
      if (listener != null) {
        listener.onConnectionError();
      }
      return;
    }
    // Reached only when the answer passed every check; onStop signals success.
    if (listener != null) {
      listener.onStop();
    }
  }

  public final Kundeninfo getKundeninfo(Kunde kunde) {
    checkInitialised();
    return norlaniaIo.findKundeninfo(kunde.getKid());
  }

  /**
   * Writes the protocols and then runs fertig on the same thread. There is no checkInitialised, so
   * phase 2 must already have built norlaniaIo.
   */
  public void speichereLeistungen(TaetigkeitsId id, Kunde[] kunden, Leistungen leistungen, Runnable fertig) {
    norlaniaIo.writeLeistungsprotokolle(id, kunden, leistungen);
    fertig.run();
  }

  /**
   * The available activities go to onResult; any HttpException calls onEmpty instead.
   */
  public void sendeAnfrage(ForeignService anfrage, ActionCallback2 callback) {
    checkInitialised();
    try {
      callback.onResult(norlaniaIo.fetchVerfuegbareTaetigkeiten(anfrage));
    } catch (HttpException ex) {
      callback.onEmpty();
    }
  }

  /**
   * The customer's id and the planning id select the entry; a transmission error and a missing
   * element both lead to onBack.
   */
  public void ladeTaetigkeitsDaten(String schluessel, Kunde kunde, TaetigkeitsId id, ViewCallback callback) {
    checkInitialised();
    try {
      callback.onPage(norlaniaIo.fetchWerWannWoAtIndex(schluessel, kunde.getKid(), id.planungsId()));
    } catch (HttpException | NoSuchElementException ex) {
      callback.onBack();
    }
  }

  /**
   * Same as ladeTaetigkeitsDaten, but without a planning id.
   */
  public void ladeKundenDaten(String schluessel, Kunde kunde, ViewCallback callback) {
    checkInitialised();
    try {
      callback.onPage(norlaniaIo.fetchWerWannWo(schluessel, kunde.getKid()));
    } catch (HttpException | NoSuchElementException ex) {
      callback.onBack();
    }
  }

  public boolean isFirebaseInitialized() {
    return NorlaniaFirebase.isInitialized();
  }

  /**
   * Training uses the ChatManager instance for the database; otherwise NorlaniaFirebase.init is
   * called with the database and application context on every call.
   */
  public ChatController getChatController() {
    if (isTraining()) {
      return ChatManager.getInstance(norlaniaIo.getDatabase());
    } else {
      return NorlaniaFirebase.init(norlaniaIo.getDatabase(),
                                 NorlaniaApp.getInstance().getApplicationContext());
    }
  }

  /**
   * Returns null in training or when no Mitarbeiter is stored; otherwise it returns the backend's
   * Firebase token for the employee's CIN, with HttpException passed to the caller.
   */
  public String getEmployeeCode() throws HttpException {
    if (isTraining()) {
      return null;
    } else {
      Mitarbeiter m = norlaniaIo.getMitarbeiter();
      if (m != null) {
        return norlaniaIo.fetchFirebaseToken(m.getCin());
      } else {
        return null;
      }
    }
  }

  /**
   * The QR code goes to onData; on HttpException the error is logged and onOpen is called instead.
   */
  public final void holeMeinNorlaniaQrCode(final DataCallback callback) {
    try {
      callback.onData(norlaniaIo.fetchMeinNorlaniaQrCode());
    } catch (HttpException htex) {
      Logger.getLogger().error(18, "CoreImpl.holeMeinNorlaniaQrCode",
                               "Fehler: " + htex);
      htex.printStackTrace();
      callback.onOpen();
    }
  }

  /**
   * True only after phase 3 has run to its end, including the registration-needed path;
   * isInitialized returns the same value.
   */
  public boolean isReadyForUse() {
    return phase3Started && phase3Done;
  }

  /**
   * Sets the country config only for a non-empty land, then writes the registration. It books the
   * network details when there are any, refreshes master data and runs the command. The booking
   * goes to aktuelleDaid, which is empty while out of service.
   */
  public void speichereGeraeteregistrierung(GeraeteRegistrierung gr, Runnable startCalledCommand) {
    checkInitialised();
    if (ValueUtils.nullToEmpty(gr.getLand())
                  .length() > 0) {
      Logger.getLogger().debug(18, "CoreImpl.speichereGeräteregistrierung",
                               "Setze LAND auf " + gr.getLand());
      Config.setValue(AppSettings.country, gr.getLand());
      Config.refreshSources();
    }
    norlaniaIo.writeGeraeteRegistrierung(gr);
    String[][] infos = Services.getNetworkStatus().getDetails();
    if (infos.length > 0) {
      Buchung b = Buchung.createWithAttributes(infos, Services.getNetworkStatus().getUptime());
      norlaniaIo.writeBuchung(aktuelleDaid(), b, mitternachtSafeIo());
    }
    norlaniaIo.refreshTrainingMasterData();
    startCalledCommand.run();
  }

  /**
   * Fetches a shift-swap preview for the date and replaces only the preview in the cached state,
   * keeping employee, flag, midnight, reference, keys and messages; the last constructor argument
   * becomes null. The cached state must already exist from refreshAll. Protocol errors call load,
   * and other HttpExceptions call finish.
   */
  @Override
  public void lookupItem(String date, final PreviewView2 detailView) {
    checkInitialised();
    Vorschau vorschau;
    try {
      vorschau = norlaniaIo.fetchDienstTauschVorschau(date);
    } catch (HttpProtocolException ex) {
      Logger.getLogger().info(18, "CoreImpl.holeVorschauFolgetag",
                              "TransmissionNotAllowedException: " + ex.getMessage());
      detailView.load();
      return;
    } catch (HttpException ex) {
      Logger.getLogger().info(18, "CoreImpl.holeVorschauFolgetag",
                              "TransmissionException: " + ex.getMessage());
      detailView.finish();
      return;
    }
    dienstauftragState = new Dienstauftrag2(
      dienstauftragState.mitarbeiter,
      dienstauftragState.flag,
      dienstauftragState.mitternacht,
      dienstauftragState.getReference(),
      dienstauftragState.getKeys(),
      vorschau,
      dienstauftragState.nachrichten(),
      null);
    detailView.showPreview(vorschau);
  }

  /**
   * Asks NorlaniaIo, so it needs phase 2; getChatController, canCallOffline,
   * aktualisiereStammdaten and getEmployeeCode branch on it.
   */
  public boolean isTraining() {
    return norlaniaIo.isTraining();
  }

  /**
   * Loads the order with an empty contact text; the area overrides the backend's area unless it is
   * KEIN_BEREICH.
   */
  @Override
  public void selectArea(AssignmentView assignmentView, Bereich bereich) {
    loadDienstauftrag("", assignmentView, bereich);
  }

  /**
   * Transfers the tasks of the given order ids for the employee from 'from' to 'to' and hands them
   * to onTasksLoaded; HttpException calls onNoTasks. getMitarbeiter asserts that an employee is
   * stored.
   */
  @Override
  public void sendOrder(String[] daids, String from, String to, final PlannedTasksCallback planungsListe) {
    checkInitialised();
    try {
      planungsListe.onTasksLoaded(
        norlaniaIo.transferTaetigkeiten(getMitarbeiter().getCin(), daids, from, to));
    } catch (HttpException ex) {
      planungsListe.onNoTasks();
    }
  }

  /**
   * Transmits the bookings with false as the second flag. Success calls onReject and a failed
   * transmission calls onAccept, so callers must read onReject as success; scanQrCode,
   * uebertrageDaten and synchronisiere use the same mapping.
   */
  @Override
  public void openDetail(String s, final Callback yesOrNo) {
    checkInitialised();
    try {
      norlaniaIo.transmitBuchungen(s, false);
      yesOrNo.onReject();
    } catch (HttpException ex) {
      Logger.getLogger().debug(7, "CoreImpl.nachbuchen", "Kein Netz!");
      yesOrNo.onAccept();
    }
  }

  /**
   * Turns a missing registration into NoSuchElementException for callers.
   */
  @Override
  public GeraeteRegistrierung getDeviceRegistration() {
    checkInitialised();
    try {
      return norlaniaIo.getGeraeteRegistrierung();
    } catch (AppException ae) {
      throw new NoSuchElementException("Geräteregistrierung nicht vorhanden.");
    }
  }

  /**
   * The list goes to onResult; HttpException calls onChanged.
   */
  public void loadMitarbeiterTkListe(final String kid, final ChangeListener al) {
    checkInitialised();
    try {
      al.onResult(norlaniaIo.fetchMitarbeiterTkListe(kid));
    } catch (HttpException ex) {
      al.onChanged();
    }
  }

  public CupboardDao getDatabase() {
    return norlaniaIo.getDatabase();
  }

  /**
   * The employee's available shifts on the date go to onItemsLoaded; HttpException calls onLoaded
   * without items.
   */
  @Override
  public void updateEntry(String date, final ListCallback listCallback) {
    checkInitialised();
    try {
      listCallback.onItemsLoaded(norlaniaIo
        .fetchVerfuegbareDienste(getMitarbeiter().getCin(), date));
    } catch (HttpException ex) {
      listCallback.onLoaded();
    }
  }

  /**
   * There is no checkInitialised here; it needs only norlaniaIo.
   */
  @Override
  public void scanQrCode(RegistrierungQrCodeData qrCode, Callback yesOrNo) {
    try {
      norlaniaIo.registerDevice(qrCode);
      yesOrNo.onReject();
    } catch (HttpException ex) {
      Logger.getLogger().error(18, "CoreImpl.registriereGerät",
                               "Fehler: " + ex);
      yesOrNo.onAccept();
    }
  }

  /**
   * Success calls onSuccess, and HttpException is logged and calls fehler.
   */
  @Override
  public final void bookAppointment(Termin termin, ResultCallback callback) {
    try {
      norlaniaIo.transmitTermin(termin);
      callback.onSuccess();
    } catch (HttpException e){
      Logger.getLogger().error(18, "CoreImpl.übertrageTermine",
        "Fehler: " + e);
      callback.fehler();
    }
  }

  /**
   * Catches every Exception from logout, not only transmission errors, and reports it as fehler.
   */
  @Override
  public final void discard(ResultCallback callback) {
    try {
      norlaniaIo.logout();
      callback.onSuccess();
    } catch (Exception e) {
      Logger.getLogger().error(18, "CoreImpl.verwerfeDienstauftrag",
        "Fehler: " + e);
      callback.fehler();
    }
  }

  public final boolean isMitarbeiterConfigured(CfgHandleWithDefault query) {
    return norlaniaIo.isMitarbeiterConfigured(query);
  }

  /**
   * Replaces the stored order and runs the command; unlike loadDienstauftrag, it does not schedule
   * tasks.
   */
  @Override
  public void startAssignment(Dienstauftrag dienstauftrag, Runnable startCalledCommand) {
    Logger.getLogger().trace(18, "CoreImpl.dienstauftragAktualisieren", "<<called>>");
    checkInitialised();
    norlaniaIo.storeDienstauftrag(dienstauftrag);
    startCalledCommand.run();
  }

  /**
   * Encodes the exchange from midnight, the current time, the swap flag, the CIN, the plan id and
   * the catalogue entries. It passes the result as the contact text to loadDienstauftrag with no
   * area override.
   */
  @Override
  public void tauscheDienst(boolean tausch, String dplId, Katalogeintrag[] eintrags, AssignmentView assignmentView) {
    checkInitialised();
    if (dienstauftragState == null) {
      fail("Dienst übernehme vor Vorschau aufgerufen!");
    }
    loadDienstauftrag(BuchungToXmlEncoder.encodeTausch(
      getMitternacht(),
      jetzt(),
      tausch,
      dienstauftragState.mitarbeiter.getCin(),
      dplId,
      eintrags
    ), assignmentView, Bereich.KEIN_BEREICH);
  }

  /**
   * Clears phase3Started, so checkInitialised fails until phase 3 runs again. It also
   * re-initialises the mode: training when the config allows only training, normal otherwise.
   */
  @Override
  public void reset() {
    phase3Started = false;
    ModusType modusType = Config.getBooleanWithDefault(AppSettings.trainingOnly) ?
                          ModeSettings.SCHULUNG : ModeSettings.NORMAL;
    norlaniaIo.initModus(true, modusType);
  }

  @Override
  public Kunde[] getCustomers() {
    return norlaniaIo.getAllKunden();
  }

  /**
   * An out-of-service status is returned as is. If the stored status is in service but no
   * Mitarbeiter is stored, the local state is cleared and LEER is returned.
   */
  public Zustand getStatus() {
    Logger.getLogger()
          .trace(4,
            "CoreImpl.zustand", "<<called>>");
    checkInitialised();
    Zustand result = norlaniaIo.getZustand();
    if (result.istAusserDienst()) {
      return result;
    }
    Mitarbeiter m = norlaniaIo.getMitarbeiter();
    if (m == null) {
      // Inkonsistent
      Logger.getLogger()
            .info(4,
              "CoreImpl.zustand", "Zustand im Dienst, aber kein Mitarbeiter => Status löschen!");
      norlaniaIo.resetLocalState();
      result = Zustand.LEER;
    }
    return result;
  }

  /**
   * Fetches the next-day preview for daid and selectedDay and shows it. Only wrong CIN and wrong
   * IMEI are checked here, not the lock and licence checks of nutzdatenContainerFehlerhaft; on a
   * wrong CIN, show receives the daid.
   */
  @Override
  public void sendMessage(String daid, int selectedDay, final DetailView detailView) {
    checkInitialised();
    final Dienstauftrag2 ds;
    try {
      ds = norlaniaIo.fetchVorschauFolgetag(daid, selectedDay);
    } catch (HttpProtocolException ex) {
      Logger.getLogger().info(18, "CoreImpl.holeVorschauFolgetag",
                              "TransmissionNotAllowedException: " + ex.getMessage());
      detailView.load();
      return;
    } catch (HttpException ex) {
      Logger.getLogger().info(18, "CoreImpl.holeVorschauFolgetag",
                              "TransmissionException: " + ex.getMessage());
      detailView.finish();
      return;
    }
    if (ds.istCinFalsch()) {
      Logger.getLogger().debug(18, "CoreImpl.holeVorschauFolgetag",
                               "Falsche CIN: " + daid);
      detailView.show(daid);
      return;
    }
    if (ds.istImeiFalsch()) {
      Logger.getLogger().debug(18, "CoreImpl.holeVorschauFolgetag", "Falsche IMEI!");
      detailView.reset();
      return;
    }
    detailView.setItems(ds);
  }

  /**
   * Public entry that assignOrder forwards to.
   */
  public void scheduleTaetigkeiten(Dienstauftrag dienstauftrag) {
    checkInitialised();
    norlaniaIo.scheduleTaetigkeiten(dienstauftrag);
  }

  /**
   * Device discovery. An empty answer (no GNU yet) is authorized too and carries a new-device
   * registration, so the caller goes on to the QR code; an unauthorized answer (e.g. no licence)
   * never reaches register.
   */
  @Override
  public void onChange(DeviceRegistrationCallback callback) {
    try {
      GnuCodeContainer container = norlaniaIo.fetchGnuCode(NorlaniaApp.getInstance().getImei());
      if (container.istAutorisiert()) {
        callback.register(container.getGnu(), container.getCode(), container.getDeviceRegistration());
      } else {
        callback.onStart();
      }
    } catch (HttpException ex) {
      Logger.getLogger().error(18, "CoreImpl.getGnu", "Fehler: " + ex);
      callback.onCancel();
    }
  }

  /**
   * Here onAccept means success and onReject failure, the opposite of openDetail; any Exception
   * counts as failure.
   */
  @Override
  public void deregisterDevice(String gnu, Callback callback) {
    try {
      norlaniaIo.deregisterDevice(gnu);
      callback.onAccept();
    } catch (Exception ex) {
      Logger.getLogger().error(18, "CoreImpl.deregistriereGeraet", "Fehler: " + ex);
      callback.onReject();
    }
  }

  public Dienstauftrag getDienstauftrag() {
    checkInitialised();
    return norlaniaIo.getDienstauftrag();
  }

  /**
   * Fetches and writes the appointments for the id; there is no checkInitialised.
   */
  public final void holeTermine(BackendId id, ErrorCallback callback) {
    try {
      norlaniaIo.writeTermine(id);
      callback.onSuccess();
    } catch (HttpException ex) {
      Logger.getLogger().error(18, "CoreImpl.holeTermine", "Fehler: " + ex);
      callback.fehler();
    }
  }

  /**
   * Picks the mode from the code: a training-only config forces training; otherwise a null or
   * empty code, or one not starting with '0', gives normal. Examples: "0123" gives training and
   * "123" gives normal; null gives normal, because nullToEmpty runs before charAt is reached. The
   * method then applies the mode and the kernel mode for the status, and calls back.
   */
  public void wechsleModus(String kennung, ItemCallback callback) {
    ModusType modusType;
    if (Config.getBooleanWithDefault(AppSettings.trainingOnly)) {
      Logger.getLogger().debug(18, "CoreImpl.wechsleModus",
                               "Nur Schulungsmodus verfügbar (Konfigurationseinstellung)!");
      modusType = ModeSettings.SCHULUNG;
    } else if (ValueUtils.nullToEmpty(kennung).isEmpty() || kennung.charAt(0) != '0') {
      modusType = ModeSettings.NORMAL;
    } else {
      // Kennung beginnt mit '0': Schulungsmodus
      modusType = ModeSettings.SCHULUNG;
    }
    AppSettings settings = setModus(modusType);
    AppHandler.getInstance().applyKernelModeChange(getStatus());
    callback.onSelected(settings);
  }

  /**
   * Creates an empty marker store (the full-wipe marker when alles is true, else the partial one)
   * and puts the app out of service. Phase 1 of the next start finds the marker through
   * resetAuftragVorhanden. An IOException is only logged.
   */
  public void speichereResetauftrag(boolean alles) {
    try {
      String key = alles ? StorageKeys.getResetAuftragKey2005() : StorageKeys.getResetAuftragKey2006();
      Services.getSettings().openRecordStore(key, true).close();
      AppHandler.getInstance().setOutOfService(true);
    } catch (IOException ex) {
      Logger.getLogger().error(18, "CoreImpl.speichereResetauftrag",
                               "Resetauftrag konnte nicht gespeichert werden: " + ex.getMessage());
    }
  }

  public void addAction(Taetigkeit neueTaetigkeit) {
    checkInitialised();
    norlaniaIo.transmitTaetigkeit(neueTaetigkeit);
  }

  /**
   * Transmits the bookings with true as the second flag, using the same onReject-for-success
   * mapping as openDetail.
   */
  public void uebertrageDaten(String daten, Callback yesOrNo) {
    try {
      norlaniaIo.transmitBuchungen(daten, true);
      yesOrNo.onReject();
    } catch (HttpException ex) {
      yesOrNo.onAccept();
    }
  }

  public Vorschau getVorschau() {
    checkInitialised();
    return norlaniaIo.getVorschau();
  }

  /**
   * Wrong CIN and wrong IMEI are checked first; a locked overview then calls load, just like a
   * protocol error.
   */
  public void holeDienstTauschenUebersicht(boolean option, String cin, String datum, ActionCallback view) {
    checkInitialised();
    ActivationResult uebersicht;
    try {
      uebersicht = norlaniaIo.fetchDienstTauschUebersicht(option, cin, datum);
    } catch (HttpProtocolException ex) {
      Logger.getLogger().info(18, "CoreImpl.holeDienstTauschenUebersicht",
                              "TransmissionNotAllowedException: " + ex.getMessage());
      view.load();
      return;
    } catch (HttpException ex) {
      Logger.getLogger().info(18, "CoreImpl.holeDienstTauschenUebersicht",
                              "TransmissionException: " + ex.getMessage());
      view.finish();
      return;
    }
    if (uebersicht.istCinFalsch()) {
      Logger.getLogger().debug(18, "CoreImpl.holeDienstTauschenUebersicht", "Falsche CIN: " + cin);
      view.show(cin);
      return;
    }
    if (uebersicht.istImeiFalsch()) {
      Logger.getLogger().debug(18, "CoreImpl.holeDienstTauschenUebersicht", "Falsche IMEI!");
      view.reset();
      return;
    }
    if (uebersicht.isLocked()) {
      Logger.getLogger().debug(18, "CoreImpl.holeDienstTauschenUebersicht", "Nicht erlaubt!");
      view.load();
      return;
    }
    view.onResult(uebersicht);
  }

  /**
   * Success calls onReject and HttpException calls onAccept, as in openDetail.
   */
  public void synchronisiere(Callback yesOrNo) {
    checkInitialised();
    try {
      norlaniaIo.synchronisiere();
      yesOrNo.onReject();
    } catch (HttpException ex) {
      yesOrNo.onAccept();
    }
  }

  /**
   * There is no checkInitialised; it needs only norlaniaIo.
   */
  @Override
  public byte[] holeWundfoto(String id) {
    return norlaniaIo.fetchWundfoto(id);
  }

  /**
   * Unlike mitternachtSafeIo there is no fallback: an IOException becomes a StorageException.
   */
  public long getMitternacht() {
    checkInitialised();
    try {
      return norlaniaIo.getMitternachtUnixtime();
    } catch (IOException ioex) {
      ignoreIoError("CoreImpl.mitternacht()", ioex);
      throw new StorageException();
    }
  }

  /**
   * Asserts that an employee is stored, so callers such as sendOrder and updateEntry fail before
   * reaching the backend when none is.
   */
  public Mitarbeiter getMitarbeiter() {
    checkInitialised();
    Mitarbeiter result = norlaniaIo.getMitarbeiter();
    Assertions.assertNotNull(result, "Core.mitarbeiter: mitarbeiter == null!");
    return result;
  }

  public Leistungsprotokoll[] getLeistungsprotokolle() {
    checkInitialised();
    return norlaniaIo.getLeistungsprotokolle();
  }

  public Kunde getKunde(BackendId kkid) {
    return norlaniaIo.getKunde(kkid);
  }

  /**
   * The image for the id goes to bildGeholt; HttpException calls fehler.
   */
  @Override
  public void connect(BackendId id, final ImageCallback callback) {
    try {
      callback.bildGeholt(norlaniaIo.fetchBild(id));
    } catch (HttpException e) {
      Logger.getLogger().error(18, "CoreImpl.holeBild",
        "Fehler: " + e);
      callback.fehler();
    }
  }

  /**
   * Fetches a dynamic tile PDF for the variable map and writes it to the exporter. An HTTP status
   * error maps to a message resource: 404 to not found, 409 to file size too large, anything else
   * to the default. Any other HttpException writes the plain code 500.
   */
  @Override
  public final void exportData(Map<String, String> katalogVarablenMap, Exporter exporter) {
    try {
      exporter.writeTo(norlaniaIo.fetchDynamischeKachelPdf(katalogVarablenMap));
    } catch (HttpStatusException e) {
      Logger.getLogger().error(18,
        "CoreImpl.holeDynamischeKachelPDF", "Fehler: " + e);
      int message;
      switch (e.statusCode) {
        case 404 :
          message = R.string.pdf_transmission_error_document_not_found;
          break;
        case 409 :
          message = R.string.pdf_transmission_error_filesize_too_large;
          break;
        default :
          message = R.string.pdf_transmission_error_default;
      }
      exporter.writeCode(message);
    } catch (HttpException e) {
      Logger.getLogger().error(18,
        "CoreImpl.holeDynamischeKachelPDF", "Fehler: " + e);
      exporter.writeCode(500);
    }
  }

  /**
   * Starts the call and books the number. Unlike callCustomer, it does not check canCallOffline,
   * and every Exception is only logged.
   */
  public void callNumber(String phoneNumber) {
    try {
      NorlaniaApp.getInstance().startCall(phoneNumber);
      Buchung b = Buchung.createWithText(phoneNumber, Services.getNetworkStatus().getUptime());
      norlaniaIo.writeBuchung(aktuelleDaid(), b, mitternachtSafeIo());
    } catch (Exception e) {
      Logger.getLogger().debug(18,
        "CoreImpl.nummerAnrufen", "Fehler beim Anrufen: " + e.getMessage());
    }
  }

  /**
   * True in training or when mobile data is enabled.
   */
  public boolean canCallOffline() {
    return isTraining() || Services.getNetworkStatus().isDataEnabled();
  }

  public NorlaniaIo getNorlaniaIo() {
    return norlaniaIo;
  }

  /**
   * Read from the app config, which initialize sets in phase 2's callback.
   */
  public long getInactivityTimeout() {
    return NorlaniaApp.getInstance().getConfig().getMaxInactivity();
  }

  public boolean isDemoMode() {
    return NorlaniaApp.isDemoMode();
  }

  public void dial(String number) {
    callNumber(number);
  }

  /**
   * Goes through getStatus, so it needs phase 3 to have started.
   */
  public boolean isDutyActive() {
    return !getStatus().istAusserDienst();
  }

  public boolean isInitialized() {
    return isReadyForUse();
  }

  public void createUnterbrechungen(Taetigkeit taetigkeit) {
    checkInitialised();
    norlaniaIo.createUnterbrechungen(taetigkeit);
  }

  @Override
  public MediPlan pznsAuflösen(MediPlan mediPlan) throws HttpException {
    return norlaniaIo.resolveMediPlan(mediPlan);
  }

  /**
   * Dials through internalNummerAnrufen and then records the call with the customer's id and the
   * time; a refused or failed call skips the record and is only logged.
   */
  public void callCustomer(Kunde kunde, String phoneNumber) {
    try {
      internalNummerAnrufen(phoneNumber);
      Telefonat tel = new Telefonat(kunde.getKid(), jetzt());
      norlaniaIo.saveTelefonat(tel);
    } catch (Exception e) {
      Logger.getLogger().debug(18,
        "CoreImpl.kundeAnrufen", "Fehler beim Anrufen: " + e.getMessage());
    }
  }

  /**
   * The overview for the id and the day range goes to onModelLoaded; HttpException calls fehler.
   */
  @Override
  public final void loadRange(BackendId id, int startDay, int endDay, ModelCallback callback) {
    try {
      callback.onModelLoaded(norlaniaIo.fetchLeistungsuebersicht(id, startDay, endDay));
    } catch (HttpException e) {
      e.printStackTrace();
      Logger.getLogger().error(18, "CoreImpl.holeLeistungsuebersicht",
        "Fehler: " + e);
      callback.fehler();
    }
  }

  /**
   * Resets the mode, applies the kernel mode for the current status and hands the settings to the
   * callback.
   */
  @Override
  public void saveRecord(final ItemCallback callback) {
    Logger.getLogger().trace(18,
      "CoreImpl.resetModus", ">>>");
    AppSettings settings = norlaniaIo.resetModus();
    AppHandler.getInstance().applyKernelModeChange(getStatus());
    callback.onSelected(settings);
  }

  /**
   * Writes a time-set message only when phase 3 has started, the core is not in training and the
   * status is in service. phase3Started is checked first, so getStatus is not called before
   * initialisation.
   */
  public void recordClockChange() {
    Logger.getLogger()
          .trace(18,
            "CoreImpl.bucheHandyzeitänderung", "<<called>>");
    if (phase3Started && !isTraining() && !getStatus().istAusserDienst()) {
      try {
        String s = "<time-set syst=\"" + getSystemTimeString() + "\"/>";
        norlaniaIo.writeMessage(aktuelleDaid(), s);
      } catch (RecordStoreException ex) {
        ignoreNotConnected(ex);
      }
    } else {
      Logger.getLogger()
            .verbose(18,
              "CoreImpl.bucheHandyzeitänderung", "Außer Dienst: Ignoriere Änderung.");
    }
  }

  @Override
  public void onReceived(final MessageHandler onReceived) {
    try {
      GeraeteRegistrierung g = norlaniaIo.getGeraeteRegistrierung();
      String gnu = g.getGnu();
      LicenseCheckContainer licence = norlaniaIo.fetchLizenz(gnu);
      if (licence.isLicenseValid()) {
        String newNumber = Services.getNetworkStatus().getOperator();
        // An unknown operator (null or empty) counts as a match. Example: operator null becomes ""
        // through nullToEmpty, so the licence's number is stored and onReceive is called.
        if ("".equals(ValueUtils.nullToEmpty(newNumber)) || licence.isSameNumber(newNumber)) {
          Config.setValue(AndroidDevice.phoneNumberSetting, licence.phoneNumber);
          Config.refreshSources();
          onReceived.onReceive(licence.manager);
        } else {
          Config.setValue(AndroidDevice.phoneNumberSetting, newNumber);
          Config.refreshSources();
          onReceived.onUpdate(newNumber, licence.phoneNumber, licence.manager);
        }
      } else if (licence.isNoNumberAssigned()) {
        onReceived.onNotify(gnu, licence.manager);
      } else if (licence.isLicenseExpired()) {
        onReceived.onMessage(gnu, licence.phoneNumber, licence.manager);
      } else {
        // Any other answer without the wrong-IMEI flag throws an HttpException, which the catch
        // below turns into finish; a wrong IMEI calls reset.
        if (!licence.istImeiFalsch()) {
          throw new HttpException("Unbekannte Lizenzantwort: " + licence);
        }
        onReceived.reset();
      }
    } catch (HttpException | AppException e) {
      Logger.getLogger().error(18, "CoreImpl.pruefeLizenz",
        "Fehler: " + e);
      onReceived.finish();
    }
  }

  /**
   * Runs the phases in order: 1, then 2, then 3 via the phase 2 callback. A BookingException from
   * phase 1 or 2 is printed and reported to the listener through report(false, ...).
   */
  public void initialize(final StatusListener l) {
    try {
      initialisierePhase1();
      initialisierePhase2(new ItemCallback() {
        @Override
        public void onSelected(final AppSettings settings) {
          // The settings from phase 2 become the app config before phase 3 runs.
          NorlaniaApp.getInstance()
                   .setConfig(settings);
          initialisierePhase3(settings, l);
        }
      });
    } catch (BookingException e) {
      e.printStackTrace();
      l.report(false, "CoreImpl.initialize fehlgeschlagen: " + e, e);
    }
  }

  public Kataloge getKataloge() {
    checkInitialised();
    return norlaniaIo.getKataloge();
  }

  public void refreshAll(String date, final AssignmentView assignmentView) {
    checkInitialised();
    // The catalogue refresh is requested before the preview fetch and happens whatever the fetch's
    // outcome.
    KatalogeAktualisierenWorker.Companion.requestRefresh();
    Dienstauftrag2 ds;
    try {
      ds = norlaniaIo.fetchVorschau(date);
      // The fetched state is applied before any of the checks below.
      norlaniaIo.applyZustand(ds);
    } catch (HttpResponseException ex) {
      Logger.getLogger().info(18, "CoreImpl.holeVorschau",
        "ConnectionNotAvailableException: " + ex.getMessage());
      String s = "<kein-gprs req=\"vorschau\" syst=\"" + getSystemTimeString() + "\"/>";
      norlaniaIo.writeMessage(aktuelleDaid(), s);
      assignmentView.hideLoading();
      return;
    } catch (HttpProtocolException ex) {
      Logger.getLogger().info(18, "CoreImpl.holeVorschau",
        "TransmissionNotAllowedException: " + ex.getMessage());
      assignmentView.load();
      return;
    } catch (HttpStatusException ex) {
      Logger.getLogger().info(18, "CoreImpl.holeVorschau",
        "HttpStatusNotOkException: " + ex.getMessage());
      assignmentView.showDetails();
      return;
    } catch (HttpException ex) {
      Logger.getLogger().info(18, "CoreImpl.holeVorschau",
        "TransmissionException: " + ex.getMessage());
      // Aborted transmissions write nothing; otherwise a kein-netz message names the cell's
      // connection type when one is known.
      if (!ex.isAborted()) {
        String conType;
        try {
          conType = Services.getNetworkInfo().getCurrentCell().connection;
        } catch (Throwable ignore) {
          conType = "UNKNOWN";
        }
        String conTypeAttribute = conType != null && conType != "UNKNOWN" ? " conType=" + "\"" + conType + "\"" : "";
        String s = "<kein-netz req=\"vorschau\" syst=\"" + getSystemTimeString() + "\"" + conTypeAttribute + "/>";
        norlaniaIo.writeMessage(aktuelleDaid(), s);
      }
      assignmentView.finish();
      return;
    }
    // Rejected and outdated answers are handled before the content checks.
    if (ds.istAbgelehnt()) {
      assignmentView.onCancelled();
      return;
    }
    if (ds.istVeraltet()) {
      assignmentView.onSaved();
      return;
    }
    if (nutzdatenContainerFehlerhaft(ds, assignmentView, date)) {
      return;
    }
    CupboardDao helper = getDatabase();
    // The session token is keyed by the requested date.
    if (ds.label != null) {
      helper.saveSessionToken(new SessionToken(date, ds.label));
    }
    String firebaseReference = ds.getReference();
    if (firebaseReference != null) {
      getChatController().removeRoom(firebaseReference);
    }
    if (ds.getKeys().length > 0) {
      helper.saveFirebaseKeys(ds.getKeys());
    }
    // Cached only after every check has passed, so loadDienstauftrag and tauscheDienst keep
    // refusing until a usable preview has arrived.
    dienstauftragState = ds;
    // With the flag set, the view only shows loading; otherwise the success time is saved and the
    // view opened.
    if (ds.flag) {
      assignmentView.showLoading();
    } else {
      refreshWidgets();
      assignmentView.onOpen();
    }
  }

  public PhoneContact[] getPhoneBook() {
    checkInitialised();
    return norlaniaIo.getTelefonbuch();
  }

  public boolean isStarted() {
    return phase3Started;
  }

  /**
   * Flagged bookings are written directly; the others go through a StateManager with the stored
   * midnight and the current status. RecordStoreException and RuntimeException are logged and
   * swallowed, and destination runs in every one of these cases.
   */
  @Override
  public void submitBooking(final Buchung b, final Runnable destination) {
    checkInitialised();
    try {
      if (b.flag) {
        norlaniaIo.writeBuchung(aktuelleDaid(), b, mitternachtSafeIo());
      } else {
        Zustand zustand = getStatus();
        new StateManager(norlaniaIo, getMitternacht())
             .book(
               aktuelleDaid(),
               b,
               zustand);
      }
    } catch (RecordStoreException ex) {
      Logger.getLogger().error(18, "CoreImpl.buche",
        "Fehler: " + ex);
      ex.printStackTrace();
      ignoreNotConnected(ex);
    } catch (RuntimeException ex) {
      Logger.getLogger().error(18, "CoreImpl.buche",
        "Fehler: " + ex);
      ex.printStackTrace();
      ignoreRuntimeError(ex);
    }
    destination.run();
  }

  // StateService, under the names the screens use.
  @Override
  public void showDialog(CallbackHandler callbackHandler, boolean flag) { aktualisiereStammdaten(callbackHandler, flag); }
  @Override
  public void requestData(DataCallback data) { holeMeinNorlaniaQrCode(data); }
  @Override
  public void completeActivity(TaetigkeitsId tid, Kunde[] kunden, Leistungen leistungen, Runnable callback) { speichereLeistungen(tid, kunden, leistungen, callback); }
  @Override
  public void registerDevice(GeraeteRegistrierung registrierung, Runnable callback) { speichereGeraeteregistrierung(registrierung, callback); }

  // SessionService, under the names the screens use; each is one of the core's operations above.
  @Override
  public Zustand getSettings() { return getStatus(); }
  @Override
  public ChatController getState() { return getChatController(); }
  /**
   * Only schedules the order's tasks; it does not store the order.
   */
  @Override
  public void assignOrder(Dienstauftrag order) { scheduleTaetigkeiten(order); }
  @Override
  public Dienstauftrag getOrder() { return getDienstauftrag(); }
  @Override
  public void addActivity(Taetigkeit activity) { addAction(activity); }
  @Override
  public Vorschau getPreview() { return getVorschau(); }
  /**
   * The timestamp is today's midnight; it throws StorageException when that cannot be read.
   */
  @Override
  public long getTimestamp() { return getMitternacht(); }
  @Override
  public Mitarbeiter getEmployee() { return getMitarbeiter(); }
  @Override
  public Leistungsprotokoll[] getServiceLogs() { return getLeistungsprotokolle(); }
  @Override
  public Kunde findCustomer(BackendId kid) { return getKunde(kid); }
  /**
   * Dials the number and books it through callNumber.
   */
  @Override
  public void setNote(String number) { callNumber(number); }
  @Override
  public Kataloge getCatalogs() { return getKataloge(); }
  @Override
  public PhoneContact[] getInfoItems() { return getPhoneBook(); }
  @Override
  public CupboardDao getMessageFactory() { return getDatabase(); }
  @Override
  public boolean isTracking() { return isFirebaseInitialized(); }
  @Override
  public boolean canHandle(CfgHandleWithDefault setting) { return isMitarbeiterConfigured(setting); }
  @Override
  public Kundeninfo getCustomerInfo(Kunde current) { return getKundeninfo(current); }
}
