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

import c.j.l.d_2;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DevNorlaniaCommunicator extends TrainingCommunicator {

    private static final Kunde ahorn;
    private static final Kunde birke;
    private static final Kunde bonsai;
    private static final Kunde eberesche;
    public static final Kunde eiche;
    public static final Kunde erle;
    private static final Kunde fichte;
    private static final Kunde holunder;
    private static final Kunde kastanie;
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

    private static final int DKAID_PFLEGEVERTRAG = 1;
    private static final int DKAID_TAGESSTRUKTUR = 2;
    private static final int DKAID_UEBERLEITUNG = 3;

    private static final String KACHEL_PFLEGEVERTRAG_TITEL = "Pflegevertrag";
    private static final String KACHEL_TAGESSTRUKTUR_TITEL = "Tagesstruktur";
    private static final String KACHEL_UEBERLEITUNG_TITEL = "Überleitungsbogen";

    private static final String TELEFONNUMMER = "0761123456";
    private static final String MOBILNUMMER = "0160123456";

    private final HashMap<Kunde, d_2<Set<Wunde>, Set<WundverlaufEintrag>>> wundenUndVerlaufEinträge;
    private final HashMap<Kunde, d_2<Set<Risiko>, Set<RisikoVerlaufEintrag>>> risikenUndVerlaufEinträge;
    private final HashSet<ParseNotizResult> notizenMitVerlaufEinträgen;
    private final HashMap<Kunde, d_2<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> sammlungenUndAnhänge;
    private final HashMap<Kunde, Set<MediPlanErfassung>> mediPlanErfassungen;
    private final Set<ParseMassnahmenplanungResult> planungenUndMassnahmen;
    private final HashMap<Kunde, Set<KundenspezifischeGrenzwerte>> grenzwerte;
    private final HashSet<KundenEigenschaft> kundenEigenschaften;

    /**
     * Static fields initialize in textual order, so this runs before the catalog array below reads
     * colors[0] to colors[5]. If devDataHelper.colors() returns fewer than six entries, loading
     * the class fails with an initializer error.
     */
    private static String[] colors = devDataHelper.colors();

    /**
     * Handover categories use ids 4001 to 4006 with sort positions 1 to 6, and each takes the
     * color at the same index. Adding a seventh entry needs a seventh color.
     */
    static Katalogeintrag[] übergabebuchKategorien = new Katalogeintrag[]{
            new Katalogeintrag("4001", "uebergabe", "Kunde", 1, "", colors[0], ""),
            new Katalogeintrag("4002", "uebergabe", "Tourenplanung", 2, "", colors[1], ""),
            new Katalogeintrag("4003", "uebergabe", "Dienstplanung", 3, "", colors[2], ""),
            new Katalogeintrag("4004", "uebergabe", "Verkehrsinfo", 4, "", colors[3], ""),
            new Katalogeintrag("4005", "uebergabe", "KFZ", 5, "", colors[4], ""),
            new Katalogeintrag("4006", "uebergabe", "Arztinfo", 6, "", colors[5], "")
    };

    private boolean m_failedHoleWundfotoVerlaufFotoUrls;

    private static final int TOTAL_FOTO_VERLAUF_URL_NUM = 10;
    /**
     * Only two image names are listed, while TOTAL_FOTO_VERLAUF_URL_NUM is 10.
     */
    private static String[] WUNDFOTO_VERLAUF_IMG_URLS = new String[] {
            "detail_photo_state1.png",
            "detail_photo_state2.png"
    };

    private final ForeignService[] fremdeDiensteEinsaetzeUebernehmen;

    static {
        ahorn = new Kunde("schulung1", franz() ? "Alex" : "Klaus", franz() ? "Acajou" : "Ahorn");
        birke = new Kunde("schulung2", "Hans", franz() ? "Bouleau" : "Birke");
        bonsai = new Kunde("schulung3", franz() ? "Bernard" : "Bernd", franz() ? "Bonsaï" : "Bonsai");
        eberesche = new Kunde("schulung4", franz() ? "Marlène" : "Marlies", franz() ? "Noyer" : "Eberesche");
        eiche = new Kunde("schulung5", "Hans", franz() ? "Sorbier" : "Eiche");
        erle = new Kunde("schulung6", "Ida", franz() ? "Sapin" : "Erle");
        // Ids schulung30 to schulung33 sit outside the schulung1 to schulung17 run. Keep new ids
        // unique across both ranges.
        fichte = new Kunde("schulung30", franz() ? "Jean-Marie" : "Dirk", franz() ? "Picea" : "Fichte");
        holunder = new Kunde("schulung7", franz() ? "Bertrand" : "Bertold", franz() ? "Genévrier" : "Holunder");
        kastanie = new Kunde("schulung8", franz() ? "Bertrand" : "Bertold", franz() ? "Châtaigne" : "Kastanie");
        // This has the same surname as kastanie but a different first name and id. Only the ids
        // schulung8 and schulung31 tell the two apart.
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

        iris = new Mitarbeiter(anredeW(), "Ida", "Iris", Mitarbeiter.Geschlecht.W);
        lilie = new Mitarbeiter(anredeW(), "Lisa", franz() ? "Lys" : "Lilie", Mitarbeiter.Geschlecht.W);
        rose = new Mitarbeiter(anredeW(), franz() ? "Marie" : "Maria", "Rose", Mitarbeiter.Geschlecht.W);
        orchidee = new Mitarbeiter(anredeW(), franz() ? "Théa" : "Thea", franz() ? "Orchidé" : "Orchidee", Mitarbeiter.Geschlecht.W);
        dalie = new Mitarbeiter(anredeW(), franz() ? "Claudine" : "Ulla", franz() ? "Dahlia" : "Dahlie", Mitarbeiter.Geschlecht.W);
        // Only staff from here on get an id ("2" to "8"), a number (096002 to 096008) and a flag.
        // The flag is false only for mohn. The five above use the shorter constructor.
        butterblume = new Mitarbeiter("2", "096002", anredeW(), franz() ? "Sophie" : "Maria", franz() ? "Tournesol" : "Butterblume", Mitarbeiter.Geschlecht.W, true);
        anemone = new Mitarbeiter("3", "096003", anredeW(), "Susanne", franz() ? "Anémone" : "Anemone", Mitarbeiter.Geschlecht.W, true);
        chrysantheme = new Mitarbeiter("4", "096004", anredeW(), "Christiane", franz() ? "Chrysanthème" : "Chrysantheme", Mitarbeiter.Geschlecht.W, true);
        mohn = new Mitarbeiter("5", "096005", anredeM(), franz() ? "Paul" : "Markus", franz() ? "Pavot" : "Mohn", Mitarbeiter.Geschlecht.M, false);
        lotus = new Mitarbeiter("6", "096006", anredeW(), "Mercedes", "Lotus", Mitarbeiter.Geschlecht.W, true);
        brombeere = new Mitarbeiter("7", "096007", anredeM(), "Ben", "Brombeere", Mitarbeiter.Geschlecht.M, true);
        begonie = new Mitarbeiter("8", "096008", anredeM(), "Bartholomäus", "Begonie", Mitarbeiter.Geschlecht.M, true);
    }

    /**
     * Instance fields are built per communicator, after static initialization. The helper methods
     * called here can therefore already use the static customers and staff.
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

        // Each entry pairs a staff member with a tour name in the current language and a time
        // window written as HH:MM-HH:MM. For example, "05:30-09:30" covers four hours.
        fremdeDiensteEinsaetzeUebernehmen = new ForeignService[]{
                new ForeignService(DevNorlaniaCommunicator.iris, franz() ? "tour inf M1" : "Nord Früh", "05:30-09:30", "1", null),
                new ForeignService(DevNorlaniaCommunicator.lilie, franz() ? "tour inf M2" : "Mitte Früh", "06:00-10:00", "1", null),
                new ForeignService(DevNorlaniaCommunicator.orchidee, franz() ? "tour inf S2" : "Mitte Spät II", "06:30-10:30", "1", null),
                new ForeignService(DevNorlaniaCommunicator.dalie, franz() ? "tour inf S3" : "Mitte Spät III", "06:40-10:10", "1", null)
        };
    }

    /**
     * Every call returns a new Leistung. The fr- id does not follow the AE number: AE204 maps to
     * fr-505 and AE208 to fr-515. Change the pairs only together. The labels stay French whatever
     * franz() returns.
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
     * This is static because the static initializer calls it before any instance exists. It reads
     * franz() on each call.
     */
    private static String anredeW() {
        return franz() ? "Madame" : "Frau";
    }

    private static String anredeM() {
        return franz() ? "Monsieur" : "Herr";
    }

}
