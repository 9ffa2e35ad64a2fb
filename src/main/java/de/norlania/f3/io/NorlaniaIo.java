/*
 * Mediates between the app, the local Cupboard database of the current modus and a backend
 * communicator. Fetch methods call the communicator, return or store the reply and usually pass
 * its server messages to handleMessages; the transmit methods that return ListenableWorker.Result
 * look up one local record, send it, write the backend id back and report success, failure or
 * retry. The modus decides which database getDatabase opens and which of the two communicators is
 * active, and setupModus switches the state holder setup, the in-memory cache and the communicator
 * together. The cache can also hold null, so getters use containsKey to tell a cached null from a
 * missing entry. Device registration, the candy shop, the saved modus and some image lookups
 * always use the NORLANIA3_MAIN database, whatever the modus.
 */
package de.norlania.f3.io;

import androidx.core.util.Pair;
import androidx.work.ListenableWorker;

import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.ActivationResult;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.BackendNachrichtenHalter;
import de.norlania.f3.models.CandyShopAppsResult;
import de.norlania.f3.models.DeviceRegistrationContainer;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.DienstauftragContainer;
import de.norlania.f3.models.DienstResponse;
import de.norlania.f3.models.DokumentationsEintrag;
import de.norlania.f3.models.FcmResponse;
import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.GeplanteTaetigkeitContainer;
import de.norlania.f3.models.GnuCodeContainer;
import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.KatalogAntwort;
import de.norlania.f3.models.KatalogContainer;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.KatalogeintragContainer;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.KundenContainer;
import de.norlania.f3.models.KundenUebersicht;
import de.norlania.f3.models.KundenUebersichtContainer;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.LicenseCheckContainer;
import de.norlania.f3.models.MehrfachKatalogAntwort;
import de.norlania.f3.models.Nachrichtenempfaenger;
import de.norlania.f3.models.ParseLeistungssuebersichtResult;
import de.norlania.f3.models.ParseMassnahmeFuerTerminResult;
import de.norlania.f3.models.ParseMassnahmenplanungResult;
import de.norlania.f3.models.ParseNotizResult;
import de.norlania.f3.models.ParseTerminDokuProKundeResult;
import de.norlania.f3.models.ParseTerminResult;
import de.norlania.f3.models.PhotoNotification;
import de.norlania.f3.models.PlanningIdContainer;
import de.norlania.f3.models.RegistrierungQrCodeData;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.UebertragePflegeberatungResult;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.NachrichtenQuelle;
import de.norlania.f3.models.cupboard.ArtikelAbgabe;
import de.norlania.f3.models.cupboard.ArtikelBestellung;
import de.norlania.f3.models.cupboard.ArtikelListeEintragAbgabe;
import de.norlania.f3.models.cupboard.ArtikelListeEintragBestellung;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.BegruendungLeistungsabweichung;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.CandyShopApp;
import de.norlania.f3.models.cupboard.DynamischeKachel;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.NorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.f3.models.cupboard.ImageFromUrl;
import de.norlania.f3.models.cupboard.Kostentraeger;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.KundenEigenschaft;
import de.norlania.f3.models.cupboard.KundenspezifischeGrenzwerte;
import de.norlania.f3.models.cupboard.Leistungsnachweis;
import de.norlania.f3.models.cupboard.Leistungsprotokoll;
import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.MassnahmeZiel;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.MediplanFoto;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.Mitternacht;
import de.norlania.f3.models.cupboard.ModusType;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.Pflegeberatung;
import de.norlania.f3.models.cupboard.Planungsaenderung;
import de.norlania.f3.models.cupboard.RequestACKNorlania2;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.SisAnhangFoto;
import de.norlania.f3.models.cupboard.Stammdateneintrag;
import de.norlania.f3.models.cupboard.Stammdatenkatalog;
import de.norlania.f3.models.cupboard.StatisticsSample;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Telefonat;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.cupboard.Vitalwert;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.ui.ItemGroup;
import de.norlania.f3.models.ui.PhotoUrl;
import de.norlania.f3.models.WundFotoNachrichten;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.PhoneContact;
import de.norlania.f3.models.PhoneContactList;
import de.norlania.f3.models.VitalValueContainer;
import de.norlania.f3.models.Dienstauftrag2;
import de.norlania.mediplan.models.medikationsplan.MediPlan;

import net.dorraro.Services;
import app.log.LogScope;
import app.log.Logger;
import app.core.AppSettings;
import app.core.ModeSettings;
import app.helpers.BookingQueueProxy;
import app.helpers.CupboardOpener;
import app.helpers.ExtensionsKt;
import app.http.HttpException;
import app.http.HttpResponseException;
import app.util.AppException;
import app.util.Base642;
import app.util.DateHelper;
import app.util.ValueUtils;
import app.policy.AndroidDevice;
import app.store.RecordStoreManager;

import lombok.SneakyThrows;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An instance holds one modus at a time. The active communicator, the cache object and the
 * database that getDatabase opens all belong to that modus. Every full switch runs through
 * setupModus, which the constructor and setupModusNow reach; resetModus, resetModusFromDb and
 * refreshTrainingMasterData all go through setupModusNow.
 */
public class NorlaniaIo {
    /**
     * Record stores whose names start with one of these keys survive
     * deleteUnimportantRecordStores. The test is startsWith, so a store whose name merely begins
     * with a key, for example the key plus a suffix, counts as protected too.
     */
    private static final String[] protectedPrefixes = new String[]{
            StorageKeys.getRegistrierungKey(),
            StorageKeys.getCorruptRsNamesKey(),
            StorageKeys.getFioVersionKey()
    };
    /**
     * Static, so one lock covers every NorlaniaIo instance. fetchDienstauftrag waits for it, while
     * transmitBuchungen only tries it and fails at once. The booking queue is therefore never
     * opened and marked transmitted by both at the same time.
     */
    private static final ReentrantLock buchungLock = new ReentrantLock();

    /**
     * Set up again for every modus in initModus with a StorageKeys built from that modus. It holds
     * the persisted Zustand that getZustand reads on a cache miss and that writeZustand,
     * writeBuchungZustand, applyZustand and resetLocalState change.
     */
    private final StorageHandle stateHolder;
    /**
     * The two communicators are created outside and reused: communicatorFor picks one of them by
     * modus, and setCommunicator initializes it again against the new database on each modus
     * switch.
     */
    private final BackendService productiveCommunicator;
    private final BackendService trainingCommunicator;

    /**
     * initCache replaces this object on every initModus call, so a modus switch drops all cached
     * values. Keys are plain string constants such as "KATALOGE_KEY"; a value cached as null is
     * told apart from a missing key through containsKey.
     */
    private Hashtable<Object, Object> cache; // cache that also stores null values
    /**
     * Null only until the constructor's setupModus call. That is why isTraining checks for null,
     * and why the first setupModus never takes the early return.
     */
    private ModusType modus;
    /**
     * Holds whichever of productiveCommunicator and trainingCommunicator setCommunicator last
     * initialized. Nearly every fetch and transmit call goes through it; getCandyShop and
     * loadImageFromUrl may use a separate local communicator instead.
     */
    private BackendService communicator;
    /**
     * A snapshot that updateOfflineFlag takes at each modus switch. hasPendingData queries the
     * database again on each call instead.
     */
    private boolean noPendingData;

    /**
     * At this point modus is still null, so setupModus cannot take its early return and runs the
     * full setup: state holder, new cache, offline flag and communicator. The constructor passes
     * false for communicatorCanBeNull, while setupModusNow passes true.
     */
    public NorlaniaIo(StorageHandle stateHolder, BackendService productiveCommunicator, BackendService trainingCommunicator) {
        this.stateHolder = stateHolder;
        this.productiveCommunicator = productiveCommunicator;
        this.trainingCommunicator = trainingCommunicator;
        // setupModus reaches initModus, which creates the cache, before any step that reads or
        // clears it. Without that order, the final cache.clear() in setupModus would fail on a
        // null field.
        setupModus(defaultModus(), false);
    }

    /**
     * The returned text is what writeBuchung and writeBuchungZustand store in the booking queue
     * through writeAndNotify. fetchDienstauftrag uses the same encoder for its pending
     * network-state booking.
     */
    private String buildBackendLabel(final de.norlania.f3.models.Buchung buchung, long unixTimestamp) {
        return BuchungToXmlEncoder.encodeBuchung(unixTimestamp, buchung);
    }

    /**
     * Returns one of the two instances passed to the constructor and never creates a new one. The
     * caller, setupModus, then calls setCommunicator, which re-initializes it with the database of
     * the modus just set.
     */
    private BackendService communicatorFor(final ModusType modus) {
        return (modus.istSchulung() ? trainingCommunicator : productiveCommunicator);
    }

    @SneakyThrows
    public static void deleteUnimportantRecordStores(RecordStoreManager storeMgr) {
        final LogScope log = Logger.getLogger().scope(4, "NorlaniaStorageImpl.löscheUnwichtigeRecordStores");
        String[] recordStores = storeMgr.listRecordStores();
        for (String currRs : recordStores) {
            // Reset for each store. The inner loop stops at the first matching prefix, since one
            // match is enough to keep the store.
            boolean isImportant = false;
            for (String protectedPrefix : protectedPrefixes) {
                if (currRs.startsWith(protectedPrefix)) {
                    isImportant = true;
                    break;
                }
            }
            if (isImportant) {
                log.trace(currRs + " ist wichtig und wird nicht gelöscht.");
            } else {
                // up to three attempts, then the last error is thrown
                IOException lastError = null;
                for (int i = 3; i > 0; i--) {
                    try {
                        storeMgr.deleteRecordStore(currRs);
                        log.verbose(currRs + " gelöscht.");
                        // Clearing lastError here matters when the second or third attempt
                        // succeeds after earlier failures: without it the stale error would be
                        // thrown although the store is gone. If all three attempts fail, each
                        // failure is followed by a 250 ms sleep, so the method waits about 750 ms
                        // before rethrowing.
                        lastError = null;
                        break;
                    } catch (IOException error) {
                        log.info("Löschen fehlgeschlagen: " + currRs);
                        lastError = error;
                        try {
                            Thread.sleep(250);
                        } catch (InterruptedException ignore) {
                        }
                    }
                }
                if (lastError != null) {
                    throw lastError;
                }
            }
        }
    }

    /**
     * Builds a new AppSettings from the current modus on each call rather than keeping one.
     * Callers such as synchronize and syncKataloge therefore get settings for the modus active at
     * that moment.
     */
    private AppSettings currentConfig() {
        Logger.getLogger().debug(4, "NorlaniaIo.getNorlaniaConfig", "Modus: " + modus);
        return new AppSettings(modus);
    }

    /**
     * cacheCandyVideo uses this for both the existence check and the file it writes. A URI
     * therefore maps to the same file name in both places, and a second request for that URI finds
     * the file.
     */
    public static String toCacheFileName(String input) {
        return Base642.encodeString(input);
    }

    private void handleMessages(final Nachrichtenempfaenger[] messagesWithCallback) {
        handleMessagesWithCallback(messagesWithCallback, null);
    }

    /**
     * With an empty array nothing is scheduled and the callback is never invoked, so a caller such
     * as fetchNotizen must not wait for onFinished when the server sent no messages. Otherwise the
     * receivers and the callback are handed to ExtensionsKt.runInCoroutine, which runs
     * processMessagesNow.
     */
    private void handleMessagesWithCallback(final Nachrichtenempfaenger[] nachrichtenempfaenger, final Callback callback) {
        if (nachrichtenempfaenger.length > 0) {
            Logger.getLogger().debug(4, "NorlaniaIo.verarbeiteNachrichten",
                    "Verarbeite " + nachrichtenempfaenger.length + " neue Nachrichten vom Server! (Callback: " + (callback != null) + ')');
            ExtensionsKt.runInCoroutine(() -> processMessagesNow(nachrichtenempfaenger, callback));
        }
    }

    /**
     * Customers absent from the map are left untouched. For a present customer, a null or empty
     * set deletes all their approvals by kid, and any other set goes to saveKundeBewilligungen. A
     * server reply of "customer X with no approvals" therefore clears X's local approvals.
     */
    private void saveBewilligungen(Map<Kunde, Set<Bewilligung>> bewilligungen) {
        for (Map.Entry<Kunde, Set<Bewilligung>> ebewilligungen : bewilligungen.entrySet()) {
            Kunde kunde = ebewilligungen.getKey();
            Set<Bewilligung> b = ebewilligungen.getValue();
            if (b == null || b.isEmpty()) {
                getDatabase().deleteBewilligungen(kunde.getKid());
            } else {
                getDatabase().saveKundeBewilligungen(kunde, b);
            }
        }
    }

    /**
     * Unlike saveBewilligungen, there is no empty check here. Every customer's set, including an
     * empty or null one, is passed unchanged to saveKundeGrenzwerte.
     */
    private void saveGrenzwerte(final Map<Kunde, Set<KundenspezifischeGrenzwerte>> grenzwerte) {
        for (Map.Entry<Kunde, Set<KundenspezifischeGrenzwerte>> e : grenzwerte.entrySet()) {
            Kunde kunde = e.getKey();
            getDatabase().saveKundeGrenzwerte(kunde, e.getValue());
        }
    }

    /**
     * Each entry is converted into a Stammdateneintrag keyed by katalogArt and katalogName and
     * upserted one at a time with the flag false; writeKatalogeintrag uses true for single
     * entries. katalogName may be null, as in the calls for "buero" and "fahrzeug", and
     * getStammdateneintraege reads with the same pair.
     */
    private void saveStammdateneintraege(final String katalogArt, final String katalogName, final Katalogeintrag[] eintraege) {
        for (final Katalogeintrag e : eintraege) {
            Stammdateneintrag eAlt = new Stammdateneintrag(katalogArt, katalogName, e.id, e.pos, e.kurzbezeichner, e.langbezeichner, e.farbe, e.einheit, e.token, e.kostenträger);
            int upsertCount = getDatabase().updateStammdateneintrag(eAlt, false);
            Logger.getLogger().verbose(4, "NorlaniaIo.schreibeStammdatenkatalog", "Upserted DB entries (mode " + modus + "): " + upsertCount);
        }
    }

    /**
     * Stores catalog headers only: id, position, short name, legal area and billing type. The
     * entries inside each catalog are written separately through saveStammdateneintraege, with the
     * catalog id as katalogName.
     */
    private void saveStammdatenkatalog(final String katalogArt, final Katalogeintrag[] eintraege) {
        for (final Katalogeintrag e : eintraege) {
            Stammdatenkatalog eAlt = new Stammdatenkatalog(katalogArt, e.id, e.pos, e.kurzbezeichner, e.rechtskreis, e.abrechnungsart);
            int upsertCount = getDatabase().updateStammdatenkatalog(eAlt, false);
            Logger.getLogger().verbose(4, "NorlaniaIo.schreibeStammdatenkatalog", "Upserted DB entries (mode " + modus + "): " + upsertCount);
        }
    }

    /**
     * One database call per property, in the set's iteration order. An empty set writes nothing
     * and deletes nothing.
     */
    private void saveKundenEigenschaften(final Set<KundenEigenschaft> features) {
        for (KundenEigenschaft feature : features) {
            getDatabase().saveKundenEigenschaft(feature);
        }
    }

    /**
     * updateMassnahmenplanung runs even when the planning is null. Measures are passed to
     * saveMassnahmen only when the planning carries a manplid.
     */
    private void saveMassnahmenplanungen(final Set<ParseMassnahmenplanungResult> parsedPlanungen) {
        for (ParseMassnahmenplanungResult parsed : parsedPlanungen) {
            BackendId kid = parsed.getKid();
            Massnahmenplanung planung = parsed.getMassnahmenplanung();
            Set<Massnahme> massnahmen = parsed.getMassnahmen();
            getDatabase().updateMassnahmenplanung(kid, planung);
            if (planung != null) {
                BackendId manplid = planung.getManplid();
                if (manplid != null) {
                    getDatabase().saveMassnahmen(massnahmen, manplid);
                }
            }
        }
    }

    /**
     * A plain Hashtable rejects null values, so put swaps null for a private marker object and get
     * swaps it back. containsKey still sees the marker as a present entry. For example,
     * getMitarbeiter with nobody logged in reads null once, caches the marker, and later calls
     * return null from the cache without reading the database again.
     */
    private void initCache() {
        cache = new Hashtable<Object, Object>() {
            // A fresh identity object for each cache instance, compared with ==, so no real cached
            // value can ever be mistaken for it.
            private final Object nullMarker = new Object();

            @Override
            public synchronized boolean equals(Object obj) {
                return super.equals(obj);
            }

            @Override
            public synchronized Object get(Object key) {
                Object v = super.get(key);
                if (v == nullMarker) return null;
                return v;
            }

            @Override
            public synchronized int hashCode() {
                return super.hashCode();
            }

            @Override
            public synchronized Object put(Object key, Object value) {
                // Only values are replaced; a null key still makes Hashtable throw. The value
                // returned is the previous raw entry and can be the marker.
                return super.put(key, ((value == null) ? nullMarker : value));
            }
        };
    }

    /**
     * Same rule as for approvals: a null or empty set deletes the customer's medication-plan
     * records by kid, and any other set is saved. Customers missing from the map are not touched.
     */
    private void saveMediPlanErfassungen(final Map<Kunde, Set<MediPlanErfassung>> mediPlanErfassungen) {
        for (Map.Entry<Kunde, Set<MediPlanErfassung>> grouped : mediPlanErfassungen.entrySet()) {
            Kunde kunde = grouped.getKey();
            Set<MediPlanErfassung> erfassungsSet = grouped.getValue();
            if (erfassungsSet == null || erfassungsSet.isEmpty()) {
                getDatabase().deleteMediPlanErfassungen(kunde.getKid());
            } else {
                getDatabase().saveKundeMediPlan(kunde, erfassungsSet);
            }
        }
    }

    private void updateOfflineFlag() {
        // Evaluated against getDatabase(), so it reflects the modus that setupModus has just set.
        this.noPendingData = hasNoPendingData();
    }

    /**
     * Always bound to the NORLANIA3_MAIN database, whatever the current modus. The ping interval is
     * taken from the current modus' maximum inactivity.
     */
    private BackendService createLocalCommunicator() {
        BackendService localCommunicator = new DefaultNorlaniaCommunicator();
        localCommunicator.initialize(CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN),
                Config.getStringWithDefault(AppSettings.careService),
                Services.getNetworkStatus().getName(), Config.getStringWithDefault(AppSettings.variant), Long.toString(currentConfig().getMaxInactivity()));
        return localCommunicator;
    }

    /**
     * Returns settings for the requested modus on both paths. The early return compares names
     * only, so a different ModusType object with the same name counts as the current modus and
     * keeps cache and communicator. The order afterwards matters: this.modus is set first because
     * getDatabase, used by updateOfflineFlag and setCommunicator, reads it.
     */
    private AppSettings setupModus(ModusType modus, boolean communicatorCanBeNull) {
        Logger.getLogger().trace(4, "NorlaniaIo.internalSetupModus", "<<called>>");
        AppSettings config = new AppSettings(modus);
        if ((this.modus != null) && Objects.equals(modus.getName(), this.modus.getName())) {
            Logger.getLogger().trace(4, "NorlaniaIo.internalSetupModus", "Modus (" + modus + ") bereits korrekt. Wird nicht gewechselt. ");
            return config;
        }
        this.modus = modus;
        Logger.getLogger().trace(4, "NorlaniaIo.internalSetupModus", "Modus gesetzt: " + modus);
        // communicatorCanBeNull arrives in initModus as fallbackToMockedNorlania and goes on to
        // stateHolder.setup. This step also replaces the cache object, so the clear() below acts
        // on the fresh cache.
        initModus(communicatorCanBeNull, modus);
        updateOfflineFlag();
        // The ping interval comes from the new modus' maximum inactivity and is passed as a string
        // to initialize.
        setCommunicator(communicatorFor(modus), config.getMaxInactivity());
        cache.clear();
        return config;
    }

    private boolean hasNoPendingData() {
        return !hasPendingData();
    }

    /**
     * A null map is ignored. For each customer, an empty or null collection set deletes by kid,
     * and the attachment set is always passed to saveSammlungAnhaenge.
     */
    private void saveSammlungen(final Map<Kunde, Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> sammlungenUndAnhänge) {
        if (sammlungenUndAnhänge != null) {
            for (Map.Entry<Kunde, Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> e : sammlungenUndAnhänge.entrySet()) {
                Kunde kunde = e.getKey();
                Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>> pair = e.getValue();
                Set<StrukturierteInformationsSammlung> sammlungen = pair.first;
                Set<StrukturierteInformationsSammlungAnhang> anhänge = pair.second;
                if ((sammlungen == null) || sammlungen.isEmpty()) {
                    getDatabase().deleteSammlungen(kunde.getKid());
                } else {
                    getDatabase().saveKundeSammlungen(kunde, sammlungen);
                }
                getDatabase().saveSammlungAnhaenge(anhänge);
            }
        }
    }

    /**
     * The field is only replaced after initialize returns. If initialize throws, the previous
     * communicator stays active, although this.modus has already changed.
     */
    private void setCommunicator(BackendService newCommunicator, long pingIntervall) {
        newCommunicator.initialize(getDatabase(), Config.getStringWithDefault(AppSettings.careService),
                Services.getNetworkStatus().getName(), Config.getStringWithDefault(AppSettings.variant), Long.toString(pingIntervall));
        this.communicator = newCommunicator;
        Logger.getLogger().verbose(18, "NorlaniaIo.setzeComm", "NorlaniaCommunicator neu gewählt. Klasse: " + newCommunicator.getClass().getName());
    }

    /**
     * Files live under the app's files directory in "candyvid". If the directory exists and the
     * file for this URI exists, the download is skipped. If the directory is missing, it is
     * created and the mkdirs result is only logged. A write error is printed and swallowed, so the
     * caller cannot tell a failed download from a success.
     */
    private void cacheCandyVideo(final String vidUri, BackendService candyCommunicator) {
        final String videoCacheDir = NorlaniaApp.getInstance().getFilesDir() + "/candyvid/";
        File fVid = new File(videoCacheDir);
        if (fVid.exists()) {
            File fVid2 = new File(videoCacheDir + toCacheFileName(vidUri));
            if (fVid2.exists()) {
                return;
            }
        } else {
            boolean result = fVid.mkdirs();
            Logger.getLogger().verbose(4, "NorlaniaIo.cacheCandyVideoInFileStorage",
                    "Creation of Videocache directory '" + videoCacheDir + "' " + ((result) ? "successful!" : "failed!"));
        }
        // The whole video is held in memory before it is written. The stream opens in append mode,
        // but this point is reached only when no file for the URI exists yet, so the write creates
        // the file.
        ByteArrayOutputStream baos = candyCommunicator.holeCacheableVideo(vidUri);
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(videoCacheDir + toCacheFileName(vidUri), true));
            out.write(baos.toByteArray());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every receiver gets this NorlaniaIo and can call back into it, for example to write storage.
     * The callback runs only after the last receiver; if one receiver throws, the later receivers
     * and the callback are skipped.
     */
    private void processMessagesNow(final Nachrichtenempfaenger[] message, final Callback callback) {
        for (final Nachrichtenempfaenger nn : message) {
            nn.verarbeite(this);
        }
        if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * fetchDienstauftrag and fetchVorschau count samples by name to compute their noFails flag.
     * One recorded failure therefore makes the next call pass false, until resetLocalState removes
     * samples older than seven days.
     */
    private void recordFailedAttempt(final String name) {
        final StatisticsSample sample = new StatisticsSample(name, "Fehlversuch");
        getDatabase().saveStatisticsSamples(new StatisticsSample[]{sample});
    }

    /**
     * The video directory is emptied first, so each call downloads every video again. The
     * existence check in cacheCandyVideo only saves downloads for a URI that appears more than
     * once in this result. For example, the same URI used as key visual and tutorial is fetched
     * once. Resources without a video URI are skipped.
     */
    private void cacheCandyVideos(final CandyShopAppsResult result, BackendService candyCommunicator) {
        clearVideoCache();
        for (CandyShopApp c : result.candyShopApps) {
            for (CandyShopApp.ImgVidRessource irv : c.keyVisuals()) {
                String vidUri = irv.vidUri;
                if (vidUri == null) {
                    continue;
                }
                cacheCandyVideo(vidUri, candyCommunicator);
            }
            for (CandyShopApp.ImgVidRessource itv : c.tutorials()) {
                String vidUri = itv.vidUri;
                if (vidUri == null) {
                    continue;
                }
                cacheCandyVideo(vidUri, candyCommunicator);
            }
        }
    }

    /**
     * The only input is the trainingOnly setting: true gives SCHULUNG, anything else gives NORMAL.
     */
    private ModusType defaultModus() {
        if (Config.getBooleanWithDefault(AppSettings.trainingOnly)) {
            return ModeSettings.SCHULUNG;
        } else {
            return ModeSettings.NORMAL;
        }
    }

    /**
     * Reads the headers stored by saveStammdatenkatalog for one art, such as "lk" or "ak", in the
     * order listStammdatenkataloge returns them. No stored header gives an empty array.
     */
    private Katalogeintrag[] readKatalogeintraege(final String katalogArt) {
        Logger.getLogger().trace(4, "NorlaniaIo.leseKataloge", "<<called>>");
        List<Stammdatenkatalog> listOfDb = getDatabase().listStammdatenkataloge(katalogArt);
        List<Katalogeintrag> eintraege = new ArrayList<>();
        for (Stammdatenkatalog eDb : listOfDb) {
            eintraege.add(eDb.katalogeintrag());
        }

        return eintraege.toArray(new Katalogeintrag[eintraege.size()]);
    }

    /**
     * The path has no trailing slash but names the same directory that cacheCandyVideo writes to.
     * Only direct children are deleted. A null from listFiles, which signals an I/O error, deletes
     * nothing, and each delete result is only logged.
     */
    private void clearVideoCache() {
        File videoDir = new File(NorlaniaApp.getInstance().getFilesDir() + "/candyvid");
        if (videoDir.isDirectory()) {
            File[] files = videoDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f == null) {
                        continue;
                    }
                    boolean result = f.delete();
                    Logger.getLogger().verbose(4, "NorlaniaIo.loescheCandyVideoCash",
                            "Video'" + f.getName() + "' deleted from Cache " + ((result) ? "successful!" : "failed!"));
                }
            }
        }
    }

    /**
     * The follow-up runs only when saveBooking returns normally. writeBuchungZustand relies on
     * this so that the state holder changes only after the booking is stored; the other callers
     * pass noOpRunnable.
     */
    private void writeAndNotify(final BackendId kid, final String text, final Runnable r) {
        BookingQueueProxy.saveBooking(getDatabase(), kid, text);
        r.run();
    }

    /**
     * Always reads NORLANIA3_MAIN, whatever the modus. Unlike the other getters it checks with
     * instanceof, so a cached null triggers a new database read on every call.
     */
    public GeraeteRegistrierung getGeraeteRegistrierung() throws AppException {
        Object obj = cache.get("GERAETEREGISTRIERUNG_KEY");
        if (obj instanceof GeraeteRegistrierung) {
            return (GeraeteRegistrierung) obj;
        }
        GeraeteRegistrierung regInfo = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN).getGeraeteRegistrierung();
        cache.put("GERAETEREGISTRIERUNG_KEY", regInfo);
        return regInfo;
    }

    /**
     * The cached Kataloge are dropped before the delete so that the next getKataloge rebuilds them
     * from the database without the removed catalog.
     */
    public void removeKatalog(final String katalogArt, final String katalogName) {
        Logger.getLogger().trace(4, "NorlaniaIo.löscheKatalogeintrag", "<<called>>");
        cache.remove("KATALOGE_KEY");
        getDatabase().deleteStammdatenkatalog(katalogArt, katalogName);
    }

    /**
     * Pattern shared by the transmit methods that return a worker result: a missing record gives
     * failure, which stops the work; an HttpException gives retry; other exceptions propagate. On
     * success the backend id from the reply is written into the record and stored again.
     */
    public ListenableWorker.Result transmitSammlung(final Long rid) {
        ListenableWorker.Result result;
        try {
            CupboardDao db = getDatabase();
            StrukturierteInformationsSammlung sammlung = db.getStrukturierteInformationsSammlung(rid);
            if (sammlung != null) {
                // The sisid returned by the server is set, and the changed flag cleared, before
                // insertSammlung, so the stored row carries the backend id and is no longer seen
                // as changed.
                sammlung.setSisid(communicator.uebertrageSammlung(sammlung));
                sammlung.setGeändert(false);
                db.insertSammlung(sammlung);
                result = ListenableWorker.Result.success();
            } else {
                result = ListenableWorker.Result.failure();
            }
        } catch (final HttpException e) {
            result = ListenableWorker.Result.retry();
        }
        return result;
    }

    /**
     * Same cache invalidation as removeKatalog, so getKataloge cannot return entries that are no
     * longer in the database.
     */
    public void removeKatalogeintrag(final String katalogArt, final String katalogName) {
        Logger.getLogger().trace(4, "NorlaniaIo.löscheKatalogeintrag", "<<called>>");
        cache.remove("KATALOGE_KEY");
        getDatabase().deleteStammdateneintrag(katalogArt, katalogName);
    }

    /**
     * The returned sisaid is stored on the attachment. transmitSisAnhangFoto and
     * transmitMediplanErfassung wait for it and report failure while it is still null.
     */
    public ListenableWorker.Result transmitSammlungAnhang(final Long rid) {
        ListenableWorker.Result result;
        try {
            CupboardDao db = getDatabase();
            StrukturierteInformationsSammlungAnhang anhang = db.findSammlungAnhang(rid);
            if (anhang != null) {
                anhang.setSisaid(communicator.uebertrageSammlungAnhang(anhang));
                db.insertSammlungAnhang(anhang);
                result = ListenableWorker.Result.success();
            } else {
                result = ListenableWorker.Result.failure();
            }
        } catch (HttpException e) {
            Logger.getLogger().debug(4, "NorlaniaIo.uebertrageSammlungAnhang",
                    "Scheduling retry due to TransmissionException: " + e.getMessage());
            result = ListenableWorker.Result.retry();
        }
        return result;
    }

    /**
     * The catalog is returned without being stored; only the server messages are processed here.
     */
    public Katalog fetchEinzelkatalog(final String katalogArt, final String katalogName, final String iknummer, final String datum, final String rechtskreis, final int gesetzList) throws HttpException {
        KatalogContainer katalogContainer = communicator.getEinzelkatalog(katalogArt, katalogName, iknummer, datum, rechtskreis, gesetzList);
        handleMessages(katalogContainer.nachrichten());
        return katalogContainer.katalog;
    }

    /**
     * With compress set, customer data is deleted as well. The other deletions run every time, in
     * this order.
     */
    public void clearLocalData(final boolean compress) {
        CupboardDao database = getDatabase();
        if (compress) {
            database.deleteAllKundenDaten();
        }
        database.deleteAllVitalwertAttribute();
        database.deleteAllStammdaten();
        database.deleteAllDynamischeKacheln();
        database.deleteOrphanedMediplanErfassungen();
        database.deleteAllTermine();
        database.deleteAllSchulungsumfragen();
    }

    /**
     * The same rid finds both the photo and its attachment. The photo is sent only once the
     * attachment has a sisaid and a sisid, meaning the attachment itself was transmitted;
     * otherwise the result is failure rather than retry, so this work does not run again on its
     * own.
     */
    public ListenableWorker.Result transmitSisAnhangFoto(final Long rid) {
        ListenableWorker.Result result;
        try {
            CupboardDao db = getDatabase();
            SisAnhangFoto foto = db.findSisAnhangFotoById(rid);
            StrukturierteInformationsSammlungAnhang anhang = db.findSammlungAnhangById(rid);
            if ((foto != null) && (anhang != null) && (anhang.getSisaid() != null) && (anhang.getSisid() != null)) {
                // The backend needs the kid of the collection that owns the attachment, found
                // through the attachment's sisid. A null kid ends in failure.
                BackendId s_kid = db.findSammlungByBackend(anhang.getSisid()).getKid();
                if (s_kid != null) {
                    BackendNachrichtenHalter sisAnhangFotoHalter = communicator.uebertrageBild(foto, anhang.getSisaid(), s_kid);
                    BackendId kisaid = sisAnhangFotoHalter.getBackendId();
                    handleMessages(sisAnhangFotoHalter.nachrichten());
                    // The photo is marked transmitted with the id from the reply only after the
                    // messages have been handed on, so a throw from handleMessages leaves it
                    // unmarked.
                    db.setSisAnhangFotoUebertragen(rid, kisaid);
                    result = ListenableWorker.Result.success();
                } else {
                    result = ListenableWorker.Result.failure();
                }
            } else {
                result = ListenableWorker.Result.failure();
            }
        } catch (HttpException e) {
            Logger.getLogger().debug(4, "NorlaniaIo.uebertrageSisAnhangFoto",
                    "Scheduling retry due to TransmissionException: " + e.getMessage());
            result = ListenableWorker.Result.retry();
        }
        return result;
    }

    /**
     * A wound without a wid, or with an empty one, is created on the server and receives the
     * returned id; a wound that already has one is closed there through wundeAbschliessen. In both
     * cases the transferable flag is cleared and the wound saved, so the same rid is not sent
     * again.
     */
    public ListenableWorker.Result transmitWunde(final Long rid) {
        ListenableWorker.Result result;
        try {
            CupboardDao db = getDatabase();
            Wunde wunde = db.findWundeByLong(rid);
            if (wunde != null) {
                if ((wunde.getWid() == null) || wunde.getWid().get().isEmpty()) {
                    wunde.setWid(communicator.uebertrageWunde(wunde));
                } else {
                    communicator.wundeAbschliessen(wunde);
                }
                wunde.setübertragbar(false);
                db.insertWunde(wunde);
                result = ListenableWorker.Result.success();
            } else {
                result = ListenableWorker.Result.failure();
            }
        } catch (HttpException e) {
            Logger.getLogger().debug(4, "NorlaniaIo.uebertrageWunde",
                    "Scheduling retry due to TransmissionException: " + e.getMessage());
            result = ListenableWorker.Result.retry();
        }
        return result;
    }

    /**
     * A cached null means nobody is stored: containsKey is true and get returns null, so the
     * database is not asked again until writeMitarbeiter, applyZustand or a modus switch changes
     * the entry.
     */
    public Mitarbeiter getMitarbeiter() {
        if (cache.containsKey("MITARBEITER_KEY")) {
            return (Mitarbeiter) cache.get("MITARBEITER_KEY");
        } else {
            Mitarbeiter mitarbeiter = getDatabase().getMitarbeiter();
            cache.put("MITARBEITER_KEY", mitarbeiter);
            return mitarbeiter;
        }
    }

    /**
     * The wound-history entry is also looked up by this rid and sent along with the photo. The
     * kfid from the reply marks the photo as transmitted.
     */
    public ListenableWorker.Result transmitWundfoto(final Long rid) {
        ListenableWorker.Result result;
        try {
            CupboardDao db = getDatabase();
            WundFoto foto = db.findWundFotoByLong(rid);
            if (foto != null) {
                WundverlaufEintrag eintrag = db.findWundverlaufByWundFoto(rid);
                BackendNachrichtenHalter wundFotoHolder = communicator.uebertrageBild(foto, eintrag);
                BackendId kfid = wundFotoHolder.getBackendId();
                handleMessages(wundFotoHolder.nachrichten());
                db.setWundFotoUebertragen(rid, kfid);
                result = ListenableWorker.Result.success();
            } else {
                result = ListenableWorker.Result.failure();
            }
        } catch (HttpException e) {
            Logger.getLogger().debug(4, "NorlaniaIo.uebertrageWundfoto",
                    "Scheduling retry due to TransmissionException: " + e.getMessage());
            result = ListenableWorker.Result.retry();
        }
        return result;
    }

    /**
     * Returns the entries without storing them; writeKatalogeintrag or writeKataloge persist
     * entries.
     */
    public Katalogeintrag[] fetchKatalogeintraege(final String katalogArt, final String katalogName) throws HttpException {
        final KatalogeintragContainer container = communicator.getKatalog(katalogArt, katalogName);
        handleMessages(container.nachrichten());
        return container.katalogeinträge;
    }

    public boolean isMitarbeiterConfigured(final CfgHandleWithDefault cfgHandleWithDefault) {
        if (getMitarbeiter() == null) return false; // no one logged in yet (registration): nothing configured for them
        // This second getMitarbeiter call is served from the cache filled by the null check above.
        BackendId mid = new BackendId(getMitarbeiter().getMid());
        return communicator.mitarbeiterSpezifischeConfig(cfgHandleWithDefault, mid);
    }

    /**
     * The wvid from the server is written back before insertWundverlauf, so the stored entry
     * carries its backend id.
     */
    public ListenableWorker.Result transmitWundverlaufEintrag(final Long rid) {
        ListenableWorker.Result result;
        try {
            CupboardDao db = getDatabase();
            WundverlaufEintrag eintrag = db.findWundverlaufById(rid);
            if (eintrag != null) {
                eintrag.setWvid(communicator.uebertrageWundverlaufEintrag(eintrag));
                db.insertWundverlauf(eintrag);
                result = ListenableWorker.Result.success();
            } else {
                result = ListenableWorker.Result.failure();
            }
        } catch (HttpException e) {
            Logger.getLogger().debug(4, "NorlaniaIo.uebertrageWundverlaufEintrag",
                    "Scheduling retry due to TransmissionException: " + e.getMessage());
            result = ListenableWorker.Result.retry();
        }
        return result;
    }

    public MehrfachKatalogAntwort fetchMehrfachkatalogUebersicht(final String rechtskreis) throws HttpException {
        return communicator.getMehrfachkatalogUebersicht(rechtskreis);
    }

    /**
     * The value is read through the cache, and a database read is cached even when it is null.
     */
    public long getMitternachtUnixtime() throws IOException {
        Mitternacht mitternacht;
        if (cache.containsKey("MITTERNACHT_KEY")) {
            mitternacht = (Mitternacht) cache.get("MITTERNACHT_KEY");
        } else {
            mitternacht = getDatabase().getMitternacht();
            cache.put("MITTERNACHT_KEY", mitternacht);
        }
        return mitternacht.unixtime();
    }

    /**
     * Sends nothing to the backend: the activity is saved locally, then the stored Dienstauftrag
     * is reloaded and passed to storeDienstauftrag so the cache matches the database. A
     * StorageException on reload is only logged; the saved activity stays.
     */
    public void transmitTaetigkeit(final Taetigkeit t) {
        CupboardDao db = getDatabase();
        db.saveTaetigkeit(t);
        try {
            Dienstauftrag dienstauftrag = db.getDienstauftrag();
            storeDienstauftrag(dienstauftrag);
        } catch (StorageException exc) {
            Logger.getLogger().warn(4, "NorlaniaIo.übertrageTermin", exc.getMessage());
        }
    }

    public byte[] fetchBild(final BackendId kid) throws HttpException {
        return communicator.holeBild(kid);
    }

    /**
     * The callback goes to handleMessagesWithCallback, so it fires only when the server returned
     * at least one receiver.
     */
    public void fetchNotizen(final BackendId kid, final BackendId tid, final BackendId wid, final BackendId kfid, final Callback messagesOptionalCallbackForWidget) {
        Nachrichtenempfaenger[] nachrichtenempfaenger = communicator.notizenNachladen(kid, tid, wid, kfid);
        handleMessagesWithCallback(nachrichtenempfaenger, messagesOptionalCallbackForWidget);
    }

    /**
     * Only the local path caches videos. Trace: in demo mode, or in a production build with
     * trainingOnly set while the modus is not training, a fresh local communicator on
     * NORLANIA3_MAIN answers and the videos are downloaded. In every other case the active
     * communicator answers and no video is downloaded.
     */
    final CandyShopAppsResult getCandyShop() {
        CandyShopAppsResult result;
        // In the training modus the training communicator (Norlania-Schulungs-Communicator) answers, as it does every other call there.
        if (NorlaniaApp.isDemoMode() || (NorlaniaApp.isProductionBuild() && Config.getBooleanWithDefault(AppSettings.trainingOnly) && !modus.istSchulung())) {
            BackendService localCommunicator = createLocalCommunicator();
            result = localCommunicator.holeCandyShop();
            handleMessages(result.nachrichten());
            cacheCandyVideos(result, localCommunicator);
        } else {
            result = communicator.holeCandyShop();
            handleMessages(result.nachrichten());
        }
        return result;
    }

    /**
     * The licence flag is stored as the string "true" or "false" and the config sources are
     * refreshed, so later reads see the new value right away.
     */
    public LicenseCheckContainer fetchLizenz(final String variant) {
        LicenseCheckContainer result = communicator.pruefeLizenz(variant);
        handleMessages(result.nachrichten());
        Config.setValue(AppSettings.hasValidLicense, String.valueOf(result.isLicenseValid()));
        Config.refreshSources();
        return result;
    }

    public ActivationResult fetchDienstTauschUebersicht(final boolean dienstePersistieren, final String mitarbeiterid, final String creationtime) throws HttpException {
        ActivationResult dienstTauschUebersicht = communicator.holeDienstTauschenUebernehmenUebersicht(dienstePersistieren, mitarbeiterid, creationtime);
        handleMessages(dienstTauschUebersicht.nachrichten());
        return dienstTauschUebersicht;
    }

    public MediPlan resolveMediPlan(final MediPlan mediPlan) throws HttpException {
        return communicator.pznsAuflösen(mediPlan);
    }

    public Vorschau fetchDienstTauschVorschau(final String mitarbeiterId) throws HttpException {
        Dienstauftrag2 dienstTauschVorschau = communicator.holeDienstTauschenVorschau(mitarbeiterId);
        handleMessages(dienstTauschVorschau.nachrichten());
        return dienstTauschVorschau.getPreview();
    }

    /**
     * The registration is only cached here and not written to the database;
     * writeGeraeteRegistrierung persists it. Until then getGeraeteRegistrierung returns this
     * cached value.
     */
    public void registerDevice(final RegistrierungQrCodeData rqcd) throws HttpException {
        DeviceRegistrationContainer container = communicator.registriereGerät(rqcd);
        handleMessages(container.nachrichten());
        cache.put("GERAETEREGISTRIERUNG_KEY", container.deviceRegistration);
    }

    /**
     * The server logout comes first. If it throws, resetLocalState never runs and local state
     * stays as it was.
     */
    public void logout() {
        handleMessages(communicator.logout().nachrichten());
        resetLocalState();
    }

    /**
     * Takes the booking lock and waits for it, unlike transmitBuchungen. The pending bookings
     * travel with the request. The customer data in the reply is saved before the queue is marked
     * transmitted, so a failure on the way leaves the bookings queued for the next attempt. The
     * lock is released in finally whatever happens.
     */
    public DienstauftragContainer fetchDienstauftrag(final String Buchungsart, final long Buchungszeit, final String knummer) throws HttpException {
        DienstauftragContainer auftragContainer;

        Logger.getLogger().debug(7, "NorlaniaIo.holeDienstauftrag", "Obtain NORLANIA_2_BUCHUNGEN_ÜBERTRAGEN lock");
        buchungLock.lock();
        try {
            Logger.getLogger().debug(7, "NorlaniaIo.holeDienstauftrag", "Got NORLANIA_2_BUCHUNGEN_ÜBERTRAGEN lock");
            BookingQueueProxy.BookingQueue naq = BookingQueueProxy.openQueue(getDatabase());

            String[][] deviceNetworkState = Services.getNetworkStatus().getDetails();
            // A pending network-state booking is added only when the network status reports at
            // least one detail row; with none, only the queued bookings are sent.
            if (deviceNetworkState.length > 0) {
                naq.setPendingText(BuchungToXmlEncoder.encodeBuchung(
                        Buchungszeit,
                        de.norlania.f3.models.Buchung.createWithAttributes(deviceNetworkState, Services.getClock().currentTimeMillis())));
            }
            // True only when no "DA-Fehlversuche" sample is stored, so any failure recorded in the
            // last seven days makes this false.
            boolean noFails = getDatabase().listStatisticsSamples("DA-Fehlversuche").length == 0;
            long start = Services.getClock().currentTimeMillis();
            auftragContainer = communicator.getDienstauftrag(Buchungsart, naq, knummer, noFails);
            saveWunden(auftragContainer.wunden());
            saveRisiken(auftragContainer.risiken());
            saveNotizen(auftragContainer.notizen());
            saveSammlungen(auftragContainer.sammlungen());
            saveMediPlanErfassungen(auftragContainer.mediPlanErfassungen());
            saveBewilligungen(auftragContainer.bewilligungen());
            saveMassnahmenplanungen(auftragContainer.massnahmeplanungenUndMassnahmen());
            saveGrenzwerte(auftragContainer.grenzwerte());
            saveKundenEigenschaften(auftragContainer.kundenEigenschaften());
            // Reached only after every save above succeeded. An HttpException from
            // getDienstauftrag skips this line, so the queue keeps its bookings.
            naq.markTransmitted();
            long stop = Services.getClock().currentTimeMillis();
            // Duration in whole seconds through integer division: a call of 2,500 ms is stored as
            // "2", and one under 1,000 ms as "0".
            StatisticsSample da_dauer = new StatisticsSample("DA-Dauer", String.valueOf((stop - start) / 1000L));
            getDatabase().saveStatisticsSamples(new StatisticsSample[]{da_dauer});
            handleMessages(auftragContainer.nachrichten());
        } catch (HttpException he) {
            recordFailedAttempt("DA-Fehlversuche");
            throw he;
        } finally {
            buchungLock.unlock();
            Logger.getLogger().debug(7, "NorlaniaIo.holeDienstauftrag", "Release NORLANIA_2_BUCHUNGEN_ÜBERTRAGEN lock");

        }
        return auftragContainer;
    }

    /**
     * Both branches give the same modus: defaultModus reads the same trainingOnly setting and also
     * returns SCHULUNG when it is set. The first branch differs only by its log line.
     */
    public AppSettings resetModus() {
        ModusType modus;
        if (Config.getBooleanWithDefault(AppSettings.trainingOnly)) {
            Logger.getLogger().debug(18, "NorlaniaIo.resetModus", "Nur Schulungsmodus verfügbar (Konfigurationseinstellung)!");
            modus = ModeSettings.SCHULUNG;
        } else {
            modus = defaultModus();
        }
        return setupModusNow(modus);
    }

    /**
     * Cached even when the database returns null; writeVorschau and applyZustand replace the
     * entry.
     */
    public Vorschau getVorschau() {
        if (cache.containsKey("VORSCHAU_KEY")) {
            return (Vorschau) cache.get("VORSCHAU_KEY");
        } else {
            Vorschau vorschau = getDatabase().getVorschau();
            cache.put("VORSCHAU_KEY", vorschau);
            return vorschau;
        }
    }

    public OutputStream fetchDynamischeKachelPdf(final Map<String, String> params) throws HttpException {
        return communicator.holeDynamischeKachelPDF(params);
    }

    /**
     * serverTime goes into the encoded booking. No follow-up action runs after the booking is
     * saved.
     */
    public void writeBuchung(final BackendId kid, final de.norlania.f3.models.Buchung buchung, long serverTime) {
        this.writeAndNotify(kid, this.buildBackendLabel(buchung, serverTime), noOpRunnable);
    }

    /**
     * A reply that is not authorized changes nothing. Otherwise the cached Zustand becomes LEER,
     * the persisted state is reset, and preview, employee and midnight are cached from the reply
     * without being written to the database; writeVorschau, writeMitarbeiter and writeMitternacht
     * do that.
     */
    public void applyZustand(final Dienstauftrag2 dienstauftrag2) {
        if (dienstauftrag2.istAutorisiert()) {
            this.cache.put("ZUSTAND_KEY", Zustand.LEER);
            this.stateHolder.reset();
            this.cache.put("VORSCHAU_KEY", dienstauftrag2.getPreview());
            this.cache.put("MITARBEITER_KEY", dienstauftrag2.mitarbeiter);
            this.cache.put("MITTERNACHT_KEY", dienstauftrag2.mitternacht);
        }
    }

    /**
     * Comes from the backend on every call and is not cached. setDynamischeKacheln stores tiles in
     * the database.
     */
    public List<DynamischeKachel> getDynamischeKacheln() {
        return communicator.holeDynamischeKacheln();
    }

    public void writeMessage(final BackendId kid, final String text) {
        this.writeAndNotify(kid, text, noOpRunnable);
    }

    public Zustand getZustand() {
        Zustand zustand;
        if (this.cache.containsKey("ZUSTAND_KEY")) {
            zustand = (Zustand) this.cache.get("ZUSTAND_KEY");
        } else {
            // stateHolder is set up for the current modus in initModus, so after a modus switch
            // this reads that modus' state.
            zustand = this.stateHolder.getStatus();
            this.cache.put("ZUSTAND_KEY", zustand);
        }
        return zustand;
    }

    public Katalogeintrag[] fetchFahrzeuge() throws HttpException {
        KatalogeintragContainer katalogeintragContainer = this.communicator.holeFahrzeuge();
        this.handleMessages(katalogeintragContainer.nachrichten());
        return katalogeintragContainer.katalogeinträge;
    }

    /**
     * The cache gets the new Zustand before the booking is written, while the state holder gets it
     * only after the booking has been saved. If saveBooking throws, getZustand already returns the
     * new value but the persisted state keeps the old one.
     */
    public void writeBuchungZustand(final BackendId kid, final de.norlania.f3.models.Buchung buchung, final Zustand zustand, final long serverTime) {
        Logger.getLogger().verbose(4, "NorlaniaIo.schreibeBuchungZustand", "<<called>>");
        this.cache.put("ZUSTAND_KEY", zustand);
        this.writeAndNotify(kid, this.buildBackendLabel(buchung, serverTime), new Runnable() {
            @Override
            public void run() {
                stateHolder.setStatus(zustand);
            }
        });
    }

    public void transmitBuchungen(final String simNummer, final boolean pbgebuchen) throws HttpException {
        final ReentrantLock lock = NorlaniaIo.buchungLock;

        // tryLock does not wait: while fetchDienstauftrag or another transmitBuchungen holds the
        // lock, this call fails at once with an HttpException, and the caller can treat it like
        // any transmission failure.
        if (!lock.tryLock()) {
            throw new HttpException("Lock vergeben");
        }
        try {
            final BookingQueueProxy.BookingQueue naq = BookingQueueProxy.openQueue(getDatabase());
            final Nachrichtenempfaenger[] nachrichtenempfaenger = this.communicator.uebertrageBuchungen(naq, simNummer, pbgebuchen);
            // Reached only when uebertrageBuchungen returned, so a failed send leaves the bookings
            // queued. Messages are handled after the queue is marked.
            naq.markTransmitted();
            this.handleMessages(nachrichtenempfaenger);
        } finally {
            NorlaniaIo.buchungLock.unlock();
        }
    }

    /**
     * Sends the pending bookings now, the way BuchungUploadWorker does.
     */
    public void synchronisiere() throws HttpException {
        transmitBuchungen("", true);
    }

    public GnuCodeContainer fetchGnuCode(final String gnuOrQrCode) throws HttpException {
        GnuCodeContainer gnuCodeContainer = this.communicator.holeGnuCode(gnuOrQrCode);
        this.handleMessages(gnuCodeContainer.nachrichten());
        return gnuCodeContainer;
    }

    /**
     * Always writes to NORLANIA3_MAIN, so the apps are shared by every modus.
     */
    public void writeCandyShop(final CandyShopAppsResult snbr) {
        Logger.getLogger().trace(4, "NorlaniaIo.schreibeCandyShop", "<<called>>");
        final CupboardDao db = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN);
        db.saveCandyShopApps(snbr.candyShopApps);
    }

    public UebertragePflegeberatungResult transmitPflegeberatung(final Pflegeberatung pflegeberatung) throws IOException {
        return this.communicator.übertragePflegeberatung(pflegeberatung);
    }

    /**
     * The MAIN database is tried first. A miss goes to the active communicator unless the picture
     * was found by GPS and the app is in demo mode or in a production build with trainingOnly set;
     * only then does a local communicator answer. Example: demo mode and isPictureFoundByGps false
     * still uses the active communicator. The fetched picture is not stored here.
     */
    final ImageFromUrl loadImageFromUrl(final String pictureUrl, final boolean isPictureFoundByGps) {
        ImageFromUrl picture = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN).findImageFromUrl(pictureUrl);
        if (picture == null) {
            if ((!NorlaniaApp.isDemoMode() && (!NorlaniaApp.isProductionBuild() || !Config.getBooleanWithDefault(AppSettings.trainingOnly))) || !isPictureFoundByGps) {
                picture = this.communicator.holeImageFromUrl(pictureUrl, isPictureFoundByGps);
            } else {
                BackendService localCommunicator = createLocalCommunicator();
                picture = localCommunicator.holeImageFromUrl(pictureUrl, true);
            }
        }
        return picture;
    }

    /**
     * The cache holds this very object; getDienstauftrag hands out copies of it, so a later change
     * to a copy is stored only when it is passed back here.
     */
    public void storeDienstauftrag(final Dienstauftrag dienstauftrag) {
        this.cache.put("DIENSTAUFTRAG_KEY", dienstauftrag);
        this.getDatabase().saveDienstauftrag(new Dienstauftrag.StorageConverter(dienstauftrag));
    }

    public void transmitTermin(final Termin t) throws HttpException {
        CupboardDao db = this.getDatabase();
        // Decided before the tid is replaced by the server's answer, so insertTermin can tell a
        // new appointment from an update. An HttpException from the transfer leaves the database
        // unchanged.
        boolean isNeuAnlegen = (t.getTid() == null);
        t.setTid(this.communicator.uebertrageTermin(t));
        db.insertTermin(t, isNeuAnlegen);
        try {
            Dienstauftrag dienstauftrag = db.getDienstauftrag();
            this.storeDienstauftrag(dienstauftrag);
        } catch (StorageException e) {
            Logger.getLogger().warn(4, "NorlaniaIo.übertrageTermin", e.getMessage());
        }
    }

    /**
     * Returns null both when the customer is unknown and when the customer has no info; both cases
     * are logged alike.
     */
    public final Kundeninfo findKundeninfo(final BackendId kid) {
        KundeMitInfo ik = this.getDatabase().findKundeMitInfo(kid);
        if (ik != null) {
            Kundeninfo ki = ik.kundeninfo();
            if (ki != null) {
                return ki;
            }
        }
        String errMessage = "Keine Kundeninfo für Kunde(kid=" + kid + ") in Datenbank.";
        Logger.getLogger().debug(4, "NorlaniaIo.holeKundeninfoAusDatenbank", errMessage);

        return null;
    }

    /**
     * One createUnterbrechungen call per planned activity. That method skips activities with one
     * customer or with interruptions already stored, so repeated calls add nothing.
     */
    public void scheduleTaetigkeiten(final Dienstauftrag dienstauftrag) {
        for (GeplanteTaetigkeit t : dienstauftrag.taetigkeiten()) {
            this.createUnterbrechungen(t);
        }
    }

    public ParseLeistungssuebersichtResult fetchLeistungsuebersicht(final BackendId kid, final int month, final int year) throws HttpException {
        return this.communicator.holeLeistungsuebersicht(kid, month, year);
    }

    public void setDynamischeKacheln(final List<DynamischeKachel> kacheln) {
        this.getDatabase().saveDynamischeKacheln(kacheln);
    }

    public byte[] fetchMeinNorlaniaQrCode() throws HttpException {
        return this.communicator.holeMeinNorlaniaQrCode();
    }

    /**
     * The cache comes first, then the device settings and a refresh of the config sources, then
     * the MAIN database. A failure on the database write leaves cache and config updated without a
     * stored row.
     */
    public void writeGeraeteRegistrierung(final GeraeteRegistrierung regInfo) {
        this.cache.put("GERAETEREGISTRIERUNG_KEY", regInfo);
        Logger.getLogger().debug(4, "NorlaniaIo.schreibeGeraeteRegistrierung", "regInfo: " + regInfo.toString());
        Config.setValue(AndroidDevice.imeiSetting, regInfo.getImei());
        Config.setValue(AndroidDevice.gnuSetting, regInfo.getGnu());
        Config.setValue(AndroidDevice.nameSetting, regInfo.getName());
        Config.setValue(AndroidDevice.phoneNumberSetting, regInfo.getRufnummer());

        Config.refreshSources();
        final CupboardDao db = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN);
        db.saveGeraeteRegistrierung(regInfo);
    }

    public PhoneContactList fetchMitarbeiterTkListe(final String kundennummer) throws HttpException {
        final PhoneContactList result = this.communicator.holeMitarbeiterTkListe(kundennummer);
        this.handleMessages(result.nachrichten());
        return result;
    }

    /**
     * Single catalog headers are upserted with the flag true, unlike the bulk path in
     * saveStammdatenkatalog, and the cached Kataloge are dropped so the next read rebuilds them.
     */
    public void writeKatalog(final Katalog k) {
        Logger.getLogger().trace(4, "NorlaniaIo.schreibeKatalog", "<<called>>");
        cache.remove("KATALOGE_KEY");
        Stammdatenkatalog eAlt = new Stammdatenkatalog(k.art, k.id, k.pos, k.kurzbezeichner, k.rechtskreis, k.abrechnungsart);
        int upsertCount = getDatabase().updateStammdatenkatalog(eAlt, true);
        Logger.getLogger().verbose(4, "NorlaniaIo.schreibeKatalog", "Upserted DB entries (mode " + modus + "): " + upsertCount);
    }

    public GeplanteTaetigkeit[] transferTaetigkeiten(final String tid, final String[] uid, final String originalIdforNorlaniaCare, final String creationTime) throws HttpException {
        final GeplanteTaetigkeitContainer container = this.communicator.taetigkeitenUebernehmen(tid, uid, originalIdforNorlaniaCare, creationTime);
        this.handleMessages(container.nachrichten());
        return container.taetigkeiten;
    }

    public void writeKataloge(final Kataloge k) {
        // Caching k first makes the getKataloge call below return k itself instead of rebuilding
        // from the database.
        this.cache.put("KATALOGE_KEY", k);

        // Stammdatenkataloge schreiben.
        final Katalogeintrag[] lk = k.leistungskataloge().katalogs.toArray(new Katalogeintrag[k.leistungskataloge().katalogs.size()]);
        // Catalogs are stored on two levels: the headers under art "lk", then each catalog's
        // entries under "lk" with the catalog id as name. getKataloge reads them back the same
        // way. Article catalogs follow the same scheme under "ak".
        this.saveStammdatenkatalog("lk", lk);

        for (final Katalog e : k.leistungskataloge().katalogs) {
            this.saveStammdateneintraege("lk", e.id, e.eintraege());
        }

        final Katalogeintrag[] ak = k.artikelkataloge().katalogs.toArray(new Katalogeintrag[k.artikelkataloge().katalogs.size()]);
        this.saveStammdatenkatalog("ak", ak);

        for (final Katalog e : k.artikelkataloge().katalogs) {
            this.saveStammdateneintraege("ak", e.id, e.eintraege());
        }

        // The vital values come from k through the cache filled above; the call does not touch the
        // database.
        getDatabase().insertVitalwerte(Arrays.asList(this.getKataloge().vitalwerte()));

        // Stammdatensammlungen schreiben.
        this.saveStammdateneintraege("buero", null, k.subtypenBüro());
        this.saveStammdateneintraege("sonstige-zeit", null, k.subtypenSonstigeZeit());
        this.saveStammdateneintraege("txt", "Weniger", k.textbausteineWenigerAlsGeplant());
        this.saveStammdateneintraege("txt", "Zusaetzlich", k.textbausteineMehrAlsGeplant());
        this.saveStammdateneintraege("txt", "Messenger", k.textbausteineMessenger());
        this.saveStammdateneintraege("txt", "MeldungKunde", k.textbausteineMeldungKunde());
        this.saveStammdateneintraege("txt", "MeldungAllgemein", k.textbausteineMeldungAllgemein());
        this.saveStammdateneintraege("socis", "ort", k.socisOrte());
        this.saveStammdateneintraege("fahrzeug", null, k.fahrzeuge());
        this.saveStammdateneintraege("fahrtenbuch", "fahrttypen", k.fahrtTypen());
        this.saveStammdateneintraege("wawi", "lieferorte", k.lieferorte());
        this.saveStammdateneintraege("pflegeberichte", "kategorien", k.pflegeberichtKategorien());
        this.saveStammdateneintraege("txt", "Pflegebericht", k.textbausteinePflegebericht());
        this.saveStammdateneintraege("uebergabe", "kategorien", k.uebergabebuchKategorien());
        this.saveStammdateneintraege("txt", "uebergabe", k.textbausteineUebergabebuch());
        this.saveStammdateneintraege("txt", "planungsaenderung", k.textbausteinePlanungsänderung());
        this.saveStammdateneintraege("wundfoto", "arten", k.wundarten());
        this.saveStammdateneintraege("ereignis", "arten", k.ereignistypen());
        this.saveStammdateneintraege("ereignis", "kategorien", k.risikoKategorien());
        this.saveStammdateneintraege("ereignis", "anfallsarten", k.anfallsarten());
        this.saveStammdateneintraege("massnahmen", "tageszeiten", k.massnahmenKategorien());
    }

    /**
     * Unlike most fetch methods this one declares no HttpException; it returns only the contact
     * array and drops the rest of the reply after its messages are handled.
     */
    public PhoneContact[] fetchAllgemeineTkListe() {
        final PhoneContactList result = this.communicator.holeAllgemeineTkListe();
        this.handleMessages(result.nachrichten());
        return result.contacts;
    }

    /**
     * Cache invalidation runs before the upsert, so even a failed write leaves no stale catalog in
     * the cache.
     */
    public void writeKatalogeintrag(final String katalogArt, final String katalogName, final Katalogeintrag eintrag) {
        Logger.getLogger().trace(4, "NorlaniaIo.schreibeKatalogeintrag", "<<called>>");
        cache.remove("KATALOGE_KEY");
        Stammdateneintrag eAlt = new Stammdateneintrag(katalogArt, katalogName, eintrag.id, eintrag.pos, eintrag.kurzbezeichner, eintrag.langbezeichner, eintrag.farbe, eintrag.einheit, eintrag.token, eintrag.kostenträger);
        int upsertCount = getDatabase().updateStammdateneintrag(eAlt, true);
        Logger.getLogger().verbose(4, "NorlaniaIo.schreibeKatalogeintrag", "Upserted DB entries (mode " + modus + "): " + upsertCount);
    }

    /**
     * Builds appointments from the server. First, all approval goals for this id are collected
     * from the stored approvals. For each customer's documentation in an appointment, goals are
     * then gathered from matching references and from service-catalog entries and wrapped into a
     * TerminKundenBewilligung. An appointment without a parsed Termin is dropped together with its
     * approvals.
     */
    public void writeTermine(final BackendId mid) throws HttpException {
        final Set<ParseTerminResult> mitarbeiterTermine = this.communicator.holeTermine(mid);
        final Set<Termin> termine = new HashSet<>();

        List<MassnahmeZiel> allBewilligungsziele = new ArrayList<>();
        for (Bewilligung bew : getDatabase().listBewilligungen(mid)) {
            allBewilligungsziele.addAll(Arrays.asList(bew.getMassnahmenZiele()));
        }

        for (final ParseTerminResult t : mitarbeiterTermine) {
            final List<ParseTerminDokuProKundeResult> dokus = t.getDokusProKundeResult();
            final Termin termin = t.getUnvollständigerTermin();
            final List<TerminKundenBewilligung> bewilligungen = new ArrayList<>();

            for (final ParseTerminDokuProKundeResult doku : dokus) {
                final List<MassnahmeZiel> bewilligungsziele = new ArrayList<>();

                // Ohne Dokumentationsinhalte und Maßnahmen wird wenigstens die Bewilligung übernommen.
                final BackendId kbid = doku.getKbid();
                // Applies only when the approval id is set and the documentation has neither
                // contents nor measures. With one of them present, goals come only from the loops
                // below.
                if (kbid != null && doku.getDokumentationsinhalte().isEmpty() && doku.getMassnahmen().isEmpty()) {
                    bewilligungsziele.add(MassnahmeZiel.bewilligungVomServer(kbid));
                }

                // Goals are matched by refid, then the description is written into the shared
                // MassnahmeZiel object itself. If two entries carry the same refid, the goal is
                // added twice and keeps the later description.
                for (final DokumentationsEintrag e : doku.getDokumentationsinhalte()) {
                    for (MassnahmeZiel ziel : allBewilligungsziele) {
                        String refid = ziel.getRefid();
                        if (refid != null && refid.equals(e.getRefid())) {
                            ziel.setMassnahmeBeschreibung(e.getBeschreibung());
                            bewilligungsziele.add(ziel);
                        }
                    }
                }

                for (final ParseMassnahmeFuerTerminResult e : doku.getMassnahmen()) {
                    for (Katalog katalog : this.getKataloge().leistungskataloge().katalogs) {
                        for (final Katalogeintrag ke : katalog.eintraege()) {
                            // Compared against every entry of every service catalog, so an id
                            // present in two catalogs adds two goals. The measure's description
                            // wins; without one, the catalog's long text is used.
                            if (ke.id.equals(e.getMnid().get())) {
                                bewilligungsziele.add(new MassnahmeZiel(kbid, null, e.getMnid(), null, null, ke.kurzbezeichner,
                                        (e.getBeschreibung() != null) ? e.getBeschreibung() : ke.langbezeichner));
                            }
                        }
                    }
                }

                this.getKataloge().leistungskataloge();
                final TerminKundenBewilligung bewilligung;
                bewilligung = TerminKundenBewilligung.vomServer(doku.getKid(), bewilligungsziele);
                bewilligungen.add(bewilligung);
            }
            if (termin != null) {
                termine.add(Termin.vomServer(termin.getTid(), termin.getMid(), termin.getMitarbeiter(), termin.getErledigt(), bewilligungen, termin.getTitel(), termin.getBeginn(), termin.getEnde()));
            }
        }
        this.getDatabase().saveTermine(mid, termine);
    }

    /**
     * Only care activities with a known customer that has a non-empty name are kept. The map is
     * keyed by Kunde, so two activities for the same customer leave a single KundeMitInfo, the one
     * from the later activity.
     */
    public void writeKundeMitInfos(final Dienstauftrag dienst) {
        Map<Kunde, KundeMitInfo> kundeMitInfoMap = new HashMap<>();
        for (Taetigkeit t : dienst.taetigkeiten()) {
            Kunde k = null;
            Kundeninfo ki = null;
            if (t.istVersorgung()) {
                k = t.einzelKunde();
            }
            if (t.istVersorgung()) {
                ki = t.einzelKundeninfo();
            }
            if (k == null) {
                continue;
            }
            if (k.istUnbekannterKunde()) {
                continue;
            }
            if (ValueUtils.nullToEmpty(k.getName()).isEmpty()) {
                continue;
            }
            kundeMitInfoMap.put(k, new KundeMitInfo(k, ki, k.getGrouping()));
        }
        getDatabase().saveKundeMitInfo(kundeMitInfoMap.values());
    }

    public Vitalwert[] fetchVitalwerte() throws HttpException {
        final VitalValueContainer container = this.communicator.holeVitalwerte();
        this.handleMessages(container.nachrichten());
        return container.vitalValues;
    }

    public void writeStatusMessage(final String status, final long zeitpunkt) {
        String encodedMessage = BuchungToXmlEncoder.encodeMessage(status, zeitpunkt);
        // Status messages are queued with the empty backend id, as is the sync status in
        // writeSyncStatus.
        this.writeAndNotify(BackendId.getEMPTY(), encodedMessage, noOpRunnable);
    }

    public Dienstauftrag2 fetchVorschau(final String simNummer) throws HttpException {
        // Read before the request, so a failure recorded by this call affects only the next one.
        boolean noFails = getDatabase().listStatisticsSamples("Vorschau-Fehlversuche").length == 0;
        try {
            long start = Services.getClock().currentTimeMillis();
            final Dienstauftrag2 dienstauftrag = this.communicator.holeVorschau(simNummer, noFails);

            long stop = Services.getClock().currentTimeMillis();
            StatisticsSample vorschau_dauer = new StatisticsSample("Vorschau-Dauer", String.valueOf((stop - start) / 1000L));
            getDatabase().saveStatisticsSamples(new StatisticsSample[]{vorschau_dauer});
            this.handleMessages(dienstauftrag.nachrichten());
            return dienstauftrag;
        } catch (HttpResponseException hre) {
            StatisticsSample vorschau_fehlversuch_info = new StatisticsSample("Vorschau-Fehlversuch-GPRSInfo", hre.getMessage());
            getDatabase().saveStatisticsSamples(new StatisticsSample[]{vorschau_fehlversuch_info});

            recordFailedAttempt("Vorschau-Fehlversuche");
            throw hre;
        } catch (HttpException he) {
            recordFailedAttempt("Vorschau-Fehlversuche");
            throw he;
        }
    }

    public void writeMitarbeiter(final Mitarbeiter mitarbeiter) {
        this.cache.put("MITARBEITER_KEY", mitarbeiter);
        this.getDatabase().saveMitarbeiter(mitarbeiter);
    }

    public Dienstauftrag2 fetchVorschauFolgetag(final String simNo, final int dayInFuture) throws HttpException {
        Dienstauftrag2 result = this.communicator.vorschauFolgetag(simNo, dayInFuture);
        this.handleMessages(result.nachrichten());
        return result;
    }

    public void writeMitternacht(final Mitternacht zeit) {
        final CupboardDao db = this.getDatabase();
        // The cache is updated before the database write, so getMitternachtUnixtime returns the
        // new time even if saveMitternacht fails.
        this.cache.put("MITTERNACHT_KEY", zeit);
        db.saveMitternacht(zeit);
    }

    /**
     * Opens the database of the current modus on every call instead of keeping a handle, so every
     * caller follows a modus switch without further steps.
     */
    public CupboardDao getDatabase() {
        return CupboardOpener.open(this.modus.getDatabase());
    }

    public ItemGroup fetchWerWannWo(final String iknummer, final BackendId kid) throws HttpException {
        final NachrichtenQuelle oberkatalog = this.communicator.uebertrageWerWannWo(iknummer, kid);
        this.handleMessages(oberkatalog.nachrichten());
        return oberkatalog.quelle;
    }

    /**
     * Persists the current modus in NORLANIA3_MAIN; resetModusFromDb reads it back through
     * switchModus.
     */
    public void saveModus() {
        CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN).setModus(this.modus);
    }

    public ItemGroup fetchWerWannWoAtIndex(final String iknummer, final BackendId kid, final int index) throws HttpException {
        final NachrichtenQuelle quelle = this.communicator.uebertrageWerWannWo(iknummer, kid, index);
        this.handleMessages(quelle.nachrichten());
        return quelle.quelle;
    }

    /**
     * The pairs are copied into new Pair objects over the same Kunde and Kundeninfo references;
     * firstinitial tells listFromPairs which group they belong to.
     */
    void saveKundenPairs(char firstinitial, final Pair<Kunde, Kundeninfo>[] kp) {
        List<Pair<Kunde, Kundeninfo>> l = new ArrayList<>();
        for (Pair<Kunde, Kundeninfo> k : kp) {
            l.add(new Pair<Kunde, Kundeninfo>(k.first, k.second));
        }
        getDatabase().saveKundeMitInfo(KundeMitInfo.listFromPairs(firstinitial, l));
    }

    public byte[] fetchWundfoto(final String iknummer) {
        return this.communicator.holeWundfoto(iknummer);
    }

    /**
     * Result for the background worker: a reply that is not authorized gives failure. After the
     * follow-up loads, an empty catalog list outside beta builds clears the list dates and also
     * gives failure, as do a wrong IMEI or a rejection. Any other outcome sets today's update date
     * and succeeds. HttpException gives retry.
     */
    public ListenableWorker.Result syncKataloge() {
        MasterDataRefresher masterDataRefresher = new MasterDataRefresher(this);
        ListenableWorker.Result result;
        try {
            MehrfachKatalogAntwort ka = masterDataRefresher.loadCatalogs();
            if (ka.istAutorisiert()) {
                masterDataRefresher.loadDynamicTiles();
                // loadCatalogs cleared the stored entries, the telephone book's among them
                masterDataRefresher.loadTelephoneBook();
                DateHelper dh = DateHelper.getInstance();
                // DateHelper is a shared instance, so it is set to now right before formatLongDate
                // builds the stored update date.
                dh.setTimeMillis(Services.getClock().currentTimeMillis());

                if (ka.getMehrfachkatalog().katalogs.isEmpty() && !NorlaniaApp.isBetaBuild()) {
                    /*
                     * Remove lastUpdated date and do not retry in background
                     */
                    AppSettings.clearListDates();
                    Config.refreshSources();
                    result = ListenableWorker.Result.failure();
                } else if (ka.istImeiFalsch() || ka.istAbgelehnt()) {
                    result = ListenableWorker.Result.failure();
                } else {
                    final AppSettings norlaniaConfig = currentConfig();
                    norlaniaConfig.setListsUpdatedDate(dh.formatLongDate(false));
                    Config.refreshSources();
                    result = ListenableWorker.Result.success();
                }
            } else {
                result = ListenableWorker.Result.failure();
            }
        } catch (HttpException he) {
            Logger.getLogger().debug(4, "NorlaniaIo.aktualisiereKataloge",
                    "Scheduling retry due to TransmissionException: " + he.getMessage());
            result = ListenableWorker.Result.retry();
        }
        return result;
    }

    public PhotoUrl[] fetchVerlaufFotoUrls(BackendId kid, BackendId verlaufId) {
        WundFotoNachrichten nachrichten = this.communicator.holeWundfotoVerlaufFotoUrls(kid, verlaufId);
        this.handleMessages(nachrichten.nachrichten());
        return nachrichten.getWundFotos();
    }

    public ByteArrayOutputStream fetchWundversorgungPdf(BackendId rid) throws HttpException {
        return this.communicator.holeWundversorgungPDF(rid);
    }

    /**
     * Nothing is queued for an empty array, or when joinFragments returns null.
     */
    public void writeSyncStatus(final Response[] antworten) {
        Logger.getLogger().trace(4, "NorlaniaStorageImpl.schreibeSyncStatus", "Anz. RequestStatus=" + antworten.length);

        if (antworten.length > 0) {
            String encodedMessage = BuchungToXmlEncoder.joinFragments(antworten);
            if (encodedMessage != null) {
                this.writeAndNotify(BackendId.getEMPTY(), encodedMessage, noOpRunnable);
            }
        }
    }

    public void saveTelefonat(final Telefonat t) {
        this.getDatabase().saveTelefonat(t);
        // The cached call log is rebuilt from the database after each save rather than appended
        // to.
        Telefonat[] tt = getDatabase().listTelefonate();
        this.cache.put("TELEFONATPROTOKOLL_KEY", tt);
    }

    public void saveTelefonkontakte(final PhoneContact[] contacts) {
        // PhoneContact values are passed where Katalogeintrag values are expected, so they are
        // stored as master-data entries under art "telkontakt" with no name. Dropping the cache
        // entry makes getTelefonbuch rebuild from these rows.
        this.saveStammdateneintraege("telkontakt", null, contacts);
        this.cache.remove("TELEFONBUCH_KEY");
    }

    /**
     * Each parsed note is passed to the database's saveNotizen as a one-element set, followed by
     * its history entries.
     */
    void saveNotizen(final Set<ParseNotizResult> parsedNotes) {
        for (ParseNotizResult parsedNote : parsedNotes) {
            final Notiz notiz = parsedNote.getNotiz();
            getDatabase().saveNotizen(Collections.singleton(notiz));
            getDatabase().saveEreignisVerlaufEintraege(parsedNote.getVerlaufEinträge());
        }
    }

    /**
     * Only group activities with more than one customer are split. Once interruptions exist for
     * the tid nothing is recreated, so repeated calls are harmless. Each customer gets a planned
     * single-customer activity, built from the goals of the approval with the same kid, and stored
     * as an Unterbrechung.
     */
    public void createUnterbrechungen(Taetigkeit gruppenTaetigkeit) {
        if (gruppenTaetigkeit.kundenMitInfos.size() > 1) {
            CupboardDao db = this.getDatabase();
            List<Unterbrechung> unterbrechungen = db.listUnterbrechungen(gruppenTaetigkeit.tid);
            if (unterbrechungen.isEmpty()) {
                for (Map.Entry<Kunde, Kundeninfo> ag : gruppenTaetigkeit.kundenMitInfos.entrySet()) {
                    Kunde kunde = ag.getKey();
                    Kundeninfo ki = ag.getValue();

                    TerminKundenBewilligung tb = null;
                    List<Leistung> leistungen = new ArrayList<>();
                    Kostentraeger[] kts = new Kostentraeger[0];
                    for (TerminKundenBewilligung tkb : gruppenTaetigkeit.kundenBewilligungen) {
                        if (Objects.equals(tkb.getKid(), kunde.getKid())) {
                            for (MassnahmeZiel ziel : tkb.getMassnahmenZiele()) {
                                // Cost bearers are taken once, from the first goal whose approval
                                // is found. Goals handled before that point produce services with
                                // an empty cost-bearer array. Example: goal A without kbid but
                                // with a service, then goal B with a found approval: A's service
                                // gets no cost bearer, B's gets one.
                                if ((kts.length == 0) && (ziel.getKbid() != null)) {
                                    Bewilligung bewilligung = db.findBewilligungByBackend(ziel.getKbid());
                                    if (bewilligung != null) {
                                        kts = new Kostentraeger[]{new Kostentraeger(bewilligung.getKostenträgerId(), bewilligung.getKostenträgerName())};
                                    }
                                }
                                if ((ziel.getLid() != null) && (ziel.getMassnahmeTitel() != null)) {
                                    // The refid is used as the service id when present, otherwise
                                    // the lid; the last argument records which of the two was
                                    // used.
                                    leistungen.add(Leistung.ausMassnahmenZiel(
                                            ziel.getRefid() != null ? ziel.getRefid() : ziel.getLid().get(),
                                            ziel.getMassnahmeTitel(),
                                            kts,
                                            ValueUtils.nullToEmpty(ziel.getMassnahmeBeschreibung()),
                                            ziel.getRefid() != null));
                                }
                            }
                            // With several approvals for the same kid, the last one becomes tb,
                            // while services are collected from all of them.
                            tb = tkb;
                        }
                    }

                    Taetigkeit versorgungsTaetigkeit = Taetigkeit.gruppenkontaktEinzelkundeGeplant(kunde, ki, gruppenTaetigkeit.titel, tb, leistungen);
                    db.updateUnterbrechung(new Unterbrechung(gruppenTaetigkeit.tid, versorgungsTaetigkeit, kunde.getKid(), 0L, -1));
                }
            }
        }
    }

    /**
     * Gives the records stored under a new customer's temporary uuid the kid the backend assigned.
     */
    public void replaceNeukundenUuid(final String neukundenUuid, final String kid) {
        final CupboardDao db = this.getDatabase();
        db.replaceNeukundenUuidInMassnahmenplanungen(neukundenUuid, kid);
        db.replaceNeukundenUuidInNotizen(neukundenUuid, kid);
        db.replaceNeukundenUuidInSammlungen(neukundenUuid, kid);
        db.replaceNeukundenUuidInWunden(neukundenUuid, kid);
    }

    public void writeVorschau(final Vorschau vorschau) {
        // Cache first, then the database, the same order as writeMitarbeiter.
        this.cache.put("VORSCHAU_KEY", vorschau);
        this.getDatabase().saveVorschau(vorschau);
    }

    /**
     * Same rule as saveWunden: no risks deletes by kid, and the history set is always passed to
     * saveRisikoVerlaufEintraege.
     */
    void saveRisiken(final Map<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> risiken) {
        for (Map.Entry<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> e : risiken.entrySet()) {
            Kunde kunde = e.getKey();
            Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>> pair = e.getValue();
            Set<Risiko> r = pair.first;
            Set<RisikoVerlaufEintrag> eintraege = pair.second;
            if ((r == null) || r.isEmpty()) {
                getDatabase().deleteRisiken(kunde.getKid());
            } else {
                getDatabase().saveKundeRisiken(kunde, r);
            }
            getDatabase().saveRisikoVerlaufEintraege(eintraege);
        }
    }

    public void writeZustand(final Zustand zustand) {
        this.cache.put("ZUSTAND_KEY", zustand);
        // Unlike writeBuchungZustand, no booking is written; cache and persisted state change
        // together.
        this.stateHolder.setStatus(zustand);
    }

    public boolean isTraining() {
        return this.modus != null && this.modus.istSchulung();
    }

    public final void sendFcmAntwort(final FcmResponse fcmResponse) {
        this.communicator.sendeFCMAntwort(fcmResponse);
    }

    /**
     * Stops after the catalog load when the reply is not authorized. Otherwise customers are
     * reconciled: every kid in the loaded data is kept, stored customers under the initials 'a' to
     * 'z' whose kid is missing are deleted, and then the loaded customers are saved. Candy shop
     * and tiles follow, and the update date is set or cleared.
     */
    public MehrfachKatalogAntwort synchronize(final boolean forTraining) throws HttpException {
        final AppSettings norlaniaConfig = this.currentConfig();

        MasterDataRefresher masterDataRefresher = new MasterDataRefresher(this);
        final MehrfachKatalogAntwort ka = masterDataRefresher.loadCatalogs();
        if (!ka.istAutorisiert()) {
            return ka;
        }
        masterDataRefresher.loadTelephoneBook();

        /*
         * Load customers
         */
        Map<Character, Pair<Kunde, Kundeninfo>[]> kundenPairsByLetter = masterDataRefresher.loadCustomersByLetter();
        Set<BackendId> backendIdsToKeep = new HashSet<>();
        // collect all loaded kids
        Collection<Pair<Kunde, Kundeninfo>[]> kundenPairs = kundenPairsByLetter.values();
        for (Pair<Kunde, Kundeninfo>[] pairs : kundenPairs) {
            for (Pair<Kunde, Kundeninfo> pair : pairs) {
                Kunde kunde = pair.first;
                if (kunde != null) {
                    backendIdsToKeep.add(kunde.getKid());
                }
            }
        }
        // check existing kids, grouped by initial
        List<Pair<BackendId, Character>> uncommitted = new ArrayList<>();
        // Only the groupings 'a' to 'z' are scanned; customers stored under any other grouping are
        // not considered for deletion here.
        for (char i = 'a'; i <= 'z'; i++) {
            List<KundeMitInfo> existingKids = getDatabase().listKundeMitInfoByInitial(i);
            for (KundeMitInfo kid : existingKids) {
                if (!backendIdsToKeep.contains(kid.kid())) {
                    uncommitted.add(new Pair<BackendId, Character>(kid.kid(), i));
                }
            }
        }
        // The deletion runs before saveCustomersByLetter, so a customer present in the loaded data
        // is never deleted and then saved in the wrong order. forTraining is passed on unchanged.
        getDatabase().deleteKundenByGrouping(uncommitted, forTraining);
        // finally commit
        masterDataRefresher.saveCustomersByLetter(kundenPairsByLetter);

        masterDataRefresher.loadCandyShop();
        masterDataRefresher.loadDynamicTiles();

        DateHelper dh = DateHelper.getInstance();
        dh.setTimeMillis(Services.getClock().currentTimeMillis());

        // The same empty-catalog rule as in syncKataloge, except that here it does not change the
        // return value: the answer is returned either way.
        if (ka.getMehrfachkatalog().katalogs.isEmpty() && !NorlaniaApp.isBetaBuild()) {
            /*
             * Remove lastUpdated date
             */
            AppSettings.clearListDates();
        } else {
            norlaniaConfig.setListsUpdatedDate(dh.formatLongDate(false));
        }
        Config.refreshSources();

        return ka;
    }

    /**
     * Rebuilds from the database on a cache miss. Catalogs without entries are skipped, so a
     * catalog written with no entries disappears when read back. Article catalogs carry no legal
     * area or billing type. The result is cached until a catalog write, removal or modus switch.
     */
    public Kataloge getKataloge() {
        if (this.cache.containsKey("KATALOGE_KEY")) {
            Logger.getLogger().verbose(4, "NorlaniaIo.kataloge", "Lade Kataloge aus Cache.");
            return (Kataloge) this.cache.get("KATALOGE_KEY");
        } else {
            final Kataloge k = new Kataloge();
            ArrayList<Katalog> lk = new ArrayList<>();
            for (final Katalogeintrag e : this.readKatalogeintraege("lk")) {
                final Katalogeintrag[] eintraege = this.getStammdateneintraege("lk", e.id);
                if (eintraege.length == 0) {
                    continue;
                }
                final Katalog katalog = new Katalog(e.art, e.id, e.kurzbezeichner, e.pos, eintraege, e.rechtskreis, e.abrechnungsart);
                lk.add(katalog);
            }
            k.setzeLeistungskataloge(new KatalogAntwort(lk, null));

            ArrayList<Katalog> ak = new ArrayList<>();
            for (final Katalogeintrag e : this.readKatalogeintraege("ak")) {
                Katalogeintrag[] eintraege = this.getStammdateneintraege("ak", e.id);
                if (eintraege.length == 0) {
                    continue;
                }
                final Katalog katalog = new Katalog(e.art, e.id, e.kurzbezeichner, e.pos, eintraege, null, null);
                ak.add(katalog);
            }
            k.setzeArtikelkataloge(new KatalogAntwort(ak, null));

            k.setzeSubtypenBuero(this.getStammdateneintraege("buero", null));
            k.setzeSubtypenSonstigeZeit(this.getStammdateneintraege("sonstige-zeit", null));
            k.setzeTextbausteineMehrAlsGeplant(this.getStammdateneintraege("txt", "Zusaetzlich"));
            k.setzeTextbausteineMessenger(this.getStammdateneintraege("txt", "Messenger"));
            k.setzeTextbausteineWenigerAlsGeplant(this.getStammdateneintraege("txt", "Weniger"));
            k.setzeTextbausteineMeldungKunde(this.getStammdateneintraege("txt", "MeldungKunde"));
            k.setzeTextbausteineMeldungAllgemein(this.getStammdateneintraege("txt", "MeldungAllgemein"));
            k.setzeSocisOrte(this.getStammdateneintraege("socis", "ort"));
            k.setzeFahrzeuge(this.getStammdateneintraege("fahrzeug", null));
            k.setzeFahrtTypen(this.getStammdateneintraege("fahrtenbuch", "fahrttypen"));
            k.setzeLieferorte(this.getStammdateneintraege("wawi", "lieferorte"));
            k.setzePflegeberichtKategorien(this.getStammdateneintraege("pflegeberichte", "kategorien"));
            k.setzeTextbausteinePflegebericht(this.getStammdateneintraege("txt", "Pflegebericht"));
            k.setzeUebergabebuchKategorien(this.getStammdateneintraege("uebergabe", "kategorien"));
            k.setzeTextbausteineUebergabebuch(this.getStammdateneintraege("txt", "uebergabe"));
            k.setzeTextbausteinePlanungsänderung(this.getStammdateneintraege("txt", "planungsaenderung"));
            k.setzeWundarten(this.getStammdateneintraege("wundfoto", "arten"));
            k.setzeEreignistypen(this.getStammdateneintraege("ereignis", "arten"));
            k.setzeRisikokategorien(this.getStammdateneintraege("ereignis", "kategorien"));
            k.setzeAnfallsarten(this.getStammdateneintraege("ereignis", "anfallsarten"));
            k.setzeMassnahmenKategorien(this.getStammdateneintraege("massnahmen", "tageszeiten"));

            this.cache.put("KATALOGE_KEY", k);
            return k;
        }
    }

    /**
     * Unlike the constructor, this passes true as communicatorCanBeNull. A modus with the same
     * name as the current one changes nothing.
     */
    public AppSettings setupModusNow(final ModusType modus) {
        final AppSettings config = setupModus(modus, true);
        Logger.getLogger().debug(4, "NorlaniaIo.setupModus", "Modus gesetzt: " + modus);
        return config;
    }

    /**
     * Switches to SCHULUNG, synchronizes its master data and switches back to the modus saved
     * before. Each switch replaces the cache, so values cached before the call are gone
     * afterwards. A transmission failure is only logged.
     */
    public void refreshTrainingMasterData() {
        Logger.getLogger().verbose(18, "CoreImpl.aktualisiereStammdatenSchulung", "<<called>>");
        final ModusType tmpModus = this.modus;
        this.setupModusNow(ModeSettings.SCHULUNG);
        try {
            this.synchronize(true);
        } catch (final HttpException he) {
            Logger.getLogger().warn(18, "CoreImpl.aktualisiereStammdatenSchulung", "Fehler beim Aktualisieren der Schulungs-Stammdaten: " + he);
        }
        this.setupModusNow(tmpModus);
    }

    /**
     * Returns null when the customer is not stored.
     */
    public final Kunde getKunde(final BackendId kid) {
        final KundeMitInfo fik = this.getDatabase().findKundeMitInfoById(kid);
        return fik == null ? null : fik.kunde();
    }

    /**
     * The new cache replaces the old object outright, so nothing cached under the previous modus
     * survives.
     */
    public void initModus(boolean fallbackToMockedNorlania, ModusType modus) {
        this.stateHolder.setup(fallbackToMockedNorlania, new StorageKeys(modus));
        this.initCache();
    }

    /**
     * A null or empty wound set deletes the customer's wounds. The history entries are always
     * passed to insertWundverlaufEintraege.
     */
    void saveWunden(final Map<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>> wunden) {
        for (Map.Entry<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>> e : wunden.entrySet()) {
            Kunde kunde = e.getKey();
            Pair<Set<Wunde>, Set<WundverlaufEintrag>> pair = e.getValue();
            Set<Wunde> w = pair.first;
            Set<WundverlaufEintrag> eintraege = pair.second;
            if ((w == null) || w.isEmpty()) {
                getDatabase().deleteWunden(kunde.getKid());
            } else {
                getDatabase().saveKundeWunden(kunde, w);
            }
            getDatabase().insertWundverlaufEintraege(eintraege);
        }
    }

    /**
     * Messages are dispatched before the data is saved. The same per-customer saves run as in
     * fetchDienstauftrag. The customer pairs themselves are returned unsaved; saveKundenPairs
     * stores them.
     */
    public Pair<Kunde, Kundeninfo>[] fetchKunden(final char firstInitial) throws HttpException {
        final KundenContainer kundenContainer = this.communicator.getKunden(firstInitial);
        this.handleMessages(kundenContainer.nachrichten());
        this.saveWunden(kundenContainer.wundenUndVerläufe);
        this.saveRisiken(kundenContainer.risikenUndVerläufe);
        this.saveSammlungen(kundenContainer.sammlungenUndAnhänge);
        this.saveMediPlanErfassungen(kundenContainer.mediPlanErfassungen);
        this.saveBewilligungen(kundenContainer.bewilligungen);
        this.saveMassnahmenplanungen(kundenContainer.planungenUndMassnahmen);
        this.saveGrenzwerte(kundenContainer.grenzwerte);
        this.saveKundenEigenschaften(kundenContainer.kundenEigenschaften);
        return kundenContainer.kunden;
    }

    /**
     * Returns customers in the database's list order; an empty table gives an empty array.
     */
    public final Kunde[] getAllKunden() {
        final List<KundeMitInfo> fiks = this.getDatabase().listAllKundeMitInfo();
        final int j = fiks.size();
        final Kunde[] result = new Kunde[j];
        for (int i = 0; i < j; i++) {
            final KundeMitInfo fik = fiks.get(i);
            result[i] = fik.kunde();
        }
        return result;
    }

    protected final KundenUebersicht fetchKundenUebersicht() throws HttpException {
        final KundenUebersichtContainer container = this.communicator.getKundenUebersicht();
        this.handleMessages(container.nachrichten());
        return container.kundenUebersicht;
    }

    /**
     * Counts the bookings stored in the current modus' database only.
     */
    public boolean hasPendingData() {
        return this.getDatabase().listBuchungen().length > 0;
    }

    /**
     * The server call comes first. Locally, only the name and phone number settings are reset; the
     * IMEI and GNU settings written by writeGeraeteRegistrierung are left as they are.
     */
    public void deregisterDevice(final String iknmr) {
        this.handleMessages(this.communicator.deregistriereGeraetPlayStore(iknmr).nachrichten());
        this.cache.remove("GERAETEREGISTRIERUNG_KEY");
        final CupboardDao db = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN);
        db.deleteGeraeteRegistrierung();
        Config.resetKey(AndroidDevice.nameSetting);
        Config.resetKey(AndroidDevice.phoneNumberSetting);
        Config.refreshSources();
    }

    /**
     * Cached as an array; writeLeistungsprotokolle replaces it with a longer copy for each new
     * protocol.
     */
    public Leistungsprotokoll[] getLeistungsprotokolle() {
        Leistungsprotokoll[] protokolle;
        if (this.cache.containsKey("LEISTUNGSPROTOKOLL_KEY")) {
            protokolle = (Leistungsprotokoll[]) this.cache.get("LEISTUNGSPROTOKOLL_KEY");
        } else {
            protokolle = this.getDatabase().listLeistungsprotokolle();
            this.cache.put("LEISTUNGSPROTOKOLL_KEY", protokolle);
        }
        return protokolle;
    }

    /**
     * Same worker pattern: the evid from the server is written back before the entry is stored
     * again.
     */
    public ListenableWorker.Result transmitEreignisVerlaufEintrag(final Long rid) {
        ListenableWorker.Result result;
        try {
            CupboardDao db = this.getDatabase();
            EreignisVerlaufEintrag eintrag = db.findEreignisVerlauf(rid);
            if (eintrag != null) {
                eintrag.setEvid(this.communicator.uebertrageEreignisVerlaufEintrag(eintrag));
                db.insertEreignisVerlaufEintrag(eintrag);
                result = ListenableWorker.Result.success();
            } else {
                result = ListenableWorker.Result.failure();
            }
        } catch (HttpException e) {
            Logger.getLogger().debug(4, "NorlaniaIo.uebertrageEreignisVerlaufEintrag",
                    "Scheduling retry due to TransmissionException: " + e.getMessage());
            result = ListenableWorker.Result.retry();
        }
        return result;
    }

    /**
     * A cache hit returns a copy made by the Dienstauftrag copy constructor. When the database
     * read fails, the stored order is deleted and an empty one for the exception's backend id is
     * cached and returned, so a broken row is read only once.
     */
    public Dienstauftrag getDienstauftrag() {
        Dienstauftrag dienstauftrag;
        if (this.cache.containsKey("DIENSTAUFTRAG_KEY")) {
            final Dienstauftrag cached = (Dienstauftrag) this.cache.get("DIENSTAUFTRAG_KEY");
            dienstauftrag = new Dienstauftrag(cached);
        } else {
            try {
                dienstauftrag = this.getDatabase().getDienstauftrag();
            } catch (StorageException e) {
                Logger.getLogger().warn(4, "NorlaniaIo", e.getMessage());
                this.getDatabase().deleteDienstauftrag();
                dienstauftrag = Dienstauftrag.leererDienstauftrag(e.backendId);
            }
            this.cache.put("DIENSTAUFTRAG_KEY", dienstauftrag);
        }
        return dienstauftrag;
    }

    /**
     * No backend id is written back here; the record passed to updateLeistungsnachweis is the one
     * loaded above.
     */
    public ListenableWorker.Result transmitLeistungsnachweis(final Long rid) {
        ListenableWorker.Result result;
        try {
            final Leistungsnachweis leistungsnachweis = this.getDatabase().findLeistungsnachweis(rid);
            if (leistungsnachweis != null) {
                this.communicator.uebertrageLeistungsnachweis(leistungsnachweis);
                this.getDatabase().updateLeistungsnachweis(leistungsnachweis);
                result = ListenableWorker.Result.success();
            } else {
                result = ListenableWorker.Result.failure();
            }
        } catch (HttpException e) {
            Logger.getLogger().debug(4, "NorlaniaIo.uebertrageLeistungsnachweis",
                    "Scheduling retry due to TransmissionException: " + e.getMessage());
            result = ListenableWorker.Result.retry();
        }
        return result;
    }

    /**
     * A null tid does nothing. Otherwise the change is made on the copy from getDienstauftrag and
     * only takes effect through storeDienstauftrag, which puts it into the cache and the database.
     */
    public void finishTaetigkeit(final TaetigkeitsId tid, final long von, final long bis) {
        if (tid == null) {
            return;
        }
        final Dienstauftrag dienstauftrag = getDienstauftrag();
        dienstauftrag.tätigkeitBeendet(tid, von, bis);
        storeDienstauftrag(dienstauftrag);
    }

    /**
     * Not cached: every call reads the database. getKataloge and getTelefonbuch cache their
     * results.
     */
    public Katalogeintrag[] getStammdateneintraege(final String katalogArt, final String katalogName) {
        Logger.getLogger().trace(4, "NorlaniaIo.leseKatalogeinträge", "<<called>>");

        final List<Stammdateneintrag> stammdateneintraege = this.getDatabase().listStammdaten(katalogArt, katalogName);
        final List<Katalogeintrag> eintraege = new ArrayList<>();
        for (final Stammdateneintrag e1 : stammdateneintraege) {
            eintraege.add(e1.katalogeintrag());
        }
        return eintraege.toArray(new Katalogeintrag[eintraege.size()]);
    }

    /**
     * The uuid is used when present, otherwise the kid, both for the planning and for its
     * measures. Measure ids in the reply are matched by position: the i-th measure gets the i-th
     * id, so three measures use ids 0 to 2. Each measure is then marked as read by the current
     * employee.
     */
    public ListenableWorker.Result transmitMassnahmenplanung(final UUID uuid, final BackendId kid) {
        ListenableWorker.Result result;
        try {
            CupboardDao db = getDatabase();
            Massnahmenplanung manplan;
            if (uuid != null) {
                manplan = db.findMassnahmenplanungByUuid(uuid);
            } else {
                manplan = db.findMassnahmenplanung(kid);
            }
            if (manplan != null) {
                final List<Massnahme> massnahmen;
                if (uuid != null) {
                    massnahmen = db.listMassnahmenByUuid(uuid);
                } else {
                    massnahmen = db.listMassnahmen(kid);
                }
                final PlanningIdContainer planningIdContainer = this.communicator.uebertrageMassnahmenplanung(manplan, massnahmen);
                manplan.setManplid(planningIdContainer.getPlanningId());
                manplan.setGeändert(false);
                db.saveMassnahmenplanung(manplan);
                for (int i = 0; i < massnahmen.size(); i++) {
                    final BackendId manid = planningIdContainer.getMeasureIds().get(i);
                    final Massnahme massnahme = massnahmen.get(i);
                    massnahme.setGeändert(false);
                    massnahme.setManid(manid);
                    db.updateMassnahme(massnahme, false);
                    // The employee is read from the database on each pass rather than through the
                    // cache.
                    final Mitarbeiter currMitarbeiter = db.getMitarbeiter();
                    db.setMassnahmeGelesen(manid, new BackendId(currMitarbeiter.getMid()), true);
                }
                result = ListenableWorker.Result.success();
            } else {
                result = ListenableWorker.Result.failure();
            }
        } catch (HttpException e) {
            result = ListenableWorker.Result.retry();
        }
        return result;
    }

    /**
     * Each customer adds one protocol, and the cache gets a fresh array that is one longer each
     * time. Example: two cached protocols and three customers give cached arrays of length 3, 4
     * and 5, plus three database writes.
     */
    public void writeLeistungsprotokolle(final TaetigkeitsId tid, Kunde[] kunden, Leistungen leistungen) {
        if (leistungen.size() == 0) { // No leistungen -> no entry
            return;
        }
        for (int i = 0; i < kunden.length; i++) {
            final Leistungsprotokoll[] oldProtokolle = getLeistungsprotokolle();
            final Leistungsprotokoll protokoll = new Leistungsprotokoll(tid, kunden[i].getKid(), leistungen);
            final Leistungsprotokoll[] newProtokolle = new Leistungsprotokoll[oldProtokolle.length + 1];
            System.arraycopy(oldProtokolle, 0, newProtokolle, 0, oldProtokolle.length);
            newProtokolle[oldProtokolle.length] = protokoll;
            this.cache.put("LEISTUNGSPROTOKOLL_KEY", newProtokolle);
            this.getDatabase().saveLeistungsprotokoll(protokoll);
        }
    }

    /**
     * switchModus gets defaultModus() as its argument, and the modus it returns is applied.
     */
    public void resetModusFromDb() {
        final CupboardDao db = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN);
        ModusType newModus = db.switchModus(defaultModus());
        setupModusNow(newModus);
    }

    /**
     * The same rid finds the photo and the medication-plan record. A record without local photo
     * ids, or without a kid, gives failure. The second argument is true only when this rid is the
     * first local photo id. A plan id in the reply is stored on the record; without one the record
     * stays unchanged.
     */
    public ListenableWorker.Result transmitMediplanFoto(final Long rid) {
        ListenableWorker.Result result;
        try {
            CupboardDao db = getDatabase();
            final MediplanFoto foto = db.findMediplanFotoById(rid);
            final MediPlanErfassung erfassung = db.findMediPlanErfassungById(rid);
            if ((foto != null) && (erfassung != null) && (erfassung.getLokaleFotoIds().length > 0)) {
                if (erfassung.getKid() != null) {
                    final PhotoNotification plpaft = this.communicator.uebertrageMediplanFoto(foto, rid.equals(erfassung.getLokaleFotoIds()[0]));
                    final BackendId mplapid = plpaft.getPhotoId();
                    final BackendId mplid = plpaft.getOtherId();
                    this.handleMessages(plpaft.nachrichten());
                    db.setMediplanFotoUebertragen(rid, mplapid);
                    if (mplid != null) {
                        erfassung.setMplid(mplid);
                        this.getDatabase().insertMediPlanErfassung(erfassung, true);
                    }
                    result = ListenableWorker.Result.success();
                } else {
                    result = ListenableWorker.Result.failure();
                }
            } else {
                result = ListenableWorker.Result.failure();
            }
        } catch (HttpException e) {
            Logger.getLogger().debug(4, "NorlaniaIo.uebertrageMediplanAnhangFoto",
                    "Scheduling retry due to TransmissionException: " + e.getMessage());
            result = ListenableWorker.Result.retry();
        }
        return result;
    }

    public String fetchFirebaseToken(final String simNr) throws HttpException {
        return this.communicator.firebasetoken(simNr);
    }

    /**
     * Built from the "telkontakt" entries written by saveTelefonkontakte, keeping id, position and
     * both names, and cached until saveTelefonkontakte drops it.
     */
    public PhoneContact[] getTelefonbuch() {
        PhoneContact[] telefonbuch;
        if (this.cache.containsKey("TELEFONBUCH_KEY")) {
            telefonbuch = (PhoneContact[]) this.cache.get("TELEFONBUCH_KEY");
        } else {
            final Katalogeintrag[] telkontakte = this.getStammdateneintraege("telkontakt", null);

            telefonbuch = new PhoneContact[telkontakte.length];
            for (int i = 0; i < telkontakte.length; i++) {
                final Katalogeintrag telkontakt = telkontakte[i];
                final PhoneContact contact = new PhoneContact(telkontakt.id, telkontakt.pos, telkontakt.kurzbezeichner, telkontakt.langbezeichner);
                telefonbuch[i] = contact;
            }
            this.cache.put("TELEFONBUCH_KEY", telefonbuch);
        }
        return telefonbuch;
    }

    /**
     * Three cases. An attachment that exists without a sisaid gives failure. With a transmitted
     * attachment, the record is sent with that sisaid. Without an attachment, a record holding a
     * plan is sent and its changed flag cleared, while a record without one is deleted on the
     * server by kid and then locally.
     */
    public ListenableWorker.Result transmitMediplanErfassung(final Long rid) {
        ListenableWorker.Result result;
        try {
            CupboardDao db = getDatabase();
            final MediPlanErfassung erfassung = db.findMediPlanErfassungByLong(rid);
            final StrukturierteInformationsSammlungAnhang anhang = db.findSammlungAnhangByLong(rid);
            final boolean requireAttachment = (anhang != null);
            final boolean attachmentAvailable = (requireAttachment && (anhang.getSisaid() != null));
            if ((erfassung == null) || (requireAttachment && (!attachmentAvailable))) {
                result = ListenableWorker.Result.failure();
            } else {
                if (requireAttachment) {
                    erfassung.setMplid(this.communicator.uebertrageMediPlanErfassung(erfassung, anhang.getSisaid()));
                    db.insertMediPlanErfassung(erfassung, false);
                    result = ListenableWorker.Result.success();
                } else {
                    if (erfassung.mediplan() != null) { // Einfügen
                        erfassung.setMplid(this.communicator.uebertrageMediPlanErfassung(erfassung, null));
                        erfassung.setGeändert(false);
                        db.insertMediPlanErfassung(erfassung, true);
                        result = ListenableWorker.Result.success();
                    } else { // Löschen
                        this.communicator.loescheMediPlanErfassung(erfassung.getKid());
                        db.deleteMediPlanErfassungById(rid);
                        result = ListenableWorker.Result.success();
                    }
                }
            }
        } catch (HttpException e) {
            Logger.getLogger().debug(4, "NorlaniaIo.uebertrageMediplanErfassung",
                    "Scheduling retry due to TransmissionException: " + e.getMessage());
            result = ListenableWorker.Result.retry();
        }
        return result;
    }

    public ActivationResult fetchVerfuegbareDienste(final String mitarbeiterId, final String mitarbeiterIknummer) throws HttpException {
        final ActivationResult result = this.communicator.verfuegbareDienste(mitarbeiterId, mitarbeiterIknummer);
        this.handleMessages(result.nachrichten());
        return result;
    }

    public ListenableWorker.Result transmitNotiz(final Long rid) {
        ListenableWorker.Result result;
        try {
            CupboardDao db = getDatabase();
            final Notiz notiz = db.findNotiz(rid);
            if (notiz != null) {
                if ((notiz.getNtzid() == null) || notiz.getNtzid().get().isEmpty()) {
                    notiz.setNtzid(this.communicator.uebertrageNotiz(notiz));
                } else {
                    this.communicator.notizAbschliessen(notiz);
                }
                notiz.setZuÜbertragen(false);
                db.insertNotiz(notiz);
                result = ListenableWorker.Result.success();
            } else {
                result = ListenableWorker.Result.failure();
            }
        } catch (HttpException e) {
            Logger.getLogger().debug(4, "NorlaniaIo.uebertrageNotiz",
                    "Scheduling retry due to TransmissionException: " + e.getMessage());
            result = ListenableWorker.Result.retry();
        }
        return result;
    }

    /**
     * The input is not changed: a new ForeignService copies employee, dates and location and adds
     * the service from the reply.
     */
    public ForeignService fetchVerfuegbareTaetigkeiten(final ForeignService foreignService) throws HttpException {
        final DienstResponse result = this.communicator.verfuegbareTaetigkeiten(foreignService.location);
        this.handleMessages(result.nachrichten());
        return new ForeignService(foreignService.employee, foreignService.startDate, foreignService.endDate, foreignService.location, result.getDienst());
    }

    /**
     * Despite its name it deletes only the candy shop apps in NORLANIA3_MAIN.
     */
    final void clearDatabase() {
        final CupboardDao db = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN);
        db.deleteAllCandyShopApps();
    }

    /**
     * Same create-or-close rule as transmitWunde: without an rid the risk is created and receives
     * one, with an rid it is closed on the server.
     */
    public ListenableWorker.Result transmitRisiko(final Long rid) {
        ListenableWorker.Result result;
        try {
            CupboardDao db = getDatabase();
            Risiko risiko = db.findRisiko(rid);
            if (risiko != null) {
                if ((risiko.getRid() == null) || risiko.getRid().get().isEmpty()) {
                    risiko.setRid(this.communicator.uebertrageRisiko(risiko));
                } else {
                    this.communicator.risikoAbschliessen(risiko);
                }
                risiko.setübertragbar(false);
                db.saveRisiko(risiko);
                result = ListenableWorker.Result.success();
            } else {
                result = ListenableWorker.Result.failure();
            }
        } catch (HttpException e) {
            Logger.getLogger().debug(4, "NorlaniaIo.uebertrageRisiko",
                    "Scheduling retry due to TransmissionException: " + e.getMessage());
            result = ListenableWorker.Result.retry();
        }
        return result;
    }

    /**
     * Clears the session. The cached Zustand becomes LEER and three cache keys are dropped; other
     * entries such as MITARBEITER_KEY keep their values until replaced or until a modus switch.
     * Open items are marked transferable with today's date, training data is deleted in training
     * modus, and timestamped samples, acknowledgements and article records older than seven days
     * are removed.
     */
    public void resetLocalState() {
        this.cache.put("ZUSTAND_KEY", Zustand.LEER);
        this.cache.remove("KATALOGE_KEY");
        this.cache.remove("VORSCHAU_KEY");
        this.cache.remove("LEISTUNGSPROTOKOLL_KEY");

        this.stateHolder.reset();

        new ChatRoomStore(NorlaniaApp.getInstance()).clearChatStorage();
        // One formatted date for every mark and close call below, so all of them use the same day.
        String datum = DateHelper.formatDate(Services.getClock().currentTimeMillis());
        getDatabase().markWundenUebertragbar(datum);
        getDatabase().markLoeschbareMediplanFotosUebertragbar();
        getDatabase().markLoeschbareWundFotosUebertragbar();
        getDatabase().markRisikenUebertragbar(datum);
        getDatabase().markRisikoVerlaufUebertragbar();
        getDatabase().markWundverlaufEintraegeUebertragbar();
        getDatabase().closeNotizen(datum);
        getDatabase().markEreignisVerlaufEintraegeUebertragbar();
        getDatabase().markLeistungsnachweiseUebertragbar();
        // Checked against the current modus, so these deletions hit only the training database.
        if (isTraining()) {
            getDatabase().deleteAllLeistungsnachweise();
            getDatabase().deleteAllMassnahmen();
            getDatabase().deleteMediplanDaten();
            getDatabase().deleteAllMediplanFotos();
            getDatabase().deleteAllNotizen();
            getDatabase().deleteWundDaten();
            getDatabase().deleteAllZuErfassendeVitalwerte();
            getDatabase().deleteSisDaten();
            getDatabase().deleteAllTermine();
            getDatabase().deleteAllVitalwerterfassungen();
            getDatabase().deleteAllBewilligungen();
            getDatabase().deleteAllMassnahmen();
            getDatabase().deleteAllNeuErfassteKunden();
            getDatabase().deleteAllKundenspezifischeGrenzwerte();
        }
        getDatabase().deleteAllChatraumGelesenStatus();
        Config.resetKey(AppSettings.seasonalResources);
        Config.resetKey(AndroidDevice.blitzEnabled);
        Config.refreshSources();

        getDatabase().deleteDienstauftrag();
        getDatabase().deleteSessionTokens();
        int planungsCount = getDatabase().deleteWhere(Planungsaenderung.class, "");
        Logger.getLogger().verbose(4, "NorlaniaIo.loescheStatus", "Removed " + planungsCount + " Planungsaenderung.class entries");
        int leistungsCount = getDatabase().deleteWhere(BegruendungLeistungsabweichung.class, "");
        Logger.getLogger().verbose(4, "NorlaniaIo.loescheStatus", "Removed " + leistungsCount + " BegruendungLeistungsabweichung.class entries");
        int listenCount = getDatabase().deleteWhere(NorlaniaListeEintrag.class, "");
        Logger.getLogger().verbose(4, "NorlaniaIo.loescheStatus", "Removed " + listenCount + " NorlaniaListeEintrag.class entries");
        // The cutoff is now minus TimeUnit.DAYS.toMillis(7), that is 604,800,000 ms. A sample
        // stamped eight days ago is removed; one from yesterday stays.
        int statExpiredCount = getDatabase().deleteWhere(StatisticsSample.class,
                BaseFieldsIdTimestamp.fieldNameTimestamp() + " < ?",
                String.valueOf(Services.getClock().currentTimeMillis() - TimeUnit.DAYS.toMillis(7)));
        Logger.getLogger().verbose(4, "NorlaniaIo.loescheStatus", "Removed " + statExpiredCount + " StatisticsSample.class entries");
        int ackExpiredCount = getDatabase().deleteWhere(RequestACKNorlania2.class,
                BaseFieldsIdTimestamp.fieldNameTimestamp() + " < ?",
                String.valueOf(Services.getClock().currentTimeMillis() - TimeUnit.DAYS.toMillis(7)));
        Logger.getLogger().verbose(4, "NorlaniaIo.loescheStatus", "Removed " + ackExpiredCount + " RequestACKNorlania2.class entries");
        int abgabeExpiredCount = getDatabase().deleteWhere(ArtikelAbgabe.class,
                BaseFieldsIdTimestamp.fieldNameTimestamp() + " < ?",
                String.valueOf(Services.getClock().currentTimeMillis() - TimeUnit.DAYS.toMillis(7)));
        Logger.getLogger().verbose(4, "NorlaniaIo.loescheStatus", "Removed " + abgabeExpiredCount + " ArtikelAbgabe.class entries");
        int bestellungExpiredCount = getDatabase().deleteWhere(ArtikelBestellung.class,
                BaseFieldsIdTimestamp.fieldNameTimestamp() + " < ?",
                String.valueOf(Services.getClock().currentTimeMillis() - TimeUnit.DAYS.toMillis(7)));
        Logger.getLogger().verbose(4, "NorlaniaIo.loescheStatus", "Removed " + bestellungExpiredCount + " ArtikelBestellung.class entries");
        int artikelAbgabeExpiredCount = getDatabase().deleteWhere(ArtikelListeEintragAbgabe.class,
                BaseFieldsIdTimestamp.fieldNameTimestamp() + " < ?",
                String.valueOf(Services.getClock().currentTimeMillis() - TimeUnit.DAYS.toMillis(7)));
        Logger.getLogger().verbose(4, "NorlaniaIo.loescheStatus", "Removed " + artikelAbgabeExpiredCount + " ArtikelListeEintragAbgabe.class entries");
        int artikelBestellungExpiredCount = getDatabase().deleteWhere(ArtikelListeEintragBestellung.class,
                BaseFieldsIdTimestamp.fieldNameTimestamp() + " < ?",
                String.valueOf(Services.getClock().currentTimeMillis() - TimeUnit.DAYS.toMillis(7)));
        Logger.getLogger().verbose(4, "NorlaniaIo.loescheStatus", "Removed " + artikelBestellungExpiredCount + " ArtikelListeEintragBestellung.class entries");
        getDatabase().deleteAllLeistungsprotokolle();
        getDatabase().deleteAllNeuErfassteKunden();
        getDatabase().deleteAllAuslagenProtokolle();
        getDatabase().deleteAllMitarbeiter();
        getDatabase().deleteVorschau();
        getDatabase().deleteAllTelefonate();
        // The saved modus lives in NORLANIA3_MAIN, so it is removed there and not in the modus
        // database.
        CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN).deleteModus();
        getDatabase().deleteAllVitalwerterfassungen();
        getDatabase().deleteAllUnterbrechungen();
        getDatabase().deleteAllKilometerstaende();
        getDatabase().deleteAllChatNachrichtDrafts();
        getDatabase().deleteAllAktiveChatNotifications();
        getDatabase().deleteAllNorlaniaListeEintraege();
        getDatabase().deleteNonCandyShopImages();
    }

    /**
     * Same worker pattern: the rvid from the server is written back before insertRisikoVerlauf.
     */
    public ListenableWorker.Result transmitRisikoVerlaufEintrag(final Long rid) {
        ListenableWorker.Result result;
        try {
            CupboardDao db = getDatabase();
            RisikoVerlaufEintrag eintrag = db.findRisikoVerlauf(rid);
            if (eintrag != null) {
                eintrag.setRvid(this.communicator.uebertrageRisikoVerlaufEintrag(eintrag));
                db.insertRisikoVerlauf(eintrag);
                result = ListenableWorker.Result.success();
            } else {
                result = ListenableWorker.Result.failure();
            }
        } catch (HttpException e) {
            Logger.getLogger().debug(4, "NorlaniaIo.uebertrageRisikoVerlaufEintrag",
                    "Scheduling retry due to TransmissionException: " + e.getMessage());
            result = ListenableWorker.Result.retry();
        }
        return result;
    }

    /**
     * Invoked by processMessagesNow after the last receiver has run, and only when at least one
     * receiver was present.
     */
    public interface Callback {
        void onFinished();
    }

    /**
     * Passed to writeAndNotify wherever saving the booking needs no follow-up action.
     */
    private static final Runnable noOpRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
}
