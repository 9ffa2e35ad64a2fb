/*
 * Answers every communicator request of the app with fixed data built in memory: customers, staff,
 * shifts and previews, catalogs, wound, risk, note, planning and medication records, vital-sign
 * definitions, and files read from the app's raw resources and assets. The customer and staff
 * fields are static and get French or German names from franz() when the class loads. The
 * constructor then builds the per-customer record collections once, by walking kunden() for every
 * letter from a to z, and the request methods hand out those same collections, so the random ids
 * inside them stay stable for the life of the instance. Most request methods pick their answer by
 * comparing the caller's cin with the fixed staff members, and many call
 * simuliereDatenübertragung() first. The upload methods store nothing; they echo the id they were
 * given or mint a new one.
 */
package de.norlania.f3.io;

import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.ParseMassnahmenplanungResult;
import de.norlania.f3.models.ParseNotizResult;
import de.norlania.f3.models.cupboard.KundenEigenschaft;
import de.norlania.f3.models.cupboard.KundenspezifischeGrenzwerte;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.ChatNachricht;
import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.KatalogContainer;
import de.norlania.f3.models.NachrichtenQuelle;
import de.norlania.f3.models.Nachrichtenempfaenger;
import de.norlania.f3.models.cupboard.FirebaseKey;
import de.norlania.f3.models.ui.ItemGroup;
import de.norlania.mediplan.models.medikationsplan.MediPlan;
import app.dalretor.xml.MediPlanParser;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import org.xmlpull.v1.XmlPullParserException;
import app.log.Logger;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.VorschauTaetigkeit;
import de.norlania.f3.models.cupboard.MassnahmeZiel;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;
import de.norlania.f3.models.ui.ChatRoom;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Random;
import de.norlania.f3.models.cupboard.Kontakt;
import de.norlania.f3.models.cupboard.Kontaktfeld;
import de.norlania.f3.models.cupboard.Kostentraeger;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import android.content.Context;
import android.content.SharedPreferences;
import app.core.AppSettings;
import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.KatalogeintragContainer;
import de.norlania.f3.models.SubtypeEntry;
import de.norlania.f3.models.TextModule;
import de.norlania.f3.models.DienstauftragContainer;
import de.norlania.f3.models.Dienstauftrag2;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.Bewilligung;
import app.helpers.BookingQueueProxy.BookingQueue;
import de.norlania.f3.io.xml.StringCharReader;
import de.norlania.f3.io.xml.XmlParser;
import net.dorraro.Clock;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import de.norlania.f3.models.KatalogAntwort;
import de.norlania.f3.models.KundenContainer;
import de.norlania.f3.models.KundenUebersicht;
import de.norlania.f3.models.KundenUebersichtContainer;
import de.norlania.f3.models.MehrfachKatalogAntwort;
import de.norlania.f3.models.cupboard.Fahrzeug;
import androidx.core.util.Pair;
import app.http.HttpException;
import app.http.HttpResponseException;
import java.io.ByteArrayOutputStream;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import androidx.core.content.res.ResourcesCompat;
import com.google.android.gms.common.util.IOUtils;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.ActivationResult;
import de.norlania.f3.models.CandyShopAppsResult;
import de.norlania.f3.models.ParseLeistungssuebersichtResult;
import de.norlania.f3.models.ParseTerminResult;
import de.norlania.f3.models.ServiceOverview;
import de.norlania.f3.models.cupboard.CandyShopApp;
import de.norlania.f3.models.cupboard.DynamischeKachel;
import de.norlania.f3.models.cupboard.ImageFromUrl;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import de.norlania.f3.models.WundFotoNachrichten;
import de.norlania.f3.models.VitalValueContainer;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.ui.PhotoUrl;
import app.helpers.CinHelper;
import app.util.TimeUtils;
import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.app.sync.preview.RosterBuilder;
import de.norlania.f3.models.NachrichtenContainer;
import de.norlania.f3.models.NachrichtenHalter;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.RisikoKategorie;
import de.norlania.f3.models.cupboard.RisikoMatrix;
import de.norlania.f3.models.cupboard.RisikoMatrixKategorie;
import de.norlania.f3.models.cupboard.RisikoMatrixThemenfeld;
import de.norlania.f3.models.BackendNachrichtenHalter;
import de.norlania.f3.models.DienstResponse;
import de.norlania.f3.models.GeplanteTaetigkeitContainer;
import de.norlania.f3.models.PhotoNotification;
import de.norlania.f3.models.PlanningIdContainer;
import de.norlania.f3.models.UebertragePflegeberatungResult;
import de.norlania.f3.models.cupboard.Leistungsnachweis;
import de.norlania.f3.models.cupboard.MediplanFoto;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.Pflegeberatung;
import de.norlania.f3.models.cupboard.SisAnhangFoto;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.cupboard.wunddoku.ErweiterteWunddoku;
import de.norlania.f3.models.cupboard.wunddoku.Exsudat;
import de.norlania.f3.models.cupboard.wunddoku.Granulation;
import de.norlania.f3.models.cupboard.wunddoku.Menge;
import de.norlania.f3.models.cupboard.wunddoku.Wundgrund;
import de.norlania.f3.models.cupboard.wunddoku.Wundrand;
import de.norlania.f3.models.cupboard.wunddoku.Wundumgebung;
import app.util.DateHelper;
import app.helpers.BodyRegions;

/**
 * Devkommunikator mit fest hinterlegten Daten, ohne dass man einen Server bedienen muss.
 *
 */
/**
 * Communicator providing dummy data
 */
public class DevNorlaniaCommunicator extends TrainingCommunicator {

    /**
     * Customers are created once in the static block below, with ids from schulung1 to schulung17
     * and from schulung30 to schulung33. Their names are chosen by franz() at class load, so a
     * later language change does not rename them. The public ones can be reached from other
     * classes; the private ones only through the methods here.
     */
    private static final Kunde ahorn;
    private static final Kunde birke;
    private static final Kunde bonsai;
    private static final Kunde eberesche;
    public static final Kunde eiche;
    public static final Kunde erle;
    private static final Kunde fichte;
    private static final Kunde holunder;
    private static final Kunde kastanie;
    /**
     * Has the same surname as kastanie but its own id, schulung31. kundenInternal lists both under
     * 'k', and the French branch of kunden builds a separate Kunde with this id under 'c'.
     */
    private static final Kunde kastanief;
    private static final Kunde kiefer;
    private static final Kunde lärche;
    public static final Kunde linde;
    private static final Kunde mahagoni;
    private static final Kunde palme;
    public static final Kunde pappel;
    private static final Kunde robinie;
    private static final Kunde tanne;
    public static final Kunde ulme;
    private static final Kunde wachholder;
    private static final Kunde weide;

    /**
     * Staff are also fixed at class load. The first five use the short constructor and are never
     * compared by cin. The seven built with the longer constructor, from butterblume to begonie,
     * are the ones whose getCin() the request methods test against the caller's cin.
     */
    private static final Mitarbeiter iris;
    public static final Mitarbeiter lilie;
    public static final Mitarbeiter rose;
    private static final Mitarbeiter orchidee;
    private static final Mitarbeiter dalie;
    public static final Mitarbeiter butterblume;
    private static final Mitarbeiter anemone;
    public static final Mitarbeiter chrysantheme;
    private static final Mitarbeiter mohn;
    private static final Mitarbeiter lotus;
    private static final Mitarbeiter brombeere;
    private static final Mitarbeiter begonie;

    /**
     * Ids of the three dynamic tiles. They equal the ids returned by holeDynamischeKacheln and the
     * dkaid values 1 to 3 that holeDynamischeKachelPDF maps to PDF resources, although both of
     * those methods write the numbers as literals.
     */
    private static final int DKAID_PFLEGEVERTRAG = 1;
    private static final int DKAID_TAGESSTRUKTUR = 2;
    private static final int DKAID_UEBERLEITUNG = 3;

    /**
     * Same strings that holeDynamischeKacheln passes as titles for the tiles with the matching
     * DKAID value.
     */
    private static final String KACHEL_PFLEGEVERTRAG_TITEL = "Pflegevertrag";
    private static final String KACHEL_TAGESSTRUKTUR_TITEL = "Tagesstruktur";
    private static final String KACHEL_UEBERLEITUNG_TITEL = "Überleitungsbogen";

    /**
     * Same digits as the landline and mobile numbers that getKundeninfo writes as literals.
     */
    private static final String TELEFONNUMMER = "0761123456";
    private static final String MOBILNUMMER = "0160123456";

    /**
     * Per-customer record collections, each built once by the constructor.
     * getDienstauftragInternal and getKunden hand out these same instances, so the random UUIDs
     * inside them do not change from one request to the next.
     */
    private final HashMap<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>> wundenUndVerlaufEinträge;
    private final HashMap<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> risikenUndVerlaufEinträge;
    private final HashSet<ParseNotizResult> notizenMitVerlaufEinträgen;
    private final HashMap<Kunde, Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> sammlungenUndAnhänge;
    private final HashMap<Kunde, Set<MediPlanErfassung>> mediPlanErfassungen;
    /**
     * One planning result per customer, each holding two measures; getKunden and butterblume's
     * work order share this set.
     */
    private final Set<ParseMassnahmenplanungResult> planungenUndMassnahmen;
    private final HashMap<Kunde, Set<KundenspezifischeGrenzwerte>> grenzwerte;
    /**
     * Holds only the two customer properties whose keys match the kundentags written in
     * getKundeninfo.
     */
    private final HashSet<KundenEigenschaft> kundenEigenschaften;

    /**
     * Static fields initialize in textual order, so this runs before the catalog array below reads
     * colors[0] to colors[5]. If devDataHelper.chartPalettes() returns fewer than six entries, loading
     * the class fails with an initializer error.
     */
    private static String[] colors = devDataHelper.chartPalettes();

    /**
     * Categories of the handover book, one colour each from colors[0] to colors[5]. katalog
     * returns this shared array itself for klassenschlüssel "uebergabe" with katalog "kategorien",
     * so a caller that writes into it changes it for every later call.
     */
    static Katalogeintrag[] übergabebuchKategorien = new Katalogeintrag[]{
            new Katalogeintrag("4001", "uebergabe", "Kunde", 1, "", colors[0], ""),
            new Katalogeintrag("4002", "uebergabe", "Tourenplanung", 2, "", colors[1], ""),
            new Katalogeintrag("4003", "uebergabe", "Dienstplanung", 3, "", colors[2], ""),
            new Katalogeintrag("4004", "uebergabe", "Verkehrsinfo", 4, "", colors[3], ""),
            new Katalogeintrag("4005", "uebergabe", "KFZ", 5, "", colors[4], ""),
            new Katalogeintrag("4006", "uebergabe", "Arztinfo", 6, "", colors[5], "")
    };

    /**
     * Set on the first holeWundfotoVerlaufFotoUrls call for ulme, which then throws; later calls
     * for ulme succeed. The flag belongs to the instance and is never reset.
     */
    private boolean m_failedHoleWundfotoVerlaufFotoUrls;

    private static final int TOTAL_FOTO_VERLAUF_URL_NUM = 10;
    /**
     * Asset file names. holeWundfotoVerlaufFotoUrls returns one PhotoUrl per entry, and
     * sammlungenUndAnhänge stores the first two as photo ids of a customer-photo attachment, which
     * holeBild can load again through holeWundfoto.
     */
    private static String[] WUNDFOTO_VERLAUF_IMG_URLS = new String[] {
            "detail_photo_state1.png",
            "detail_photo_state2.png"
    };

    /**
     * Four shifts that can be taken over, built in the constructor and returned by
     * verfuegbareDienste. All four carry the same id, "1".
     */
    private final ForeignService[] fremdeDiensteEinsaetzeUebernehmen;

    static {
        // franz() is evaluated separately for each name, so the language in effect at class load
        // fixes every customer and staff name for as long as the class stays loaded.
        ahorn = new Kunde("schulung1", franz() ? "Alex" : "Klaus", franz() ? "Acajou" : "Ahorn");
        birke = new Kunde("schulung2", "Hans", franz() ? "Bouleau" : "Birke");
        bonsai = new Kunde("schulung3", franz() ? "Bernard" : "Bernd", franz() ? "Bonsaï" : "Bonsai");
        eberesche = new Kunde("schulung4", franz() ? "Marlène" : "Marlies", franz() ? "Noyer" : "Eberesche");
        eiche = new Kunde("schulung5", "Hans", franz() ? "Sorbier" : "Eiche");
        erle = new Kunde("schulung6", "Ida", franz() ? "Sapin" : "Erle");
        fichte = new Kunde("schulung30", franz() ? "Jean-Marie" : "Dirk", franz() ? "Picea" : "Fichte");
        holunder = new Kunde("schulung7", franz() ? "Bertrand" : "Bertold", franz() ? "Genévrier" : "Holunder");
        kastanie = new Kunde("schulung8", franz() ? "Bertrand" : "Bertold", franz() ? "Châtaigne" : "Kastanie");
        kastanief = new Kunde("schulung31", "Fritz", franz() ? "Châtaigne" : "Kastanie");
        kiefer = new Kunde("schulung9", franz() ? "Rosalie" : "Reni", franz() ? "Chêne" : "Kiefer");
        lärche = new Kunde("schulung32", franz() ? "Leila" : "Annemarie", franz() ? "Mélèze" : "Lärche");
        linde = new Kunde("schulung10", franz() ? "Marie-Louise" : "Margret", franz() ? "Tilia" : "Linde");
        mahagoni = new Kunde("schulung11", franz() ? "Alexandre" : "Alex", franz() ? "Orme" : "Mahagoni");
        palme = new Kunde("schulung33", franz() ? "Honorie" : "Hannelore", franz() ? "Pin" : "Palme");
        pappel = new Kunde("schulung12", "Fritz", franz() ? "Platane" : "Pappel");
        robinie = new Kunde("schulung13", franz() ? "Willy" : "Ulf", franz() ? "Robinier" : "Robinie");
        tanne = new Kunde("schulung14", franz() ? "François" : "Matthias", franz() ? "Fagus" : "Tanne");
        ulme = new Kunde("schulung15", franz() ? "Guy" : "Kunibert", franz() ? "Érable" : "Ulme");
        wachholder = new Kunde("schulung16", franz() ? "Claudine" : "Ulla", franz() ? "Sureau" : "Wacholder");
        weide = new Kunde("schulung17", "Anna", franz() ? "Saule" : "Weide");

        // anredeW and anredeM supply the salutation in the same language as the names.
        iris = new Mitarbeiter(anredeW(), "Ida", "Iris", Mitarbeiter.Geschlecht.W);
        lilie = new Mitarbeiter(anredeW(), "Lisa", franz() ? "Lys" : "Lilie", Mitarbeiter.Geschlecht.W);
        rose = new Mitarbeiter(anredeW(), franz() ? "Marie" : "Maria", "Rose", Mitarbeiter.Geschlecht.W);
        orchidee = new Mitarbeiter(anredeW(), franz() ? "Théa" : "Thea", franz() ? "Orchidé" : "Orchidee", Mitarbeiter.Geschlecht.W);
        dalie = new Mitarbeiter(anredeW(), franz() ? "Claudine" : "Ulla", franz() ? "Dahlia" : "Dahlie", Mitarbeiter.Geschlecht.W);
        butterblume = new Mitarbeiter("2", "096002", anredeW(), franz() ? "Sophie" : "Maria", franz() ? "Tournesol" : "Butterblume", Mitarbeiter.Geschlecht.W, true);
        anemone = new Mitarbeiter("3", "096003", anredeW(), "Susanne", franz() ? "Anémone" : "Anemone", Mitarbeiter.Geschlecht.W, true);
        chrysantheme = new Mitarbeiter("4", "096004", anredeW(), "Christiane", franz() ? "Chrysanthème" : "Chrysantheme", Mitarbeiter.Geschlecht.W, true);
        mohn = new Mitarbeiter("5", "096005", anredeM(), franz() ? "Paul" : "Markus", franz() ? "Pavot" : "Mohn", Mitarbeiter.Geschlecht.M, false);
        lotus = new Mitarbeiter("6", "096006", anredeW(), "Mercedes", "Lotus", Mitarbeiter.Geschlecht.W, true);
        brombeere = new Mitarbeiter("7", "096007", anredeM(), "Ben", "Brombeere", Mitarbeiter.Geschlecht.M, true);
        begonie = new Mitarbeiter("8", "096008", anredeM(), "Bartholomäus", "Begonie", Mitarbeiter.Geschlecht.M, true);
    }

    /**
     * Each builder called here walks kunden() for the letters a to z. That reads the shared
     * preferences through NorlaniaApp.getInstance(), and wundenUndVerlaufEinträge also needs the
     * application context, so the app instance must exist before this constructor runs. With
     * MULTIPLY_KUNDEN set, each builder handles 1000 copies per customer: the 21 German customers
     * become 21000 entries per collection.
     */
    public DevNorlaniaCommunicator() {
        wundenUndVerlaufEinträge = wundenUndVerlaufEinträge();
        risikenUndVerlaufEinträge = risikenUndVerlaufEinträge();
        notizenMitVerlaufEinträgen = notizenUndVerlaufEinträge();
        sammlungenUndAnhänge = sammlungenUndAnhänge();
        mediPlanErfassungen = mediPlanErfassungen();
        planungenUndMassnahmen = planungenUndMassnahmen();
        grenzwerte = kundenspezifischeGrenzwerte();
        kundenEigenschaften = kundenEigenschaften();

        // Built per instance rather than statically. All four entries pass "1" in the fourth
        // position and null as the last value.
        fremdeDiensteEinsaetzeUebernehmen = new ForeignService[]{
                new ForeignService(DevNorlaniaCommunicator.iris, franz() ? "tour inf M1" : "Nord Früh", "05:30-09:30", "1", null),
                new ForeignService(DevNorlaniaCommunicator.lilie, franz() ? "tour inf M2" : "Mitte Früh", "06:00-10:00", "1", null),
                new ForeignService(DevNorlaniaCommunicator.orchidee, franz() ? "tour inf S2" : "Mitte Spät II", "06:30-10:30", "1", null),
                new ForeignService(DevNorlaniaCommunicator.dalie, franz() ? "tour inf S3" : "Mitte Spät III", "06:40-10:10", "1", null)
        };
    }

    /**
     * French service helpers. The same ids appear in the catalogs of
     * getEinzelkatalogLeitstungskatalog and in the planned French tasks, so a task's service can
     * be found again in its catalog. Each call returns a new Leistung.
     */
    private Leistung ae201() {
        return new Leistung("fr-501", "AE201 hab.-déshab. AM");
    }

    private Leistung ae202() {
        return new Leistung("fr-502", "AE202 hab.-déshab. AP");
    }

    private Leistung ae203() {
        return new Leistung("fr-503", "AE203 hab.-déshab. AC");
    }

    private Leistung ae204() {
        return new Leistung("fr-505", "AE204 BAV");
    }

    private Leistung ae208() {
        return new Leistung("fr-515", "AE208 inst./protection peau");
    }

    private Leistung ae209() {
        return new Leistung("fr-511", "AE209 dépl. liés aux aev");
    }

    private Leistung ae211() {
        return new Leistung("fr-513", "AE211 sortir/entrer avec aide");
    }

    private Leistung ae215() {
        return new Leistung("fr-507", "AE215 transf. liés aux aev");
    }

    private Leistung ae218() {
        return new Leistung("fr-510", "AE218 transf. lever hydr./aev");
    }

    private Leistung ae302() {
        return new Leistung("fr-102", "AE302 hyg.corporelle: AP");
    }

    private Leistung ae303() {
        return new Leistung("fr-103", "AE303 hyg.corporelle: AC");
    }

    private Leistung ae306() {
        return new Leistung("fr-106", "AE306 hygiène buccale");
    }

    private Leistung ae307() {
        return new Leistung("fr-108", "AE307 soins barbe/épil visage");
    }

    private Leistung ae316() {
        return new Leistung("fr-113", "AE316 assist.toilet. AM");
    }

    private Leistung ae317() {
        return new Leistung("fr-114", "AE317 assist.toilet. AP");
    }

    private Leistung ae318() {
        return new Leistung("fr-115", "AE318 assist.toilet. AC");
    }

    /**
     * Salutation in the language chosen by franz(); the static block calls it while building
     * staff.
     */
    private static String anredeW() {
        return franz() ? "Madame" : "Frau";
    }

    private static String anredeM() {
        return franz() ? "Monsieur" : "Herr";
    }


    /**
     * Builds the article catalog for keys ak-1 to ak-4, five articles each. Entry ids are
     * "artikel-" + key + "-" + number, so the same number in two catalogs still gives distinct
     * ids; e.g. ak-3 and ak-4 both use 5012 but yield "artikel-ak-3-5012" and "artikel-ak-4-5012".
     * Any other key gives an empty catalog that passes -1 where the known keys pass 13. name is
     * only copied into the Katalog.
     */
    private KatalogContainer artikelKatalog(String name, String key) {
        switch (key) {
            case "ak-1":
                // Only ak-1 uses the Katalog constructor with two trailing null arguments; ak-2 to
                // ak-4 use the shorter form.
                return new KatalogContainer(new Katalog("ak", key, name, 13, new Katalogeintrag[]{
                        new Katalogeintrag("artikel-" + key + "-3137", "artikel", "Bettbeutelhalterung", 0, "Urin-Bettbeutel-Halterung (Preis je Bruttoregistertonne: 4,95), MiGeL", null, "Bruttoregistertonne"),
                        new Katalogeintrag("artikel-" + key + "-3014", "artikel", "Combur-Test", 1, "Combur-Test Urinteststreifen (Preis je Bruttoregistertonne: 0,25), MiGeL", null, "Bruttoregistertonne"),
                        new Katalogeintrag("artikel-" + key + "-3016", "artikel", "Darmrohr CH 18", 2, "Darmrohr CH 18 (Preis je Bruttoregistertonne: 0,90)", null, "Bruttoregistertonne"),
                        new Katalogeintrag("artikel-" + key + "-3017", "artikel", "Darmrohr CH 22", 3, "Darmrohr CH 22 (Preis je Bruttoregistertonne: 0,90)", null, "Bruttoregistertonne"),
                        new Katalogeintrag("artikel-" + key + "-3142", "artikel", "DK Sack mit Kreuzventil. 2.0l", 4, "Urinbeutel Kreuzventil 2.0l, unsteril, lang (Preis je Bruttoregistertonne: 1,50), MiGeL", null, "Bruttoregistertonne"),
                }, null, null), new Nachrichtenempfaenger[0]);
            case "ak-2":
                return new KatalogContainer(new Katalog("ak", key, name, 13, new Katalogeintrag[]{
                        new Katalogeintrag("artikel-" + key + "-5541", "artikel", "Aquacel 5x5", 0, "Hydrokolloide/hydroaktiver Wundverband Aquacel 5 x 5 cm (Preis je Stück: 6,80), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-5542", "artikel", "Aquacel 10x10", 1, "Hydrokolloide/hydroaktiver Wundverband Aquacel 10x10 cm (Preis je Stück: 18,35), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-4514", "artikel", "Aquacel AG 5x5cm", 2, "Aquacel AG 5x5cm (Preis je Stück: 6,80), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-4506", "artikel", "Aquacel AG 10x10cm", 3, "Aquacel AG 10x10cm (Preis je Stück: 18,35), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-4509", "artikel", "Steriles Besteck mehrfach", 4, "Sterile Schere / Pinzette mehrfach aufsterilisiert (Preis je Stück: 3,60)", null, "Stück"),
                }), new Nachrichtenempfaenger[0]);
            case "ak-3":
                return new KatalogContainer(new Katalog("ak", key, name, 13, new Katalogeintrag[]{
                        new Katalogeintrag("artikel-" + key + "-5529", "artikel", "Faltkompressen 5x5 steril", 0, "Faltkompressen 5cm x 5cm, steril (Preis je Stück: 5,00), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-5528", "artikel", "Faltkompressen 10x10,steril", 1, "Faltkompressen 10x10cm steril (Preis je Stück: 8,25), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-5547", "artikel", "Isopor Pflaster 2,5cm Rolle", 2, "Isopor Heftpflaster 2,5 cm (Preis je Stück: 3,65), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-5012", "artikel", "Kompresse eingeschn. 7,5 x 10cm", 3, "Kompresse Gaze steril eingeschnitten 7,5 x 10cm (Preis je Stück: 6,60), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-5521", "artikel", "Schnellverband Stk. 6x10cm", 4, "Dermaplast Schnellverand sensitive Stk. 6 x 10cm (Preis je Stück: 0,70), MiGeL", null, "Stück"),
                }), new Nachrichtenempfaenger[0]);
            case "ak-4":
                return new KatalogContainer(new Katalog("ak", key, name, 13, new Katalogeintrag[]{
                        new Katalogeintrag("artikel-" + key + "-1512", "artikel", "Einwegwaschlappen à 150 Stk.", 0, "Einwegwaschlappen à 150 Stk. (Preis je Pack: 8,50)", null, "Pack"),
                        new Katalogeintrag("artikel-" + key + "-2004", "artikel", "Fingerlinge Stk.", 1, "Fingerlinge Gummi (Preis je Stück: 1,00), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-2006", "artikel", "Handschuhe Gr. M Pack", 2, "Handschuhe Latex unsteril Gr. M (Preis je Pack: 8,25)", null, "Pack"),
                        new Katalogeintrag("artikel-" + key + "-5012", "artikel", "Handschuhe steril. Gr. 7/8", 3, "Handschuhe Latex steril, Größe 7/8 (Preis je Paar: 1,05)", null, "Paar"),
                        new Katalogeintrag("artikel-" + key + "-2015", "artikel", "Meliseptol 250ml", 4, "Meliseptol rapid, Flächendesinfektion, 250ml (Preis je Flasche: 8,80)", null, "Flasche"),
                }), new Nachrichtenempfaenger[0]);
            default:
                // Reached by getEinzelkatalog for every key outside ak-1 to ak-4, including the
                // fallback for unknown catalog families, so such requests get an empty list
                // instead of an exception.
                return new KatalogContainer(
                        new Katalog("ak", key, name, -1,
                                new Katalogeintrag[0]), new Nachrichtenempfaenger[0]);
        }
    }


    /**
     * Parses the embedded medication-plan XML with MediPlanParser. Any exception makes this return
     * null. Both callers in the constructor pass the result to getMplid, which needs a non-null
     * plan, so construction depends on this parse succeeding.
     */
    private MediPlan buildDummyMediPlan() {
        try {
            return new MediPlanParser().parse("<MP v=\"024\" U=\"02BD2867FB024401A590D59D94E1FFAE\" l=\"de-DE\">  <P g=\"Max\" f=\"Beispiel\" b=\"19400324\"/>  <A n=\"Praxis Dr. Anna Muster\" s=\"Musterweg 1\" z=\"10555\" c=\"Berlin\"      p=\"030-0000000\" e=\"praxis@praxis.example\" t=\"2017-05-02T12:00:00\"/>  <O/>  <S>    <M p=\"230272\" m=\"1\" du=\"1\" r=\"Herz/Blutdruck\">      <Medicine xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"                 xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"                 xmlns=\"http://ifapWebservice.de/\">        <PIC>230272</PIC>        <Name>Metoprololsuccinat - 1 A Pharma 95mg Retardtab</Name>        <Manufacturer>1 A Pharma GmbH</Manufacturer>        <ManufacturerID>7197</ManufacturerID>        <Quantity>100</Quantity>        <UnitOfQuantity>ST</UnitOfQuantity>        <PharmacyPrice>17,39</PharmacyPrice>        <RecommendedRetailPrice/>        <WholesalePrice>5,0100</WholesalePrice>        <PharmacyPurchasePrice>5,8700</PharmacyPurchasePrice>        <Norm>N3</Norm>        <DosageForm>RET</DosageForm>        <DosageFormLong>Retard-Tabletten</DosageFormLong>        <Dispensing/>        <Prescription>1</Prescription>        <LifeStyle>0</LifeStyle>        <PatientChargeFree>0</PatientChargeFree>        <VatRate>0</VatRate>        <LegalStatus>Rx</LegalStatus>      </Medicine>    </M>    <M p=\"2223945\" m=\"1\" du=\"1\" r=\"Blutdruck\">      <Medicine xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"                 xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"                 xmlns=\"http://ifapWebservice.de/\">        <PIC>2223945</PIC>        <Name>Ramipril-ratiopharm 5mg Tabletten</Name>        <Manufacturer>ratiopharm GmbH</Manufacturer>        <ManufacturerID>25137</ManufacturerID>        <Quantity>100</Quantity>        <UnitOfQuantity>ST</UnitOfQuantity>        <PharmacyPrice>14,39</PharmacyPrice>        <RecommendedRetailPrice/>        <WholesalePrice>2,6500</WholesalePrice>        <PharmacyPurchasePrice>3,4300</PharmacyPurchasePrice>        <Norm>N3</Norm>        <DosageForm>TAB</DosageForm>        <DosageFormLong>Tabletten</DosageFormLong>        <Dispensing/>        <Prescription>1</Prescription>        <LifeStyle>0</LifeStyle>        <PatientChargeFree>0</PatientChargeFree>        <VatRate>0</VatRate>        <LegalStatus>Rx</LegalStatus>      </Medicine>    </M>    <M p=\"558736\" m=\"20\" v=\"20\"        du=\"p\"        i=\"Wechseln der Injektionsstellen, unmittelbar vor einer Mahlzeit spritzen\"        r=\"Diabetes\">      <Medicine xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"                 xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"                 xmlns=\"http://ifapWebservice.de/\">        <PIC>558736</PIC>        <Name>NovoRapid Penfill Zylinderampulle</Name>        <Manufacturer>Novo Nordisk Pharma GmbH</Manufacturer>        <ManufacturerID>21150</ManufacturerID>        <Quantity>10X3</Quantity>        <UnitOfQuantity>ML</UnitOfQuantity>        <PharmacyPrice>124,05</PharmacyPrice>        <RecommendedRetailPrice/>        <WholesalePrice>89,3700</WholesalePrice>        <PharmacyPurchasePrice>92,8900</PharmacyPurchasePrice>        <Norm>N2</Norm>        <DosageForm>ZAM</DosageForm>        <DosageFormLong>Zylinderampullen</DosageFormLong>        <Dispensing/>        <Prescription>1</Prescription>        <LifeStyle>0</LifeStyle>        <PatientChargeFree>0</PatientChargeFree>        <VatRate>0</VatRate>        <LegalStatus>Rx</LegalStatus>      </Medicine>    </M>    <M p=\"9900751\" v=\"1\" du=\"1\" r=\"Blutfette\">      <Medicine xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"                 xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"                 xmlns=\"http://ifapWebservice.de/\">        <PIC>9900751</PIC>        <Name>Simva Aristo 40mg Filmtabletten</Name>        <Manufacturer>Aristo Pharma GmbH</Manufacturer>        <ManufacturerID>17760</ManufacturerID>        <Quantity>100</Quantity>        <UnitOfQuantity>ST</UnitOfQuantity>        <PharmacyPrice>24,03</PharmacyPrice>        <RecommendedRetailPrice/>        <WholesalePrice>10,2700</WholesalePrice>        <PharmacyPurchasePrice>11,2900</PharmacyPurchasePrice>        <Norm>N3</Norm>        <DosageForm>FTA</DosageForm>        <DosageFormLong>Filmtabletten</DosageFormLong>        <Dispensing/>        <Prescription>1</Prescription>        <LifeStyle>0</LifeStyle>        <PatientChargeFree>0</PatientChargeFree>        <VatRate>0</VatRate>        <LegalStatus>Rx</LegalStatus>      </Medicine>    </M>  </S>  <S t=\"zu besonderen Zeiten anzuwendende Medikamente\">    <M p=\"2239828\" t=\"alle drei Tage 1\" du=\"1\" i=\"auf wechselnde Stellen aufkleben\"        r=\"Schmerzen\">      <Medicine xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"                 xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"                 xmlns=\"http://ifapWebservice.de/\">        <PIC>2239828</PIC>        <Name>Fentanyl AbZ 75ug/h Matrixpflaster</Name>        <Manufacturer>Abz Pharma GmbH</Manufacturer>        <ManufacturerID>60</ManufacturerID>        <Quantity>10</Quantity>        <UnitOfQuantity>ST</UnitOfQuantity>        <PharmacyPrice>129,23</PharmacyPrice>        <RecommendedRetailPrice/>        <WholesalePrice>93,4900</WholesalePrice>        <PharmacyPurchasePrice>97,1300</PharmacyPurchasePrice>        <Norm>N2</Norm>        <DosageForm>PFT</DosageForm>        <DosageFormLong>Pflaster Transdermal</DosageFormLong>        <Dispensing/>        <Prescription>1</Prescription>        <LifeStyle>0</LifeStyle>        <PatientChargeFree>0</PatientChargeFree>        <VatRate>0</VatRate>        <LegalStatus>Rx</LegalStatus>      </Medicine>    </M>  </S>  <S c=\"418\">    <M p=\"2455874\" m=\"1\" du=\"1\" r=\"Stimmung\">      <Medicine xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"                 xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"                 xmlns=\"http://ifapWebservice.de/\">        <PIC>2455874</PIC>        <Name>Laif 900 BALANCE</Name>        <Manufacturer>Bayer Vital GmbH</Manufacturer>        <ManufacturerID>6410</ManufacturerID>        <Quantity>100</Quantity>        <UnitOfQuantity>ST</UnitOfQuantity>        <PharmacyPrice>62,25</PharmacyPrice>        <RecommendedRetailPrice/>        <WholesalePrice>34,9900</WholesalePrice>        <PharmacyPurchasePrice>40,2400</PharmacyPurchasePrice>        <Norm/>        <DosageForm>FTA</DosageForm>        <DosageFormLong>Filmtabletten</DosageFormLong>        <Dispensing/>        <Prescription>0</Prescription>        <LifeStyle>0</LifeStyle>        <PatientChargeFree>0</PatientChargeFree>        <VatRate>0</VatRate>        <LegalStatus>OTC</LegalStatus>      </Medicine>    </M>  </S></MP>");
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Dates the message to yesterday at the given hour, minute and second in the device's default
     * time zone. Calendar.add rolls month and year, so on the first of a month the result lies on
     * the last day of the previous month.
     */
    private static ChatNachricht createMessage(List<FirebaseKey> firebaseKeys,
                                               int hour, int minute, int second,
                                               Mitarbeiter quelle,
                                               String nachricht, String id) {
        Calendar cal = Calendar.getInstance();
        // The day is moved back before the time fields are set. The set calls leave the
        // milliseconds of the current instant in place, so two messages built with the same time
        // can still differ by a few milliseconds.
        cal.add(Calendar.DATE, -1);

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);

        return ChatNachricht.withNonFirebaseKey(quelle, id, nachricht, cal.getTimeInMillis(), firebaseKeys);
    }


    /**
     * Builds the history list shown for one customer. The first argument selects the kind:
     * "leistungsverlauf" gives six entries, "vitalwerte" and "bestellungen" four each, and any
     * other value an empty group. An unknown or empty customer id returns an empty group before
     * the kind is looked at. backendId must not be null, because equals is called on it when the
     * first test fails.
     */
    private NachrichtenQuelle createWerWannWoContainer(String akönummer, BackendId backendId) {
        simuliereDatenübertragung();

        ItemGroup itemGroup = new ItemGroup("Verlauf");

        // Compares in this order so that the unknown-customer id is caught by its own equals call
        // first; only then is backendId itself dereferenced.
        if (Kunde.UNBEKANNTER_KUNDE.getKid().equals(backendId)
                || backendId.equals(BackendId.getEMPTY())) {
            return new NachrichtenQuelle(itemGroup, new Nachrichtenempfaenger[0]);
        }

        // The entries run from the day after tomorrow backwards. The labels are fixed text and are
        // the same for every customer id that passes the check above.
        if ("leistungsverlauf".equals(akönummer)) {
            ItemGroup.Item item = new ItemGroup.Item("Übermorgen, Ida Iris");
            item.labels.add("Zeit: 08:45 Uhr");
            item.labels.add("1x gr. Toilette");
            item.labels.add("1x Verbandswechsel");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Morgen, Ida Iris");
            item.labels.add("Zeit: 08:45 Uhr");
            item.labels.add("1x kl. Toilette");
            item.labels.add("1x Medigabe");
            itemGroup.items.add(item);

            // The second constructor argument, true, is set only on the entry for today, in each
            // of the three lists.
            item = new ItemGroup.Item("Heute, Christiane Chrysantheme", true);
            item.labels.add("Zeit: 08:12 Uhr");
            item.labels.add("1x kl. Toilette");
            item.labels.add("1x Augentropfen");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Gestern, Mercedes Lotus");
            item.labels.add("Zeit: 16:49 Uhr");
            item.labels.add("1x Medigabe");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Vorgestern, Christiane Chrysantheme");
            item.labels.add("Zeit: 08:43 Uhr");
            item.labels.add("1x gr. Toilette");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Vorgestern, Ida Iris");
            item.labels.add("Zeit: 07:56 Uhr");
            item.labels.add("1x kl. Toilette");
            itemGroup.items.add(item);
        } else if ("vitalwerte".equals(akönummer)) {
            ItemGroup.Item item = new ItemGroup.Item("Heute, Christiane Chrysantheme", true);
            item.labels.add("Zeit: 08:12 Uhr");
            item.labels.add("Gewicht: 60kg");
            item.labels.add("Temperatur: 38°C");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Gestern, Mercedes Lotus");
            item.labels.add("Zeit: 16:49 Uhr");
            item.labels.add("Temperatur: 38,5°C");
            item.labels.add("Quick: 123");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Vorgestern, Christiane Chrysantheme");
            item.labels.add("Zeit: 08:43 Uhr");
            item.labels.add("Temperatur: 39°C");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Vorgestern, Ida Iris");
            item.labels.add("Zeit: 07:56 Uhr");
            item.labels.add("Temperatur: 42");
            itemGroup.items.add(item);
        } else if ("bestellungen".equals(akönummer)) {
            ItemGroup.Item item = new ItemGroup.Item("Heute, Christiane Chrysantheme", true);
            item.labels.add("Zeit: 08:12 Uhr");
            item.labels.add("10x Taschentücher");
            item.labels.add("1x Pillen");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Gestern, Mercedes Lotus");
            item.labels.add("Zeit: 16:49 Uhr");
            item.labels.add("1x Pillen");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Vorgestern, Christiane Chrysantheme");
            item.labels.add("Zeit: 08:43 Uhr");
            item.labels.add("1x Reifenwechsel");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Vorgestern, Ida Iris");
            item.labels.add("Zeit: 07:56 Uhr");
            item.labels.add("7x Ρακι");
            itemGroup.items.add(item);
        }

        return new NachrichtenQuelle(itemGroup, new Nachrichtenempfaenger[0]);
    }


    /**
     * Evening shift from 17:30 to 21:00 with eight previews; hinweis, schluessel and fahrzeug are
     * passed through to the shared factory. fremderDienst and the anemone, lotus and brombeere
     * branches of holeVorschau build their shift here. linde's entry is the one made with the long
     * VorschauTaetigkeit constructor directly, so its begin time 18:34 is not filtered by
     * zeigeEinsatzzeiten().
     */
    private static Dienst dienstAnemone(String hinweis, String schluessel, String fahrzeug) {
        return TrainingCommunicator.erstelleDienstMitHinweisSchluesselUndFahrzeug("1", "17:30", "21:00",
                TrainingCommunicator.franz() ? "tour inf. Fribourg S1" : "Freiburg S\u00fcd Sp\u00e4t", hinweis,
                schluessel, "7", 5, fahrzeug,
                new VorschauTaetigkeit[]{
                        erzeugeVorschauTaetigkeit("17:45", null, null,
                                TaetigkeitHelper.bezeichnerKundeLang(pappel), "21", null, false),
                        erzeugeVorschauTaetigkeit("17:57", null, null,
                                TaetigkeitHelper.bezeichnerKundeLang(erle), "4", null, true),
                        erzeugeVorschauTaetigkeit("18:07", TaetigkeitHelper.bezeichnerKundeLang(eiche)),
                        new VorschauTaetigkeit("42", TaetigkeitHelper.bezeichnerKundeLang(linde), "", null, false,
                                true, "75", "", "", "01.01.", "18:34", null, null, null),
                        erzeugeVorschauTaetigkeit("18:54", null, null,
                                TaetigkeitHelper.bezeichnerKundeLang(tanne), "7", null, false),
                        erzeugeVorschauTaetigkeit("19:12", null, null,
                                TaetigkeitHelper.bezeichnerKundeLang(kastanie), "19", null, false),
                        erzeugeVorschauTaetigkeit("19:37", null, null,
                                TaetigkeitHelper.bezeichnerKundeLang(kiefer), "11", null, false),
                        erzeugeVorschauTaetigkeit("20:00",
                                TrainingCommunicator.franz() ? "bureau: r\u00e9union" : "B\u00fcro: Teamsitzung")
                });
    }


    /**
     * A room with no unread messages has a 50 % chance of getting -1 as its last-message time.
     * Otherwise the time is drawn uniformly between three days ago and ten hours ago. Example:
     * across three days without a clock change the span is 72 h − 10 h = 62 h, i.e. 223,200,000
     * ms. nextLong returns a value from 0 to that span minus one, and the result is added to the
     * instant three days ago.
     */
    private static ChatRoom erstelleRaum(String id, String name, int ungelesen) {
        Random random = new Random();
        long letzteNachricht;
        if (ungelesen <= 0 && !random.nextBoolean()) {
            letzteNachricht = -1L;
        } else {
            // zufaelliger Zeitpunkt zwischen vor drei Tagen und vor zehn Stunden
            Calendar kalender = Calendar.getInstance();
            long jetzt = kalender.getTimeInMillis();
            kalender.add(Calendar.DATE, -3);
            long vorDreiTagen = kalender.getTimeInMillis();
            // nextLong needs a positive bound. Three calendar days back minus ten hours stays well
            // above zero.
            letzteNachricht = nextLong(random, jetzt - 36000000L - vorDreiTagen) + vorDreiTagen;
        }
        return new ChatRoom(id, name, false, -1L, ungelesen, letzteNachricht);
    }


    /**
     * Gives each id one TerminKundenBewilligung with a single goal built from l22(). Its reference
     * string therefore ends in that service's id: "refid_jobsuche_22". Passing no ids yields an
     * empty array.
     */
    private TerminKundenBewilligung[] erstelleZiele(BackendId... ids) {
        ArrayList<TerminKundenBewilligung> list = new ArrayList<>();
        for (BackendId id : ids) {
            list.add(new TerminKundenBewilligung(id,
                    new MassnahmeZiel[]{new MassnahmeZiel(new BackendId("bzid4"), new BackendId("id_jobsuche"),
                            new BackendId(l22().id), "refid_jobsuche_" + l22().id, "Jobsuche", l22().kurzbezeichner,
                            l22().langbezeichner)}));
        }
        return list.toArray(new TerminKundenBewilligung[0]);
    }


    /**
     * The begin time is shown only when zeigeEinsatzzeiten() is true and beginn is non-empty. The
     * flag is tested first and the condition short-circuits, so beginn may be null only while
     * zeigeEinsatzzeiten() is false.
     */
    protected static VorschauTaetigkeit erzeugeVorschauTaetigkeit(String beginn, String bezeichner) {
        VorschauTaetigkeit taetigkeit;
        taetigkeit = new VorschauTaetigkeit("42", bezeichner,
                !TrainingCommunicator.zeigeEinsatzzeiten() || beginn.length() <= 0 ? "" : beginn, "", "");
        return taetigkeit;
    }


    /**
     * beginn and ende go through the same filter, so both must be non-null while
     * zeigeEinsatzzeiten() is true. zusatz is passed on as is.
     */
    protected static VorschauTaetigkeit erzeugeVorschauTaetigkeit(String beginn, String ende, String zusatz,
            String bezeichner) {
        VorschauTaetigkeit taetigkeit;
        taetigkeit = new VorschauTaetigkeit("42", bezeichner,
                TrainingCommunicator.zeigeEinsatzzeiten() && beginn.length() > 0 ? beginn : "",
                TrainingCommunicator.zeigeEinsatzzeiten() && ende.length() > 0 ? ende : "", zusatz);
        return taetigkeit;
    }


    /**
     * Delegates to the eight-argument form with geburtstagHeute set to false.
     */
    protected static VorschauTaetigkeit erzeugeVorschauTaetigkeit(String beginn, String ende, String kollege,
            String bezeichner, String dauer, String anfahrt, boolean markiert) {
        return erzeugeVorschauTaetigkeit(beginn, ende, kollege, bezeichner, dauer, anfahrt, markiert, false);
    }


    /**
     * Only beginn is filtered by zeigeEinsatzzeiten(). ende and kollege are passed unfiltered, so
     * callers may pass null for them. The four empty strings fill the birthday and date slots.
     */
    protected static VorschauTaetigkeit erzeugeVorschauTaetigkeit(String beginn, String ende, String kollege,
            String bezeichner, String dauer, String anfahrt, boolean markiert, boolean geburtstagHeute) {
        VorschauTaetigkeit taetigkeit;
        taetigkeit = new VorschauTaetigkeit("42", bezeichner, dauer, anfahrt, markiert, geburtstagHeute, "", "", "",
                "", TrainingCommunicator.zeigeEinsatzzeiten() && beginn.length() > 0 ? beginn : "", ende, kollege,
                null);
        return taetigkeit;
    }


    /**
     * Same begin filter as above, with the today flag set to true, the geburtstag string in the
     * slot right after it, and zusatzinfo as the last value.
     */
    protected static VorschauTaetigkeit erzeugeVorschauTaetigkeitGeburtstagHeute(String beginn, String ende,
            String kollege, String bezeichner, String geburtstag, String dauer, String anfahrt, boolean markiert,
            String zusatzinfo) {
        VorschauTaetigkeit taetigkeit;
        taetigkeit = new VorschauTaetigkeit("42", bezeichner, dauer, anfahrt, markiert, true, geburtstag, "", "", "",
                TrainingCommunicator.zeigeEinsatzzeiten() && beginn.length() > 0 ? beginn : "", ende, kollege,
                zusatzinfo);
        return taetigkeit;
    }


    /**
     * Unlike the today variant, the geburtstag string goes into the second birthday slot, the
     * today flag is false, and the last value is null.
     */
    protected static VorschauTaetigkeit erzeugeVorschauTaetigkeitGeburtstagMorgen(String beginn, String ende,
            String kollege, String bezeichner, String geburtstag, String dauer, String anfahrt, boolean markiert) {
        VorschauTaetigkeit taetigkeit;
        taetigkeit = new VorschauTaetigkeit("42", bezeichner, dauer, anfahrt, markiert, false, "", geburtstag, "", "",
                TrainingCommunicator.zeigeEinsatzzeiten() && beginn.length() > 0 ? beginn : "", ende, kollege, null);
        return taetigkeit;
    }


    /**
     * Builds the six tasks of another staff member's shift: five care visits and one office task.
     * Numbers are dienstNr * 100 + 1 to 6, so dienst 3 passes 301 to 306. fremdeTaetigkeit
     * rebuilds these lists and compares the requested id with each task's planungsId, and
     * vorschauTaetigkeitenTauschbareDienste previews dienst 3. The French branch shares one
     * Leistungen object among all five care visits; the German branch builds separate lists.
     */
    private Taetigkeit[] fremdeDiensteTaetigkeiten(int dienstNr) {
        Logger.getLogger().debug(3, "DevNorlaniaCommunicator.fremdeDiensteTaetigkeiten", "<<called>>");
        if (TrainingCommunicator.franz()) {
            Leistungen leistungen = new Leistungen();
            leistungen.add(ae201());
            leistungen.add(ae306());
            leistungen.add(ae317());
            Taetigkeit[] taetigkeits = new Taetigkeit[6];
            int basis = dienstNr * 100;
            Kunde mahagoni = DevNorlaniaCommunicator.mahagoni;
            taetigkeits[0] = TrainingCommunicator.erzeugeVersorgung(basis + 1, mahagoni, getKundeninfo(mahagoni), 1,
                    leistungen, new Leistungen(), "Achtung: heute bitte p\u00fcnktlich!", "06:50", "07:10", "20", "0",
                    null, null, null, false, true);
            Kunde wachholder = DevNorlaniaCommunicator.wachholder;
            taetigkeits[1] = TrainingCommunicator.erzeugeVersorgungImmerMitZeit(basis + 2, wachholder,
                    getKundeninfo(wachholder), 2, leistungen, "07:22", "07:43", "21", "12");
            Kunde weide = DevNorlaniaCommunicator.weide;
            taetigkeits[2] = TrainingCommunicator.erzeugeVersorgungImmerMitZeit(basis + 3, weide,
                    getKundeninfo(weide), 3, leistungen, "07:43", "08:04", "21", "0");
            Kunde robinie = DevNorlaniaCommunicator.robinie;
            taetigkeits[3] = TrainingCommunicator.erzeugeVersorgungImmerMitZeit(basis + 4, robinie,
                    getKundeninfo(robinie), 4, leistungen, "08:12", "08:17", "5", "8");
            Kunde bonsai = DevNorlaniaCommunicator.bonsai;
            taetigkeits[4] = TrainingCommunicator.erzeugeVersorgungImmerMitZeit(basis + 5, bonsai,
                    getKundeninfo(bonsai), 5, leistungen, "08:36", "09:40", "64", "19");
            // The closing task is an office task of type BUERO built by erzeugeAndereTaetigkeit.
            // It has an address but no customer.
            taetigkeits[5] = TrainingCommunicator.erzeugeAndereTaetigkeit(basis + 6, TaetigkeitsTyp.BUERO, 6,
                    "Transmission", "09:45", "09:55", "10", "5", "Musterweg 1", "00000", "Freiburg");
            return taetigkeits;
        }
        Leistungen leistungen = new Leistungen();
        leistungen.add(l1());
        leistungen.add(l5());
        Leistungen leistungen1 = new Leistungen();
        leistungen1.add(l1());
        leistungen1.add(l5());
        Leistungen leistungen2 = new Leistungen();
        leistungen2.add(l1());
        leistungen2.add(l33());
        Leistungen leistungen3 = new Leistungen();
        leistungen3.add(l31());
        Leistungen leistungen4 = new Leistungen();
        leistungen4.add(l1());
        leistungen4.add(l8());
        Taetigkeit[] taetigkeits = new Taetigkeit[6];
        int basis = dienstNr * 100;
        Kunde mahagoni = DevNorlaniaCommunicator.mahagoni;
        taetigkeits[0] = TrainingCommunicator.erzeugeVersorgung(basis + 1, mahagoni, getKundeninfo(mahagoni), 1,
                leistungen, new Leistungen(), "Achtung: heute bitte p\u00fcnktlich!", "06:50", "07:10", "20", "0",
                null, null, null, false, true);
        Kunde wachholder = DevNorlaniaCommunicator.wachholder;
        taetigkeits[1] = TrainingCommunicator.erzeugeVersorgungImmerMitZeit(basis + 2, wachholder,
                getKundeninfo(wachholder), 2, leistungen1, "07:22", "07:43", "21", "12");
        Kunde weide = DevNorlaniaCommunicator.weide;
        taetigkeits[2] = TrainingCommunicator.erzeugeVersorgungImmerMitZeit(basis + 3, weide, getKundeninfo(weide), 3,
                leistungen2, "07:43", "08:04", "21", "0");
        Kunde robinie = DevNorlaniaCommunicator.robinie;
        taetigkeits[3] = TrainingCommunicator.erzeugeVersorgungImmerMitZeit(basis + 4, robinie,
                getKundeninfo(robinie), 4, leistungen3, "08:12", "08:17", "5", "8");
        Kunde bonsai = DevNorlaniaCommunicator.bonsai;
        taetigkeits[4] = TrainingCommunicator.erzeugeVersorgungImmerMitZeit(basis + 5, bonsai, getKundeninfo(bonsai),
                5, leistungen4, "08:36", "09:40", "64", "19");
        taetigkeits[5] = TrainingCommunicator.erzeugeAndereTaetigkeit(basis + 6, TaetigkeitsTyp.BUERO, 6,
                "\u00dcbergabe", "09:45", "09:55", "10", "5", "Musterweg 1", "00000", "Freiburg");
        return taetigkeits;
    }


    /**
     * Four swappable evening shifts of rose, lilie, orchidee and dalie with the ids "10" to "13".
     * holeDienstTauschenVorschau accepts exactly these ids and reads the entry at index id − 10. A
     * new array is built on every call.
     */
    private ForeignService[] fremdeDiensteTauschenKomplettUebernehmen() {
        ForeignService[] dienste = new ForeignService[4];
        ForeignService dienst1;
        dienst1 = new ForeignService(rose,
                TrainingCommunicator.franz() ? "tour inf. Fribourg S1" : "Freiburg S\u00fcd Sp\u00e4t",
                "17:30-21:00", "10", null);
        dienste[0] = dienst1;
        ForeignService dienst2;
        dienste[1] = dienst2 = new ForeignService(lilie,
                TrainingCommunicator.franz() ? "tour inf S1" : "Mitte Sp\u00e4t I", "17:35-21:05", "11", null);
        ForeignService dienst3;
        dienste[2] = dienst3 = new ForeignService(orchidee,
                TrainingCommunicator.franz() ? "tour inf S2" : "Mitte Sp\u00e4t II", "17:40-21:10", "12", null);
        ForeignService dienst4;
        dienste[3] = dienst4 = new ForeignService(dalie,
                TrainingCommunicator.franz() ? "tour inf S3" : "Mitte Sp\u00e4t III", "17:45-21:15", "13", null);
        return dienste;
    }


    /**
     * Finds the task whose planungsId equals tid among the task lists for dienst 0 to 5, and
     * rebuilds it as a taken-over task. tid must be a decimal integer; any other string throws
     * NumberFormatException at the first comparison. A number found in none of the 36 tasks ends
     * in NoSuchElementException. Every call rebuilds all 36 tasks, including their customer info.
     */
    private Taetigkeit fremdeTaetigkeit(String tid, String vorherigerMitarbeiter, String vorherigerDienst) {
        Logger.getLogger().trace(3, "DevNorlaniaCommunicator.fremdeTaetigkeit", "<<called>>");
        Logger.getLogger().trace(3, "DevNorlaniaCommunicator.fremdeTaetigkeit", "tid=" + tid);
        for (int dienst = 0; dienst < 6; dienst++) {
            Taetigkeit[] taetigkeits = fremdeDiensteTaetigkeiten(dienst);
            for (int index = 0; index < taetigkeits.length; index++) {
                Taetigkeit taetigkeit = taetigkeits[index];
                int planungsId = Integer.parseInt(tid);
                if (planungsId == taetigkeit.tid.planungsId()) {
                    Kunde kunde = taetigkeit.einzelKunde();
                    Kundeninfo kundeninfo = taetigkeit.einzelKundeninfo();
                    // TaetigkeitsId.übernommen wraps the number together with the task's nr, and
                    // the previous owner and shift come from the arguments. Every other field is
                    // copied from the found task; dauer and anfahrtsdauer are turned back into
                    // strings with "" + value.
                    return TrainingCommunicator.erzeugeVersorgung(TaetigkeitsId.übernommen(planungsId, taetigkeit.nr),
                            taetigkeit.ttyp, kunde, kundeninfo, taetigkeit.nr, taetigkeit.leistungsPlanung,
                            taetigkeit.leistungenBedarf, taetigkeit.notiz, taetigkeit.beginn, taetigkeit.ende,
                            "" + taetigkeit.dauer, "" + taetigkeit.anfahrtsdauer, taetigkeit.strasse, taetigkeit.plz,
                            taetigkeit.ort, vorherigerMitarbeiter, vorherigerDienst, taetigkeit.medis, taetigkeit.fix);
                }
            }
        }
        throw new NoSuchElementException();
    }


    /**
     * Returns the shift from dienstAnemone with no hint, no key and no vehicle. It is static, so
     * no instance is needed.
     */
    public static Dienst fremderDienst() {
        return dienstAnemone(null, null, null);
    }



    /**
     * Returns a fixed catalog for the given catalog id; any id outside de-1 to de-4 and fr-1 to
     * fr-9 throws HttpResponseException. The match is exact and case-sensitive, so "DE-1" or " de-1" also
     * throws.
     */
    private KatalogContainer getEinzelkatalogLeitstungskatalog(String name, String id, String version,
            String einzelkatalogid) throws HttpResponseException {
        KatalogContainer resp = null;
        // The German catalogs pass version and einzelkatalogid to the seven-argument Katalog; the
        // French ones use the five-argument form and leave both out.
        if ("de-1".equals(id)) {
            Leistung [] ldl = {
                    new Leistung("1", franz() ? "hyg. part." : "kl. Toilette"),
                    new Leistung("2", franz() ? "hyg. comp." : "gr. Toilette"),
                    new Leistung("3", franz() ? "barbe/épil." : "Kämmen/Rasieren"),
                    new Leistung("4", franz() ? "transferts" : "Transfer"),
                    new Leistung("5", franz() ? "ass. toil." : "H.b. Ausscheidung"),
                    new Leistung("6", franz() ? "lever avec aide" : "Lagern/Betten"),
                    new Leistung("7", franz() ? "mobilité" : "Mobilisation"),
                    new Leistung("8", franz() ? "nutr. min." : "einf. H.b. Nahrung"),
                    new Leistung("9", franz() ? "nutr. compl." : "umf. H.b. Nahrung"),
                    new Leistung("10", franz() ? "nutr. entérale" : "Sondennahrung"),
                    new Leistung("11", franz() ? "repas simple" : "einf. Mahlzeit zub."),
                    new Leistung("12", franz() ? "repas compl." : "warme Mahlzeit zub."),
                    new Leistung("13", franz() ? "à 15min faire les courses" : "je 15min Einkaufen"),
                    new Leistung("14", franz() ? "aide sort. logem." : "H.b. Verl. Whg."),
                    new Leistung("15", franz() ? "assistance" : "Begl. Aktivitäten"),
                    new Leistung("16", franz() ? "à 15min lav/nett/repas" : "je 15min Wa/Bü/Pu"),
                    new Leistung("17", franz() ? "draps lit" : "Bett beziehen"),
                    new Leistung("18", franz() ? "chauffage" :"Beheizen"),
                    new Leistung("19", franz() ? "visite initiale" :"Erstbesuch")
            };
            // The fourth argument runs from 1 to 4 for de-1 to de-4 and from 5 to 13 for fr-1 to
            // fr-9.
            Katalog lk = new Katalog("lk", id, name, 1, ldl, version, einzelkatalogid);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("de-2".equals(id)) {
            Leistung [] ldl = {
                    new Leistung("21", franz() ? "tension artérielle" : "RR-Kontrolle"),
                    new Leistung("20", franz() ? "glucomètre" : "BZ-Kontrolle"),
                    l22(),
                    new Leistung("23", franz() ? "prép. injection" : "Injektion richten"),
                    new Leistung("24", franz() ? "appl. médic." : "Medigabe"),
                    new Leistung("25", franz() ? "prép. médic." : "Medis richten"),
                    new Leistung("26", franz() ? "collyre" : "Augentropfen"),
                    new Leistung("28", franz() ? "lavage intestin" : "Einlauf"),
                    new Leistung("30", franz() ? "mettre bas de cont." : "anz. Kompress.str."),
                    new Leistung("31", franz() ? "lever bas de cont." : "ausz. Kompress.str."),
                    new Leistung("32", franz() ? "escarre" : "Dekubitus"),
                    new Leistung("33", franz() ? "chang. bandage" : "Verbandwechsel"),
                    new Leistung("35", franz() ? "cathét. vésical" : "suprapub. Katheter"),
                    new Leistung("36", franz() ? "tubage gastrique" : "Magensonde")
            };
            Katalog lk = new Katalog("lk", id, name, 2, ldl, version, einzelkatalogid);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("de-3".equals(id)) {
            Leistung [] ldl = {
                    new Leistung("47", franz() ? "tension artérielle" : "RR-Kontrolle"),
                    new Leistung("48", franz() ? "glucomètre" : "BZ-Kontrolle"),
                    new Leistung("40", franz() ? "toiletter animal" : "Tier versorgen"),
                    new Leistung("41", franz() ? "prendre la poste" : "Post holen"),
                    new Leistung("42", franz() ? "ouvrir volet roulant" : "Rollläden öffnen"),
                    new Leistung("43", franz() ? "éliminer déchets" : "Müll entsorgen"),
                    new Leistung("44", franz() ? "à 5min entretien" : "je 5min Gespräch"),
                    new Leistung("45", franz() ? "à 5min attente médecin" : "je 5min Warten Arzt"),
                    new Leistung("46", franz() ? "à 10min compagn. caisse maladie " : "je 10min MDK begleiten")
            };
            Katalog lk = new Katalog("lk", id, name, 3, ldl, version, einzelkatalogid);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("de-4".equals(id)) {
            Leistung [] ldl = {
                    new Leistung("50", franz() ? "à 5min soins priv." : "je 5min private Pflege"),
                    new Leistung("51", franz() ? "hyg. part." : "kl. Toilette"),
                    new Leistung("52", franz() ? "hyg. comp." : "gr. Toilette"),
                    new Leistung("53", franz() ? "ass.toil." : "H.b. Ausscheidungen"),
                    new Leistung("54", franz() ? "appl. médic." : "Medigabe"),
                    new Leistung("55", franz() ? "tension artérielle" : "RR-Kontrolle"),
                    new Leistung("56", franz() ? "glucomètre" : "BZ-Kontrolle"),
                    new Leistung("57", franz() ? "bas de cont." : "Kompressionsstrümpfe"),
                    new Leistung("58", franz() ? "chang. bandage" : "Verbandwechsel")
            };
            Katalog lk = new Katalog("lk", id, name, 4, ldl, version, einzelkatalogid);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-1".equals(id)) {
            // The French lists mix inline entries with the ae*, n*, so115 and tg119 helpers. The
            // helpers keep the ids that the planned French tasks use.
            Leistung [] ldl = {
                    new Leistung("fr-101", "AE301 hyg.corporelle: AM"),
                    ae302(),
                    ae303(),
                    new Leistung("fr-104", "AE304 hyg.corporelle: AC-bain"),
                    new Leistung("fr-105", "AE314 hyg.corporelle AC-2pers"),
                    ae306(),
                    new Leistung("fr-107", "AE308 lavage cheveux"),
                    ae307(),
                    new Leistung("fr-109", "AE309 soins ongles"),
                    new Leistung("fr-110", "AE310 urinal"),
                    new Leistung("fr-111", "AE311 bassin de lit"),
                    new Leistung("fr-112", "AE315 chgt/vidange sac stomie"),
                    ae316(),
                    ae317(),
                    ae318(),
                    new Leistung("fr-116", "AE319 assist.toilet. AC-2pers"),
                    new Leistung("fr-117", "AE305 toilette génitale (femme)"),
                    new Leistung("fr-118", "AE312 assist. à la toilette"),
                    new Leistung("fr-119", "AE313 soins d'incontinence")

            };
            Katalog lk = new Katalog("lk", id, name, 5, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-2".equals(id)) {
            Leistung [] ldl = {
                    new Leistung("fr-21", "AE102 nutrition AP"),
                    new Leistung("fr-22", "AE101 nutrition AM"),
                    new Leistung("fr-23", "AE103 nutrition AC"),
                    new Leistung("fr-24", "AE104 nutrition entérale"),
                    new Leistung("fr-25", "AE105 hydratation"),
                    new Leistung("fr-26", "AE106 collation")
            };
            Katalog lk = new Katalog("lk", id, name, 6, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-3".equals(id)) {
            Leistung [] ldl = {
                    new Leistung("fr-301", "N02 Glycémie/glucomètre"),
                    new Leistung("fr-302", "N03 Bandelette urine"),
                    new Leistung("fr-303", "N04 Bilan hydrique"),
                    new Leistung("fr-304", "N10 Perf. (disp. implanté)"),
                    new Leistung("fr-305", "N13 Perf. IV. cathéter en place"),
                    n18(),
                    new Leistung("fr-307", "N20 Ablation de fils"),
                    n21(),
                    new Leistung("fr-309", "N22 Pansement avec bain"),
                    new Leistung("fr-310", "N23 Pansement sonde/canule"),
                    new Leistung("fr-311", "N24 Pansement grand/drain"),
                    new Leistung("fr-312", "N25 Pansement gangrène/escarre"),
                    n26(),
                    new Leistung("fr-314", "N41 Sonde gastrique"),
                    new Leistung("fr-315", "N71 Séance ultrasols"),
                    new Leistung("fr-316", "N72 Aspiration tracheo-bronch."),
                    new Leistung("fr-317", "TP101 Application médic. à domi."),
                    new Leistung("fr-318", "TP103 Prép. pill-box semaine"),
                    new Leistung("fr-319", "TP104 Contrôle TA, pouls")

            };
            Katalog lk = new Katalog("lk", id, name, 7, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-4".equals(id)) {
            Leistung [] ldl = {
                    new Leistung("fr-401", "N01 analyse microbiologique"),
                    new Leistung("fr-402", "N05 rech. sang ds selles"),
                    new Leistung("fr-403", "N09 injection site existant"),
                    new Leistung("fr-404", "N11 injection IV"),
                    new Leistung("fr-405", "N14 perfusion IV/enlèvement"),
                    new Leistung("fr-406", "N15 prise de sang IV"),
                    new Leistung("fr-407", "N16 pr.sang capillaire"),
                    new Leistung("fr-408", "N17 chang/contr.perfusion"),
                    new Leistung("fr-409", "N19 injection IM / ID"),
                    new Leistung("fr-410", "N27 Bandage moignon/proth."),
                    new Leistung("fr-411", "N28 Irrigation goutte à goutte"),
                    new Leistung("fr-412", "N29 Bain entier médic."),
                    new Leistung("fr-413", "N31 Cathét vésical/mise"),
                    new Leistung("fr-414", "N32 Cathét vésical irrigation"),
                    new Leistung("fr-415", "N34 Lavage vessie/enlèvement"),
                    new Leistung("fr-416", "N35 mise étui pénien"),
                    new Leistung("fr-417", "N51 Lavement/examen"),
                    new Leistung("fr-418", "N52 Lavement/constipation"),
                    new Leistung("fr-419", "N53 Evacuation manuelle fécal"),
                    new Leistung("fr-420", "N61 Lavage vaginal"),
                    new Leistung("fr-421", "N73 Expectoration dirigée")
            };
            Katalog lk = new Katalog("lk", id, name, 8, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-5".equals(id)) {
            Leistung [] ldl = {
                    ae201(),
                    ae202(),
                    ae203(),
                    new Leistung("fr-504", "AE213 hab.-déshab. AC/2pers"),
                    ae204(),
                    new Leistung("fr-506", "AE205 lever avec aide"),
                    ae215(),
                    new Leistung("fr-508", "AE216 transf. non liés aux aev"),
                    new Leistung("fr-509", "AE217 transf.-dépl. 2pers"),
                    ae218(),
                    ae209(),
                    new Leistung("fr-512", "AE210 dépl. non liés aux aev"),
                    ae211(),
                    new Leistung("fr-514", "AE212 monter/descendre avec aide "),
                    ae208(),
                    new Leistung("fr-516", "AE207 se déplacer avec aide"),
                    new Leistung("fr-517", "AE206 levier hydr./2pers ou+"),
                    new Leistung("fr-518", "AE219 transf. lever hydr.non aev")
            };
            Katalog lk = new Katalog("lk", id, name, 9, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-6".equals(id)) {
            Leistung [] ldl = {
                    new Leistung("fr-601", "SO117 courses/démarches adm."),
                    so115(),
                    new Leistung("fr-603", "SO101 Surveillance/garde dom."),
                    new Leistung("fr-604", "SO108 Course/Sortie avec pers."),
                    new Leistung("fr-605", "SO119 soutien ind./hygiène"),
                    new Leistung("fr-606", "SO120 soutien ind./nutrition"),
                    new Leistung("fr-607", "SO121 soutien ind./mobilité"),
                    new Leistung("fr-608", "SO122 soutien ind. psycho-social"),
                    new Leistung("fr-609", "SO104 Assistant social")
            };
            Katalog lk = new Katalog("lk", id, name, 10, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-7".equals(id)) {
            Leistung [] ldl = {
                    new Leistung("fr-701", "TD201 forfait normal 15min"),
                    new Leistung("fr-702", "TD202 supplément 15min"),
                    new Leistung("fr-703", "TD102 supplément 90min")
            };
            Katalog lk = new Katalog("lk", id, name, 11, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-8".equals(id)) {
            Leistung [] ldl = {
                    new Leistung("fr-801", "TP105 déplacement km"),
                    new Leistung("fr-802", "TP119 médicaments"),
                    new Leistung("fr-803", "TP120 pill-box")
            };
            Katalog lk = new Katalog("lk", id, name, 12, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else if ("fr-9".equals(id)) {
            Leistung [] ldl = {
                    tg119(),
                    new Leistung("fr-902", "TG101 gouttes oculaires"),
                    new Leistung("fr-903", "TG104 Contrôle T.A.")
            };
            Katalog lk = new Katalog("lk", id, name, 13, ldl);
            resp = new KatalogContainer(lk, new Nachrichtenempfaenger [0]);
        } else {
            // Every other id ends here. getEinzelkatalog passes this HttpResponseException on to
            // its own caller.
            throw new HttpResponseException("LKID existiert nicht. lkid=" + id);
        }
        return resp;
    }


    /**
     * Pairs a customer with its info. The info is null for any customer outside the known list.
     */
    private static Pair<Kunde, Kundeninfo> getKundeninfoPair(Kunde kunde) {
        Kundeninfo info = getKundeninfo(kunde);
        return new Pair<>(kunde, info);
    }


    /**
     * Looks the info up by the customer's kid. A separate Kunde object with a known id, such as
     * those built in kunden's French branch, therefore gets the same info.
     */
    public static Kundeninfo getKundeninfo(Kunde kunde) {
        return getKundeninfo(kunde.getKid());
    }


    /*
        Demo data for the known test customers; returns null for any other id.
     */
    private static Kundeninfo getKundeninfo(BackendId id){
        // The shared contact fields are rebuilt on every call, and each Kontakt below gets a new
        // random UUID. Two calls for the same customer therefore return contacts with different
        // ids; risikenUndVerlaufEinträge takes the doctor id from the info it received through
        // kunden().
        final Kontaktfeld telefon = new Kontaktfeld("0761123456", Kontaktfeld.Art.TELEFON, "Festnetz");
        final Kontaktfeld handy = new Kontaktfeld("0160123456", Kontaktfeld.Art.TELEFON, "Mobilnummer");
        final Kontaktfeld sonstigeTelefonnummer = new Kontaktfeld("09999123456", Kontaktfeld.Art.TELEFON, "");
        final Kontaktfeld sonstigeAdresse = new Kontaktfeld("Hauptstraße 42", Kontaktfeld.Art.ADRESSE, "");

        // Customers are matched by kid with equals, in a fixed order, and the first match returns.
        // Of the kundentags, "pflegeberatung" and "rufbereitschaft" match the two properties built
        // by kundenEigenschaften.
        if (ahorn.getKid().equals(id)) {
            final String kuendpostit = franz() ? "Chien abboie, mais ne morde pas!" : "Hund bellt nur, beißt nicht!";
            final String[] kundentags = {"pflegeberatung", "rufbereitschaft", "VIP"};
            return new Kundeninfo("Engelbergerstrasse 6","","79098","Freiburg","","0761123456", "",
                    "2", "",kuendpostit, null,null,null,kundentags,"AOK",0);
        }
        if (bonsai.getKid().equals(id)) {
            final String[] kundentags = {"VIP"};
            return new Kundeninfo("Baumhof 19","","79400","Freiburg","","0761123456","","","","",null,null,null,kundentags,"",1);
        }
        if (birke.getKid().equals(id)) {
            final String[] kundentags = {"VIP"};
            return new Kundeninfo("Baumhof 20","","79400","Freiburg","","0761123456","","","","",null,null,null,kundentags, "", 2);
        }
        // The fullest record: a family doctor and two contact persons, each with a fresh UUID, a
        // cost bearer, butterblume's mid as the only entry of the list passed after the empty set,
        // and the longer Kundeninfo constructor.
        if (eiche.getKid().equals(id)){
            String hausarztId = UUID.randomUUID().toString();
            String hausaztName = franz() ? "Doc. Ross" : "Dr. Brinkmann";
            Kontakt hausarzt = new Kontakt(new BackendId(hausarztId), hausaztName,"Am Wochenende oft schlecht erreichbar", Kontakt.Art.HAUSARZT, new HashSet<>(Arrays.asList(telefon, new Kontaktfeld("doc@praxis.example", Kontaktfeld.Art.EMAIL, "E-Mail ist ein modernes Kommunikationsmedium"), new Kontaktfeld("Auwaldhof 9, 79102 Freiburg", Kontaktfeld.Art.SONSTIGE, "Wohnt direkt nebenan"))));
            String kontakperons0Id = UUID.randomUUID().toString();
            String kontaktperson0Name = franz() ? "Nicolas  Sorbier (fils)" : "Uwe Eiche (Sohn)";
            Kontakt kontaktperson0 = new Kontakt(new BackendId(kontakperons0Id), kontaktperson0Name,"Bitte zuerst anrufen", Kontakt.Art.KONTAKTPERSON, new HashSet<>(Arrays.asList(telefon,handy,sonstigeTelefonnummer)));
            String kontakperson1Id = UUID.randomUUID().toString();
            String kontaktperson1Name = franz() ? "Jacques  Sorbier (fils)" : "Tobias Eiche (Sohn)";
            Kontakt kontaktperson1 = new Kontakt(new BackendId(kontakperson1Id), kontaktperson1Name,"Wohnt im Ausland", Kontakt.Art.KONTAKTPERSON, new HashSet<>(Collections.singletonList(sonstigeTelefonnummer)));
            // A HashSet does not keep insertion order, so the order in which later code meets the
            // doctor and the contact persons is not fixed.
            HashSet<Kontakt> kontakte = new HashSet<>(Arrays.asList(hausarzt,kontaktperson0,kontaktperson1));
            HashSet<String> plaene = new HashSet<>();
            List<String> usermedis= Arrays.asList(butterblume.getMid());
            Kostentraeger kostentraeger = new Kostentraeger(new BackendId("kkid_aok"), "AOK Pflegekasse Südwest", "Kaiser-Joseph-Straße 1919b", "79100", "Freiburg");
            return new Kundeninfo("Auwaldhof 7", "Whg 12", "79102", "Freiburg", "Anfahrtshinweis: Der siebte Weg. Zitat: Franz van der Steg, der an seinem Tisch auf dem Podium saß, schaute verstört auf. Sein strenger Blick machte jedoch wenig Eindruck - vielleicht lag das auch daran, daß seine Brille bis auf die Nasenspitze heruntergerutscht war. Er sagte aber nichts; er hatte einfach keine Lust dazu.","0761123456","0160123456","42", "Generalschlüssel. Die Antwort auf alle Fragen.", "Isst nur Erdbeermarmelade, am liebsten 'Bonne Maman'.", null, kontakte, plaene, "", usermedis, 3, "A12345", kostentraeger);
        }

        if (erle.getKid().equals(id)){
            final String[] kundentags = {"pflegeberatung", "VIP"};
            return new Kundeninfo("Fehrenbachallee 142","","79114","Freiburg","","","0160123456","4","","",null,null,null, kundentags, "", 4);
        }

        if (eberesche.getKid().equals(id)){
            final String[] kundentags = {"pflegeberatung", "VIP"};
            return new Kundeninfo("Fehrenbachallee 143","","79114","Freiburg","","","0160123456","4","","",null,null,null, kundentags, "", 5);
        }

        if (fichte.getKid().equals(id)){
            final String[] kundentags = {"pflegeberatung", "VIP"};
            return new Kundeninfo("Fehrenbachallee 144","","79114","Freiburg","","","0160123456","4","","",null,null,null, kundentags, "", 0);
        }

        // No kundentags, and null in the slot where the other customers pass a short number
        // string. It uses the same longer constructor as eiche, with empty contact and plan sets.
        if (holunder.getKid().equals(id)){
            final String schluessel = franz() ? "clé sous le pot de fleurs" : "Schlüssel unter Blumentopf!";
            HashSet<Kontakt> kontakte = new HashSet<>();
            HashSet<String> plaene = new HashSet<>();
            List<String> usermedis= Arrays.asList(butterblume.getMid());
            return new Kundeninfo("Haslacher Strasse 145","","79114","Freiburg","","0761123456","",null,"",schluessel,null, kontakte, plaene, "", usermedis, 1, "",null);
        }
        if (kastanie.getKid().equals(id)){
            final String[] kundentags = {"rufbereitschaft"};
            return new Kundeninfo("Merzhauser Strasse 6","","79249","Freiburg","","0761123456","","19","","",null,null,null,kundentags, "", 2);
        }
        if (kastanief.getKid().equals(id)){
            final String[] kundentags = {"rufbereitschaft"};
            return new Kundeninfo("Merzhauser Strasse 7","","79249","Freiburg","","0761123456","","19","","",null,null,null,kundentags, "", 3);
        }
        if (kiefer.getKid().equals(id)){
            final String[] kundentags = {"rufbereitschaft"};
            return new Kundeninfo("Berggasse 20a","","79102","Freiburg","","0761123456","","11","","",null, null, null, kundentags, "", 4);
        }
        // The birth date comes from Kundeninfo.GeburtstagsDatum.HEUTE.alter(75) at the time of the
        // call. This branch uses the constructor that takes one doctor and one contact person
        // directly.
        if (linde.getKid().equals(id)){
            final String geburtsdatum = Kundeninfo.GeburtstagsDatum.HEUTE.alter(75);
            String hausarztId = UUID.randomUUID().toString();
            String hausaztName = franz() ? "Doc. Ross" : "Dr. Brinkmann";
            Kontakt hausarzt = new Kontakt(new BackendId(hausarztId), hausaztName, "", Kontakt.Art.HAUSARZT, new HashSet<>(Arrays.asList(telefon,sonstigeAdresse)));
            String kontakperson0Id = UUID.randomUUID().toString();
            String kontaktperson0Name = franz() ? "Nicolas  Sorbier (fils)" : "Uwe Eiche (Sohn)";
            Kontakt kontaktperson0 = new Kontakt(new BackendId(kontakperson0Id), kontaktperson0Name,"", Kontakt.Art.KONTAKTPERSON, new HashSet<>(Arrays.asList(telefon,handy,sonstigeTelefonnummer,sonstigeAdresse)));
            return new Kundeninfo("Auwaldhof 7", "", "79102", "Freiburg", "", "0761123456","0160123456","","","",geburtsdatum, hausarzt, kontaktperson0, "", 5);
        }
        // Same construction as linde, with a different house number and a different last value.
        if (lärche.getKid().equals(id)){
            final String geburtsdatum = Kundeninfo.GeburtstagsDatum.HEUTE.alter(75);
            String hausarztId = UUID.randomUUID().toString();
            String hausaztName = franz() ? "Doc. Ross" : "Dr. Brinkmann";
            Kontakt hausarzt = new Kontakt(new BackendId(hausarztId), hausaztName, "", Kontakt.Art.HAUSARZT, new HashSet<>(Arrays.asList(telefon,sonstigeAdresse)));
            String kontakperson0Id = UUID.randomUUID().toString();
            String kontaktperson0Name = franz() ? "Nicolas  Sorbier (fils)" : "Uwe Eiche (Sohn)";
            Kontakt kontaktperson0 = new Kontakt(new BackendId(kontakperson0Id), kontaktperson0Name,"", Kontakt.Art.KONTAKTPERSON, new HashSet<>(Arrays.asList(telefon,handy,sonstigeTelefonnummer,sonstigeAdresse)));
            return new Kundeninfo("Auwaldhof 8", "", "79102", "Freiburg", "", "0761123456","0160123456","","","",geburtsdatum, hausarzt, kontaktperson0, "", 0);
        }
        if (mahagoni.getKid().equals(id)){
            final String datenkranker = franz() ? "a un chat" : "Hat eine Katze";
            String kontakperson0Id = UUID.randomUUID().toString();
            String kontaktperson0Name = franz() ? "Désirée Orme (fille)" : "Ute Teak (Tochter)";
            Kontakt kontaktperson0 = new Kontakt(new BackendId(kontakperson0Id), kontaktperson0Name, "", Kontakt.Art.KONTAKTPERSON, new HashSet<>(Arrays.asList(telefon, sonstigeAdresse)));
            final String[] kundentags = {"pflegeberatung", "rufbereitschaft"};
            return new Kundeninfo("Torstraße 3","","79146","Freiburg","","0761123456","","","",datenkranker,null,null,kontaktperson0,kundentags,"",1);
        }

        if (palme.getKid().equals(id)){
            final String[] kundentags = {"pflegeberatung"};
            return new Kundeninfo("Brünnlesgasse 3","","79106","Freiburg","","0761123456","","","","",null,null,null, kundentags, "", 2);
        }

        if (pappel.getKid().equals(id)){
            final String hoerprobleme = franz() ? "malentendante!" : "Hört schwer!";
            final String[] kundentags = {"pflegeberatung"};
            return new Kundeninfo("Rosseger Strasse 8","Dachgeschoss","79098","Freiburg","Häufig sind Pappeln in Reihenpflanzungen entlang von Gräben, Wegen und Grundstücksgrenzen zu finden." +
                    "In Italien wurden speziell in der Renaissance Gemälde und Tafelbilder auf Pappelholztafeln gemalt, so auch das Bildnis der Mona Lisa.",
                    "0761123456", "", "21", "Ersatzsschlüssel unter Fußmatte, sonst auf Türrahmen, sonst über offene Balkontür, sonst Enkel anrufen.", hoerprobleme, null, null, null, kundentags, "", 3);
        }

        // The town slot is empty and the district name goes into the slot after it.
        if (robinie.getKid().equals(id)){
            final String[] kundentags = {"rufbereitschaft"};
            return new Kundeninfo("In der Hohlgasse 3","","79150","","FR-Sankt Georgen","0761123456","","","","",null,null,null,kundentags, "", 4);
        }
        if (tanne.getKid().equals(id)){
            final String[] kundentags = {"pflegeberatung", "VIP"};
            return new Kundeninfo("Blockackerweg 76","","79102","Freiburg","","0761123456","","7","","",null,null,null,kundentags, "", 5);
        }
        if (ulme.getKid().equals(id)){
            final String datenkranker = franz() ? "Chien abboie, mais ne morde pas!" : "Hund bellt nur, beißt nicht!";
            final String[] kundentags = {"pflegeberatung", "rufbereitschaft"};
            return new Kundeninfo("Engelbergerstrasse 6","","79098","Freiburg","","0761123456","","2","", datenkranker, null, null, null, kundentags, "AOK", 0);
        }

        if (wachholder.getKid().equals(id)){
            final String hoerprobleme = franz() ? "malentendante!" : "Hört schwer!";
            final String[] kundentags = {"VIP"};
            return new Kundeninfo("Zähringer Str. 11b","","79210","FR-Zähringen","","0761123456","","","", hoerprobleme, null, null, null, kundentags, "", 1);
        }

        if (weide.getKid().equals(id)){
            final String[] kundentags = {"pflegeberatung"};
            return new Kundeninfo("Grünestr. 89","","78950","FR-Gundelfingen","","0761123456","","","","",null,null,null,kundentags, "", 2);
        }
        // Any other id, including the unknown-customer id, gives null. Callers that read fields of
        // the info have to handle that.
        return null;

    }

    /**
     * Builds "mplid_" + kid + "_" + the plan's instance id. mediPlanErfassungen and
     * sammlungenUndAnhänge both call it, so a customer's medication-plan record and the attachment
     * pointing to it get the same id whenever both parsed plans report the same instance id. plan
     * must not be null.
     */
    private BackendId getMplid(BackendId kid, MediPlan plan){
        return new BackendId("mplid_"+kid.get()+"_"+plan.getInstanzID());
    }


    /**
     * Returns the entries of a named catalog. Most branches test only katalog, a few also
     * klassenschlüssel. They are tried in this order and the first match wins, so "uebergabe" as
     * katalog is answered before the "uebergabe"/"kategorien" pair is reached. Unknown
     * combinations get an empty container. The method is static and public, and getKatalog only
     * forwards to it.
     */
    public static KatalogeintragContainer katalog(String klassenschlüssel, String katalog) {
        if (TaetigkeitsTyp.BUERO.toString().equals(katalog)) {
            if (franz()) {
                Katalogeintrag[] arr = new Katalogeintrag[]{
                        new SubtypeEntry("101", "docu. soins", 1),
                        new SubtypeEntry("102", "transmissions", 2),
                        new SubtypeEntry("103", "prép. pillbox", 3),
                        new SubtypeEntry("104", "admission client", 4),
                        new SubtypeEntry("105", "permanence télé", 5),
                        new SubtypeEntry("106", "gestion matériel", 6),
                        new SubtypeEntry("107", "réunion R2", 7),
                        new SubtypeEntry("108", "réunion R1", 8),
                        new SubtypeEntry("109", "groupe palliatif", 9),
                        new SubtypeEntry("110", "groupe douleur", 10),
                        new SubtypeEntry("110", "groupe IT", 10),
                        new SubtypeEntry("110", "canicule", 10),
                        new SubtypeEntry("110", "entretien individuel", 10),
            };
                return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
            } else {

                Katalogeintrag[] arr = new Katalogeintrag[]{
                        new SubtypeEntry("101", "Rüstzeit", 1),
                        new SubtypeEntry("102", "Übergabe", 2),
                        new SubtypeEntry("103", "etwas abholen", 3),
                        new SubtypeEntry("104", "Medis richten", 4),
                        new SubtypeEntry("105", "Mappe führen", 5),
                        new SubtypeEntry("106", "Gespräche zum Kunden", 6),
                        new SubtypeEntry("107", "Dienstbesprechung", 7),
                        new SubtypeEntry("108", "Teamsitzung", 8),
                        new SubtypeEntry("109", "Qualitätsmanagement", 9),
                        new SubtypeEntry("110", "Fortbildung", 10),
            };
                return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
            }
        } else if (TaetigkeitsTyp.SONSTIGE_ZEIT.toString().equals(katalog)) {
            Katalogeintrag[] arr = new Katalogeintrag[]{
                    new SubtypeEntry("202", franz() ? "Prendre l'essence" : "Tanken", 1),
                    new SubtypeEntry("207", franz() ? "Course" : "Botengang", 2),
            };
            return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
        } else if ("Zusaetzlich".equals(katalog)) {
            if (franz()) {
                Katalogeintrag[] arr = new Katalogeintrag[]{
                        new TextModule("306", "temps dispo.", 1),
                        new TextModule("307", "souhait client", 2),
                        new TextModule("308", "sur ordre resp.", 3),
                };
                return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
            } else {
                Katalogeintrag[] arr = new Katalogeintrag[]{
                        new TextModule("306", "Kundenwunsch", 1),
                        new TextModule("307", "Notfall", 2),
                        new TextModule("308", "Tag getauscht", 3),
                        new TextModule("309", "von Kollege übernommen", 4),
                        new TextModule("310", "Sonstiges", 5),
                };

                return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
            }
        } else if ("Weniger".equals(katalog)) {
            if (franz()) {
                Katalogeintrag[] arr = new Katalogeintrag[]{
                        new TextModule("431", "refus", 1),
                        new TextModule("432", "absent", 2),
                };
                return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
            } else {
                Katalogeintrag[] arr = new Katalogeintrag[]{
                        new TextModule("431", "nicht angetroffen", 1),
                        new TextModule("432", "Kundenwunsch", 2),
                        new TextModule("433", "Tag getauscht", 3),
                        new TextModule("434", "Angehörige", 4),
                        new TextModule("435", "Kollege macht es", 5),
                        new TextModule("436", "Sonstiges", 6),
                };
                return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
            }
        } else if ("MeldungKunde".equals(katalog)) {
            Katalogeintrag[] arr = new Katalogeintrag[]{
                    new TextModule("540", franz() ? "procurer ordonnance" : "Verordnung besorgen", 1),
                    new TextModule("541", franz() ? "appelez le client" : "Kunden anrufen", 2),
                    new TextModule("542", franz() ? "appelez un proche" : "Angehörige anrufen", 3),
                    new TextModule("543", franz() ? "changer contrat" : "Vertrag ändern", 4),
                    new TextModule("544", franz() ? "retourné de l'hôpital" : "aus KH zurück", 5),
                    new TextModule("545", franz() ? "hospitalisé" : "ins KH gekommen", 6),
                    new TextModule("546", franz() ? "abordez l'infirmier" : "Mitarbeiter ansprechen", 7),
            };
            return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});

        } else if ("MeldungAllgemein".equals(katalog)) {
            Katalogeintrag[] arr = new Katalogeintrag[]{
            };
            return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
        } else if ("planungsaenderung".equals(katalog)) {
            Katalogeintrag[] arr = new Katalogeintrag[]{
                    new TextModule("600", "Anweisung von PDL", 1),
                    new TextModule("601", "KollegIn krank", 2),
                    new TextModule("602", "Kundenwunsch", 3),
                    new TextModule("603", "Kollege macht es", 5),
                    new TextModule("604", "Sonstiges", 6),
            };
            return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
        } else if ("Pflegebericht".equals(katalog)) {
            Katalogeintrag[] arr = new Katalogeintrag[]{
                    new TextModule("701", "Wundfoto gemacht", 2),
                    new TextModule("702", "fühlt sich gut", 3),
                    new TextModule("703", "pflegerisch keine Besonderheiten", 5),
            };
            return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
        } else if ("uebergabe".equals(katalog)) {
            Katalogeintrag[] arr = new Katalogeintrag[]{
                    new TextModule("801", "Verkehrsbehinderung", 1),
                    new TextModule("802", "Organisatorisches", 2),
            };
            return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
        } else if ("fahrttypen".equals(katalog)) {
            // Reads the language setting from Config directly rather than through franz().
            var typen = "fr".equals(Config.getStringWithDefault(AppSettings.language) )
                    ? new TextModule[]{
                    new TextModule("2031", "de service", 1),
                    new TextModule("2032", "privé", 2),
                }
                    : new TextModule[]{
                            new TextModule("2031", "dienstlich", 1),
                            new TextModule("2032", "privat", 2),
                    };

            return new KatalogeintragContainer(typen, new Nachrichtenempfaenger[]{});
        } else if ("lieferorte".equals(katalog)) {
            // Delivery places with ids numbered 0 to 2 and matching order values; description,
            // colour and extra field are null.
            Katalogeintrag[] arr = new Katalogeintrag[]{
                    new Katalogeintrag("wawi-artikelAbgabeOderBestellung-0", "wawi", "Zentrum Obermutten 1", 0, null, null, null),
                    new Katalogeintrag("wawi-artikelAbgabeOderBestellung-1", "wawi", "Zentrum Obermutten 2", 1, null, null, null),
                    new Katalogeintrag("wawi-artikelAbgabeOderBestellung-2", "wawi", "Zentrum Obermutten 3", 2, null, null, null),
            };
            return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
        } else if ("pflegeberichte".equals(klassenschlüssel) && "kategorien".equals(katalog)) {
            // Needs at least 13 palette colours in extended mode and 4 otherwise; fewer would make
            // the array accesses below throw ArrayIndexOutOfBoundsException.
            String[] persons = devDataHelper.chartPalettes();
            Katalogeintrag[] etwas = NorlaniaApp.isExtendedMode() ? new Katalogeintrag[]{
                    new Katalogeintrag("3001", "pflegeberichte", "Wichtig", 1, "", persons[0], ""),
                    new Katalogeintrag("3002", "pflegeberichte", "Arzt", 2, "", persons[1], ""),
                    new Katalogeintrag("3003", "pflegeberichte", "Hauswirtschaft", 3, "", persons[2], ""),
                    new Katalogeintrag("3004", "pflegeberichte", "Nachtdienst", 4, "", persons[3], ""),
                    new Katalogeintrag("3005", "pflegeberichte", "Fachpflege", 5, "", persons[4], ""),
                    new Katalogeintrag("3006", "pflegeberichte", "Yolo", 6, "", persons[5], ""),
                    new Katalogeintrag("3007", "pflegeberichte", "Swag", 7, "", persons[6], ""),
                    new Katalogeintrag("3008", "pflegeberichte", "Interessant", 8, "", persons[7], ""),
                    new Katalogeintrag("3009", "pflegeberichte", "Test", 9, "", persons[8], ""),
                    new Katalogeintrag("3010", "pflegeberichte", "Apotheker", 10, "", persons[9], ""),
                    new Katalogeintrag("3011", "pflegeberichte", "Spannend", 11, "", persons[10], ""),
                    new Katalogeintrag("3012", "pflegeberichte", "Beobachten", 12, "", persons[11], ""),
                    new Katalogeintrag("3013", "pflegeberichte", "Normal", 13, "", persons[12], ""),
            } : new Katalogeintrag[]{
                    new Katalogeintrag("3001", "pflegeberichte", "Wichtig", 1, "", persons[0], ""),
                    new Katalogeintrag("3002", "pflegeberichte", "Arzt", 2, "", persons[1], ""),
                    new Katalogeintrag("3003", "pflegeberichte", "Wundversorgung", 3, "", persons[2], ""),
                    new Katalogeintrag("3004", "pflegeberichte", "Maßnahmenplanung", 4, "", persons[3], ""),
            };
            return new KatalogeintragContainer(etwas, new Nachrichtenempfaenger[]{});
        } else if ("uebergabe".equals(klassenschlüssel) && "kategorien".equals(katalog)) {
            // Returns the shared static array itself, not a copy.
            return new KatalogeintragContainer(übergabebuchKategorien, new Nachrichtenempfaenger[]{});
        } else if ("Messenger".equals(katalog)) {
            Katalogeintrag[] arr = new Katalogeintrag[]{
                    new TextModule("5001", "Guten Morgen ", 1),
                    new TextModule("5002", "Keine Ahnung", 2),
                    new TextModule("5003", "YOLO", 3),
                    new TextModule("5004", "😍", 4),
            };
            return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
        } else if ("wundfoto".equals(klassenschlüssel) && "arten".equals(katalog)) {
            Katalogeintrag[] arr = new Katalogeintrag[]{
                    new Katalogeintrag("wundart_dekubitus", "dekubitus", "Dekubitus", 1, null, null, null),
                    new Katalogeintrag("wundart_verbrennung", "verbrennung", "Verbrennung", 2, null, null, null),
                    new Katalogeintrag("wundart_ulcus_cruris", "ulcus cruris", "Ulcus cruris", 3, null, null, null),
                    new Katalogeintrag("wundart_diabetischer_ulcus", "diabetischer ulcus", "Diabetischer ulcus", 4, null, null, null),
                    new Katalogeintrag("wundart_iatrogene_wunde", "iatrogene wunde", "Iatrogene Wunde", 5, null, null, null),
                    new Katalogeintrag("wundart_tumorwunde", "tumorwunde", "Tumorwunde", 6, null, null, null),
                    new Katalogeintrag("wundart_strahlenwunde", "strahlenwunde", "Strahlenwunde", 7, null, null, null),
                    new Katalogeintrag("wundart_schnittwunde", "schnittwunde", "Schnittwunde", 8, null, null, null),
                    new Katalogeintrag("wundart_sonstige", "sonstige", "Sonstige", 9, null, null, null),
            };
            return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
        } else if ("ereignis".equals(klassenschlüssel) && "arten".equals(katalog)) {
            // The last argument is a type key, set only for "sturz" and "anfall"; the other two
            // entries pass an empty string. notizenUndVerlaufEinträge uses id "6001" for its fall
            // notes.
            Katalogeintrag[] arr = new Katalogeintrag[]{
                    new Katalogeintrag("6001", "sturz", "Sturz", 1, null, null, null, "sturz"),
                    new Katalogeintrag("6002", "schmerz", "Schmerz", 2, null, null, null, ""),
                    new Katalogeintrag("6003", "dekubitus", "Dekubitus", 3, null, null, null, ""),
                    new Katalogeintrag("6004", "anfall", "Anfall", 4, null, null, null, "anfall"),
            };
            return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
        } else if ("ereignis".equals(klassenschlüssel) && "kategorien".equals(katalog)) {
            // Needs at least three palette colours.
            String[] persons = devDataHelper.chartPalettes();
            Katalogeintrag[] arr = new Katalogeintrag[]{
                    new Katalogeintrag("rkat_pdl", "pdl", "PDL", 1, null, persons[0], null, "pdl"),
                    new Katalogeintrag("rkat_arzt", "arzt", "Arzt", 2, null, persons[1], null, "arzt"),
                    new Katalogeintrag("rkat_wundmanagement", "wundmanagement", "Wundmanagement", 3, null, persons[2], null, "wundmanagement"),
            };
            return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
        } else if ("ereignis".equals(klassenschlüssel) && "anfallsarten".equals(katalog)) {
            Katalogeintrag[] arr = new Katalogeintrag[]{
                    new Katalogeintrag("7001", "tonisch", "Tonischer Anfall", 1, null, null, null, ""),
                    new Katalogeintrag("7002", "kolik", "Kolik", 2, null, null, null, ""),
            };
            return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
        } else if ("massnahmen".equals(klassenschlüssel) && "tageszeiten".equals(katalog)) {
            // mpkat_früh and mpkat_mittag are the category ids that planungenUndMassnahmen gives
            // its two measures.
            Katalogeintrag[] arr = new Katalogeintrag[]{
                    new Katalogeintrag("mpkat_früh", "früh", "Früh", 1, null, "#C26B31", null),
                    new Katalogeintrag("mpkat_mittag", "mittag", "Mittag", 2, null, "#D74C2E", null),
                    new Katalogeintrag("mpkat_spät", "spät", "Spät", 3, null, "#7F4747", null),
                    new Katalogeintrag("mpkat_nacht", "nacht", "Nacht", 4, null, "#7E6D7A", null),
            };
            return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
        } else {
            // Reached for any catalog name not listed above, including null, because every test
            // calls equals on a literal.
            return new KatalogeintragContainer(new Katalogeintrag[]{}, new Nachrichtenempfaenger[]{});
        }
    }



    /**
     * Returns the customers filed under one initial letter, each paired with its info. French mode
     * uses its own grouping by French surname initial and builds new Kunde objects for the letters
     * c, m, p and v. German mode takes kundenInternal and, when MULTIPLY_KUNDEN is set, replaces
     * each customer with 1000 numbered copies. The preference is read on every call; letters
     * without customers give an empty array.
     */
    private Pair<Kunde, Kundeninfo>[] kunden(char anfangsbuchstabe) {
        SharedPreferences sharedPreferences = NorlaniaApp.getInstance().getSharedPreferences("NORLANIA3_SHARED_PREFERENCES", Context.MODE_PRIVATE);
        // getBoolean returns a primitive, so the boxed value is never null when it is unboxed
        // below.
        Boolean multiplyKunden = sharedPreferences.getBoolean("MULTIPLY_KUNDEN", false);

        Pair<Kunde, Kundeninfo>[] arr;
        if (franz()) {
            // Raw Pair arrays are used because Java cannot create arrays of a generic type; the
            // assignments are unchecked.
            if (anfangsbuchstabe == 'a') arr = new Pair[]{getKundeninfoPair(ahorn)};
            else if (anfangsbuchstabe == 'b') arr = new Pair[]{
                    getKundeninfoPair(bonsai),
                    getKundeninfoPair(birke)
            };
            else if (anfangsbuchstabe == 'c') {
                // A new Kunde with kastanief's id schulung31 and fixed French names is built on
                // every call; getKundeninfo still finds its info by that id.
                Kunde kunde = new Kunde("schulung31", "Fritz", "Châtaigne");
                arr = new Pair[]{
                        getKundeninfoPair(kastanie),
                        getKundeninfoPair(kunde)
                };
            } else if (anfangsbuchstabe == 'e') arr = new Pair[]{
                    getKundeninfoPair(ulme)
            };
            else if (anfangsbuchstabe == 'f') arr = new Pair[]{
                    getKundeninfoPair(tanne)
            };
            else if (anfangsbuchstabe == 'g') arr = new Pair[]{
                    getKundeninfoPair(holunder)
            };
            else if (anfangsbuchstabe == 'l') arr = new Pair[]{
                    getKundeninfoPair(linde)
            };
            else if (anfangsbuchstabe == 'm') {
                // Same pattern with lärche's id schulung32.
                Kunde kunde = new Kunde("schulung32", "Leila", "Mélèze");
                arr = new Pair[]{getKundeninfoPair(kunde)};
            } else if (anfangsbuchstabe == 'n') arr = new Pair[]{
                    getKundeninfoPair(eberesche)
            };
            else if (anfangsbuchstabe == 'o') arr = new Pair[]{
                    getKundeninfoPair(mahagoni)
            };
            else if (anfangsbuchstabe == 'p') {
                // Same pattern with fichte's id schulung30, listed before palme and pappel.
                Kunde kunde = new Kunde("schulung30", "Jean-Marie", "Picea");
                arr = new Pair[]{
                        getKundeninfoPair(kunde),
                        getKundeninfoPair(palme),
                        getKundeninfoPair(pappel)
                };
            } else if (anfangsbuchstabe == 'r') arr = new Pair[]{
                    getKundeninfoPair(robinie)
            };
            else if (anfangsbuchstabe == 's') arr = new Pair[]{
                    getKundeninfoPair(erle),
                    getKundeninfoPair(weide),
                    getKundeninfoPair(eiche),
                    getKundeninfoPair(wachholder)
            };
            else if (anfangsbuchstabe == 'v') {
                // Carries palme's id schulung33, so in French mode that id is returned under both
                // 'p' and 'v', and the builders produce records for it twice.
                Kunde kunde = new Kunde("schulung33", "Muriel", "Vigne");
                arr = new Pair[]{getKundeninfoPair(kunde)};
            } else arr = new Pair[]{};
        } else {
            // German mode always starts from kundenInternal, so subclasses that override it change
            // the customers for every builder and for getKunden.
            arr = kundenInternal(anfangsbuchstabe);
            if (multiplyKunden) {
                // Each customer is copied 1000 times with numbered id and name
                ArrayList<Pair<Kunde, Kundeninfo>> allKunden = new ArrayList<>();
                for (Pair<Kunde, Kundeninfo> k : arr) {
                    for (int i = 0; i < 1000; i++) {
                        // The copies share the Kundeninfo from kundenInternal. The index is
                        // appended to the id and surname, so "Ahorn" becomes
                        // "Ahorn0" through "Ahorn999". The original entries are replaced, not
                        // kept: 3 customers give 3000 entries.
                        allKunden.add(new Pair<>(new Kunde(
                                k.first.getKid().get() + i,
                                k.first.getVorname(),
                                k.first.getName() + i
                        ), k.second));
                    }
                }
                // The result is a raw Pair array, so the generic types are unchecked.
                arr = allKunden.toArray(new Pair[allKunden.size()]);
            }

        }

        return arr;
    }


    /**
     * Two customer properties whose keys are the kundentags used in getKundeninfo.
     */
    private HashSet<KundenEigenschaft> kundenEigenschaften() {
        HashSet<KundenEigenschaft> result = new HashSet<KundenEigenschaft>();
        result.add(new KundenEigenschaft("pflegeberatung", "Pflegeberatungskunden"));
        result.add(new KundenEigenschaft("rufbereitschaft", "Rufbereitschaft"));
        return result;
    }


    /**
     * Service with a numeric id and a label in the language chosen by franz(). Each call builds a
     * new object; the l* helpers below follow the same pattern.
     */
    private final Leistung l1() {
        return new Leistung(
                "1",
                franz() ? "hygiène part." : "kl. Toilette");
    }


    private final Leistung l11() {
        return new Leistung(
                "11",
                franz() ? "repas simple" : "einf. Mahlzeit zub.");
    }


    private final Leistung l2() {
        return new Leistung(
                "2",
                franz() ? "hygiène comp." : "gr. Toilette");
    }


    /**
     * Uses the long constructor with 1, two Kostentraeger entries and false. It is the only l*
     * helper whose service carries cost bearers, and erstelleZiele reads its id and labels.
     */
    private final Leistung l22() {
        return new Leistung(
                "22",
                franz() ? "injection" : "Injektion",
                1,
                new Kostentraeger[]{
                        new Kostentraeger(
                                new BackendId("kostenträger1"),
                                "Amt für getragene Kosten"
                        ),
                        new Kostentraeger(
                                new BackendId("kostenträger1"),
                                "SelfPayPatient"
                        )
                },
                false
        );
    }


    private final Leistung l24() {
        return new Leistung(
                "24",
                franz() ? "appl. médic." : "Medigabe");
    }


    private final Leistung l26() {
        return new Leistung(
                "26",
                franz() ? "collyre" : "Augentropfen");
    }


    private final Leistung l30() {
        return new Leistung(
                "30",
                franz() ? "mettre bas de cont." : "anz. Kompress.str.");
    }


    private final Leistung l31() {
        return new Leistung(
                "31",
                franz() ? "lever bas de cont." : "ausz. Kompress.str.");
    }


    private final Leistung l33() {
        return new Leistung(
                "33",
                franz() ? "chang. bandage" : "Verbandwechsel");
    }


    private final Leistung l34() {
        return new Leistung(
                "34",
                franz() ? "à 15min faire les courses" : "je 15min Einkaufen");
    }


    /**
     * Copies the id and kurzbezeichner of l34() and passes 2 as the third argument. l35anz4 below
     * does the same with l35() and 4; both are used for linde's German task.
     */
    private final Leistung l34anz2() {
        return new Leistung(this.l34().id,
                this.l34().kurzbezeichner,
                2
        );
    }


    private final Leistung l35() {
        return new Leistung(
                "35",
                franz() ? "à 15min lav/nett/repas" : "je 15min Wa/Bü/Pu");
    }


    private final Leistung l35anz4() {
        return new Leistung(this.l35().id,
                this.l35().kurzbezeichner,
                4);
    }


    private final Leistung l5() {
        return new Leistung(
                "5",
                franz() ? "ass. toil." : "H.b. Ausscheidung");
    }



    private final Leistung l7() {
        return new Leistung(
                "7",
                franz() ? "mobilité" : "Mobilisation");
    }


    private final Leistung l8() {
        return new Leistung(
                "8",
                franz() ? "nutrition min." : "einf. H.b. Nahrung");
    }


    /**
     * Fixed German labels that do not change with franz().
     */
    private final Leistung mn01() {
        return new Leistung(
                "100",
                "Freizeitangebot");
    }


    private final Leistung mn02() {
        return new Leistung(
                "101",
                "Kochen lernen");
    }

	
	/**
	 * Texts of the three-message thread in the "alle" room; chatNachrichten passes each as the
	 * last argument of createMessage.
	 */
	private static final String BLITZERMELDUNG = "Hallo zusammen, habe am Marktplatz Ecke Schlossstraße einen Blitzer entdeckt. Paßt auf!!!";


	private static final String BLITZERMELDUNG_ANTWORT_1 = "Uff - danke für den Hinweis";


	private static final String BLITZERMELDUNG_ANTWORT_2 = "Der war da letzte Woche auch schon";


	// Gleichverteilte Zufallszahl im Bereich [0, n)
	private static long nextLong(Random rng, long n) {
		long bits, val;
		do {
			// Shifting left and then unsigned right clears the sign bit, leaving a uniform value
			// from 0 to 2^63 − 1.
			bits = (rng.nextLong() << 1) >>> 1;
			// The loop test after this line rejects draws in the final incomplete block of n
			// values: there bits − val + (n − 1) passes Long.MAX_VALUE and turns negative, so a
			// new draw is taken. Example with n = 3: 2^63 leaves remainder 2, so the draws 2^63 −
			// 2 and 2^63 − 1 both overflow and are rejected, and every remainder keeps the same
			// count. n must be positive; n = 0 throws ArithmeticException.
			val = bits % n;
		} while (bits - val + (n - 1) < 0L);
		return val;
	}

	
	/**
	 * Reads the whole body at a URL into a String in 1024-character chunks. No charset is given,
	 * so the platform default decodes the bytes. The reader is closed in finally even when reading
	 * fails, and any IOException reaches the caller.
	 */
	private static String readUrl(String urlString) throws IOException {
	    BufferedReader reader = null;
	    try {
	        URL url = new URL(urlString);
	        reader = new BufferedReader(new InputStreamReader(url.openStream()));
	        StringBuffer buffer = new StringBuffer();
	        int read;
	        char[] chars = new char[1024];
	        while ((read = reader.read(chars)) != -1)
	            buffer.append(chars, 0, read); 

	        return buffer.toString();
	    } finally {
	        if (reader != null)
	            reader.close();
	    }
	}

	
	/**
	 * Builds the preview for the day tage days from now. Only day 0 and days after 1 have shifts:
	 * tage 0 gives the late shift alone, tage 2 or more an early and a late shift, and tage 1 or a
	 * negative value none. The cin then picks the staff member. brombeere's preview is filed under
	 * mohn, and an unknown cin gets vorschauContainer(2).
	 */
	public static Dienstauftrag2 vorschauFolgetagDaten(final String mitarbeiterCin, final int tage) {
    	final Calendar cal = Calendar.getInstance();
    	// Adds whole 24-hour spans to the time from Clock and reads day and month through
    	// Calendar, which rolls over month ends. Calendar months are 0-based, hence the + 1. Day
    	// and month are not zero-padded, and each is followed by a dot.
    	final Date datum = new Date(Clock.getInstance().currentTimeMillis() + 86400000L * tage);
    	cal.setTime(datum);
    	final int datTag = cal.get(Calendar.DATE);
    	final int datMon = cal.get(Calendar.MONTH) + 1;
    	final String datumStr = datTag + "." + datMon + ".";
    	
    	
    	Vorschau vs;
    	Dienst[] dienste;
    	if (tage == 0) {
    		dienste = new Dienst[1];
    	} else if (tage > 1) {
    		dienste = new Dienst[2];
    		dienste[0] = devDataHelper.createShift("1", "06:30", "09:25", franz() ? "tour inf. Fribourg M2" : "Tour Freiburg Früh", "5", 4, new VorschauTaetigkeit[] {
    			erzeugeVorschauTaetigkeit("06:30", franz() ? "bureau: préparation" : "Büro: Rüstzeit"),
    			erzeugeVorschauTaetigkeit("06:35", null, null, TaetigkeitHelper.bezeichnerKundeLang(ulme), "2", null, false),
    			erzeugeVorschauTaetigkeit("07:03", TaetigkeitHelper.bezeichnerKundeLang(holunder)),
    			erzeugeVorschauTaetigkeit("07:32", null, null, TaetigkeitHelper.bezeichnerKundeLang(pappel), "21", null, false),
    			erzeugeVorschauTaetigkeit("08:18", null, null, TaetigkeitHelper.bezeichnerKundeLang(erle), "4", null, false),
    			erzeugeVorschauTaetigkeit("08:47", null, null, TaetigkeitHelper.bezeichnerKundeLang(tanne), "7", null, false),
    		});
    	} else {
    		dienste = new Dienst[0];
    	}
    	// Writing into the last slot puts the late shift at index 0 for day 0, and at index 1
    	// after the early shift for the later days.
    	if (dienste.length > 0) {
			dienste[dienste.length - 1] = erstelleDienstMitSchluesselUndFahrzeug("2", "16:15", "18:55", franz() ? "tour inf. Fribourg S1" : "Tour Freiburg Spät", "Bitte vor Tanken PDL anrufen", "5", 3, "FR-LUB 42 (Porsche 911)", new VorschauTaetigkeit[] {
    			erzeugeVorschauTaetigkeit("16:15", "16:21", "6", TaetigkeitHelper.bezeichnerKundeLang(linde), "", null, true),
    			erzeugeVorschauTaetigkeitGeburtstagMorgen("16:27", "16:40", "13", TaetigkeitHelper.bezeichnerKundeLang(eiche), "101", "", null, false),
    			erzeugeVorschauTaetigkeit("16:44", "16:52", "8", TaetigkeitHelper.bezeichnerKundeLang(kastanie), "19", null, false),
    			erzeugeVorschauTaetigkeitGeburtstagHeute("17:01", "17:28", "27", TaetigkeitHelper.bezeichnerKundeLang(kiefer), "99", "11", null, true, "Viele Leistungen geplant.\nViel Stress am Geburtstag.\nAm Wochenende dann Party."),
    			erzeugeVorschauTaetigkeit("17:30", "18:17", "47", TaetigkeitHelper.bezeichnerKundeLang(ulme), "2", null, false),
    			erzeugeVorschauTaetigkeit("18:25", franz() ? "tâche diverse: prendre l\'essence" : "Sonstige Zeit: Reifenwechsel"),
    		});
    	}
    	
		Mitarbeiter mitarbeiter;
		if (butterblume.getCin().equals(mitarbeiterCin)) {
			mitarbeiter = butterblume;
			// Only butterblume's preview carries an extra note and an empty area list.
			vs = new Vorschau(datumStr, null, "Bitte nach Dienst Stammdaten aktualisieren!", dienste, new Bereich[] {});
		} else if (anemone.getCin().equals(mitarbeiterCin)) {
			mitarbeiter = anemone;
			vs = new Vorschau(datumStr, dienste);
		} else if (chrysantheme.getCin().equals(mitarbeiterCin)) {
			mitarbeiter = chrysantheme;
			// chrysantheme gets no shifts on day 0, but the same shifts as the others on later
			// days.
			vs = new Vorschau(datumStr, tage == 0 ? new Dienst[] {} : dienste);
		} else if (mohn.getCin().equals(mitarbeiterCin)){
			mitarbeiter = mohn;
			vs = new Vorschau(datumStr, new Dienst[] {});
		} else if (brombeere.getCin().equals(mitarbeiterCin)){
			// diese Vorschau wird ebenfalls dem Mitarbeiter mohn zugeordnet
			mitarbeiter = mohn;
			vs = new Vorschau(datumStr, dienste);
		} else {
			return vorschauContainer(2);
		}
		return vorschauContainer(mitarbeiter, vs);
    }


	/**
	 * Eight planned tasks of the evening tour: seven care visits and a closing office task, in
	 * French or German. Numbers start at woche * 100 + 10 and then rise by one, so woche 0 gives
	 * 10 to 17, and woche 99, which getDienstauftrag uses for a swap, gives 9910 to 9917.
	 */
	private GeplanteTaetigkeit[] taetigkeitenAnemone(final int woche) {
		if(franz()) {
			GeplanteTaetigkeit[] taetigkeiten = new GeplanteTaetigkeit[8];
			
			int abfolge = woche * 100;
			Leistungen leistungen;
			Kunde kunde;

			leistungen = new Leistungen();
			leistungen.add(ae202());
			leistungen.add(ae209());
			leistungen.add(ae302());
			// abfolge += 10 advances the counter and passes the new value, and kunde = pappel
			// assigns inside the argument list, so getKundeninfo(kunde) sees the same customer.
			taetigkeiten[0] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 10, kunde = pappel, getKundeninfo(kunde), 1, leistungen, "17:45", "17:55", "10", "15", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(ae202());
			leistungen.add(n21());
			leistungen.add(ae303());
			taetigkeiten[1] = new GeplanteTaetigkeit(erzeugeVersorgungMitMedis(abfolge += 1, kunde = erle, getKundeninfo(kunde), 2, leistungen, "17:57", "18:05", "8", "2", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(ae316());
			leistungen.add(tg119());
			taetigkeiten[2] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 1, kunde = eiche, getKundeninfo(kunde), 3, leistungen, "18:07", "18:28", "21", "2", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(ae202());
			leistungen.add(ae204());
			leistungen.add(ae211());
			leistungen.add(ae302());
			leistungen.add(ae316());
			// Copy of so115() with 2 as the third argument.
			leistungen.add(new Leistung(so115().id, so115().kurzbezeichner, 2));
			taetigkeiten[3] = new GeplanteTaetigkeit(erzeugeVersorgungFix(abfolge += 1, kunde = linde, getKundeninfo(kunde), 4, leistungen, "18:34", "18:45", "11", "6"));

			leistungen = new Leistungen();
			leistungen.add(ae203());
			leistungen.add(ae204());
			leistungen.add(ae208());
			leistungen.add(ae209());
			leistungen.add(ae218());
			leistungen.add(ae302());
			leistungen.add(ae306());
			leistungen.add(ae318());
			leistungen.add(n26());
			taetigkeiten[4] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 1, kunde = tanne, getKundeninfo(kunde), 5, leistungen, "18:54", "19:10", "16", "9", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(ae201());
			leistungen.add(ae306());
			leistungen.add(ae317());
			taetigkeiten[5] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 1, kunde = kastanie, getKundeninfo(kunde), 6, leistungen, "19:12", "19:35", "23", "2", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(ae215());
			leistungen.add(ae318());
			leistungen.add(n18());
			taetigkeiten[6] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 1, kunde = kiefer, getKundeninfo(kunde), 7, leistungen, "19:37", "19:57", "20", "2", null, null, null));

			String bezeichner = "1";
			// Only the kurzbezeichner of the SubtypeEntry is used. In this branch !franz() is
			// false, so the label is the French one.
			taetigkeiten[7] = new GeplanteTaetigkeit(erzeugeAndereTaetigkeit(abfolge += 1, TaetigkeitsTyp.BUERO, 8, new SubtypeEntry(bezeichner, !franz() ? "Teamsitzung" : "réunion", -1).kurzbezeichner, "20:00", "20:50", "50", "3", "Musterstraße 1", "79102", "Freiburg"));

			return taetigkeiten;
		} else {
			GeplanteTaetigkeit[] taetigkeiten = new GeplanteTaetigkeit[8];

			int abfolge = woche * 100;
			Leistungen leistungen;
			Kunde kunde;

			leistungen = new Leistungen();
			leistungen.add(l1());
			leistungen.add(l11());
			taetigkeiten[0] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 10, kunde = pappel, getKundeninfo(kunde), 1, leistungen, "17:45", "17:55", "10", "15", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(l24());
			leistungen.add(l33());
			leistungen.add(l31());
			taetigkeiten[1] = new GeplanteTaetigkeit(erzeugeVersorgungMitMedis(abfolge += 1, kunde = erle, getKundeninfo(kunde), 2, leistungen, "17:57", "18:05", "8", "2", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(l1());
			leistungen.add(l7());
			taetigkeiten[2] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 1, kunde = eiche, getKundeninfo(kunde), 3, leistungen, "18:07", "18:28", "21", "2", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(l34anz2());
			leistungen.add(l35anz4());
			// The only German task built with erzeugeVersorgungFix; it also carries a note.
			taetigkeiten[3] = new GeplanteTaetigkeit(erzeugeVersorgungFix(abfolge += 1, kunde = linde, getKundeninfo(kunde), 4, leistungen, "Schmutzwäsche auf Balkon!", "18:34", "18:45", "9", "6", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(l2());
			leistungen.add(l11());
			taetigkeiten[4] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 1, kunde = tanne, getKundeninfo(kunde), 5, leistungen, "18:54", "19:10", "16", "9", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(l1());
			leistungen.add(l5());
			taetigkeiten[5] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 1, kunde = kastanie, getKundeninfo(kunde), 6, leistungen, "19:12", "19:35", "23", "2", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(l1());
			taetigkeiten[6] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 1, kunde = kiefer, getKundeninfo(kunde), 7, leistungen, "19:37", "19:57", "20", "2", null, null, null));

			String bezeichner = "1";
			// In this branch !franz() is true, so the German label is used.
			taetigkeiten[7] = new GeplanteTaetigkeit(erzeugeAndereTaetigkeit(abfolge += 1, TaetigkeitsTyp.BUERO, 8, new SubtypeEntry(bezeichner, !franz() ? "Teamsitzung" : "réunion", -1).kurzbezeichner, "20:00", "20:50", "50", "3", "Musterstraße 1", "79102", "Freiburg"));

			return taetigkeiten;
		}

	}


	/**
	 * Ids fr-901, fr-306, fr-308 and fr-313 of these four helpers match the entries at the same
	 * positions in catalogs fr-9 and fr-3.
	 */
	private final Leistung tg119() {
		return new Leistung("fr-901", "TG119 médicament");
	}


	private final Leistung n18() {
		return new Leistung("fr-306", "N18 Injection sc");
	}


	private final Leistung n21() {
		return new Leistung("fr-308", "N21 Pansement petit");
	}


	private final Leistung n26() {
		return new Leistung("fr-313", "N26 Bandage compressif");
	}


	/**
	 * Builds three chat rooms: a ten-message thread in raum_1, an empty raum_2, and the
	 * three-message thread in raum_3. Messages carry yesterday's date with the given clock times.
	 * Unread counts are random: 0 or 1 for raum_1, 0 for raum_2 and 0 to 3 for raum_3. The
	 * Firebase keys come from the running app's message factory, so NorlaniaApp must be
	 * initialised first.
	 */
	@Override
	public final HashMap<ChatRoom, List<ChatNachricht>> chatNachrichten() {
		final HashMap<ChatRoom, List<ChatNachricht>> result = new HashMap<ChatRoom, List<ChatNachricht>>();

		final Random rand = new Random();

		final List<ChatNachricht> chatSued = new ArrayList<ChatNachricht>();
		final List<ChatNachricht> alleNachrichten = new ArrayList<ChatNachricht>();
		final List<FirebaseKey> firebaseKeys = NorlaniaApp.getInstance().getCore().getMessageFactory().listFirebaseKeys();

		// Alle Stadtteile
		alleNachrichten.add(createMessage(firebaseKeys, 9, 58, 0, anemone, "Freiburg Süd Mitte Tag", BLITZERMELDUNG));
		alleNachrichten.add(createMessage(firebaseKeys, 10, 1, 0, butterblume, "Freiburg Süd Früh", BLITZERMELDUNG_ANTWORT_1));
		alleNachrichten.add(createMessage(firebaseKeys, 10, 2, 0, mohn, "Freiburg Ost Tag", BLITZERMELDUNG_ANTWORT_2));

		// Stadtteil Süd
		{
			// The seconds argument orders messages sent within the same minute, e.g. 11:03:00
			// before 11:03:01.
			chatSued.add(createMessage(firebaseKeys, 11, 1, 0, orchidee, "Freiburg Süd Früh 2", "Hey, kann mir jemand helfen? Ich brauche 2. Person bei Frau Tanne. Der Lifter ist kaputt. So gegen 11:30 Uhr."));
			chatSued.add(createMessage(firebaseKeys, 11, 3, 0, anemone, "Freiburg Süd Mitte Tag", "Wo wohnt sie denn?"));
			chatSued.add(createMessage(firebaseKeys, 11, 3, 1, orchidee, "Freiburg Süd Früh 2", "Unterwiehre, Am Beispielplatz 3"));
			chatSued.add(createMessage(firebaseKeys, 11, 4, 0, butterblume, "Freiburg Süd Früh", "Ich könnte vorbei kommen. Sagst du 10 Min vorher Bescheid?"));
			chatSued.add(createMessage(firebaseKeys, 11, 4, 1, anemone, "Freiburg Süd Mitte Tag", "Ich kann auch, bin auch in der Unterwiehre."));
			chatSued.add(createMessage(firebaseKeys, 11, 5, 0, orchidee, "Freiburg Süd Früh 2", "Super, melde mich und ihr schaut, bei wem es gerade passt. Bis später"));
			chatSued.add(createMessage(firebaseKeys, 11, 35, 0, orchidee, "Freiburg Süd Früh 2", "Bescheid 😉"));
			chatSued.add(createMessage(firebaseKeys, 11, 36, 0, anemone, "Freiburg Süd Mitte Tag", "Bei mir ist gerade schlecht 🙁. Maria, kannst du?"));
			chatSued.add(createMessage(firebaseKeys, 11, 37, 0, butterblume, "Freiburg Süd Früh", "Passt super, bin gerade fertig. kann in 10 Minuten da sein."));
			chatSued.add(createMessage(firebaseKeys, 11, 38, 0, orchidee, "Freiburg Süd Früh 2", "Alles klar. Ich geh schon mal rein. Parken kannst du auf dem Hof. Bis gleich."));
		}
		// ChatRoom objects are the map keys, and a HashMap does not keep insertion order, so
		// callers cannot rely on the rooms coming back in this order.
		result.put(erstelleRaum("raum_1", "Freiburg Süd", rand.nextInt(2)), chatSued);

		// Stadtteil West
		final List<ChatNachricht> chatWest = new ArrayList<ChatNachricht>();
		result.put(erstelleRaum("raum_2", "Freiburg West", 0), chatWest);

		result.put(erstelleRaum("raum_3", "alle", rand.nextInt(4)), alleNachrichten);

		return result;
	}


	/**
	 * Returns a new empty map on each call. getDienstauftragInternal and getKunden pass it on, and
	 * subclasses may override it.
	 */
	protected Map<Kunde, Set<Bewilligung>> bewilligungen() {
		return new HashMap<>();
	}


	/**
	 * French service with id fr-602, the same entry that catalog fr-6 lists second.
	 */
	private final Leistung so115() {
		return new Leistung("fr-602", "SO115 Surveillance/Garde ind.");
	}


	// Vorschau der Tätigkeiten aus fremden Diensten, die getauscht werden können
	private final VorschauTaetigkeit[] vorschauTaetigkeitenTauschbareDienste() {
		// Uses shift 3, so the preview ids are the planungsId values of
		// fremdeDiensteTaetigkeiten(3). taetigkeitenUebernehmen receives those ids back, and
		// fremdeTaetigkeit finds them again.
		final Taetigkeit[] taetigkeiten = fremdeDiensteTaetigkeiten(3);
		final VorschauTaetigkeit[] vorschauTaetigkeiten = new VorschauTaetigkeit[taetigkeiten.length];
		for (int i = 0; i < taetigkeiten.length; i++) {
			final Taetigkeit taetigkeit = taetigkeiten[i];
			final Kunde kunde = taetigkeit.einzelKunde();
			final Kundeninfo kundeninfo = taetigkeit.einzelKundeninfo();
			// Care visits are labelled with the customer's long name, other tasks by type and
			// subtype. A care visit without a single customer gets an empty label.
			final String bezeichner = taetigkeit.istVersorgung()
					? (kunde != null ? TaetigkeitHelper.bezeichnerKundeLang(kunde) : "")
					: TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(taetigkeit);
			// Key number, key hint and birthday fields come from the customer info and fall back
			// to null or "" when it is missing. Begin and end are filtered by
			// zeigeEinsatzzeiten(), as in the other preview builders.
			vorschauTaetigkeiten[i] = new VorschauTaetigkeit("" + taetigkeit.tid.planungsId(), bezeichner,
					kundeninfo != null ? kundeninfo.schluesselnummer : null,
					kundeninfo != null ? kundeninfo.schluesselhinweis : null,
					taetigkeit.medis, taetigkeit.fix, "",
					kundeninfo != null ? kundeninfo.geburtstagHeute : "",
					kundeninfo != null ? kundeninfo.geburtstagMorgen : "",
					kundeninfo != null ? kundeninfo.geburtstagGestern : "",
					zeigeEinsatzzeiten() && taetigkeit.beginn.length() > 0 ? taetigkeit.beginn : "",
					zeigeEinsatzzeiten() && taetigkeit.ende.length() > 0 ? taetigkeit.ende : "",
					"" + taetigkeit.dauer, null);
		}
		return vorschauTaetigkeiten;
	}


	/**
	 * Returns the work order for a cin. A non-empty kommandos string is parsed as XML first; if
	 * the result contains "tausche-dienst", the caller gets taetigkeitenAnemone(99) instead of its
	 * own order. An IOException from parsing is logged and the normal order follows. kommandos
	 * must not be null; modus and option are not read.
	 */
	@Override
	public DienstauftragContainer getDienstauftrag(final String kennung, final BookingQueue modus, final String kommandos, final boolean option) {
		Logger.getLogger().debug(3, "DevNorlaniaCommunicator.getDienstauftrag", "<<called>>");
		simuliereDatenübertragung();
		if (kommandos.length() > 0) {
			try {
				if (XmlParser.parse(new StringCharReader(kommandos)).contains("tausche-dienst")) {
					return erzeugeDaContainer(taetigkeitenAnemone(99));
				}
			} catch (IOException e) {
				Logger.getLogger().error(3, "DevNorlaniaCommunicator.getDienstauftrag",
						"Fehler beim Parsen der Kommandos: " + e.getMessage());
				e.printStackTrace();
			}
		}
		return getDienstauftragInternal(kennung);
	}


    /**
     * Picks the work order by cin. butterblume gets a full tour plus every record collection of
     * this instance. anemone gets her tour, a vehicle and the records, but no permits, plannings
     * or thresholds. chrysantheme and mohn get an empty order, and lotus, brombeere and begonie
     * smaller variants with fresh empty maps. Any other cin gives
     * DienstauftragContainer.cinFalsch(). The method is protected, so subclasses may override it.
     */
    protected DienstauftragContainer getDienstauftragInternal(String cin)
    {
        if (butterblume.getCin().equals(cin))
        {
            GeplanteTaetigkeit[] taetigkeiten;
            if (franz())
            {
                taetigkeiten = new GeplanteTaetigkeit[7];
                // The French branch passes only the subtype's label string and no address; the
                // German branch below passes the SubtypeEntry itself together with an address.
                taetigkeiten[0] = new GeplanteTaetigkeit(erzeugeAndereTaetigkeitMitNotiz(1, TaetigkeitsTyp.BUERO, 1, new SubtypeEntry("2",
                        franz() ? "transmissions" : "Rüstzeit", -1).kurzbezeichner,
                        "Pas oubliés les médicaments!", "06:30", "06:40", "10", "0", null, null, null));

                Leistungen leistungenUlme = new Leistungen();
                leistungenUlme.add(ae202());
                leistungenUlme.add(ae209());
                leistungenUlme.add(ae302());
                leistungenUlme.add(ae307());
                taetigkeiten[1] = new GeplanteTaetigkeit(erzeugeVersorgung(2, ulme, getKundeninfo(ulme), 2, leistungenUlme,
                        "06:42", "06:59", "17", "12", null, null, null));

                Leistungen leistungenHolunder = new Leistungen();
                leistungenHolunder.add(ae202());
                leistungenHolunder.add(ae303());
                leistungenHolunder.add(ae307());
                taetigkeiten[2] = new GeplanteTaetigkeit(erzeugeVersorgungMitMedis(3, holunder, getKundeninfo(holunder), 3, leistungenHolunder,
                        "07:03", "07:21", "18", "4", null, null, null));

                Leistungen leistungenPappel = new Leistungen();
                leistungenPappel.add(ae202());
                leistungenPappel.add(ae204());
                leistungenPappel.add(ae211());
                leistungenPappel.add(ae302());
                leistungenPappel.add(ae316());
                leistungenPappel.add(so115());
                taetigkeiten[3] = new GeplanteTaetigkeit(erzeugeVersorgung(4, pappel, getKundeninfo(pappel), 4, leistungenPappel,
                        "07:32", "08:16", "44", "11", null, null, null));

                // Starts from l22() and l24(), whose labels come from franz() and are therefore
                // French here too, then adds two French-only services.
                Leistungen leistungenErle = new Leistungen(Arrays.asList(new Leistung[] { l22(), l24() }));
                leistungenErle.add(ae316());
                leistungenErle.add(tg119());
                taetigkeiten[4] = new GeplanteTaetigkeit(erzeugeVersorgung(5, erle, getKundeninfo(erle), 5, leistungenErle,
                        "08:18", "08:42", "24", "2", null, null, null));

                Leistungen leistungenTanne = new Leistungen();
                leistungenTanne.add(ae201());
                leistungenTanne.add(ae306());
                leistungenTanne.add(ae317());
                taetigkeiten[5] = new GeplanteTaetigkeit(erzeugeVersorgung(6, tanne, getKundeninfo(tanne), 6, leistungenTanne,
                        "08:47", "09:00", "13", "5", null, null, null));

                taetigkeiten[6] = new GeplanteTaetigkeit(erzeugeAndereTaetigkeit(8, TaetigkeitsTyp.BUERO, 8, new SubtypeEntry("3",
                        franz() ? "transmissions" : "Übergabe, Nachbesprechung", -1), "09:08", "09:25", "17", "8", null, null, null));
            }
            else
            {
                taetigkeiten = new GeplanteTaetigkeit[8];
                taetigkeiten[0] = new GeplanteTaetigkeit(erzeugeAndereTaetigkeitMitNotiz(1, TaetigkeitsTyp.BUERO, 1, new SubtypeEntry("2",
                        franz() ? "transmissions" : "Rüstzeit", -1),
                        "Medis nicht vergessen!", "06:30", "06:40", "10", "0", "Musterweg 1", "12345", "Musterstadt"));

                Leistungen leistungenUlme = new Leistungen();
                leistungenUlme.add(l1());
                leistungenUlme.add(l26());
                taetigkeiten[1] = new GeplanteTaetigkeit(erzeugeVersorgung(2, ulme, getKundeninfo(ulme), 2, leistungenUlme,
                        "06:42", "06:59", "17", "2", null, null, null));

                Leistungen leistungenHolunder = new Leistungen();
                // Uses the five-argument Leistung constructor, which adds 1 and a multi-line text
                // of sub-steps to the plain id and label.
                leistungenHolunder.add(new Leistung("2", franz() ? "hygiène comp." : "gr. Toilette", 1, "- Duschen\n- Baden\n- Waschen", null));
                leistungenHolunder.add(l24());
                taetigkeiten[2] = new GeplanteTaetigkeit(erzeugeVersorgungMitMedis(3, holunder, getKundeninfo(holunder), 3, leistungenHolunder,
                        "07:03", "07:21", "18", "4", null, null, null));

                Leistungen leistungenPappel = new Leistungen();
                leistungenPappel.add(l1());
                leistungenPappel.add(l8());
                leistungenPappel.add(l22());
                // Uses the longer overload with a second, empty Leistungen list, a note and two
                // trailing booleans set to true; palme's task below uses the same overload with a
                // second list and false, false.
                taetigkeiten[3] = new GeplanteTaetigkeit(erzeugeVersorgung(4, pappel, getKundeninfo(pappel), 4, leistungenPappel, new Leistungen(),
                        "diesmal bitte Fischweckle zubereiten. Am alten Hafen gibt's tolle Anchovis. " +
                                "Besuchszeit reicht für kleinen Spaziergang",
                        "07:32", "08:16", "44", "11", null, null, null, true, true));

                Leistungen leistungenErle = new Leistungen();
                leistungenErle.add(l1());
                leistungenErle.add(l8());
                taetigkeiten[4] = new GeplanteTaetigkeit(erzeugeVersorgung(5, erle, getKundeninfo(erle), 5, leistungenErle,
                        "10:18", "08:42", "24", "2", null, null, null));

                Leistungen leistungenTanne = new Leistungen();
                leistungenTanne.add(l1());
                leistungenTanne.add(l30());
                leistungenTanne.add(l26());
                taetigkeiten[5] = new GeplanteTaetigkeit(erzeugeVersorgung(6, tanne, getKundeninfo(tanne), 6, leistungenTanne,
                        "08:47", "09:00", "13", "5", null, null, null));

                Leistungen leistungenPalme = new Leistungen();
                leistungenPalme.add(l1());
                Leistungen weitereLeistungenPalme = new Leistungen();
                weitereLeistungenPalme.add(l2());
                taetigkeiten[6] = new GeplanteTaetigkeit(erzeugeVersorgung(7, palme, getKundeninfo(palme), 7, leistungenPalme, weitereLeistungenPalme,
                        "", "09:03", "09:14", "11", "3", null, null, null, false, false));

                taetigkeiten[7] = new GeplanteTaetigkeit(erzeugeAndereTaetigkeitMitNotiz(8, TaetigkeitsTyp.BUERO, 8,
                        new SubtypeEntry("3", franz() ? "transmissions" : "Übergabe, Nachbesprechung", -1),
                        "Doku in Übergabebuch!", "09:20", "09:25", "5", "6", "Musterweg 1", "12345", "Musterstadt"));
            }
            // Passes the instance-wide collections, so the ids inside match those returned by
            // getKunden.
            return erzeugeDaContainer(taetigkeiten, wundenUndVerlaufEinträge, risikenUndVerlaufEinträge, notizenMitVerlaufEinträgen,
                    sammlungenUndAnhänge, mediPlanErfassungen, bewilligungen(), planungenUndMassnahmen, grenzwerte, kundenEigenschaften);
        }

        if (anemone.getCin().equals(cin))
        {
            // Sends the wound, risk, note, collection and medication records, but new empty
            // containers for permits, plannings and thresholds.
            return erzeugeDaContainer(
                    taetigkeitenAnemone(0),
                    new Fahrzeug("1", "FR-PP 123, Fiat Punto", 1, "Tankkarte im Handschuhfach"),
                    wundenUndVerlaufEinträge,
                    risikenUndVerlaufEinträge,
                    notizenMitVerlaufEinträgen,
                    sammlungenUndAnhänge,
                    mediPlanErfassungen,
                    new HashMap<>(), // keine Bewilligungen
                    new HashSet<ParseMassnahmenplanungResult>(), // keine Maßnahmenplanungen
                    new HashMap<Kunde, Set<KundenspezifischeGrenzwerte>>(), // keine Grenzwerte
                    kundenEigenschaften);
        }

        // Both get a container with no arguments.
        if (chrysantheme.getCin().equals(cin) || mohn.getCin().equals(cin))
        {
            return erzeugeDaContainer();
        }

        if (lotus.getCin().equals(cin))
        {
            // No record collections, only the tasks and a vehicle.
            return erzeugeDaContainer(taetigkeitenAnemone(0), new Fahrzeug("FRML456", "FR-ML 456, Mercedes CLK", 1));
        }

        if (brombeere.getCin().equals(cin))
        {
            // Area Süd with fresh empty record maps; only the customer properties are shared.
            return erzeugeDaContainer(taetigkeitenAnemone(0), new Fahrzeug("FRBB42", "FR-BB 42, Bentley", 1), TrainingCommunicator.bereichSüd,
                    new HashMap<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>>(),
                    new HashMap<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>>(),
                    new HashSet<ParseNotizResult>(),
                    new HashMap<Kunde, Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>>(),
                    new HashMap<Kunde, Set<MediPlanErfassung>>(),
                    new HashMap<>(),
                    new HashSet<ParseMassnahmenplanungResult>(),
                    new HashMap<Kunde, Set<KundenspezifischeGrenzwerte>>(),
                    kundenEigenschaften);
        }

        if (begonie.getCin().equals(cin))
        {
            // No tasks, Fahrzeug.KEIN_FAHRZEUG and area West.
            return erzeugeDaContainer(new GeplanteTaetigkeit[0], Fahrzeug.KEIN_FAHRZEUG, TrainingCommunicator.bereichWest,
                    new HashMap<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>>(),
                    new HashMap<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>>(),
                    new HashSet<ParseNotizResult>(),
                    new HashMap<Kunde, Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>>(),
                    new HashMap<Kunde, Set<MediPlanErfassung>>(),
                    new HashMap<>(),
                    new HashSet<ParseMassnahmenplanungResult>(),
                    new HashMap<Kunde, Set<KundenspezifischeGrenzwerte>>(),
                    kundenEigenschaften);
        }

        // Reached for every cin not matched above, including null, since each test calls equals on
        // a staff member's cin.
        return DienstauftragContainer.cinFalsch();
    }


    /**
     * Dispatches on the catalog family. For "lk" the arguments are passed on by position as name,
     * id, version and einzelkatalogid, so the catalog id is read from serie. For "ak" and for any
     * other family, artikelKatalog is asked with serie as key, which gives an empty catalog for
     * keys other than ak-1 to ak-4. The final int argument is not read.
     */
    @Override
    public KatalogContainer getEinzelkatalog(String KatalogEingang, String cin, String serie, String einzelkatalog, String datum, int derzeitExistierenderDienstauftragZurNachbarschaftsversorgung)
            throws HttpException
    {
        if ("lk".equals(KatalogEingang))
        {
            return getEinzelkatalogLeitstungskatalog(cin, serie, einzelkatalog, datum);
        }
        else if ("ak".equals(KatalogEingang))
        {
            return artikelKatalog(cin, serie);
        }
        else
        {
            // The log entry carries the tag getMehrfachkatalogUebersicht, not this method's name.
            Logger.getLogger().info(3, "DevNorlaniaCommunicator.getMehrfachkatalogUebersicht",
                    "Für diesen Mehrfachkatalog (" + KatalogEingang + ") sind bisher keine Einzelkataloge in der Schulung vorgesehen!");
            return artikelKatalog(cin, serie);
        }

    }


    @Override
    public KatalogeintragContainer getKatalog(String main, String serie)
    {
        // main becomes klassenschlüssel and serie becomes katalog.
        return katalog(main, serie);
    }


    @Override
    public KundenContainer getKunden(char kundentyp)
    {
        Logger.getLogger().verbose(3, "DevNorlaniaCommunicator.getKunden", "<<called>>");

        // Wraps the customers for one letter with the instance-wide record collections. Those
        // collections cover every customer, not only the requested letter.
        return new KundenContainer(kunden(kundentyp), wundenUndVerlaufEinträge, risikenUndVerlaufEinträge,
                sammlungenUndAnhänge, mediPlanErfassungen, bewilligungen(),
                planungenUndMassnahmen, grenzwerte, kundenEigenschaften, new Nachrichtenempfaenger[0]);
    }


    @Override
    public KundenUebersichtContainer getKundenUebersicht()
    {
        Logger.getLogger().verbose(3, "DevNorlaniaCommunicator.getKundenUebersicht", "<<called>>");

        // The French counts equal the lengths of the French lists in kunden, letter by letter.
        if (franz())
        {
            KundenUebersicht uebersicht = new KundenUebersicht();
            uebersicht.setzePflegekundenAnzahl('a', "1");
            uebersicht.setzePflegekundenAnzahl('b', "2");
            uebersicht.setzePflegekundenAnzahl('c', "2");
            uebersicht.setzePflegekundenAnzahl('e', "1");
            uebersicht.setzePflegekundenAnzahl('f', "1");
            uebersicht.setzePflegekundenAnzahl('g', "1");
            uebersicht.setzePflegekundenAnzahl('l', "1");
            uebersicht.setzePflegekundenAnzahl('m', "1");
            uebersicht.setzePflegekundenAnzahl('n', "1");
            uebersicht.setzePflegekundenAnzahl('o', "1");
            uebersicht.setzePflegekundenAnzahl('p', "3");
            uebersicht.setzePflegekundenAnzahl('r', "1");
            uebersicht.setzePflegekundenAnzahl('s', "4");
            uebersicht.setzePflegekundenAnzahl('v', "1");
            return new KundenUebersichtContainer(uebersicht, new Nachrichtenempfaenger[0]);
        }

        // The German counts are written here by hand, not derived from kundenInternal.
        KundenUebersicht uebersicht = new KundenUebersicht();
        uebersicht.setzePflegekundenAnzahl('a', "1");
        uebersicht.setzePflegekundenAnzahl('b', "2");
        uebersicht.setzePflegekundenAnzahl('e', "3");
        uebersicht.setzePflegekundenAnzahl('f', "1");
        uebersicht.setzePflegekundenAnzahl('h', "1");
        uebersicht.setzePflegekundenAnzahl('k', "3");
        uebersicht.setzePflegekundenAnzahl('l', "2");
        uebersicht.setzePflegekundenAnzahl('m', "1");
        uebersicht.setzePflegekundenAnzahl('p', "2");
        uebersicht.setzePflegekundenAnzahl('r', "1");
        uebersicht.setzePflegekundenAnzahl('s', "1");
        uebersicht.setzePflegekundenAnzahl('t', "1");
        uebersicht.setzePflegekundenAnzahl('u', "1");
        uebersicht.setzePflegekundenAnzahl('v', "1");
        uebersicht.setzePflegekundenAnzahl('w', "2");
        uebersicht.setzePflegekundenAnzahl('z', "1");
        return new KundenUebersichtContainer(uebersicht, new Nachrichtenempfaenger[0]);
    }


    @Override
    public MehrfachKatalogAntwort getMehrfachkatalogUebersicht(String KatalogEingang)
    {
        Logger.getLogger().verbose(3, "DevNorlaniaCommunicator.getMehrfachkatalogUebersicht", "<<called>>");
        Logger.getLogger().verbose(3, "DevNorlaniaCommunicator.getMehrfachkatalogUebersicht", "mehrfachkatalog: " + KatalogEingang);

        // The ids listed here are the ones getEinzelkatalog accepts. German mode lists de-1 to
        // de-3, and de-2 carries two extra strings.
        if ("lk".equals(KatalogEingang))
        {
            if (franz())
            {
                Katalog[] katalogArts = { new Katalog(KatalogEingang, "fr-1", "Hygiène", 1), new Katalog(KatalogEingang, "fr-2", "Nutrition", 2),
                        new Katalog(KatalogEingang, "fr-3", "Actes maladie", 3), new Katalog(KatalogEingang, "fr-4", "Actes maladie2", 4),
                        new Katalog(KatalogEingang, "fr-5", "Mobilité", 5), new Katalog(KatalogEingang, "fr-6", "Soutien", 6),
                        new Katalog(KatalogEingang, "fr-7", "TD", 7), new Katalog(KatalogEingang, "fr-8", "TP", 8),
                        new Katalog(KatalogEingang, "fr-9", "Actes gratuits", 9) };
                return new MehrfachKatalogAntwort(new KatalogAntwort(new ArrayList<Katalog>(Arrays.asList(katalogArts)), null), new Nachrichtenempfaenger[0]);
            }
            else
            {
                Katalog[] katalogArts = { new Katalog(KatalogEingang, "de-1", "SGB XI", 1), new Katalog(KatalogEingang, "de-2", "SGB V", 2, "Rechtskreis1", "Abrechnungsart"),
                        new Katalog(KatalogEingang, "de-3", "Serviceleistungen", 3), };
                return new MehrfachKatalogAntwort(new KatalogAntwort(new ArrayList<Katalog>(Arrays.asList(katalogArts)), null), new Nachrichtenempfaenger[0]);
            }
        }
        else if ("ak".equals(KatalogEingang))
        {
            // The same four keys that artikelKatalog fills.
            Katalog[] katalogArts = { new Katalog(KatalogEingang, "ak-1", "Inkontinenz, Ausscheidung", 1),
                    new Katalog(KatalogEingang, "ak-2", "Wundversorgung", 2), new Katalog(KatalogEingang, "ak-3", "Infusion, Spritzen, Injektion", 3),
                    new Katalog(KatalogEingang, "ak-4", "Diverses", 4) };
            return new MehrfachKatalogAntwort(new KatalogAntwort(new ArrayList<Katalog>(Arrays.asList(katalogArts)), null), new Nachrichtenempfaenger[0]);
        }
        else
        {
            Logger.getLogger().info(3, "DevNorlaniaCommunicator.getMehrfachkatalogUebersicht",
                    "Dieser Mehrfachkatalog (" + KatalogEingang + ") ist bisher nicht für die Schulung vorgesehen!");
        }

        // Also reached after the log call for unknown families, which get an empty KatalogAntwort.
        return new MehrfachKatalogAntwort(new KatalogAntwort(), new Nachrichtenempfaenger[0]);
    }


    @Override
    public byte[] holeBild(BackendId id)
    {
        simuliereDatenübertragung();
        // Treats the id's string as an asset file name and loads it through holeWundfoto. An
        // unknown name gives an empty array, not an exception.
        return holeWundfoto(id.get());
    }


    @Override
    public ByteArrayOutputStream holeCacheableVideo(String s)
    {
        // Always returns null, so callers must handle a missing video.
        return null;
    }


	@Override
	public CandyShopAppsResult holeCandyShop() {
		// Builds seven shop entries with ids "1" to "6" and "42". Icons hold drawable resource ids
		// as decimal strings, which holeImageFromUrl turns back into PNG bytes. The slogan and
		// media lists are shared instances, so several apps point at the same list objects and a
		// change to one list shows in all of them.
		List<CandyShopApp> apps = new ArrayList<>();
		CandyShopApp.StringList slogans = new CandyShopApp.StringList();
		slogans.add("kann jetzt noch mehr!");
		slogans.add("mega gut.");
		slogans.add("hat nur Vorteile.");
		slogans.add("keine Nachteile.");
		slogans.add("Gib uns dein Geld.");
		CandyShopApp.StringList sloganShort = new CandyShopApp.StringList();
		sloganShort.add("NAIS!");
		CandyShopApp.StringList sloganLong = new CandyShopApp.StringList();
		sloganLong.add("NAIS!NAIS!NAIS!NAIS!NAIS!NAIS!NAIS!NAIS!NAIS!");
		sloganLong.add("FANCYNAIS!NAIS!NAIS!NAIS!NAIS!NAIS!NAIS!NAIS!NAIS!");
		CandyShopApp.ImgVidRessourceList cont_imgvids = new CandyShopApp.ImgVidRessourceList();
		cont_imgvids.add(new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.bildseite_kopf_pflege)));
		CandyShopApp.ImgVidRessourceList contWithImage2 = new CandyShopApp.ImgVidRessourceList();
		contWithImage2.add(new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.bildseite_kopf_pflege)));
		CandyShopApp.ImgVidRessourceList cont_imgvid_mp4 = new CandyShopApp.ImgVidRessourceList();
		// The video URI is built from the running app's package name, so NorlaniaApp must be
		// initialised.
		cont_imgvid_mp4.add(new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.bildseite_kopf_pflege),
						"android.resource://" + NorlaniaApp.getInstance().getPackageName() + "/2131755040"));
		cont_imgvid_mp4.add(new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.bildseite_kopf_pflege),
						"android.resource://" + NorlaniaApp.getInstance().getPackageName() + "/2131755040"));

		apps.add(new CandyShopApp("1", "SuperFunApp!", new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.ic_arrow_downward_white_24dp)),
				AppSettings.woundPhotos.key, sloganShort, "Diese App ist de norlania das beste Produkt auf dem Markt.", slogans, cont_imgvids,
				cont_imgvid_mp4));

		apps.add(new CandyShopApp("2", "SuperNorlaniaApp!", new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.ic_keyboard_hide_white)),
				AppSettings.phoneBook.key, sloganShort,
				"Diese Äpp ist dÄ norlania das beste PrÖdukt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt.\n\n(1 Slogan, 1 Tutorial)",
				slogans, cont_imgvids, contWithImage2));

		apps.add(new CandyShopApp("3", "NichtSoCooleApp!", new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.ic_menu_white_24dp)), AppSettings.colleaguesOnDuty.key,
				sloganLong, AppSettings.colleaguesOnDuty.description + " (2 Slogans, 2 Tutorials)", slogans, cont_imgvids, cont_imgvid_mp4));

		// Passes a new empty media list as the last argument instead of one of the shared lists.
		apps.add(new CandyShopApp("42", "Jetzt kaufen!", new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.ic_add_white_24dp)),
				AppSettings.timePerService.key, sloganShort, AppSettings.timePerService.description + " (1 Slogan, 0 Tutorials)", slogans, cont_imgvids,
				new CandyShopApp.ImgVidRessourceList()));

		apps.add(new CandyShopApp("4", "CashDong!", new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.ic_scroll_down_white)),
				AppSettings.birthdaySongs.key, sloganShort, "Diese App ist de norlania das beste Produkt auf dem Markt.", slogans, cont_imgvids,
				cont_imgvid_mp4));

		apps.add(new CandyShopApp("5", "HOSM!", new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.ic_up_indicator_simple_white)),
				AppSettings.logbook.key, sloganShort, "Diese App ist de norlania das beste Produkt auf dem Markt.", slogans, cont_imgvids, cont_imgvid_mp4));

		apps.add(new CandyShopApp("6", "Mein, Dein, Unser?", new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.ic_flash_on_32dp)),
				AppSettings.myNorlania.key, sloganShort, "Diese App willst DU haben. Denn Sie ist gut.", slogans, cont_imgvids, cont_imgvid_mp4));

		return new CandyShopAppsResult(apps, new Nachrichtenempfaenger[0]);
	}


	/**
	 * Answers which shifts a staff member may swap or take over. butterblume, anemone and
	 * chrysantheme get the four evening shifts; mohn and lotus a locked result; brombeere and
	 * begonie the same shifts plus the areas Süd and West; any other cin an invalid-cin result.
	 * fuerEigenenBereich is not read.
	 */
	@Override
	public ActivationResult holeDienstTauschenUebernehmenUebersicht(boolean fuerEigenenBereich, String cin, String serverURL) {
		simuliereDatenübertragung();

		if (butterblume.getCin().equals(cin)) {
			return erzeugeFremdeDienste(fremdeDiensteTauschenKomplettUebernehmen());
		} else if (anemone.getCin().equals(cin)) {
			return erzeugeFremdeDienste(fremdeDiensteTauschenKomplettUebernehmen());
		} else if (chrysantheme.getCin().equals(cin)) {
			return erzeugeFremdeDienste(fremdeDiensteTauschenKomplettUebernehmen());
		} else if (mohn.getCin().equals(cin)) {
			return ActivationResult.createLocked();
		} else if (lotus.getCin().equals(cin)) {
			return ActivationResult.createLocked();
		} else if (brombeere.getCin().equals(cin)) {
			// The area label is filled only when serverURL is null or "EIGENER_BEREICH"; any other
			// value gives "".
			return new ActivationResult(fremdeDiensteTauschenKomplettUebernehmen(),
					new Nachrichtenempfaenger[0],
					new Bereich[]{bereichSüd, bereichWest},
					"EIGENER_BEREICH".equals(serverURL) || serverURL == null ? bereichSüd.bezeichnung : "");
		} else if (begonie.getCin().equals(cin)) {
			// Same rule as for brombeere, but the label is taken from bereichHW.
			return new ActivationResult(fremdeDiensteTauschenKomplettUebernehmen(),
					new Nachrichtenempfaenger[0],
					new Bereich[]{bereichSüd, bereichWest},
					"EIGENER_BEREICH".equals(serverURL) || serverURL == null ? bereichHW.bezeichnung : "");
		} else {
			return ActivationResult.createInvalidCin();
		}
	}


	/**
	 * Previews one of the four swappable shifts by id "10" to "13"; any other id throws
	 * IllegalArgumentException. The listed tasks are always taetigkeitenAnemone(0), with durations
	 * recomputed from begin and end.
	 */
	@Override
	public Dienstauftrag2 holeDienstTauschenVorschau(String dplid) {
		simuliereDatenübertragung();
		// Parses bare HH:mm values, so both times fall on the same day in the default time zone
		// and the offset cancels. The difference divided by 60000 gives minutes: 17:45 to 17:55 is
		// 600000 ms, i.e. "10".
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.GERMANY);
		df.setLenient(true);
		String title = "";
		String startZeit;
		String endZeit;
		String date;
		Calendar cal = Calendar.getInstance();
		// Day and month without padding, each followed by a dot; Calendar months are 0-based,
		// hence + 1.
		date = "" + cal.get(Calendar.DAY_OF_MONTH) + "." + (cal.get(Calendar.MONTH) + 1) + ".";
		if ("10".equals(dplid)) {
			// The title is read from the startDate of the matching entry in
			// fremdeDiensteTauschenKomplettUebernehmen, whose position is the id minus 10.
			title = fremdeDiensteTauschenKomplettUebernehmen()[0].startDate;
			startZeit = "17:30";
			endZeit = "21:00";
		} else if ("11".equals(dplid)) {
			title = fremdeDiensteTauschenKomplettUebernehmen()[1].startDate;
			startZeit = "17:35";
			endZeit = "21:05";
		} else if ("12".equals(dplid)) {
			title = fremdeDiensteTauschenKomplettUebernehmen()[2].startDate;
			startZeit = "17:40";
			endZeit = "21:10";
		} else if ("13".equals(dplid)) {
			title = fremdeDiensteTauschenKomplettUebernehmen()[3].startDate;
			startZeit = "17:45";
			endZeit = "21:15";
		} else {
			// Thrown before any task is built, so no partial preview is returned.
			throw new IllegalArgumentException("falsche dplid (" + dplid + ") bei holeDienstTauschenVorschau!");
		}
		GeplanteTaetigkeit[] taetigkeiten = taetigkeitenAnemone(0);
		VorschauTaetigkeit[] taetigkeitViews = new VorschauTaetigkeit[taetigkeiten.length];
		for (int j = 0; j < taetigkeiten.length; j++) {
			String bezeichnung = TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(taetigkeiten[j]);
			try {
				if (taetigkeiten[j].istVersorgung()) {
					Kunde kunde = taetigkeiten[j].einzelKunde();
					Kundeninfo info = null;
					if (kunde != null) {
						info = getKundeninfo(kunde);
					}
					String schluesselnummer = info.schluesselnummer;
					String schluesselhinweis = info.schluesselhinweis;
					boolean medizinISmedis = taetigkeiten[j].medis;
					boolean istFixtermin = taetigkeiten[j].fix;
					String geburtstagHeute = info.geburtstagHeute;
					String geburtstagMorgen = info.geburtstagMorgen;
					String geburtstagGestern = info.geburtstagGestern;
					String geburtstagDatum = info.geburtstagDatum;
					Date start = df.parse(taetigkeiten[j].beginn);
					long diff = df.parse(taetigkeiten[j].ende).getTime() - start.getTime();
					taetigkeitViews[j] = new VorschauTaetigkeit("42", bezeichnung,
							schluesselnummer, schluesselhinweis,
							medizinISmedis, istFixtermin, geburtstagHeute, geburtstagMorgen, geburtstagGestern, geburtstagDatum, taetigkeiten[j].beginn, taetigkeiten[j].ende, "" + (diff / 60000L), null);
				} else {
					Date start = df.parse(taetigkeiten[j].beginn);
					long diff = df.parse(taetigkeiten[j].ende).getTime() - start.getTime();
					taetigkeitViews[j] = new VorschauTaetigkeit("42", bezeichnung, taetigkeiten[j].beginn, taetigkeiten[j].ende, "" + (diff / 60000L));
				}
			} catch (ParseException e) {
				Logger.getLogger().warn(4, "DevNorlaniaCommunicator.holeDienstTauschenVorschau", "Fehler beim Berechnen der Tätigkeitsdauer. "
						+ e.getMessage());
				e.printStackTrace();
			}
		}
		Dienst[] dienste = new Dienst[1];
		// Start and end come from the chosen dplid; the shift id is always "1".
		dienste[0] = TrainingCommunicator.devDataHelper.createShift("1", startZeit, endZeit, title, "7", 5, taetigkeitViews);
		return vorschauContainer(new Vorschau(date, dienste));
	}


	/**
	 * Produces a per-day service summary for one staff member and month, with counts from 1 to 3
	 * for three fixed services.
	 */
	@Override
	public final ParseLeistungssuebersichtResult holeLeistungsuebersicht(BackendId cin, int year, int month) {
		simuliereDatenübertragung();
		// Zufallswerte, abhängig von Mitarbeiter, Zeitraum und Tag
		Set<ServiceOverview> leistungsuebersicht = new HashSet<>();
		int j;
		Calendar now = Calendar.getInstance();
		// month is 1-based (January = 1) while Calendar.MONTH is 0-based, hence month − 1. The
		// year must also match.
		boolean istAktuellerMonat = (now.get(Calendar.MONTH) == month - 1);
		int currYear = now.get(Calendar.YEAR);
		istAktuellerMonat &= currYear == year;
		// im laufenden Monat nur bis zum heutigen Tag, sonst 28 Tage
		if (istAktuellerMonat) {
			// In the current month j is today's day of the month, so on the 10th the loop makes 9
			// entries and on the 1st none.
			j = now.get(Calendar.DAY_OF_MONTH);
		} else {
			// Other months always give 27 entries, because the loop stops before i reaches 28.
			j = 28;
		}
		for (int i = 1; i < j; ++i) {
			List<Pair<String, Integer>> leistungen = new ArrayList<>();
			// The seed is cin.hashCode() + year + month + i, so the same seed gives the same
			// counts and times on every call; only the UUIDs below change.
			Random add = new Random(cin.hashCode() + year + month + i);
			leistungen.add(new Pair<>("Reife Leistung", add.nextInt(3) + 1));
			leistungen.add(new Pair<>("Höchstleistung", add.nextInt(3) + 1));
			leistungen.add(new Pair<>("Meisterleistung", add.nextInt(3) + 1));

			// The first argument j − i counts down from j − 1 to 1 as i rises. Hour 7 to 10 and
			// minute 35 to 54 come from the same seeded Random after the three counts, so the
			// order of draws fixes their values.
			leistungsuebersicht.add(new ServiceOverview(new BackendId(UUID.randomUUID().toString()), TrainingCommunicator.devDataHelper.formatTimestampDate(j - i,
					add.nextInt(4) + 7, add.nextInt(20) + 35,
					0, month - 1, year), "Maria Butterblume", leistungen));
		}

		return new ParseLeistungssuebersichtResult(leistungsuebersicht, null, null);
	}


	@Override
	public Set<ParseTerminResult> holeTermine(BackendId mitarbeiterId) {
		// Always a new empty set, whatever mitarbeiterId is.
		return new HashSet<>();
	}


	/**
	 * Copies the PDF raw resource for the requested tile into memory. "dkaid" must be present and
	 * numeric, otherwise Integer.parseInt throws. 1, 2 and 3 map to the three tile PDFs, the
	 * values of DKAID_PFLEGEVERTRAG, DKAID_TAGESSTRUKTUR and DKAID_UEBERLEITUNG. A failing copy
	 * becomes an HttpException.
	 */
	@Override
	public OutputStream holeDynamischeKachelPDF(Map<String, String> paramsMap) throws HttpException {

		int res = 0;
		switch (Integer.parseInt(paramsMap.get("dkaid"))) {
			case 1:
				res = R.raw.messe_pflegevertrag_dummy;
				break;
			case 2:
				res = R.raw.messe_tagesstruktur_dummy;
				break;
			case 3:
				res = R.raw.messe_ueberleitung_dummy;
				break;
		}
		// Reads through the application context, so NorlaniaApp must be initialised.
		InputStream inputStream = NorlaniaApp.getInstance().getApplicationContext().getResources().openRawResource(res);
		OutputStream out = new ByteArrayOutputStream();

		try {
			IOUtils.copyStream(inputStream, out);
			inputStream.close();
		} catch (IOException e) {
			throw new HttpException(e.getMessage());
		}

		return out;
	}


	@Override
	public List<DynamischeKachel> holeDynamischeKacheln() {
		List<DynamischeKachel> d = new ArrayList<>();
		// The drawable resource id is passed as a decimal string, the form holeImageFromUrl
		// expects.
		d.add(new DynamischeKachel(TaetigkeitsTyp.VERSORGUNG, 1, false, "Pflegevertrag", Integer.toString(R.drawable.bildseite_kachel_pflegevertrag), 1, new String[0]));
		d.add(new DynamischeKachel(TaetigkeitsTyp.VERSORGUNG, 2, false, "Tagesstruktur", Integer.toString(R.drawable.bildseite_kachel_tagesstruktur), 2, new String[0]));
		d.add(new DynamischeKachel(TaetigkeitsTyp.VERSORGUNG, 3, false, "Überleitungsbogen", Integer.toString(R.drawable.bildseite_kachel_ueberleitung), 3, new String[0]));
		return d;
	}


	@Override
	public KatalogeintragContainer holeFahrzeuge() {
		Fahrzeug[] f = null;
		// French mode offers no vehicles; otherwise six vehicles with ids and order values from 1
		// to 6, of which only the first carries a note.
		if ("fr".equals(Config.getStringWithDefault(AppSettings.language))) {
			f = new Fahrzeug[0];
		} else {
			f = new Fahrzeug[]{
					new Fahrzeug("1", "FR-UU 234, Fiat Punto", 1, "Tankkarte im Handschuhfach"),
					new Fahrzeug("2", "FR-PP 123, Mercedes A120", 2), new Fahrzeug("3", "FR-RR 456, Audi A6", 3),
					new Fahrzeug("4", "FR-KK 234, VW Passat", 4), new Fahrzeug("5", "FR-MM 987, Mazda", 5),
					new Fahrzeug("6", "FR-SS 555, Smart", 6)
			};
		}
		return new KatalogeintragContainer(f, new Nachrichtenempfaenger[0]);
	}


	@Override
	public ImageFromUrl holeImageFromUrl(String id, boolean isAvatar) {
		// id must be the decimal id of a drawable that yields a BitmapDrawable; a non-numeric id
		// throws NumberFormatException, and another drawable type fails the cast.
		BitmapDrawable drawable = (BitmapDrawable)
				ResourcesCompat.getDrawable(NorlaniaApp.getInstance().getResources(), Integer.parseInt(id), null);
		Bitmap bt = drawable.getBitmap();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the bytes.
		bt.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return new ImageFromUrl(id, stream.toByteArray(), isAvatar);

	}


	/**
	 * Vital-sign definitions for one of three setups, checked in the order us(), franz(), then
	 * German. Entries with the same label share the same final number, e.g. five temperature sites
	 * share 3 in the German set. The US and French sets have 11 entries each, the German set 27.
	 */
	@Override
	public VitalValueContainer holeVitalwerte()
	{
		simuliereDatenübertragung();

		// us() is checked first, so it wins even when franz() would also be true.
		if (us()) //test data for the US system
		{
			VitalwertAttribut[] liste = new VitalwertAttribut[] {

					new VitalwertAttribut("blood pressure (systolic)",true,false,"bldr_sys","","","999","40","300",0),
					new VitalwertAttribut("blood pressure (diastolic)",true,false,"bldr_dia","","","999","20","200",0),
					new VitalwertAttribut("pulse",true,false,"puls","","bpm","999",null,"300",1),
					new VitalwertAttribut("blood sugar",true,false,"blzk_mg","","mg/dl","999","10","500",2),

					new VitalwertAttribut("temperature", true, false, "temp_anal", "anal", "°F", "999D9", 3),
					new VitalwertAttribut("temperature", true, false, "temp_axial", "axial", "°F", "999D9", 3),
					new VitalwertAttribut("temperature", true, false, "temp_oral", "oral", "°F", "999D9", 3),

					new VitalwertAttribut("weight", false, false, "gew_mit", "dressed", "lbs", "999", "45", "660", 4),
					new VitalwertAttribut("weight", false, false, "gew_ohne", "undressed", "lbs", "999", "45", "660", 4),

					new VitalwertAttribut("height", false, false, "kgr","","foot","9D99",5),

					new VitalwertAttribut("PT/INR",true,false,"quick","","%","999",6),
			};

			return new VitalValueContainer(liste, new Nachrichtenempfaenger[0]);
		}
		else if(franz()) //test data for the French system
		{
			VitalwertAttribut[] liste = new VitalwertAttribut[] {

					new VitalwertAttribut("tension artérielle (systolique)",true,false,"bldr_sys","","","999","40","300",0),
					new VitalwertAttribut("tension artérielle (diastolique)",true,false,"bldr_dia","","","999","20","200",0),
					new VitalwertAttribut("pulse",true,false,"Pouls","","bpm","999",null,"300",1),
					new VitalwertAttribut("glycémie:",true,false,"blzk_mg","","mg/dl","999","10","500",2),

					new VitalwertAttribut("température", true, false, "temp_anal", "anale", "°C", "99D9", 3),
					new VitalwertAttribut("température", true, false, "temp_axial", "axiale", "°C", "99D9", 3),
					new VitalwertAttribut("température", true, false, "temp_oral", "orale", "°C", "99D9", 3),

					new VitalwertAttribut("poids", false, false, "gew_mit", "avec habits", "kg", "999D9", "20", "300", 4),
					new VitalwertAttribut("poids", false, false, "gew_ohne", "sans habits", "kg", "999D9", "20", "300", 4),
					new VitalwertAttribut("taille", false, false, "kgr","","cm","999",5),

					new VitalwertAttribut("temps de Quick",true,false,"quick","","%","999",6),
			};

			return new VitalValueContainer(liste, new Nachrichtenempfaenger[0]);
		}

		VitalwertAttribut[] diverseVitalwerte = new VitalwertAttribut[]
				{
						new VitalwertAttribut("Blutdruck (systolisch)", true, false, "bldr_sys", "(S)", "", "999", "40", "300", 0),
						new VitalwertAttribut("Blutdruck (diastolisch)", true, false, "bldr_dia", "(D)", "", "999", "20", "200", 0),

						new VitalwertAttribut("Puls", true, false, "puls", "rhythmisch", "bpm", "999", "0", "300", 1),
						new VitalwertAttribut("Puls", true, false, "puls_arrhythmisch", "arrhythmisch", "bpm", "999", "0", "300", 1),
						new VitalwertAttribut("Puls", true, false, "puls_nichttastbar", "nicht tastbar", "bpm", "999", 1),

						new VitalwertAttribut("Blutzucker", true, false, "blzk_mg", "(Keine Angabe)", "mg/dl", "999", "10", "500", 2),
						new VitalwertAttribut("Blutzucker", true, false, "blzk_mmol", "(Keine Angabe)", "mmol/l", "999", "2", "25.5", 2),
						new VitalwertAttribut("Blutzucker", true, false, "blzk_mg_vor", "Vor dem Essen", "mg/dl", "999", "10", "500", 2),
						new VitalwertAttribut("Blutzucker", true, false, "blzk_mmol_vor", "Vor dem Essen", "mmol/l", "999", "2", "25.5", 2),
						new VitalwertAttribut("Blutzucker", true, false, "blzk_mg_nach", "Nach dem Essen", "mg/dl", "999", "10", "500", 2),
						new VitalwertAttribut("Blutzucker", true, false, "blzk_mmol_nach", "Nach dem Essen", "mmol/l", "999", "2", "25.5", 2),

						new VitalwertAttribut("Temperatur", true, false, "temp_aurikular", "aurikulär", "°C", "99D9", "25.0", "41.9", 3),
						new VitalwertAttribut("Temperatur", true, false, "temp_axial", "axillar", "°C", "99D9", "25.0", "41.9", 3),
						new VitalwertAttribut("Temperatur", true, false, "temp_inguinal", "inguinal", "°C", "99D9", "25.0", "41.9", 3),
						new VitalwertAttribut("Temperatur", true, false, "temp_oral", "oral/sublingual", "°C", "99D9", "25.0", "41.9", 3),
						new VitalwertAttribut("Temperatur", true, false, "temp_anal", "rektal", "°C", "99D9", "25.0", "41.9", 3),

						new VitalwertAttribut("Gewicht", false, false, "gew_mit", "mit Kleidung", "kg", "999D9", "20", "300", 4),
						new VitalwertAttribut("Gewicht", false, false, "gew_ohne", "ohne Kleidung", "kg", "999D9", "20", "300", 4),
						new VitalwertAttribut("Körpergröße", false, false, "kgr", "", "cm", "999", "30", "280", 5),

						new VitalwertAttribut("Stuhlgang", true, false, "stuhl_normal", "normal", "", "", 6),
						new VitalwertAttribut("Stuhlgang", true, false, "stuhl_diarrhoe", "Diarrhoe", "", "", 6),
						new VitalwertAttribut("Stuhlgang", true, false, "stuhl_obstipation", "Obstipation", "", "", 6),

						new VitalwertAttribut("Quickwert", true, false, "quick", "", "%", "999", 7),

						new VitalwertAttribut("INR", true, false, "inr", "", "%", "9D9", 8),

						new VitalwertAttribut("Insulin", true, true, "ins_kurz", "kurz", "I.E.", "999", "1", "999", 9),
						new VitalwertAttribut("Insulin", true, true, "ins_lang", "lang", "I.E.", "999", "1", "999", 9),
						new VitalwertAttribut("Insulin", true, true, "ins_gemischt", "gemischt", "I.E.", "999", "1", "999", 9),
				};

		return new VitalValueContainer(diverseVitalwerte, new Nachrichtenempfaenger[0]);
	}


	/**
	 * Returns today's preview for a cin. Every call first writes a fixed set of feature switches
	 * into Config and refreshes the sources, so any preview request turns these features on for
	 * the whole app, whatever the cin. dayCareTimeSheetAvailable is not read.
	 */
	@Override
	public Dienstauftrag2 holeVorschau(String cin, boolean dayCareTimeSheetAvailable)
	{
		Logger.getLogger().verbose(3, "DevNorlaniaCommunicator.holeVorschau", "<<called>>");

		simuliereDatenübertragung();

		Config.put(AppSettings.careInOffice								, "ja");
		Config.put(AppSettings.createNewWounds							, "ja");
		Config.put(AppSettings.woundDocExpertStandard						, "ja");
		Config.put(AppSettings.woundCare									, "ja");
		Config.put(AppSettings.woundDocComparePrevious					, "ja");
		Config.put(AppSettings.woundNoteEnabled							, "ja");
		Config.put(AppSettings.events 									, "ja");
		Config.put(AppSettings.counselingProphylaxis						, "ja");
		Config.put(AppSettings.structuredInfoCollection					, "ja");
		Config.put(AppSettings.sisAttachmentMediplan						, "ja");
		Config.put(AppSettings.measuresPlanning							, "ja");
		Config.put(AppSettings.careCounseling								, "ja");
		Config.put(AppSettings.careCounselingByEmail						, "ja");
		Config.put(AppSettings.recordNewCustomer							, "ja");

		// "3001" is the id of the first care-report category that katalog returns for
		// "pflegeberichte".
		Config.put(AppSettings.serviceDeviationCareReport	, "3001");
		Config.put(AppSettings.dayCare				, "ja");

		Config.put(AppSettings.messenger2021Features				, "ja");

		// Runs after all put calls, so the new values take effect together.
		Config.refreshSources();

		Calendar kal = Calendar.getInstance();
		// Day and month without padding, each followed by a dot.
		String heuteAbendbrot = kal.get(Calendar.DAY_OF_MONTH) + "." + (kal.get(Calendar.MONTH) + 1) + ".";

		if (butterblume.getCin().equals(cin))
		{
			final Mitarbeiter schwester = butterblume;

			if(franz())
			{
				VorschauTaetigkeit[] taetigkeiten = new VorschauTaetigkeit[] {
						erzeugeVorschauTaetigkeit("06:30", null, null, franz() ? "bureau: transmissions" : "Büro: Rüstzeit", "",null, false),
						erzeugeVorschauTaetigkeit("06:42", null, null, TaetigkeitHelper.bezeichnerKundeLang(ulme),"2", null, false),
						erzeugeVorschauTaetigkeit("07:03", null, null, TaetigkeitHelper.bezeichnerKundeLang(holunder), "",null, true),
						erzeugeVorschauTaetigkeit("07:32", null, null, TaetigkeitHelper.bezeichnerKundeLang(pappel), "21",null, false),
						erzeugeVorschauTaetigkeit("08:18", null, null, TaetigkeitHelper.bezeichnerKundeLang(erle), "4",null, false),
						erzeugeVorschauTaetigkeit("08:47", null, null, TaetigkeitHelper.bezeichnerKundeLang(tanne), "7",null, false),
						erzeugeVorschauTaetigkeit("09:08", null, null, franz() ? "bureau: transmissions" : "Büro: Übergabe, Nachbesprechung", "",null, false),
				};

				// A single shift; the German branch below uses two.
				Dienst dienst = devDataHelper.createShift("1", "06:30", "09:25", "tour inf. Fribourg M2", "5", 4, taetigkeiten);

				return vorschauContainer(schwester, new Vorschau(heuteAbendbrot, null, "Bitte nach Dienst Stammdaten aktualisieren!", new Dienst[]{dienst}, new Bereich[0]));
			}

			VorschauTaetigkeit[] taetigkeiten = new VorschauTaetigkeit[] {
					erzeugeVorschauTaetigkeit("06:30", "06:40", "10", "Büro: Rüstzeit", "",null, false),
					erzeugeVorschauTaetigkeit("06:42", "06:59", "17", TaetigkeitHelper.bezeichnerKundeLang(ulme),"2", null, false),
					erzeugeVorschauTaetigkeit("07:03", "07:21", "18", TaetigkeitHelper.bezeichnerKundeLang(holunder), "",null, true),
					erzeugeVorschauTaetigkeit("07:32", "08:16", "44", TaetigkeitHelper.bezeichnerKundeLang(pappel), "21",null, false, true),
					erzeugeVorschauTaetigkeit("08:18", "08:24", "24", TaetigkeitHelper.bezeichnerKundeLang(erle), "4",null, false),
					erzeugeVorschauTaetigkeit("08:47", "09:00", "13", TaetigkeitHelper.bezeichnerKundeLang(tanne), "7",null, false),
					erzeugeVorschauTaetigkeit("09:03", "09:14", "11", TaetigkeitHelper.bezeichnerKundeLang(palme)),
					erzeugeVorschauTaetigkeit("09:20", "09:25", "5", franz() ? "bureau: transmissions" : "Büro: Übergabe, Nachbesprechung", "",null, false),
			};

			Dienst dienst1 = devDataHelper.createShift("1", "06:30", "09:25", "Tour Freiburg Früh", "6", 4, taetigkeiten);
			// The second shift has no tasks.
			Dienst dienst2 = devDataHelper.createShift("1", "12:30", "13:25", "Tour Freiburg Spät", "6", 4, new VorschauTaetigkeit[0]);

			return vorschauContainer(schwester, new Vorschau(heuteAbendbrot, null, "Bitte nach Dienst Stammdaten aktualisieren!", new Dienst[] { dienst1, dienst2 }, new Bereich[0]));
		}
		else if (anemone.getCin().equals(cin))
		{
			// anemone's shift has an empty key string and a vehicle, but no hint.
			Dienst dienst = dienstAnemone(null, "", "FR-PP 123, Fiat Punto");

			return vorschauContainer(anemone, new Vorschau(heuteAbendbrot, new Dienst[] { dienst }));
		}
		else if (chrysantheme.getCin().equals(cin))
		{
			return vorschauContainer(chrysantheme, new Vorschau(heuteAbendbrot, new Dienst[] {}));
		}
		else if (mohn.getCin().equals(cin))
		{
			final String anfang = "16:00";
			final String ende = "17:00";
			final String leistungsnachweisBezeichner = franz() ? "conseil" : "Beratung";
			final String leistungsnachweisBezeichnerUm = "14:00";
			final VorschauTaetigkeit[] taetigkeiten = new VorschauTaetigkeit[0];

			// A shift from erstelleDienstMitFreigabe with no tasks; the label and the 14:00 time
			// are passed as its fourth and fifth values.
			Dienst dienst = erstelleDienstMitFreigabe("1", anfang, ende, leistungsnachweisBezeichner, leistungsnachweisBezeichnerUm, "0", taetigkeiten);

			return vorschauContainer(mohn, new Vorschau(heuteAbendbrot, new Dienst[] { dienst }));
		}
		else if (lotus.getCin().equals(cin))
		{
			// lotus reuses anemone's shift, with a hint about keys and another vehicle.
			Dienst dienst = dienstAnemone(null, franz() ? "Ramène les clés manquantes avant le service, svp!" : "Bitte vor Dienst fehlenden Schlüssel zurück bringen!", "FR-ML 456, Mercedes CLK");

			return vorschauContainer(lotus, new Vorschau(heuteAbendbrot, new Dienst[] { dienst }));
		}
		else if (brombeere.getCin().equals(cin))
		{
			Bereich[] bereiche = new Bereich[] { bereichWest, bereichSüd, bereichHW };
			// The area name of bereichWest is passed as the shift's hint.
			Vorschau vorschau = new Vorschau(heuteAbendbrot, null, null, new Dienst[] { dienstAnemone(bereichWest.bezeichnung, "", "FR-BB 42, Bentley") }, bereiche);

			return vorschauContainer(brombeere, vorschau);
		}
		else if (begonie.getCin().equals(cin))
		{
			Bereich[] bereiche = new Bereich[] { bereichHW, bereichSüd, bereichHW };
			Vorschau vorschau = new Vorschau(heuteAbendbrot, null, null, new Dienst[] { }, bereiche);

			return vorschauContainer(begonie, vorschau);
		}

		// Any other cin, including null.
		return vorschauContainer(2);
	}


	@Override
	public byte[] holeWundfoto(String wundfotoUrl)
	{
		// Reads a named asset completely into a byte array in 1 KB chunks; try-with-resources
		// closes the stream on every path.
		try (InputStream is = NorlaniaApp.getInstance().openAsset(wundfotoUrl, NorlaniaApp.getInstance().getApplicationContext()))
		{
			ByteArrayOutputStream tempBae = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;

			while ((length = is.read(buffer)) != -1)
			{
				tempBae.write(buffer, 0, length);
			}
			return tempBae.toByteArray();
		}
		catch (IOException ex)
		{
			Logger.getLogger().warn(4, "DevNorlaniaCommunicator.holeWundfoto", "Fehler beim Holen des Wundfotos. " + ex.getMessage());
			// A missing or unreadable asset is logged and gives an empty array, never null.
			return new byte[0];
		}
	}


	@Override
	public WundFotoNachrichten holeWundfotoVerlaufFotoUrls(BackendId kundeKid, BackendId wundeSev)
	{
		try
		{
			//simulate SEVERE transmission trouble on Ulme:

			if (ulme.getKid().equals(kundeKid))
			{
				// Only ulme gets the extra simulated delay before the first-call failure.
				simuliereDatenübertragung();
				if (!m_failedHoleWundfotoVerlaufFotoUrls)
				{
					m_failedHoleWundfotoVerlaufFotoUrls = true;
					//First request fails, the following ones succeed:
					throw new HttpException("Hardcoded Transmition failure on the first trial. Please reload.");
				}
			}

			//...simulate SEVERE transmission trouble on Ulme.

			PhotoUrl[] list = new PhotoUrl[WUNDFOTO_VERLAUF_IMG_URLS.length];

			// One PhotoUrl per asset name; the array length follows WUNDFOTO_VERLAUF_IMG_URLS.
			for (int i = 0; i < WUNDFOTO_VERLAUF_IMG_URLS.length; i++)
			{
				String imgUrl = WUNDFOTO_VERLAUF_IMG_URLS[i];
				// mitarbeiterListe() builds a new array on each pass, and i modulo its length
				// picks creators in list order, so the two images go to iris and lilie.
				Mitarbeiter[] mitarbeiter = mitarbeiterListe();
				Mitarbeiter photoCreator = mitarbeiter[i % mitarbeiter.length];

				// Each entry uses its index as id, 0 as time and the empty id in the second slot.
				list[i] = new PhotoUrl(kundeKid, BackendId.getEMPTY(), new BackendId(String.valueOf(i)), 0L, "", imgUrl, photoCreator);
			}

			return new WundFotoNachrichten(list, new Nachrichtenempfaenger[0]);
		}
		catch (Throwable thrown)
		{
			// rethrow$ throws the caught Throwable unchanged, including the checked HttpException,
			// although this method declares none. Writing throw lets the compiler see that the
			// method ends here.
			throw rethrow$(thrown);
		}
	}


	@Override
	public ByteArrayOutputStream holeWundversorgungPDF(BackendId wundeId) throws HttpException
	{
		// wundeId is not read; every wound gets the same raw PDF.
		InputStream gipoorPDF = NorlaniaApp.getInstance().getApplicationContext().getResources().openRawResource(R.raw.messe_pflegevertrag_dummy);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try
		{
			IOUtils.copyStream(gipoorPDF, baos);
			gipoorPDF.close();
			return baos;
		}
		catch (IOException ioex)
		{
			throw new HttpException(ioex.getMessage());
		}
	}


	@Override
	public void initialize(CupboardDao cs, String username, String url, String productName, String productVersion)
	{
		// Only logs; none of the arguments is stored.
		Logger.getLogger().verbose(3, "DevNorlaniaCommunicator.initialize", "<<called>>");
	}


	/**
	 * German grouping of the 21 customers by initial letter; letters with no customers give an
	 * empty array. It is protected, so subclasses may supply other customers, and every builder in
	 * the constructor goes through it via kunden.
	 */
	protected Pair<Kunde, Kundeninfo>[] kundenInternal(char directory)
	{
		if (directory == 'a')
			return new Pair[] { getKundeninfoPair(ahorn) };
		else if (directory == 'b')
			return new Pair[] { getKundeninfoPair(birke), getKundeninfoPair(bonsai) };
		else if (directory == 'e')
			return new Pair[] { getKundeninfoPair(eberesche), getKundeninfoPair(eiche), getKundeninfoPair(erle) };
		else if (directory == 'f')
			return new Pair[] { getKundeninfoPair(fichte) };
		else if (directory == 'h')
			return new Pair[] { getKundeninfoPair(holunder) };
		else if (directory == 'k')
			return new Pair[] { getKundeninfoPair(kastanie), getKundeninfoPair(kastanief), getKundeninfoPair(kiefer) };
		else if (directory == 'l')
			return new Pair[] { getKundeninfoPair(lärche), getKundeninfoPair(linde) };
		else if (directory == 'm')
			return new Pair[] { getKundeninfoPair(mahagoni) };
		else if (directory == 'p')
			return new Pair[] { getKundeninfoPair(palme), getKundeninfoPair(pappel) };
		else if (directory == 'r')
			return new Pair[] { getKundeninfoPair(robinie) };
		else if (directory == 't')
			return new Pair[] { getKundeninfoPair(tanne) };
		else if (directory == 'u')
			return new Pair[] { getKundeninfoPair(ulme) };
		else if (directory == 'w')
			return new Pair[] { getKundeninfoPair(wachholder), getKundeninfoPair(weide) };

		return new Pair[0];
	}


    @Override
    public void notizAbschliessen(Notiz n) {
        //Im Dummy nicht relevant
    }


    @Override
    public void risikoAbschliessen(Risiko r) {
        //Im Dummy nicht relevant
    }


    @Override
    public void loescheMediPlanErfassung(BackendId id) {
        //Im Dummy nicht relevant
    }


    @Override
    public NachrichtenHalter logout() {
        simuliereDatenübertragung();
        // Returns an empty message container after the simulated delay.
        return new NachrichtenContainer();
    }


    /**
     * Gives every customer a fall risk. A second risk, with a doctor, a category and two history
     * entries, is added only when the customer's info has a doctor contact. The result is keyed by
     * the Kunde object returned by kunden.
     */
    protected HashMap<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> risikenUndVerlaufEinträge() {
        // Dummy Risiko erstellen
        HashMap<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>> kundenRisiken = new HashMap<>();
        for (char name = 'a'; name <= 'z'; name++) {
            for (Pair<Kunde, Kundeninfo> strukturierteDaten : kunden(name)) {
                Set<Risiko> risiken = new HashSet<>();
                Set<RisikoVerlaufEintrag> verlaufsEinträge = new HashSet<>();

                // Both ids are drawn before it is known whether the second risk will be added.
                BackendId risikoId = new BackendId(UUID.randomUUID().toString());
                BackendId risikoId2 = new BackendId(UUID.randomUUID().toString());

                //Dummy-Risiken
                risiken.add(
                    new Risiko(
                        risikoId, strukturierteDaten.first.getKid(), new BackendId(butterblume.getMid()), null,
                        "2019-06-25T08:16:43+00:00L",
                        "Sturz",
                        "6001",
                        "Maria Butterblume",
                        "2019-06-26T04:25:21+00:00L",
                        "Ist über Teppich gestolpert",
                        "Vorgeschlagen, den Teppich zur Seite zu legen",
                        "2019-06-26T04:25:21+00:00L",
                        new RisikoKategorie[0],
                        false
                    )
                );
                // Takes the id of the first ARZT or HAUSARZT contact in the set's iteration order.
                // Customers without such a contact get only the fall risk and no history entries.
                BackendId dummyArzt = null;
                for(Kontakt kontakt: strukturierteDaten.second.kontakte) {
                    if(kontakt.getArt() == Kontakt.Art.ARZT || kontakt.getArt() == Kontakt.Art.HAUSARZT){
                        dummyArzt = kontakt.getKonid();
                        break;
                    }
                }
                if(dummyArzt != null) {
                    RisikoKategorie rkDummy =
                            new RisikoKategorie(UUID.randomUUID().toString(), "Arzt", 2, null, new BackendId(UUID.randomUUID().toString()), "arzt");

                    // Links the doctor id and a category with a fresh UUID; both history entries
                    // refer to this risk through risikoId2, and the first also repeats the
                    // category.
                    risiken.add(new Risiko(
                            risikoId2, strukturierteDaten.first.getKid(), new BackendId(butterblume.getMid()),
                            dummyArzt,
                            null,
                            "Ernährung",
                            "6004",
                            "Maria Butterblume",
                            "2019-06-27T04:25:21+00:00L",
                            "Isst aufgrund von Problemen beim Kauen nur noch Kartoffelbrei, sonst nichts",
                            "Auf Wichtigkeit ausgewogener Ernährung aufmerksam gemacht, Arzt benachrichtigt",
                            null,
                            new RisikoKategorie[]{rkDummy},
                            false
                    ));

                    //Dummy Verlaufseinträge
                    verlaufsEinträge.add(
                            new RisikoVerlaufEintrag(
                                    new BackendId(UUID.randomUUID().toString()), null, risikoId2, new BackendId(butterblume.getMid()), "Maria Butterblume",
                                    "2019-06-28T04:25:21+00:00L",
                                    "Leicht kaubares Obst mitgebracht",
                                    new RisikoKategorie[]{rkDummy},
                                    false
                            )
                    );
                    verlaufsEinträge.add(
                            new RisikoVerlaufEintrag(
                                    new BackendId(UUID.randomUUID().toString()), null, risikoId2, new BackendId(butterblume.getMid()), "Maria Butterblume",
                                    "2019-06-30T04:25:21+00:00L",
                                    "Gestern beim Arzt gewesen, heute problemlos ein dickes Steak verdrückt",
                                    new RisikoKategorie[0],
                                    false
                            )
                    );
                }

                //hier werden die Daten für jeden Kunden gesetzt
                kundenRisiken.put(strukturierteDaten.first, new Pair<>(risiken, verlaufsEinträge));
            }
        }
        return kundenRisiken;
    }


    /**
     * One planning per customer, made and changed by two fixed staff members, each planning with
     * two measures.
     */
    protected Set<ParseMassnahmenplanungResult> planungenUndMassnahmen() {
        Set<ParseMassnahmenplanungResult> planungenUndMassnahmen = new HashSet<>();

        for (char name = 'a'; name <= 'z'; name++) {
            for (Pair<Kunde, Kundeninfo> strukturierteDaten : kunden(name)) {
                Set<Massnahme> massnahmen = new HashSet<>();

                BackendId planungId = new BackendId(UUID.randomUUID().toString());

                Massnahmenplanung planung = Massnahmenplanung.vomServer(
                        planungId, strukturierteDaten.first.getKid(),
                        new BackendId(anemone.getMid()), CinHelper.displayName(anemone), "2019-06-26T04:25:21+00:00L",
                        new BackendId(chrysantheme.getMid()), CinHelper.displayName(chrysantheme), "2019-06-27T04:25:21+00:00L",
                        "musterfirma", "", "2025-01-01"
                );

                // The two measures use the category ids mpkat_früh and mpkat_mittag from the
                // "tageszeiten" catalog; the first also refers to id "22", the id of l22().
                massnahmen.add(Massnahme.vomServer(
                        new BackendId(UUID.randomUUID().toString()), planungId, "Mehr Agilität",
                        2, Massnahme.Intervalleinheit.WOCHE, new Integer[]{2}, "2004-12-31",
                        new BackendId("mpkat_früh"), new BackendId("22"), null, 1337
                ));
                massnahmen.add(Massnahme.vomServer(
                        new BackendId(UUID.randomUUID().toString()), planungId, "Mehr Agilität",
                        4, Massnahme.Intervalleinheit.WOCHE, new Integer[]{2, 3, 4, 5, 6}, null,
                        new BackendId("mpkat_mittag"), null, null, 1338
                ));

                // The customer id is stored both in the planning and in the result wrapper.
                planungenUndMassnahmen.add(new ParseMassnahmenplanungResult(strukturierteDaten.first.getKid(), planung, massnahmen));
            }
        }

        return planungenUndMassnahmen;
    }


    /**
     * One medication-plan record per customer. All records share the one parsed plan object and
     * one ISO-8601 timestamp taken once, when the collection is built.
     */
    protected HashMap<Kunde, Set<MediPlanErfassung>> mediPlanErfassungen() {
        HashMap<Kunde, Set<MediPlanErfassung>> kundenMediPlanErfassungen = new HashMap<>();

        MediPlan dummyMediPlan = buildDummyMediPlan();

        String time = TimeUtils.formatIso8601(new Date(), null);

        for (char name = 'a'; name <= 'z'; name++) {
            for (Pair<Kunde, Kundeninfo> strukturierteDaten : kunden(name)) {
                Set<MediPlanErfassung> dummyErfassungen = new HashSet<>();
                BackendId kid = strukturierteDaten.first.getKid();
                // The id comes from getMplid, so sammlungenUndAnhänge can point at this record
                // without sharing state.
                MediPlanErfassung erfassung = MediPlanErfassung.vomServer(
                        getMplid(kid, dummyMediPlan), kid, dummyMediPlan, time, new BackendId[0]
                );
                dummyErfassungen.add(erfassung);
                kundenMediPlanErfassungen.put(strukturierteDaten.first, dummyErfassungen);
            }
        }

        return kundenMediPlanErfassungen;
    }


    /**
     * Two notes per customer: a fall note, catalog id "6001" from the "ereignis" catalog, with two
     * history entries, and a plain note by brombeere without history. Timestamps are days back
     * from the moment of building.
     */
    protected HashSet<ParseNotizResult> notizenUndVerlaufEinträge() {
        HashSet<ParseNotizResult> notizen = new HashSet<>();
        for (char name = 'a'; name <= 'z'; name++) {
            //für jeden Kunden einmal
            for (Pair<Kunde, Kundeninfo> strukturierteDaten : kunden(name)) {
                Set<EreignisVerlaufEintrag> verlaufsEinträge = new HashSet<>();
                BackendId erfassungsId = new BackendId(UUID.randomUUID().toString());
                BackendId erfassungsId2 = new BackendId(UUID.randomUUID().toString());

                RosterBuilder ddh = TrainingCommunicator.devDataHelper;
                // The timestamps go back 5, 4, 3, 2 and 1 days, in the order event, note, first
                // and second history entry, and last change.
                String ereignisZeit = ddh.formatTimestampDaysAgo(5, 8, 16, 43);
                String notizZeit = ddh.formatTimestampDaysAgo(4, 16, 25, 21);
                String verlaufZeit = ddh.formatTimestampDaysAgo(3, 17, 37, 4);
                String verlaufZeit2 = ddh.formatTimestampDaysAgo(2, 16, 38, 19);
                String notizÄnderung = ddh.formatTimestampDaysAgo(1, 15, 18, 12);
                String notizZeit2 = ddh.formatTimestampDaysAgo(1, 5, 46, 13);
                // The second note's last change equals its creation time.
                String notizÄnderung2 = notizZeit2;

                Notiz notiz = Notiz.vomServer(
                        erfassungsId,
                        strukturierteDaten.first.getKid(),
                        new BackendId(butterblume.getMid()),
                        false,
                        null,
                        ereignisZeit,
                        "Sturz",
                        "6001",
                        null,
                        null,
                        "Maria Butterblume",
                        notizZeit,
                        "Hat sich den rechten Fuß gestoßen, klagt über Schmerzen",
                        notizÄnderung,
                        new Katalogeintrag[0],
                        new BackendId[0],
                        null,
                        null, null
                );
                verlaufsEinträge.add(
                        new EreignisVerlaufEintrag(
                                new BackendId(UUID.randomUUID().toString()), null, erfassungsId, new BackendId(butterblume.getMid()), "Maria Butterblume",
                                verlaufZeit,
                                "Kleine Prellung am Fuß zu sehen, Schmerzen zurückgegangen",
                                new RisikoKategorie[0],
                                false
                        )
                );
                verlaufsEinträge.add(
                        new EreignisVerlaufEintrag(
                                new BackendId(UUID.randomUUID().toString()), null, erfassungsId, new BackendId(brombeere.getMid()), "Ben Brombeere",
                                verlaufZeit2,
                                "Prellung verschwunden, keine Schmerzen mehr",
                                new RisikoKategorie[0],
                                false
                        )
                );
                // The history set is stored with the fall note; both history entries point at it
                // through erfassungsId.
                notizen.add(new ParseNotizResult(notiz, verlaufsEinträge));

                notiz = Notiz.vomServer(
                        erfassungsId2,
                        strukturierteDaten.first.getKid(),
                        new BackendId(brombeere.getMid()),
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        "Ben Brombeere",
                        notizZeit2,
                        "Fühlt sich richtig gut, könnte Bäume ausreißen",
                        notizÄnderung2,
                        new Katalogeintrag[0],
                        new BackendId[0],
                        null,
                        null, null
                );
                notizen.add(new ParseNotizResult(notiz, new HashSet<>()));
            }
        }
        return notizen;
    }


    /**
     * Two structured information collections per customer, each with one attachment: customer
     * photos for the first and a medication plan for the second.
     */
    protected HashMap<Kunde, Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> sammlungenUndAnhänge() {
        HashMap<Kunde, Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> sammlungenUndAnhänge = new HashMap<>();

        MediPlan dummyMediPlan = buildDummyMediPlan();

        for (char name = 'a'; name <= 'z'; name++) {
            for (Pair<Kunde, Kundeninfo> strukturierteDaten : kunden(name)) {
                Set<StrukturierteInformationsSammlung> sammlungen = new HashSet<>();
                Set<StrukturierteInformationsSammlungAnhang> anhänge = new HashSet<>();

                BackendId sammlungId1 = new BackendId(UUID.randomUUID().toString());
                BackendId sammlungId2 = new BackendId(UUID.randomUUID().toString());
                BackendId kid = strukturierteDaten.first.getKid();

                // Marks two risk categories; only the second carries a free-text note.
                RisikoMatrix umzudokumentierendeRisiken = new RisikoMatrix(
                        null, new RisikoMatrixThemenfeld(
                        null, new RisikoMatrixKategorie(RisikoMatrixKategorie.Type.STURZ, true, false, true, null),
                        null, null, null, new RisikoMatrixKategorie(RisikoMatrixKategorie.Type.SONSTIGES, true, true, true, "Psychisch: Wird als sehr starke Belastung wahrgenommen")
                        ),
                        null, null, null
                );

                sammlungen.add(new StrukturierteInformationsSammlung(
                        2, sammlungId1, kid, new BackendId(butterblume.getMid()), null, "Maria Butterblume", new BackendId(anemone.getMid()), "Susanne Anemone",
                        "2019-06-29T04:11:53+00:00L", "2019-10-31", "Ersterfassung", "2019-06-28T04:25:21+00:00L", false, false, null, new RisikoMatrix(), null,
                        null, null, null, null, null, null, 1, false)
                );
                sammlungen.add(new StrukturierteInformationsSammlung(
                        7, sammlungId2, kid, new BackendId(anemone.getMid()), null, "Susanne Anemone", new BackendId(chrysantheme.getMid()), "Christiane Chrysantheme",
                        "2019-05-27T08:12:41+00:00L", "2019-10-31", "Entlassung aus Krankenhaus", "2019-05-20T06:13:38+00:00L", true, false, "Dokumentation abgeschlossen", umzudokumentierendeRisiken, "• Fühle mich noch sehr schlapp", null,
                        "Bewegung stark eingeschränkt", null, null, null, null, 0, false)
                );

                // The photo ids are the asset names from WUNDFOTO_VERLAUF_IMG_URLS, so holeBild
                // can load them.
                anhänge.add(
                        new StrukturierteInformationsSammlungAnhang(
                                new BackendId(UUID.randomUUID().toString()),
                                null,
                                sammlungId1,
                                StrukturierteInformationsSammlungAnhang.Type.KUNDENFOTO,
                                "2019-06-28T04:27:48+00:00L",
                                "Maria Butterblume",
                                new BackendId(butterblume.getMid()),
                                new Long[0],
                                new BackendId[]{new BackendId(WUNDFOTO_VERLAUF_IMG_URLS[0]), new BackendId(WUNDFOTO_VERLAUF_IMG_URLS[1])}
                        )
                );
                // Points at the customer's medication-plan record through the same getMplid
                // formula as mediPlanErfassungen.
                anhänge.add(
                        new StrukturierteInformationsSammlungAnhang(
                                new BackendId(UUID.randomUUID().toString()),
                                null,
                                sammlungId2,
                                StrukturierteInformationsSammlungAnhang.Type.MEDIKATIONSPLAN,
                                "2019-05-20T06:16:24+00:00L",
                                "Susanne Anemone",
                                new BackendId(anemone.getMid()),
                                new Long[0],
                                new BackendId[]{getMplid(kid, dummyMediPlan)}
                        )
                );

                sammlungenUndAnhänge.put(strukturierteDaten.first, new Pair<>(sammlungen, anhänge));
            }
        }

        return sammlungenUndAnhänge;
    }


    /**
     * Wraps each note from nachzuladendeNotizen in a "PUSH" sync request with a new UUID and
     * returns them as one group. letzte_notiz serves as the customer filter; the other three
     * arguments are not read.
     */
    @Override
    public Nachrichtenempfaenger[] notizenNachladen(BackendId letzte, BackendId letzte_notiz, BackendId letzte_risiko, BackendId letzte_sis) {
        simuliereDatenübertragung();
        List<Notiz> nachzuladende = nachzuladendeNotizen(letzte_notiz);

        List<NotizSyncRequest> requests = new ArrayList<>();
        for (Notiz n : nachzuladende) {
            requests.add(new NotizSyncRequest(UUID.randomUUID().toString(), "PUSH", n, new HashSet<>(), new ArrayList<>()));
        }

        return new Nachrichtenempfaenger[]{new NotizSyncRequestGroup(requests.toArray(new NotizSyncRequest[] {}))};
    }


    /**
     * Builds notes for reloading: two general handover notes without customer, two notes per
     * customer, and one more for ulme. It then keeps those whose kid equals the argument. A null
     * kid returns everything. A customer id returns only that customer's notes, because equals
     * with a null argument is false and the general notes have a null kid.
     */
    public List<Notiz> nachzuladendeNotizen(BackendId kid) {
        RosterBuilder ddh = TrainingCommunicator.devDataHelper;

        String anemoneTag = ddh.formatTimestampDaysAgo(2, 15, 54, 17);
        String anemoneÄnderung = anemoneTag;
        String brombeereTag = ddh.formatTimestampDaysAgo(1, 10, 48, 22);
        String brombeereÄnderung = brombeereTag;

        String butterblumeTag = ddh.formatTimestampDaysAgo(3, 8, 27, 12);
        String anemonePatientenTag = ddh.formatTimestampDaysAgo(1, 8, 14, 41);
        String brombeerePatientenTag = ddh.formatTimestampDaysAgo(1, 6, 33, 28);

        List<Notiz> results = new ArrayList<>();
        results.add(Notiz.vomServer(new BackendId("ub_nachgeladen_1"), null, new BackendId(anemone.getMid()), true, null, null, null, null, null, null, "Susanne Anemone", anemoneTag, "Ab übermorgen Baustelle auf der Hauptstraße", anemoneÄnderung, new Katalogeintrag[0], new BackendId[0], "Tour Freiburg Spät", null, null));
        results.add(Notiz.vomServer(new BackendId("ub_nachgeladen_2"), null, new BackendId(brombeere.getMid()), true, null, null, null, null, null, null, "Ben Brombeere", brombeereTag, "Schon wieder ein Blitzer auf Höhe der Apotheke", brombeereÄnderung, new Katalogeintrag[0], new BackendId[0], "Tour Freiburg Früh", null, null));

        for (char name = 'a'; name <= 'z'; name++) {
            for (Pair<Kunde, Kundeninfo> strukturierteDaten : kunden(name)) {
                BackendId id = strukturierteDaten.first.getKid();

                // The ids derive from the customer id, so unlike the UUID-based records they are
                // the same on every call.
                Notiz butterblumeN = Notiz.vomServer(new BackendId("pb_nachgeladen_1_" + id.get()), id, new BackendId(butterblume.getMid()), false, null, null, null, null, null, null, "Maria Butterblume", butterblumeTag, "Klagt über Kopfschmerzen, als Bedarfsmedikation eine Schmerztablette gegeben. Bitte beobachten", butterblumeTag, new Katalogeintrag[0], new BackendId[0], null, null, null);
                results.add(butterblumeN);

                Notiz anemoneN = Notiz.vomServer(new BackendId("pb_nachgeladen_2_" + id.get()), id, new BackendId(anemone.getMid()), false, null, null, null, null, null, null, "Susanne Anemone", anemonePatientenTag, "Hatte Besuch durch Hausarzt. Dieser hat nach Aussage d. Kunden nochmal alles untersucht, aber nichts gefunden.", anemonePatientenTag, new Katalogeintrag[0], new BackendId[0], null, null, null);
                results.add(anemoneN);

                if (id == ulme.getKid()) {
                    Notiz ulmeBuNot = Notiz.vomServer(new BackendId("ub_nachgeladen_3_" + id.get()), id, new BackendId(brombeere.getMid()), true, null, null, null, null, null, null, "Ben Brombeere", brombeerePatientenTag, "Hausbesuch entfällt morgen", brombeerePatientenTag, new Katalogeintrag[0], new BackendId[0], "Tour Freiburg Früh", null, null);
                    results.add(ulmeBuNot);
                }
            }
        }
        // Filters after building, so every call first creates notes for all customers.
        ArrayList<Notiz> passendeNachrichten = new ArrayList<>();
        for (Notiz n : results) {
            if (kid == null || kid.equals(n.getKid())) {
                passendeNachrichten.add(n);
            }
        }
        return passendeNachrichten;
    }


    /**
     * Three thresholds per customer: systolic pressure 40 to 200, and weight with and without
     * clothes. The keys bldr_sys, gew_mit and gew_ohne match VitalwertAttribut keys from
     * holeVitalwerte.
     */
    protected HashMap<Kunde, Set<KundenspezifischeGrenzwerte>> kundenspezifischeGrenzwerte() {
        HashMap<Kunde, Set<KundenspezifischeGrenzwerte>> kundenspezifischeGrenzwerte = new HashMap<>();
        for (char name = 'a'; name <= 'z'; name++) {
            for (Pair<Kunde, Kundeninfo> strukturierteDaten : kunden(name)) {
                BackendId kunde = strukturierteDaten.first.getKid();
                Set<KundenspezifischeGrenzwerte> kg = new HashSet<>();
                kg.add(new KundenspezifischeGrenzwerte(kunde, "bldr", "bldr_sys", 40f, 200f));
                kg.add(new KundenspezifischeGrenzwerte(kunde, "gew", "gew_mit", 40f, 70f));
                kg.add(new KundenspezifischeGrenzwerte(kunde, "gew", "gew_ohne", 39.5f, 69.5f));
                kundenspezifischeGrenzwerte.put(strukturierteDaten.first, kg);
            }
        }
        return kundenspezifischeGrenzwerte;
    }


    @Override
    public boolean mitarbeiterSpezifischeConfig(CfgHandleWithDefault handle, BackendId mid) {
        // mid is not read; the global value for the handle is returned.
        return Config.getBooleanWithDefault(handle);
    }


    protected Mitarbeiter[] mitarbeiterListe() {
        // All twelve staff in a new array on each call; holeWundfotoVerlaufFotoUrls depends on
        // this order.
        return new Mitarbeiter[]{iris, lilie, rose, orchidee, dalie, butterblume, anemone, chrysantheme, mohn, lotus, brombeere, begonie};
    }


    /**
     * Rebuilds each requested task with kontext as the previous staff member and referenz as the
     * previous shift. The result keeps the order of taetigkeitIds. A single unknown or non-numeric
     * id makes the whole call throw, so no partial result is returned.
     */
    @Override
    public GeplanteTaetigkeitContainer taetigkeitenUebernehmen(String cin, String[] taetigkeitIds, String kontext, String referenz) {
        Logger.getLogger().debug(3, "DevNorlaniaCommunicator.taetigkeitenUebernehmen", "<<called>>");
        simuliereDatenübertragung();
        final GeplanteTaetigkeit[] result = new GeplanteTaetigkeit[taetigkeitIds.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new GeplanteTaetigkeit(fremdeTaetigkeit(taetigkeitIds[i], kontext, referenz));
        }
        return new GeplanteTaetigkeitContainer(result, new Nachrichtenempfaenger[0]);
    }


    @Override
    public BackendNachrichtenHalter uebertrageBild(final SisAnhangFoto anhang, final BackendId kundenId, final BackendId sammlungId) {
        simuliereDatenübertragung();
        // Echoes the photo's id, or mints a UUID when it has none; kundenId and sammlungId are not
        // read.
        final BackendId backendId = anhang.getFotoid() == null ? new BackendId(UUID.randomUUID().toString()) : anhang.getFotoid();
        return new BackendNachrichtenHalter(backendId,new Nachrichtenempfaenger[0]);
    }


    @Override
    public BackendNachrichtenHalter uebertrageBild(final WundFoto anhang, final WundverlaufEintrag wvEintrag) {
        simuliereDatenübertragung();
        // Always mints a new UUID, even when the photo already has an id.
        final BackendId backendId = new BackendId(UUID.randomUUID().toString());
        return new BackendNachrichtenHalter(backendId,new Nachrichtenempfaenger[0]);
    }


    @Override
    public BackendId uebertrageEreignisVerlaufEintrag(EreignisVerlaufEintrag eintrag){
        // Echoes an existing id or mints a UUID; the upload methods below follow the same pattern
        // with their own id getter.
        return  eintrag.getEvid() == null ? new BackendId(UUID.randomUUID().toString()) : eintrag.getEvid();

    }


    /**
     * Accepts the proof of service without storing it.
     */
    @Override
    public final void uebertrageLeistungsnachweis(final Leistungsnachweis l) {
    }


    @Override
    public PlanningIdContainer uebertrageMassnahmenplanung(Massnahmenplanung massnahmenplanung,
            List<Massnahme> massnahmen) {
        // The measure ids come back in the order of massnahmen, new ones as fresh UUIDs; the
        // planning id is kept when present.
        BackendId planId = massnahmenplanung.getManplid();
        List<BackendId> manIds = new ArrayList<BackendId>();
        for (Massnahme m : massnahmen) {
            BackendId manId = m.getManid();
            if (manId == null)
                manId = new BackendId(UUID.randomUUID().toString());
            manIds.add(manId);
        }
        if (planId == null)
            planId = new BackendId(UUID.randomUUID().toString());
        return new PlanningIdContainer(planId, manIds);
    }


    @Override
    public BackendId uebertrageMediPlanErfassung(final MediPlanErfassung plan, final BackendId kundenId) {
        return plan.getMplid() == null ? new BackendId(UUID.randomUUID().toString()) : plan.getMplid();
    }

    @Override
    public PhotoNotification uebertrageMediplanFoto(MediplanFoto foto, boolean withGwId) {
        simuliereDatenübertragung();
        final BackendId backendId = foto.getFotoid() == null ? new BackendId(UUID.randomUUID().toString()) : foto.getFotoid();
        // The second value of the notification is always null.
        return new PhotoNotification(backendId, null, new Nachrichtenempfaenger[0]);
    }


    public BackendId uebertrageNeukunden(final NeuErfassterKunde neukunde) throws HttpException {
        // A new customer must already carry a local UUID. Its string becomes the backend id, so
        // the customer keeps the same identity after upload.
        if(neukunde.getKundenId().getLocalId()==null){
            throw new HttpException("Neukunde benötigt UUID zur Übertragung");
        }
        final BackendId id = new BackendId(neukunde.getKundenId().getLocalId().toString());
        return id;
    }


    @Override
    public BackendId uebertrageNotiz(Notiz notiz) {
        return notiz.getNtzid() == null ? new BackendId(UUID.randomUUID().toString()) : notiz.getNtzid();
    }


    @Override
    public BackendId uebertrageRisiko(Risiko risiko) {
        return risiko.getRid() == null ? new BackendId(UUID.randomUUID().toString()) : risiko.getRid();
    }


    @Override
    public BackendId uebertrageRisikoVerlaufEintrag(RisikoVerlaufEintrag evt) {
        return evt.getRvid() == null ? new BackendId(UUID.randomUUID().toString()) : evt.getRvid();
    }


    @Override
    public BackendId uebertrageSammlung(final StrukturierteInformationsSammlung sammlung) {
        return  sammlung.getSisid() == null ? new BackendId(UUID.randomUUID().toString()) : sammlung.getSisid();
    }


    @Override
    public BackendId uebertrageSammlungAnhang(final StrukturierteInformationsSammlungAnhang anhang) {
        return anhang.getSisaid() == null ? new BackendId(UUID.randomUUID().toString()) : anhang.getSisaid();
    }


    @Override
    public BackendId uebertrageTermin(Termin termin) {
        simuliereDatenübertragung();

        // A new appointment gets its hashCode as a decimal string instead of a random UUID, so two
        // appointments with equal hash codes get the same id.
        return termin.getTid() == null ? new BackendId("" + termin.hashCode()) : termin.getTid();
    }


    @Override
    public NachrichtenQuelle uebertrageWerWannWo(String cin, BackendId kid) {
        Logger.getLogger().debug(3, "DevNorlaniaCommunicator.uebertrageKundeninfo", "<<called>>");

        // The cin argument is forwarded as the kind selector of createWerWannWoContainer; the log
        // tag names uebertrageKundeninfo.
        return createWerWannWoContainer(cin, kid);
    }


    @Override
    public NachrichtenQuelle uebertrageWerWannWo(String cin, BackendId kid, int weiteresPlanungsdatum) {
        Logger.getLogger().debug(3, "DevNorlaniaCommunicator.uebertrageKundeninfo", "<<called>>");

        // weiteresPlanungsdatum is not read; the answer matches the two-argument form.
        return createWerWannWoContainer(cin, kid);
    }


    @Override
    public BackendId uebertrageWunde(Wunde wunde) {
        return wunde.getWid() == null ? new BackendId(UUID.randomUUID().toString()) : wunde.getWid();
    }


    @Override
    public BackendId uebertrageWundverlaufEintrag(WundverlaufEintrag eintrag) {
        return eintrag.getWvid() == null ? new BackendId(UUID.randomUUID().toString()) : eintrag.getWvid();
    }


    /**
     * Returns the four takeover shifts from the constructor. brombeere and begonie also get areas,
     * and an area label when bereichId equals the id of bereichSüd. Every other cin gets the
     * shifts without areas.
     */
    @Override
    public ActivationResult verfuegbareDienste(final String cin, final String bereichId) {
        Logger.getLogger().debug(3, "DevNorlaniaCommunicator.verfuegbareDienste", "<<called>>");
        simuliereDatenübertragung();
        if (DevNorlaniaCommunicator.brombeere.getCin().equals(cin))
            return new ActivationResult(this.fremdeDiensteEinsaetzeUebernehmen,
                    new Nachrichtenempfaenger[0],
                    new Bereich[]{TrainingCommunicator.bereichWest, TrainingCommunicator.bereichSüd},
                    TrainingCommunicator.bereichSüd.id.equals(bereichId)
                            ? TrainingCommunicator.bereichSüd.bezeichnung
                            : "");
        if (DevNorlaniaCommunicator.begonie.getCin().equals(cin))
            return new ActivationResult(this.fremdeDiensteEinsaetzeUebernehmen,
                    new Nachrichtenempfaenger[0],
                    new Bereich[]{TrainingCommunicator.bereichWest, TrainingCommunicator.bereichSüd},
                    TrainingCommunicator.bereichSüd.id.equals(bereichId)
                            ? TrainingCommunicator.bereichHW.bezeichnung
                            : "");

        return TrainingCommunicator.erzeugeFremdeDienste(this.fremdeDiensteEinsaetzeUebernehmen);
    }


    @Override
    public DienstResponse verfuegbareTaetigkeiten(final String cin) {
        simuliereDatenübertragung();
        // An empty Dienst is filled with the six previews of shift 3; cin is not read.
        final Dienst result = new Dienst("", "", "", "", "", "", "", "", 0, "");
        result.addAll(Arrays.asList(vorschauTaetigkeitenTauschbareDienste()));
        return new DienstResponse(result, new Nachrichtenempfaenger[0]);
    }


    @Override
    public Dienstauftrag2 vorschauFolgetag(final String cin, final int folgeTag) {
        Logger.getLogger().debug(3, "DevNorlaniaCommunicator.vorschauFolgetag", "<<called>>");
        simuliereDatenübertragung();
        // Only adds logging and the simulated delay to vorschauFolgetagDaten.
        return vorschauFolgetagDaten(cin, folgeTag);
    }


    @Override
    public void wundeAbschliessen(Wunde wunde) {
    }



    // Erzeugt für jeden Demo-Kunden drei Wunden samt Verlaufseinträgen
    protected HashMap<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>> wundenUndVerlaufEinträge() {
        HashMap<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>> result = new HashMap<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>>();

        for (char buchstabe = 'a'; buchstabe <= 'z'; buchstabe++) {
            for (Pair<Kunde, ?> kundenPair : kunden(buchstabe)) {
                Set<Wunde> wundenSet = new HashSet<Wunde>();
                Set<WundverlaufEintrag> wundverlaufSet = new HashSet<WundverlaufEintrag>();

                // The application context is needed by BodyRegions to turn region keys into names.
                final Context context = NorlaniaApp.getInstance().getApplicationContext();

                String uuid1 = UUID.randomUUID().toString();
                BackendId wundId = new BackendId(uuid1);

                String uuid2 = UUID.randomUUID().toString();
                BackendId wundId2 = new BackendId(uuid2);

                // The first wound's two history entries use sizes 50×8×4 and 44×6×1, so the second
                // entry shows smaller width, height and depth than the first.
                Integer wgWidth1 = 50;
                Integer wgHeight1 = 8;
                Integer wgDepth1 = 4;
                Granulation granulatonWundgrund = new Granulation(true, false);
                Wundgrund wundgrund = new Wundgrund(granulatonWundgrund, false, false, null, true, true, false, false, false, false, false, null);
                Menge mengeExsudat = new Menge(true, false, false);
                Exsudat exsudat = new Exsudat(mengeExsudat, null, "Nichts zu sehen");
                Wundrand wundrand = new Wundrand(true, true, true, false, false, false, false, false, null);
                Wundumgebung wundumgebung = new Wundumgebung(true, true, false, false, false, false, false, false, false, null);
                ErweiterteWunddoku wddoku = new ErweiterteWunddoku(wgWidth1, wgHeight1, wgDepth1, wundgrund, exsudat, false, wundrand, wundumgebung,
                        false, false, false, true, null);

                String uuid3 = UUID.randomUUID().toString();
                BackendId wundId3 = new BackendId(uuid3);

                Integer wgWidth2 = 44;
                Integer wgHeight2 = 6;
                Integer wgDepth2 = 1;
                Granulation granulatonWundgrund2 = new Granulation(true, false);
                Wundgrund wundgrund2 = new Wundgrund(granulatonWundgrund2, false, false, null, true, true, false, false, false, false, false, null);
                Menge mengeExsudat2 = new Menge(true, false, false);
                Exsudat exsudat2 = new Exsudat(mengeExsudat2, null, "Nichts zu sehen");
                Wundrand wundrand2 = new Wundrand(true, true, true, false, false, false, false, false, "Sieht komisch aus");
                Wundumgebung wundumgebung2 = new Wundumgebung(true, true, false, false, false, false, false, false, false, null);
                ErweiterteWunddoku wddoku2 = new ErweiterteWunddoku(wgWidth2, wgHeight2, wgDepth2, wundgrund2, exsudat2, false, wundrand2, wundumgebung2,
                        false, false, false, true, null);

                try {

                    // BodyRegions turns the region key into a display name; the key itself is
                    // stored next to it.
                    String bildloc1 = BodyRegions.getLocationName(context, "handinnenflaeche_rechts");
                    wundenSet.add(
                            new Wunde(
                                    wundId,
                                    kundenPair.first.getKid(),
                                    new BackendId(butterblume.getMid()), "Maria Butterblume",
                                    null,
                                    "Schnittwunde",
                                    "wundart_sonstige",
                                    bildloc1,
                                    "handinnenflaeche_rechts",
                                    "2019-06-26T04:25:21+00:00L",
                                    "",
                                    null,
                                    "2019-06-26T04:25:21+00:00L",
                                    true
                            )
                    );
                    wundverlaufSet.add(
                            new WundverlaufEintrag(
                                    new BackendId(UUID.randomUUID().toString()),
                                    null,
                                    wundId,
                                    "Maria Butterblume",
                                    new BackendId(butterblume.getMid()),
                                    DateHelper.parseDate("2019-06-26T04:25:21+00:00L"),
                                    false,
                                    "Erstbeobachtung",
                                    wddoku,
                                    null,
                                    false,
                                    null,
                                    new Long[0],
                                    new BackendId[0],
                                    new Katalogeintrag[0]
                            )
                    );
                    wundverlaufSet.add(
                            new WundverlaufEintrag(
                                    new BackendId(UUID.randomUUID().toString()),
                                    null,
                                    wundId,
                                    "Maria Butterblume",
                                    new BackendId(butterblume.getMid()),
                                    DateHelper.parseDate("2019-06-27T04:32:04+00:00L"),
                                    false,
                                    "Rasche Verheilung, Hand bereits wieder eingeschränkt nutzbar.",
                                    wddoku2,
                                    null,
                                    false,
                                    null,
                                    new Long[0],
                                    new BackendId[0],
                                    new Katalogeintrag[0]
                            )
                    );

                    String bildloc2 = BodyRegions.getLocationName(context, "wade_rechts");
                    wundenSet.add(
                            new Wunde(
                                    wundId2,
                                    kundenPair.first.getKid(),
                                    new BackendId(butterblume.getMid()),
                                    "Maria Butterblume",
                                    null,
                                    "Verbrennung",
                                    "wundart_verbrennung",
                                    bildloc2,
                                    "wade_rechts",
                                    "2019-06-25T04:25:21+00:00",
                                    "",
                                    "Innenseite Rechts",
                                    null,
                                    true
                            )
                    );
                    wundverlaufSet.add(
                            new WundverlaufEintrag(
                                    new BackendId(UUID.randomUUID().toString()),
                                    null,
                                    wundId2,
                                    "Maria Butterblume",
                                    new BackendId(butterblume.getMid()),
                                    DateHelper.parseDate("2019-06-25T04:25:21+00:00"),
                                    false,
                                    "Erstbeobachtung",
                                    null,
                                    null,
                                    false,
                                    new BackendId("DUMMY_PDF"),
                                    new Long[0],
                                    new BackendId[0],
                                    new Katalogeintrag[0]
                            )
                    );

                    // The third wound gets no history entries.
                    String bildloc3 = BodyRegions.getLocationName(context, "fuss_links_hinten");
                    wundenSet.add(
                            new Wunde(
                                    wundId3,
                                    kundenPair.first.getKid(),
                                    new BackendId(butterblume.getMid()),
                                    "Maria Butterblume",
                                    null,
                                    "Blase",
                                    "wundart_sonstige",
                                    bildloc3,
                                    "fuss_links_hinten",
                                    "2019-04-21T04:25:21+00:00",
                                    "",
                                    "An der Ferse",
                                    null,
                                    true
                            )
                    );

                    // Reached only when every date parse succeeds. A ParseException skips this
                    // put, leaving this customer out of the map, and the loop continues with the
                    // next one.
                    result.put(kundenPair.first, new Pair<>(wundenSet, wundverlaufSet));
                } catch (final ParseException e) {
                }

            }
        }

        return result;
    }


    /**
     * Returns the same raw PDF as the care-counselling document. The backend id is the task's
     * planungsTid, or -1 when the task or its number is missing. A failing copy becomes an
     * HttpException.
     */
    @Override
    public UebertragePflegeberatungResult übertragePflegeberatung(Pflegeberatung pflegeberatung)
            throws HttpException {
        simuliereDatenübertragung();
        InputStream in = NorlaniaApp.getInstance().getApplicationContext().getResources().openRawResource(R.raw.messe_pflegevertrag_dummy);
        ByteArrayOutputStream dummy = new ByteArrayOutputStream();
        try {
            IOUtils.copyStream(in, dummy);
            in.close();
            int backendId = -1;
            TaetigkeitsId tid = pflegeberatung.getTid();
            if(tid != null){
                Integer ptid = tid.planungsTid;
                if(ptid != null){
                    backendId = ptid;
                }
            }

            final UebertragePflegeberatungResult result = new UebertragePflegeberatungResult(
                    new BackendId(String.valueOf(backendId)), dummy);
            return  result;
        } catch (IOException e) {
            throw new HttpException(e.getMessage());
        }
    }

    /**
     * Lets a checked Throwable leave a method that does not declare it. throwUnchecked is called
     * with E bound to RuntimeException; the cast to E is erased at runtime, so the original
     * Throwable is thrown unchanged. The return null is never reached; it allows callers to write
     * throw rethrow$(t).
     */
    private static RuntimeException rethrow$(final Throwable thrown) {
        DevNorlaniaCommunicator.<RuntimeException>throwUnchecked(thrown);
        return null;
    }

    /**
     * After erasure E is Throwable, so the cast never fails, and the compiler treats the throw as
     * unchecked at the call site.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void throwUnchecked(final Throwable thrown) throws E {
        throw (E) thrown;
    }
}
