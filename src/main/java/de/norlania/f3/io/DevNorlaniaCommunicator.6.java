package de.norlania.f3.io;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppSettings;
import c.j.l.d_2;
import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.KatalogeintragContainer;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Nachrichtenempfaenger;
import de.norlania.f3.models.SubtypeEntry;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.TextModule;
import de.norlania.f3.models.cupboard.Kostentraeger;
import de.norlania.f3.models.cupboard.KundenEigenschaft;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Serves catalogs, customers and services from fixed in-code data instead of a backend. Most
 * labels switch between French and German through franz().
 */
public class DevNorlaniaCommunicator extends TrainingCommunicator {
    /**
     * Shared by all instances because it is static, so a value set through one instance is seen by
     * all of them.
     */
    static Katalogeintrag[] übergabebuchKategorien;
    private static final Kunde ahorn;
    private static final Kunde birke;
    private static final Kunde bonsai;
    private static final Kunde eberesche;
    public static final Kunde eiche;
    public static final Kunde erle;
    private static final Kunde holunder;
    private static final Kunde kastanie;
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
     * Field initializers run after the superclass constructor, so each instance builds its own set
     * once, at construction.
     */
    private final HashSet<KundenEigenschaft> kundenEigenschaften = kundenEigenschaften();

    /**
     * Branches are tested top to bottom and the first match wins. Branches that test only katalog
     * ignore klassenschlüssel entirely, so "uebergabe" as katalog is caught at the earlier branch
     * whatever the class key. A null or unknown argument matches no literal and falls through to
     * an empty container, so this never returns null.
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
            // franz() is evaluated for each entry, so every label follows the language that is
            // current when this call runs.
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
            // Deliberately empty: callers get a container with no entries, not null.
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
            // Unlike the other branches, this one reads the language setting directly instead of
            // calling franz(). Only the exact value "fr" selects the French labels; anything else
            // gives German.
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
            // The order values start at 0 here, and each id ends with that same index.
            Katalogeintrag[] arr = new Katalogeintrag[]{
                    new Katalogeintrag("wawi-artikelAbgabeOderBestellung-0", "wawi", "Zentrum Obermutten 1", 0, null, null, null),
                    new Katalogeintrag("wawi-artikelAbgabeOderBestellung-1", "wawi", "Zentrum Obermutten 2", 1, null, null, null),
                    new Katalogeintrag("wawi-artikelAbgabeOderBestellung-2", "wawi", "Zentrum Obermutten 3", 2, null, null, null),
            };
            return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
        } else if ("pflegeberichte".equals(klassenschlüssel) && "kategorien".equals(katalog)) {
            // The extended list reads persons[0] to persons[12] and the short list persons[0] to
            // persons[3], so kategorieFarben() must return at least 13 entries in extended mode
            // and at least 4 otherwise, or this throws ArrayIndexOutOfBoundsException.
            String[] persons = devDataHelper.kategorieFarben();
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
            // Passes the static field as it stands at call time. It is never assigned in this
            // class, so its content depends on whatever set it beforehand.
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
            // The eighth argument is set for "sturz" and "anfall" only; the others pass an empty
            // string rather than null.
            Katalogeintrag[] arr = new Katalogeintrag[]{
                    new Katalogeintrag("6001", "sturz", "Sturz", 1, null, null, null, "sturz"),
                    new Katalogeintrag("6002", "schmerz", "Schmerz", 2, null, null, null, ""),
                    new Katalogeintrag("6003", "dekubitus", "Dekubitus", 3, null, null, null, ""),
                    new Katalogeintrag("6004", "anfall", "Anfall", 4, null, null, null, "anfall"),
            };
            return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
        } else if ("ereignis".equals(klassenschlüssel) && "kategorien".equals(katalog)) {
            // Reads persons[0] to persons[2], so kategorieFarben() must return at least three
            // entries here.
            String[] persons = devDataHelper.kategorieFarben();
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
            // These entries use fixed hex colours instead of the helper palette, so they do not
            // change with kategorieFarben().
            Katalogeintrag[] arr = new Katalogeintrag[]{
                    new Katalogeintrag("mpkat_früh", "früh", "Früh", 1, null, "#C26B31", null),
                    new Katalogeintrag("mpkat_mittag", "mittag", "Mittag", 2, null, "#D74C2E", null),
                    new Katalogeintrag("mpkat_spät", "spät", "Spät", 3, null, "#7F4747", null),
                    new Katalogeintrag("mpkat_nacht", "nacht", "Nacht", 4, null, "#7E6D7A", null),
            };
            return new KatalogeintragContainer(arr, new Nachrichtenempfaenger[]{});
        } else {
            // Covers any unmatched pair, including null arguments; callers get an empty container.
            return new KatalogeintragContainer(new Katalogeintrag[]{}, new Nachrichtenempfaenger[]{});
        }
    }


    /**
     * French mode serves a fixed bucket for each initial letter, and any other letter yields an
     * empty array. The letters c, m, p and v also create a new Kunde (schulung30 to schulung33) on
     * every call, so those instances are not shared between calls.
     */
    private d_2<Kunde, Kundeninfo>[] kunden(char anfangsbuchstabe) {
        SharedPreferences sharedPreferences = NorlaniaApp.getInstance().getSharedPreferences("NORLANIA3_SHARED_PREFERENCES", Context.MODE_PRIVATE);
        // Falls back to false when the key was never written. The preference is read on every
        // call, even in French mode where it is not used.
        Boolean multiplyKunden = sharedPreferences.getBoolean("MULTIPLY_KUNDEN", false);

        d_2<Kunde, Kundeninfo>[] arr;
        if (franz()) {
            if (anfangsbuchstabe == 'a') arr = new d_2[]{getKundeninfoPair(ahorn)};
            else if (anfangsbuchstabe == 'b') arr = new d_2[]{
                    getKundeninfoPair(bonsai),
                    getKundeninfoPair(birke)
            };
            else if (anfangsbuchstabe == 'c') {
                Kunde kunde = new Kunde("schulung31", "Fritz", "Châtaigne");
                arr = new d_2[]{
                        getKundeninfoPair(kastanie),
                        getKundeninfoPair(kunde)
                };
            } else if (anfangsbuchstabe == 'e') arr = new d_2[]{
                    getKundeninfoPair(ulme)
            };
            else if (anfangsbuchstabe == 'f') arr = new d_2[]{
                    getKundeninfoPair(tanne)
            };
            else if (anfangsbuchstabe == 'g') arr = new d_2[]{
                    getKundeninfoPair(holunder)
            };
            else if (anfangsbuchstabe == 'l') arr = new d_2[]{
                    getKundeninfoPair(linde)
            };
            else if (anfangsbuchstabe == 'm') {
                Kunde kunde = new Kunde("schulung32", "Leila", "Mélèze");
                arr = new d_2[]{getKundeninfoPair(kunde)};
            } else if (anfangsbuchstabe == 'n') arr = new d_2[]{
                    getKundeninfoPair(eberesche)
            };
            else if (anfangsbuchstabe == 'o') arr = new d_2[]{
                    getKundeninfoPair(mahagoni)
            };
            else if (anfangsbuchstabe == 'p') {
                Kunde kunde = new Kunde("schulung30", "Jean-Marie", "Picea");
                arr = new d_2[]{
                        getKundeninfoPair(kunde),
                        getKundeninfoPair(palme),
                        getKundeninfoPair(pappel)
                };
            } else if (anfangsbuchstabe == 'r') arr = new d_2[]{
                    getKundeninfoPair(robinie)
            };
            else if (anfangsbuchstabe == 's') arr = new d_2[]{
                    getKundeninfoPair(erle),
                    getKundeninfoPair(weide),
                    getKundeninfoPair(eiche),
                    getKundeninfoPair(wachholder)
            };
            else if (anfangsbuchstabe == 'v') {
                Kunde kunde = new Kunde("schulung33", "Muriel", "Vigne");
                arr = new d_2[]{getKundeninfoPair(kunde)};
            } else arr = new d_2[]{};
        } else {
            arr = kundenInternal(anfangsbuchstabe);
            // Only the non-French branch applies MULTIPLY_KUNDEN; the French lists are always
            // returned unmultiplied, even when the flag is set.
            if (multiplyKunden) {
                // Each customer is copied 1000 times with numbered id and name
                ArrayList<d_2<Kunde, Kundeninfo>> allKunden = new ArrayList<>();
                for (d_2<Kunde, Kundeninfo> k : arr) {
                    for (int i = 0; i < 1000; i++) {
                        // The copies carry a null Kundeninfo, so the info from kundenInternal is
                        // dropped. The index is appended to the id and surname, so "Ahorn" becomes
                        // "Ahorn0" through "Ahorn999". The original entries are replaced, not
                        // kept: 3 customers give 3000 entries.
                        allKunden.add(new d_2<>(new Kunde(
                                k.a.getKid().get() + i,
                                k.a.getVorname(),
                                k.a.getName() + i
                        ), null));
                    }
                }
                // The result is a raw d_2 array, so the generic types are unchecked.
                arr = allKunden.toArray(new d_2[allKunden.size()]);
            }

        }

        return arr;
    }

    /**
     * Built once per instance through the field initializer above; holds the two customer
     * properties offered in this mode.
     */
    private HashSet<KundenEigenschaft> kundenEigenschaften() {
        HashSet<KundenEigenschaft> result = new HashSet<KundenEigenschaft>();
        result.add(new KundenEigenschaft("pflegeberatung", "Pflegeberatungskunden"));
        result.add(new KundenEigenschaft("rufbereitschaft", "Rufbereitschaft"));
        return result;
    }

    /**
     * Every Leistung method builds a new object on each call, so the label reflects franz() at
     * call time, not at construction.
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
     * This constructor additionally takes a count of 1, two cost bearers and a flag; the shorter
     * Leistung constructors used elsewhere do not set these.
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
     * Takes id and short name from a fresh l34(), so it follows the same language choice, and
     * differs only in the count of 2.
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

    /**
     * Same approach as l34anz2 with a count of 4. l35() runs twice, so franz() is checked twice.
     */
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
     * The ids "100" and "101" do not follow the method names, and the labels are German in both
     * languages.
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


}
