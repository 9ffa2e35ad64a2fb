/*
 * Stands in for the real backend by implementing BackendService with fixed sample answers and no
 * network traffic. Most service methods first call simuliereDatenübertragung, which can throw one
 * of three HTTP exception types depending on config switches and then waits a configurable delay.
 * Only after that do they build their canned result. The answers depend on the language, domain
 * and country settings. Static helpers share one RosterBuilder and three fixed areas, and build
 * activities, shifts and service order containers for subclasses, which also supply the chat
 * messages.
 */
package de.norlania.f3.io;

import androidx.core.util.Pair;
import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.app.sync.preview.RosterBuilder;
import de.norlania.f3.models.ActivationResult;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.NachrichtenHalter;
import de.norlania.f3.models.ChatNachricht;
import de.norlania.f3.models.DeviceRegistrationContainer;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.Dienstauftrag2;
import de.norlania.f3.models.DienstauftragContainer;
import de.norlania.f3.models.FcmResponse;
import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.GnuCodeContainer;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.LicenseCheckContainer;
import de.norlania.f3.models.NachrichtenContainer;
import de.norlania.f3.models.Nachrichtenempfaenger;
import de.norlania.f3.models.ParseMassnahmenplanungResult;
import de.norlania.f3.models.ParseNotizResult;
import de.norlania.f3.models.PhoneContact;
import de.norlania.f3.models.PhoneContactList;
import de.norlania.f3.models.RegistrierungQrCodeData;
import de.norlania.f3.models.SubtypeEntry;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.TextValue;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.VorschauTaetigkeit;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.Fahrzeug;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.f3.models.cupboard.KundenEigenschaft;
import de.norlania.f3.models.cupboard.KundenspezifischeGrenzwerte;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.ui.ChatRoom;
import de.norlania.mediplan.models.dalretor.Form;
import de.norlania.mediplan.models.dalretor.Medikament;
import de.norlania.mediplan.models.dalretor.Wirkstoff;
import de.norlania.mediplan.models.medikationsplan.MediPlan;
import de.norlania.mediplan.models.medikationsplan.MediPlanSeite;
import de.norlania.mediplan.models.medikationsplan.MedikationsEintragsGruppe;
import com.google.android.gms.common.util.IOUtils;
import lombok.SneakyThrows;
import app.helpers.BookingQueueProxy;
import app.core.AppSettings;
import app.http.HttpConfig;
import app.http.HttpException;
import app.http.HttpProtocolException;
import app.http.HttpStatusException;
import app.util.ValueUtils;
import app.text.SampleData;
import app.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Subclasses must supply chatNachrichten and any BackendService methods this class does not
 * implement; every method here is either fixed or final, or can be overridden to give a different
 * sample.
 */
@SuppressWarnings("ALL")
public abstract class TrainingCommunicator implements BackendService {

    /**
     * Registered as an integer with a default of 2000, but read with getLongValue as the number of
     * milliseconds simuliereDatenübertragung sleeps. uebertrageBuchungen uses its own fixed delay
     * instead.
     */
    public static final CfgHandleWithDefault DAUER_DATENÜBERTRAGUNG = Config.registerIntKey(cfgName("dauerDatenuebertragung"), 2000, "");
    /**
     * When true and RANDOM_MODE is off, every call to simuliereDatenübertragung throws an
     * HttpException before any delay. It is checked before the other two fixed switches, so it
     * wins when several are on.
     */
    public static final CfgHandleWithDefault KEIN_NETZ = Config.registerBooleanKey(cfgName("keinNetz"), false, "");
    /**
     * The stored key name differs from the constant name. With the prefix it is read as
     * "Edifactis-falscheIMEI", and NORLANIA_SERVER_FEHLER likewise as "Edifactis-keineLizenz".
     * Renaming the string changes which stored setting is used.
     */
    public static final CfgHandleWithDefault SICHERHEITSABFRAGE_ABGELEHNT = Config.registerBooleanKey(cfgName("falscheIMEI"), false, "");
    /**
     * Makes simuliereDatenübertragung throw an HttpStatusException with status 404. It only takes
     * effect when RANDOM_MODE and KEIN_NETZ are both false.
     */
    public static final CfgHandleWithDefault NORLANIA_SERVER_FEHLER = Config.registerBooleanKey(cfgName("keineLizenz"), false, "");
    /**
     * When true, the three fixed error switches are ignored and errors are drawn at random on each
     * simulated transfer instead.
     */
    public static final CfgHandleWithDefault RANDOM_MODE = Config.registerBooleanKey(cfgName("randomMode"), false, "");
    /**
     * The six sample drugs that pznsAuflösen indexes by PZN. The erzeugeDaContainer overloads have
     * a parameter with the same name, which shadows this field and refers to a different map.
     */
    final Medikament[] mediliste;

    /**
     * Each instance builds its own drug list and its own Random, so containers made by different
     * instances draw ids independently.
     */
    public TrainingCommunicator() {
        // Each entry holds a PZN, trade name, dosage form without code, dosage unit and active
        // ingredients. A plan entry whose PZN matches one of these six gets exactly this data in
        // pznsAuflösen.
        mediliste = new Medikament[]{
                new Medikament("230272", "METOPROLOLSUCCINAT-1A 95 mg",
                        Form.Companion.ohneCode("Retard-Tabletten"), "Stück", Arrays.asList(new Wirkstoff[]{
                                new Wirkstoff("Metoprolol", "95 mg", false)
                        })),
                new Medikament("2223945", "RAMIPRIL-ratiopharm 5 mg",
                        Form.Companion.ohneCode("Tabletten"), "Stück", Arrays.asList(new Wirkstoff[]{
                                new Wirkstoff("Ramipril", "5 mg", false)
                        })),
                new Medikament("558736", "NOVORAPID Penfill 100 E/ml",
                        Form.Companion.ohneCode("Ampullen"), "IE", Arrays.asList(new Wirkstoff[]{
                                new Wirkstoff("Insulin aspart", "100 E/ml", false)
                        })),
                new Medikament("9900751", "SIMVA ARISTO 40 mg",
                        Form.Companion.ohneCode("Filmtabletten"), "Stück", Arrays.asList(new Wirkstoff[]{
                                new Wirkstoff("Simvastatin", "40 mg", false)
                        })),
                new Medikament("2239828", "FENTANYL ABZ 75UG/H",
                        Form.Companion.ohneCode("Pflaster"), "Stück", Arrays.asList(new Wirkstoff[]{
                                new Wirkstoff("Fentanyl", "0,075 mg/h", false)
                        })),
                new Medikament("2455874", "LAIF 900 Balance",
                        Form.Companion.ohneCode("Filmtabletten"), "Stück", Arrays.asList(new Wirkstoff[]{
                                new Wirkstoff("Johanniskraut", "900 mg", false)
                        }))
        };
        // Used only to draw the id of each DienstauftragContainer.
        rand = new Random();
    }

    /**
     * Prefixes a key name for the config store, e.g. cfgName("randomMode") gives
     * "Edifactis-randomMode". All five switches above are registered through it, so changing the
     * prefix changes which stored values they read.
     */
    public static String cfgName(String s) {
        return "Edifactis-" + s;
    }
    /**
     * Shared by all instances; vorschauContainer and the erstelleDienst helpers delegate shift and
     * plan building to it.
     */
    static final RosterBuilder devDataHelper = new RosterBuilder();

    /**
     * The ids b1, b2 and b3 of these three areas are what mitarbeiterTkListe compares against to
     * choose its answer.
     */
    static final Bereich bereichSüd = new Bereich("b1", "Freiburg Süd");
    static final Bereich bereichWest = new Bereich("b2", "Freiburg West");
    static final Bereich bereichHW = new Bereich("b3", "Hauswirtschaft");

    /**
     * True only when the language setting is exactly "en", compared case-sensitively.
     */
    protected static boolean us() {
        return "en".equals(Config.getStringWithDefault(AppSettings.language));
    }

    /**
     * Chat history per room, which each subclass provides as its sample data.
     */
    public abstract HashMap<ChatRoom, List<ChatNachricht>> chatNachrichten();

    /**
     * Ignores its argument: after the simulated transfer it always returns the same container with
     * device name "HANDY" and code "123".
     */
    @Override
    public final GnuCodeContainer holeGnuCode(String s) {
        simuliereDatenübertragung();
        return GnuCodeContainer.createWith("HANDY", "123", null, new Nachrichtenempfaenger[0]);
    }

    /**
     * Checks the domain setting before looking at the one-time code. Any other domain gives
     * "domain unknown" even with a valid code. For the expected domain, "1212" registers
     * successfully, "7531" reports the device as already registered, and every other code is
     * rejected as unknown.
     */
    @Override
    public DeviceRegistrationContainer registriereGerät(RegistrierungQrCodeData data) {
        simuliereDatenübertragung();
        String me = Config.getStringWithDefault(AppSettings.applicationDomain);
        if (!me.equals("SGFyYWxkQXN0cmlkSm9oYW5uZXNPbGFmRmxvcmlhbkRpcmtWb2xrZXJEYXZpZAo=")) {
            return new DeviceRegistrationContainer(GeraeteRegistrierung.domäneUnbekannt("wersansiedenn"),
                    TextValue.EMPTY, new Nachrichtenempfaenger[0]);
        }
        // The literal is on the left, so a null code does not throw and falls through to the
        // unknown-code branch.
        if ("1212".equals(data.getOtcode())) {
            String imei;
            imei = NorlaniaApp.getInstance().getImei();
            // A single message receiver carrying one key/value pair: the config key of
            // HttpConfig.norlaniaUrlHttps and the text of the app's string resource
            // abstract_offline_https_url_key. It is returned with the successful registration.
            Nachrichtenempfaenger an = new SetCfgGroup(new StringPair[]{
                    new StringPair(
                            HttpConfig.norlaniaUrlHttps.key,
                            NorlaniaApp.getInstance().getApplicationContext()
                                    .getString(R.string.abstract_offline_https_url_key))}
            );
            // The registration uses fixed names, the device IMEI and the current country setting.
            // It differs from geraeteRegistrierung in the device name "HANDY" and in carrying the
            // config receiver.
            return new DeviceRegistrationContainer(
                    GeraeteRegistrierung.ok("pflegedienst", "server", "datenbank", "demoportal", Config.getStringWithDefault(
                            AppSettings.country),
                            imei, "HANDY", "+49123456"),
                    TextValue.EMPTY, new Nachrichtenempfaenger[]{an}
            );
        } else if ("7531".equals(data.getOtcode())) {
            // Code "7531" always yields the already-registered result, whatever the device.
            return new DeviceRegistrationContainer(
                    GeraeteRegistrierung.schonRegistriert("sgehärtschowem"),
                    TextValue.EMPTY, new Nachrichtenempfaenger[0]);
        } else {
            return new DeviceRegistrationContainer(
                    GeraeteRegistrierung.eCodeUnbekannt("kennined"),
                    TextValue.EMPTY, new Nachrichtenempfaenger[0]);
        }
    }

    /**
     * Builds a successful registration directly, without the simulated transfer, so no error
     * switch or delay applies. The portal name switches to the French variant when the language is
     * "fr", and the device name here is "gnu01".
     */
    protected DeviceRegistrationContainer geraeteRegistrierung() {
        String imei = NorlaniaApp.getInstance().getImei();
        return new DeviceRegistrationContainer(
                GeraeteRegistrierung.ok("Pflegedienst", "Server", "Datenbank",
                        franz() ? "éduportable" : "demoportal", Config.getStringWithDefault(AppSettings.country),
                        imei, "gnu01", "+49123456"),
                TextValue.EMPTY, new Nachrichtenempfaenger[0]);
    }

    /**
     * Returns at once with no receivers; it skips simuliereDatenübertragung, so the error switches
     * never affect it.
     */
    @Override
    public Nachrichtenempfaenger[] notizenNachladen(
            BackendId fahrzeugId, BackendId tourId,
            BackendId mitarbeiterId, BackendId bereichId) {
        return new Nachrichtenempfaenger[0];
    }

    /**
     * Only logs what would be sent, at debug level 4, and then waits a fixed 3.5 seconds. The
     * sofort flag, DAUER_DATENÜBERTRAGUNG and the error switches play no part. Null or empty
     * bookings and commands are simply not logged.
     */
    @Override
    public Nachrichtenempfaenger[] uebertrageBuchungen(
            BookingQueueProxy.BookingQueue buchungen, String kommandos, boolean sofort) {
        if (buchungen != null && !buchungen.isEmpty()) {
            Logger.getLogger().debug(4, "SchulungsNorlaniaCommunicator.uebertrageBuchungen",
                    "Buchungen: " + buchungen.getBookingText());
        }
        if (kommandos != null && kommandos.length() > 0) {
            Logger.getLogger().debug(4, "SchulungsNorlaniaCommunicator.uebertrageBuchungen",
                    "Kommandos: " + kommandos);
        }
        try {
            // The delay is hard-coded here rather than read from the config.
            Thread.sleep(3500L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread can still see it. The method then
            // returns the empty result normally.
            Thread.currentThread().interrupt();
        }
        return new Nachrichtenempfaenger[0];
    }

    /**
     * Ignores the token and returns a fixed string at once, without delay or simulated errors.
     */
    @Override
    public String firebasetoken(String token) {
        return "foobar";
    }

    /**
     * Does nothing. Being final, subclasses cannot give it behaviour either.
     */
    @Override
    public final void sendeFCMAntwort(FcmResponse antwort) {
    }

    /**
     * Three general contacts whose labels switch to French when the language is "fr". Areas and
     * title are left empty.
     */
    @Override
    public PhoneContactList holeAllgemeineTkListe() {
        simuliereDatenübertragung();
        return new PhoneContactList(
                new PhoneContact[]{
                        new PhoneContact("tkid1", 1,
                                franz() ? "police" : "Polizei", "076100000001"),
                        new PhoneContact("tkid2", 0,
                                franz() ? "équipe démo" : "Demo Team", "030000000000"),
                        new PhoneContact("tkid3", 2,
                                franz() ? "pompiers" : "Feuerwehr", "07610000002")
                },
                new Nachrichtenempfaenger[0], new Bereich[0], ""
        );
    }

    /**
     * Adds the simulated transfer, with its possible errors and delay, in front of the static list
     * below.
     */
    @Override
    public PhoneContactList holeMitarbeiterTkListe(String s)
            throws HttpException {
        simuliereDatenübertragung();
        return mitarbeiterTkListe(s);
    }

    /**
     * Chooses the answer by area id. For example, "b2" gives the two West contacts, the West and
     * Süd areas for selection, and the West name as title. Null or any unmatched id reaches the
     * last branch, which offers all three areas and an empty title.
     */
    public static PhoneContactList mitarbeiterTkListe(String bereichId) {
        // The equals call is made on the known area id, so a null bereichId just fails every test
        // instead of throwing.
        if (bereichHW.id.equals(bereichId)) {
            // The household area has no contacts but offers all three areas, itself first.
            return new PhoneContactList(new PhoneContact[0],
                    new Nachrichtenempfaenger[0], new Bereich[]{
                    bereichHW, bereichSüd, bereichWest}, bereichHW.bezeichnung);
        } else if (bereichWest.id.equals(bereichId)) {
            // The contact names carry the area and switch to a French variant when the language is
            // "fr". The phone numbers are the same in all branches.
            String nameEins = !franz() ? "Maria Butterblume West Früh"
                    : "Sophie Tournesol tour inf M1";
            String nameZwei = !franz() ? "Susanne Anemone West Früh"
                    : "Susanne Anémone tour inf M2";
            return new PhoneContactList(new PhoneContact[]{
                    new PhoneContact(null, 1, nameEins, "076100000001"),
                    new PhoneContact(null, 2, nameZwei, "07610000002")
            }, new Nachrichtenempfaenger[0], new Bereich[]{bereichSüd, bereichWest},
                    bereichWest.bezeichnung);
        } else if (bereichSüd.id.equals(bereichId)) {
            String nameEins = !franz() ? "Maria Butterblume Süd Früh"
                    : "Sophie Tournesol tour inf M1";
            String nameZwei = !franz() ? "Susanne Anemone Süd Früh"
                    : "Susanne Anémone tour inf M2";
            return new PhoneContactList(new PhoneContact[]{
                    new PhoneContact(null, 1, nameEins, "076100000001"),
                    new PhoneContact(null, 2, nameZwei, "07610000002")
            }, new Nachrichtenempfaenger[0], new Bereich[]{bereichSüd, bereichWest},
                    bereichSüd.bezeichnung);
        } else {
            String nameEins = !franz() ? "Maria Butterblume Früh"
                    : "Sophie Tournesol tour inf M1";
            String nameZwei = !franz() ? "Susanne Anemone Früh"
                    : "Susanne Anémone tour inf M2";
            // The default branch lists the household area as well, unlike the West and Süd
            // branches.
            return new PhoneContactList(new PhoneContact[]{
                    new PhoneContact(null, 1, nameEins, "076100000001"),
                    new PhoneContact(null, 2, nameZwei, "07610000002")
            }, new Nachrichtenempfaenger[0], new Bereich[]{bereichHW, bereichSüd, bereichWest},
                    "");
        }
    }

    /**
     * Draws a fresh Random on each call and tests the full int range for a multiple of 7. Java's
     * remainder keeps the sign of the dividend, so -14 % 7 is 0 as well, and the chance is about 1
     * in 7.
     */
    private boolean randomizeIt() {
        Random random;
        random = new Random();
        return random.nextInt() % 7 == 0;
    }

    // Simulates the backend's error cases (switchable via config) and the transfer delay.
    @SneakyThrows
    protected void simuliereDatenübertragung() {
        // Up to three independent draws happen in order, and only the first hit throws. Worked
        // out: HttpException about 1/7 ≈ 14.3 %, status error (6/7)·(1/7) ≈ 12.2 %, protocol error
        // (6/7)²·(1/7) ≈ 10.5 %. No error, and so the normal delay, occurs with (6/7)³ ≈ 63 %.
        if (Config.getBooleanWithDefault(RANDOM_MODE)) {
            if (this.randomizeIt()) {
                throw new HttpException("Kein-Netz-Schalter für Test-SchulungsNorlaniaCommunicator " +
                        "ist aktiv (Random_mode).");
            } else if (this.randomizeIt()) {
                throw new HttpStatusException("Keine-Lizenz-Schalter für Test"
                        + "-SchulungsNorlaniaCommunicator ist aktiv (Random_mode).", 404);
            } else if (this.randomizeIt()) {
                throw new HttpProtocolException("Falsche-IMEI-Schalter für Test"
                        + "-SchulungsNorlaniaCommunicator ist aktiv (Random_mode).");
            }
        } else if (Config.getBooleanWithDefault(KEIN_NETZ)) {
            // The fixed switches are tested in the order no network, server error, wrong IMEI, so
            // only the first one that is on decides the exception type.
            throw new HttpException("Kein-Netz-Schalter für Test-SchulungsNorlaniaCommunicator ist "
                    + "aktiv.");
        } else if (Config.getBooleanWithDefault(NORLANIA_SERVER_FEHLER)) {
            throw new HttpStatusException("Keine-Lizenz-Schalter für Test-SchulungsNorlaniaCommunicator"
                    + " ist aktiv.", 404);
        } else if (Config.getBooleanWithDefault(SICHERHEITSABFRAGE_ABGELEHNT)) {
            throw new HttpProtocolException("Falsche-IMEI-Schalter für Test-SchulungsNorlaniaCommunicator"
                    + " ist aktiv.");
        }
        // Reached only when no exception was thrown, so a simulated failure returns without the
        // delay. An interrupt ends the wait early and the method returns normally.
        try {
            Thread.sleep(Config.getLongValue(DAUER_DATENÜBERTRAGUNG));
        } catch (InterruptedException exc) {
        }
    }

    /**
     * Shortest form: no activities, and every other part left empty or set to its "none" value.
     */
    protected DienstauftragContainer erzeugeDaContainer() {
        return this.erzeugeDaContainer(new GeplanteTaetigkeit[0]);
    }

    /**
     * Fills in no vehicle, no area and new empty maps and sets for every record kind. Because each
     * call allocates its own collections, two containers never share them.
     */
    protected DienstauftragContainer erzeugeDaContainer(
            GeplanteTaetigkeit[] taetigkeiten) {
        return erzeugeDaContainer(taetigkeiten, Fahrzeug.KEIN_FAHRZEUG, Bereich.KEIN_BEREICH,
                new HashMap<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>>(),
                new HashMap<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>>(),
                new HashSet<>(),
                new HashMap<Kunde,
                        Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>>(),
                new HashMap<Kunde, Set<MediPlanErfassung>>(),
                new HashMap<>(),
                new HashSet<>(), new HashMap<>(), new HashSet<>()
        );
    }

    /**
     * Same as the overload above, except that the given vehicle is used.
     */
    protected DienstauftragContainer erzeugeDaContainer(
            GeplanteTaetigkeit[] taetigkeiten, Fahrzeug fahrzeug) {
        return erzeugeDaContainer(taetigkeiten, fahrzeug, Bereich.KEIN_BEREICH,
                new HashMap<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>>(),
                new HashMap<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>>(),
                new HashSet<>(),
                new HashMap<Kunde,
                        Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>>(),
                new HashMap<Kunde, Set<MediPlanErfassung>>(),
                new HashMap<>(),
                new HashSet<>(), new HashMap<>(), new HashSet<>()
        );
    }

    /**
     * Adds an empty message receiver list and forwards to the full overload.
     */
    protected DienstauftragContainer erzeugeDaContainer(
            GeplanteTaetigkeit[] taetigkeiten, Fahrzeug fahrzeug, Bereich bereich,
            HashMap<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>> wundRecord,
            HashMap<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> risikoRecord,
            HashSet<ParseNotizResult> parseNotizResults,
            HashMap<Kunde,
                    Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> sis,
            HashMap<Kunde, Set<MediPlanErfassung>> mediliste,
            Map<Kunde, Set<Bewilligung>> bewis,
            Set<ParseMassnahmenplanungResult> massnahmen, HashMap<Kunde,
            Set<KundenspezifischeGrenzwerte>> grenzwert,
            Set<KundenEigenschaft> eigenschaften
    ) {
        return erzeugeDaContainer(
                taetigkeiten, fahrzeug, bereich,
                new Nachrichtenempfaenger[0], wundRecord, risikoRecord, parseNotizResults,
                sis, mediliste, bewis, massnahmen, grenzwert, eigenschaften
        );
    }

    /**
     * Set once in the constructor; read only by the full erzeugeDaContainer overload.
     */
    private final Random rand;

    /**
     * Every other overload ends up here. The container id is the text of a random int, e.g.
     * nextInt() returning -734 gives BackendId "-734", so ids can be negative and are not
     * guaranteed unique. The first argument is an empty string, and the area goes last in the
     * constructor call, unlike the parameter order here.
     */
    protected DienstauftragContainer erzeugeDaContainer(
            GeplanteTaetigkeit[] taetigkeiten, Fahrzeug fahrzeug, Bereich bereich,
            Nachrichtenempfaenger[] nachrichtenempfaenger,
            HashMap<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>> wundRecord,
            HashMap<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> risikoRecord,
            Set<ParseNotizResult> parseNotizResults,
            HashMap<Kunde,
                    Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> sis,
            HashMap<Kunde, Set<MediPlanErfassung>> mediliste,
            Map<Kunde, Set<Bewilligung>> bewis,
            Set<ParseMassnahmenplanungResult> massnahmen, HashMap<Kunde,
            Set<KundenspezifischeGrenzwerte>> grenzwert,
            Set<KundenEigenschaft> eigenschaften
    ) {
        return new DienstauftragContainer(
                "",
                new BackendId(String.valueOf(rand.nextInt())), taetigkeiten, nachrichtenempfaenger,
                fahrzeug, wundRecord, risikoRecord, parseNotizResults, sis, mediliste, bewis,
                massnahmen, grenzwert, eigenschaften, bereich
        );
    }

    /**
     * Same as the full overload but without an area.
     */
    protected DienstauftragContainer erzeugeDaContainer(
            GeplanteTaetigkeit[] taetigkeiten, Fahrzeug fahrzeug,
            HashMap<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>> wundRecord,
            HashMap<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> risikoRecord,
            HashSet<ParseNotizResult> parseNotizResults,
            HashMap<Kunde,
                    Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> sis,
            HashMap<Kunde, Set<MediPlanErfassung>> mediliste,
            Map<Kunde, Set<Bewilligung>> bewis,
            Set<ParseMassnahmenplanungResult> massnahmen, HashMap<Kunde,
            Set<KundenspezifischeGrenzwerte>> grenzwert,
            Set<KundenEigenschaft> eigenschaften
    ) {
        return this.erzeugeDaContainer(taetigkeiten, fahrzeug, Bereich.KEIN_BEREICH, wundRecord,
                risikoRecord, parseNotizResults, sis, mediliste, bewis, massnahmen, grenzwert,
                eigenschaften
        );
    }

    /**
     * Same as the full overload but without a vehicle or an area.
     */
    protected DienstauftragContainer erzeugeDaContainer(
            GeplanteTaetigkeit[] taetigkeiten,
            HashMap<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>> wundRecord,
            HashMap<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> risikoRecord,
            HashSet<ParseNotizResult> parseNotizResults,
            HashMap<Kunde,
                    Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> sis,
            HashMap<Kunde, Set<MediPlanErfassung>> mediliste,
            Map<Kunde, Set<Bewilligung>> bewis,
            Set<ParseMassnahmenplanungResult> massnahmen, HashMap<Kunde,
            Set<KundenspezifischeGrenzwerte>> grenzwert,
            Set<KundenEigenschaft> eigenschaften
    ) {
        return this.erzeugeDaContainer(taetigkeiten, Fahrzeug.KEIN_FAHRZEUG, Bereich.KEIN_BEREICH,
                wundRecord, risikoRecord, parseNotizResults, sis, mediliste, bewis, massnahmen,
                grenzwert, eigenschaften
        );
    }

    /**
     * After the simulated transfer it copies the raw QR code resource into a byte array. A read
     * failure is rethrown as HttpException, so callers handle it the same way as a transfer error.
     */
    @Override public byte[] holeMeinNorlaniaQrCode() throws HttpException {
        simuliereDatenübertragung();
        InputStream in = NorlaniaApp.getInstance().getResources().openRawResource(R.raw.meinfactisqrcode);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IOUtils.copyStream(in, out);
        } catch (IOException e) {
            e.printStackTrace();
            throw new HttpException(e.getMessage());
        }
        return out.toByteArray();
    }

    /**
     * The code is ignored; after the simulated transfer the result is an empty message container.
     */
    @Override
    public NachrichtenHalter deregistriereGeraetPlayStore(String code) {
        simuliereDatenübertragung();
        return new NachrichtenContainer(new Nachrichtenempfaenger[0]);
    }

    /**
     * Any code is accepted: after the simulated transfer the license is always reported as valid.
     */
    @Override
    public LicenseCheckContainer pruefeLizenz(String secretCode) {
        simuliereDatenübertragung();
        return LicenseCheckContainer.createValid("", TextValue.EMPTY, new Nachrichtenempfaenger[0]);
    }

    /**
     * Rebuilds the plan page by page and group by group, replacing each medication entry. An entry
     * with a known PZN gets that drug's name, form, unit and ingredients. An unknown PZN gets a
     * randomly chosen sample drug but keeps its own PZN. In both cases the entry's dose times,
     * free dosage, notes, reason and extra line are taken from the template.
     */
    @Override
    public MediPlan pznsAuflösen(MediPlan vorlage) {
        simuliereDatenübertragung();
        // This list is used only for unknown PZNs. It must not be empty when such an entry occurs,
        // because Random.nextInt(0) throws IllegalArgumentException.
        List<Medikament> medikamente=SampleData.INSTANCE.getMedikamente();
        // Lookup table from PZN to drug. If a PZN occurred twice, the later entry would win; the
        // six built-in codes are distinct.
        Map<String, de.norlania.mediplan.models.dalretor.Medikament> pzns = new HashMap<>();
        for (de.norlania.mediplan.models.dalretor.Medikament med : mediliste) {
            pzns.put(med.getPzn(), med);
        }
        List<MediPlanSeite> seiten = new ArrayList<>();
        for (MediPlanSeite seite : vorlage.getSeiten()) {
            List<MedikationsEintragsGruppe> gruppen = new ArrayList<>();
            for (MedikationsEintragsGruppe gruppe : seite.getGruppen()) {
                List<de.norlania.mediplan.models.medikationsplan.Medikament> medis = new ArrayList<>();
                for (de.norlania.mediplan.models.medikationsplan.Medikament medi : gruppe.getMedikamente()) {
                    // A null result means the PZN is not one of the six built-in drugs.
                    de.norlania.mediplan.models.dalretor.Medikament med = pzns.get(medi.getPzn());
                    if (med != null) {
                        List<de.norlania.mediplan.models.medikationsplan.Wirkstoff> wirkstoffe =
                                new ArrayList<>();
                        for (de.norlania.mediplan.models.dalretor.Wirkstoff wirkstoff : med.getWirkstoffe()) {
                            // The drug's ingredients are converted into the plan's own ingredient
                            // type, keeping name and strength.
                            wirkstoffe.add(new de.norlania.mediplan.models.medikationsplan.Wirkstoff(wirkstoff.getName(),
                                    wirkstoff.getStärke()));
                        }

                        // A drug without a dosage form yields null as the form text instead of
                        // throwing.
                        Form form = med.getDarreichungsform();
                        de.norlania.mediplan.models.medikationsplan.Medikament medikament =
                                new de.norlania.mediplan.models.medikationsplan.Medikament(medi.getPzn(),
                                        med.getHandelsname(), form != null ? form.text() : null, medi.getMorgens(),
                                        medi.getMittags(), medi.getAbends(), medi.getNachts(),
                                        medi.getDosierungFrei(), med.getDosierEinheit(),
                                        medi.getHinweise(), medi.getBehandlungsgrund(), medi.getZusatzZeile(),
                                        wirkstoffe,
                                        null, new ArrayList<>());
                        medis.add(medikament);
                    } else {
                        // unknown PZN: fill in a random sample medication
                        List<de.norlania.mediplan.models.medikationsplan.Wirkstoff> wirkstoffe =
                                new ArrayList<>();
                        // A new Random per unknown entry, so the same plan can come back with
                        // different drugs on each call.
                        Medikament random=medikamente.get(new Random().nextInt(medikamente.size()));
                        for (de.norlania.mediplan.models.dalretor.Wirkstoff wirkstoff : random.getWirkstoffe()) {
                            wirkstoffe.add(new de.norlania.mediplan.models.medikationsplan.Wirkstoff(wirkstoff.getName(),
                                    wirkstoff.getStärke()));
                        }

                        Form form = random.getDarreichungsform();
                        de.norlania.mediplan.models.medikationsplan.Medikament medikament =
                                new de.norlania.mediplan.models.medikationsplan.Medikament(medi.getPzn(),
                                        random.getHandelsname(), form != null ? form.text() : null, medi.getMorgens(),
                                        medi.getMittags(), medi.getAbends(), medi.getNachts(),
                                        medi.getDosierungFrei(), random.getDosierEinheit(),
                                        medi.getHinweise(), medi.getBehandlungsgrund(), medi.getZusatzZeile(),
                                        wirkstoffe, null, new ArrayList<>());
                        medis.add(medikament);
                    }
                }
                // Heading, free-text lines and recipes of the group are carried over unchanged;
                // only the medication list is replaced.
                MedikationsEintragsGruppe nachGruppe =
                        new MedikationsEintragsGruppe(gruppe.getUeberschrift(),
                                gruppe.getFreitextZeilen(),
                                gruppe.getRezepturen(), medis);
                gruppen.add(nachGruppe);

            }
            // Page number and XML are kept from the template, so the XML still describes the
            // original entries.
            MediPlanSeite nachSeite = new MediPlanSeite(seite.getSeitenzahl(), gruppen, seite.getXml());
            seiten.add(nachSeite);
        }
        // Instance id, version, language, page count, patient, issuer and parameters come straight
        // from the template.
        MediPlan medikationsplan =
                new MediPlan(vorlage.getInstanzID(), vorlage.getVersion(), vorlage.getSprache(),
                        vorlage.getGesamtSeitenzahl(), vorlage.getPatient(), vorlage.getAusdruckender(),
                        vorlage.getParameter(), seiten
                );
        return medikationsplan;
    }

    /**
     * Constant true, and zeigeDauer below likewise. The ternaries in the erzeugeVersorgung and
     * erzeugeAndereTaetigkeit helpers therefore keep times and durations. If either returned
     * false, the matching fields would be blanked.
     */
    protected static boolean zeigeEinsatzzeiten() {
        return true;
    }

    protected static boolean zeigeDauer() {
        return true;
    }

    /**
     * True only when the language setting is exactly "fr". It selects the French sample texts
     * throughout this class.
     */
    protected static boolean franz() {
        return "fr".equals(Config.getStringWithDefault(AppSettings.language));
    }

    /**
     * Lets the shared builder create the shift plan for the employee, with no message receivers.
     */
    protected static Dienstauftrag2 vorschauContainer(Mitarbeiter mitarbeiter, Vorschau vorschau) {
        return TrainingCommunicator.devDataHelper.buildDienstPlan(mitarbeiter, vorschau,
                new Nachrichtenempfaenger[0]
        );
    }

    /**
     * Wraps the preview directly, without an employee and without the builder.
     */
    protected Dienstauftrag2 vorschauContainer(Vorschau vorschau) {
        return new Dienstauftrag2(vorschau, new Nachrichtenempfaenger[0]);
    }

    protected Dienstauftrag2 vorschauContainer(
            Mitarbeiter mitarbeiter,
            Vorschau vorschau, Nachrichtenempfaenger[] nachrichtenempfaenger
    ) {
        return TrainingCommunicator.devDataHelper.buildDienstPlan(mitarbeiter, vorschau,
                nachrichtenempfaenger
        );
    }

    /**
     * Builds a plan from the level value alone, with no message receivers.
     */
    protected static Dienstauftrag2 vorschauContainer(int stufe) {
        return new Dienstauftrag2(stufe, new Nachrichtenempfaenger[0]);
    }

    /**
     * Maps onto createShiftDetailed with an empty address. The argument positions matter: hint,
     * then address, then key.
     */
    protected static Dienst erstelleDienstMitHinweisSchluesselUndFahrzeug(
            String dienstId, String freitext, String szenario, String kunde, String hinweis,
            String schluessel, String fahrzeug, int kilometer,
            String fahrzeugtyp, VorschauTaetigkeit[] taetigkeiten) {
        return TrainingCommunicator.devDataHelper.createShiftDetailed(dienstId, freitext, szenario,
                kunde, hinweis, "", schluessel, fahrzeug, kilometer, fahrzeugtyp, taetigkeiten);
    }

    /**
     * Uses the address but no hint, no key, zero kilometres and no vehicle type.
     */
    protected Dienst erstelleDienstMitFreigabe(String dienstId, String freitext, String szenario, String kunde, String adresse,
            String fahrzeug, VorschauTaetigkeit[] taetigkeiten) {
        return TrainingCommunicator.devDataHelper.createShiftDetailed(dienstId, freitext, szenario,
                kunde, "", adresse, "", fahrzeug, 0, "", taetigkeiten);
    }

    /**
     * Key and vehicle data, with hint and address both empty.
     */
    static Dienst erstelleDienstMitSchluesselUndFahrzeug(
            String dienstId, String freitext, String szenario, String kunde, String schluessel,
            String fahrzeug, int kilometer, String fahrzeugtyp, VorschauTaetigkeit[] taetigkeiten) {
        return TrainingCommunicator.devDataHelper.createShiftDetailed(dienstId, freitext, szenario,
                kunde, "", "", schluessel, fahrzeug, kilometer, fahrzeugtyp, taetigkeiten);
    }

    /**
     * Wraps the given foreign services with no receivers, no areas and an empty title.
     */
    protected static final ActivationResult erzeugeFremdeDienste(ForeignService[] array) {
        return new ActivationResult(array, new Nachrichtenempfaenger[0], new Bereich[0], "");
    }

    /**
     * The start time is kept when the time is fixed or times are shown, while the end time depends
     * only on the display. For example, fixeZeit true with times hidden keeps "07:00" as von but
     * sets bis to "".
     */
    protected static Taetigkeit erzeugeVersorgung(
            int index, Kunde kunde, Kundeninfo info,
            int wert, Leistungen leistungSoll,
            Leistungen leistungHaben, String hinweis, String von, String bis, String minuten,
            String kleidung, String ernaehrung, String massnahmen,
            String wundversorgung, boolean mitMedis, boolean fixeZeit) {
        von = fixeZeit || zeigeEinsatzzeiten() ? von : "";
        bis = zeigeEinsatzzeiten() ? bis : "";
        minuten = zeigeDauer() ? minuten : "";
        return new Taetigkeit(index, kunde, info, wert, leistungSoll, leistungHaben, null,
                hinweis, von, bis, minuten, kleidung, ernaehrung, massnahmen, wundversorgung,
                null, null, mitMedis, fixeZeit, new TerminKundenBewilligung[0]);
    }

    /**
     * Short form: no hint, an empty actual-service object, no medication and no fixed time.
     */
    protected static Taetigkeit erzeugeVersorgung(
            int index, Kunde kunde, Kundeninfo info,
            int wert, Leistungen leistungen, String von, String bis,
            String minuten, String kleidung, String ernaehrung, String massnahmen,
            String wundversorgung) {
        von = zeigeEinsatzzeiten() ? von : "";
        bis = zeigeEinsatzzeiten() ? bis : "";
        minuten = zeigeDauer() ? minuten : "";
        return new Taetigkeit(index, kunde, info, wert, leistungen, new Leistungen(), null,
                "", von, bis, minuten, kleidung, ernaehrung, massnahmen, wundversorgung,
                null, null,
                false, false, new TerminKundenBewilligung[0]);
    }

    /**
     * Serves several customers at once through the map. The activity id is built from id and wert
     * via TaetigkeitsId.geplant, and the approvals are passed through.
     */
    protected static Taetigkeit erzeugeVersorgung(
            int id, TaetigkeitsTyp typ, Map<Kunde, Kundeninfo> map,
            int wert, Leistungen zLeistungSoll,
            Leistungen zLeistungHabenFix, String medikamentPRN, String hinweis,
            String von, String bis, String minuten, String kleidung,
            String ernaehrung, String massnahmen,
            String wundversorgung, boolean mitMedis, boolean fixeZeit,
            TerminKundenBewilligung[] bewis) {
        von = fixeZeit || zeigeEinsatzzeiten() ? von : "";
        bis = zeigeEinsatzzeiten() ? bis : "";
        minuten = zeigeDauer() ? minuten : "";
        return new Taetigkeit(TaetigkeitsId.geplant(id, wert), typ, map, wert,
                zLeistungSoll, zLeistungHabenFix, medikamentPRN, hinweis, von,
                bis, minuten, kleidung, ernaehrung, massnahmen, wundversorgung, null, null,
                mitMedis, fixeZeit, bewis);
    }

    /**
     * Takes a ready-made id and wraps the single customer in an immutable singleton map, together
     * with a note and a remark.
     */
    protected static Taetigkeit erzeugeVersorgung(
            TaetigkeitsId id, TaetigkeitsTyp typ, Kunde kunde, Kundeninfo info, int wert,
            Leistungen leistungSoll, Leistungen leistungHaben,
            String hinweis, String von, String bis, String minuten,
            String kleidernagel, String ernaehrung, String massnahmen,
            String wundversorgung, String notiz, String bemerkung, boolean mitMedis, boolean fixeZeit
    ) {
        von = fixeZeit || zeigeEinsatzzeiten() ? von : "";
        bis = zeigeEinsatzzeiten() ? bis : "";
        minuten = zeigeDauer() ? minuten : "";
        return new Taetigkeit(id, typ, Collections.singletonMap(kunde, info), wert, leistungSoll,
                leistungHaben, null, hinweis, von, bis, minuten,
                kleidernagel, ernaehrung, massnahmen, wundversorgung, notiz, bemerkung,
                mitMedis, fixeZeit, new TerminKundenBewilligung[0]);
    }

    /**
     * Fixed-time variant: von and bis are never blanked, and only the duration depends on
     * zeigeDauer. Nutrition, measures and wound care are null rather than empty.
     */
    protected static Taetigkeit erzeugeVersorgungFix(
            int index, Kunde kunde, Kundeninfo info, int wert, Leistungen leistungen,
            String von, String bis, String minuten, String kleidung) {
        minuten = zeigeDauer() ? minuten : "";
        return new Taetigkeit(index, kunde, info, wert, leistungen, new Leistungen(), null,
                "", von, bis, minuten, kleidung, null, null, null, null, null,
                false, true, new TerminKundenBewilligung[0]);
    }

    /**
     * Like the fixed variant above, but with hint, nutrition, measures and wound care filled in.
     */
    protected static Taetigkeit erzeugeVersorgungFix(
            int index, Kunde kunde, Kundeninfo info, int wert, Leistungen leistungen,
            String hinweis, String von, String bis, String minuten, String kleidung,
            String ernaehrung, String massnahmen, String wundversorgung) {
        minuten = zeigeDauer() ? minuten : "";
        return new Taetigkeit(index, kunde, info, wert, leistungen, new Leistungen(), null,
                hinweis, von, bis, minuten, kleidung, ernaehrung, massnahmen, wundversorgung, null, null,
                false, true, new TerminKundenBewilligung[0]);
    }

    /**
     * Always keeps von and bis, like the fixed variant, but marks the time as not fixed.
     */
    protected static Taetigkeit erzeugeVersorgungImmerMitZeit(
            int index, Kunde kunde, Kundeninfo info, int wert, Leistungen leistungen,
            String von, String bis, String minuten, String kleidung) {
        minuten = zeigeDauer() ? minuten : "";
        return new Taetigkeit(index, kunde, info, wert, leistungen, new Leistungen(), null,
                "", von, bis, minuten, kleidung, null, null, null, null, null,
                false, false, new TerminKundenBewilligung[0]);
    }

    /**
     * The only short form that sets the medication flag to true.
     */
    protected static Taetigkeit erzeugeVersorgungMitMedis(
            int index, Kunde kunde, Kundeninfo info, int wert, Leistungen zLeistungSoll,
            String von, String bis,
            String minuten, String kleidernagel, String ernaehrung, String massnahmen,
            String wundversorgung) {
        von = zeigeEinsatzzeiten() ? von : "";
        bis = zeigeEinsatzzeiten() ? bis : "";
        minuten = zeigeDauer() ? minuten : "";
        return new Taetigkeit(index, kunde, info, wert, zLeistungSoll, new Leistungen(), null,
                "", von, bis, minuten,
                kleidernagel, ernaehrung, massnahmen, wundversorgung, null, null, true, false,
                new TerminKundenBewilligung[0]);
    }

    /**
     * Forwards with an empty note.
     */
    protected static Taetigkeit erzeugeAndereTaetigkeit(
            int id, TaetigkeitsTyp typ, int index, SubtypeEntry subtyp, final String von,
            final String bis, String minuten, String hinweis,
            String kilometer, String ort, String fahrzeug) {
        return TrainingCommunicator.erzeugeAndereTaetigkeitMitNotiz(id, typ, index, subtyp, "",
                von, bis, minuten, hinweis, kilometer, ort, fahrzeug);
    }

    /**
     * A null or empty subtype name gives no subtype. Otherwise the subtype id is the name's
     * hashCode as text, e.g. "ab" gives 97·31 + 98 = 3105 and thus id "3105", so equal names
     * always get equal ids.
     */
    protected static Taetigkeit erzeugeAndereTaetigkeit(
            int id, TaetigkeitsTyp typ, int index, String subtypName, String von,
            String bis, String minuten, String hinweis, String kilometer, String ort, String fahrzeug) {
        return TrainingCommunicator.erzeugeAndereTaetigkeitMitNotiz(id, typ, index,
                ValueUtils.nullIfEmpty(subtypName) != null
                        ? new SubtypeEntry(String.valueOf(subtypName.hashCode()), subtypName) : null,
                "", von, bis, minuten, hinweis, kilometer, ort, fahrzeug);
    }

    /**
     * Central builder for other activity types. Its id comes from TaetigkeitsId.geplant(id,
     * index), and the index is also passed as the activity's own index. Times and duration follow
     * the same display rules as the care helpers.
     */
    protected static Taetigkeit erzeugeAndereTaetigkeitMitNotiz(
            int id, TaetigkeitsTyp typ, int index, SubtypeEntry subtyp, String notiz,
            String von,
            String bis, String minuten,
            String hinweis, String kilometer, String ort, String fahrzeug) {
        von =zeigeEinsatzzeiten()? von : "";
        bis =zeigeEinsatzzeiten()? bis : "";
        minuten =zeigeDauer()? minuten : "";
        return new Taetigkeit(TaetigkeitsId.geplant(id, index), typ,
                index, subtyp, notiz, von, bis, minuten, hinweis, kilometer, ort, fahrzeug,
                null, null);
    }

    /**
     * The first parameter goes to the id position and wert to the index position of the overload
     * above. A null note becomes an empty string, and the subtype is built from its name as in the
     * overload taking subtypName.
     */
    protected static Taetigkeit erzeugeAndereTaetigkeitMitNotiz(
            int index, TaetigkeitsTyp typ, int wert, String subtypName,
            String notiz, String von, String bis,
            String minuten, String hinweis, String kilometer, String ort, String fahrzeug) {
        return TrainingCommunicator.erzeugeAndereTaetigkeitMitNotiz(index, typ, wert,
                ValueUtils.nullIfEmpty(subtypName) != null
                        ? new SubtypeEntry(String.valueOf(subtypName.hashCode()), subtypName) : null,
                ValueUtils.nullToEmpty(notiz), von, bis, minuten, hinweis, kilometer, ort, fahrzeug);
    }
}
