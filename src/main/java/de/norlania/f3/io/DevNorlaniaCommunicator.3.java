package de.norlania.f3.io;

import app.log.Logger;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.VorschauTaetigkeit;
import de.norlania.f3.models.cupboard.MassnahmeZiel;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;
import de.norlania.f3.models.ui.ChatRoom;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.Random;

public class DevNorlaniaCommunicator extends TrainingCommunicator {
    private static final Kunde bonsai;
    public static final Kunde eiche;
    public static final Kunde erle;
    private static final Kunde kastanie;
    private static final Kunde kiefer;
    public static final Kunde linde;
    private static final Kunde mahagoni;
    public static final Kunde pappel;
    private static final Kunde robinie;
    private static final Kunde tanne;
    private static final Kunde wachholder;
    private static final Kunde weide;
    public static final Mitarbeiter lilie;
    public static final Mitarbeiter rose;
    private static final Mitarbeiter orchidee;
    private static final Mitarbeiter dalie;

    /**
     * The evening service, 17:30 to 21:00, lists its stops in time order and ends with the team
     * meeting at 20:00.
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

    private static ChatRoom erstelleRaum(String id, String name, int ungelesen) {
        // The generator is unseeded, so every call gives different timestamps and no-message
        // choices.
        Random random = new Random();
        long letzteNachricht;
        // A room with unread messages always gets a timestamp. A room with none has a one-in-two
        // chance of -1, meaning no last message.
        if (ungelesen <= 0 && !random.nextBoolean()) {
            letzteNachricht = -1L;
        } else {
            // zufaelliger Zeitpunkt zwischen vor drei Tagen und vor zehn Stunden
            Calendar kalender = Calendar.getInstance();
            long jetzt = kalender.getTimeInMillis();
            kalender.add(Calendar.DATE, -3);
            long vorDreiTagen = kalender.getTimeInMillis();
            // The span passed is three days minus ten hours (259,200,000 − 36,000,000 =
            // 223,200,000 ms). It is added to the three-days-ago timestamp, so the last message
            // falls between three days ago and ten hours ago.
            letzteNachricht = nextLong(random, jetzt - 36000000L - vorDreiTagen) + vorDreiTagen;
        }
        return new ChatRoom(id, name, false, -1L, ungelesen, letzteNachricht);
    }

    /**
     * Every id gets the same single goal built from l22(). An empty argument list gives an empty
     * array.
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

    protected static VorschauTaetigkeit erzeugeVorschauTaetigkeit(String beginn, String bezeichner) {
        VorschauTaetigkeit taetigkeit;
        taetigkeit = new VorschauTaetigkeit("42", bezeichner,
                !TrainingCommunicator.zeigeEinsatzzeiten() || beginn.length() <= 0 ? "" : beginn, "", "");
        return taetigkeit;
    }

    protected static VorschauTaetigkeit erzeugeVorschauTaetigkeit(String beginn, String ende, String zusatz,
            String bezeichner) {
        VorschauTaetigkeit taetigkeit;
        taetigkeit = new VorschauTaetigkeit("42", bezeichner,
                TrainingCommunicator.zeigeEinsatzzeiten() && beginn.length() > 0 ? beginn : "",
                TrainingCommunicator.zeigeEinsatzzeiten() && ende.length() > 0 ? ende : "", zusatz);
        return taetigkeit;
    }

    protected static VorschauTaetigkeit erzeugeVorschauTaetigkeit(String beginn, String ende, String kollege,
            String bezeichner, String dauer, String anfahrt, boolean markiert) {
        // Same as the full overload, with no birthday today.
        return erzeugeVorschauTaetigkeit(beginn, ende, kollege, bezeichner, dauer, anfahrt, markiert, false);
    }

    protected static VorschauTaetigkeit erzeugeVorschauTaetigkeit(String beginn, String ende, String kollege,
            String bezeichner, String dauer, String anfahrt, boolean markiert, boolean geburtstagHeute) {
        VorschauTaetigkeit taetigkeit;
        // Only beginn is hidden when times are off. ende and kollege pass through as given, and
        // null is accepted for them.
        taetigkeit = new VorschauTaetigkeit("42", bezeichner, dauer, anfahrt, markiert, geburtstagHeute, "", "", "",
                "", TrainingCommunicator.zeigeEinsatzzeiten() && beginn.length() > 0 ? beginn : "", ende, kollege,
                null);
        return taetigkeit;
    }

    protected static VorschauTaetigkeit erzeugeVorschauTaetigkeitGeburtstagHeute(String beginn, String ende,
            String kollege, String bezeichner, String geburtstag, String dauer, String anfahrt, boolean markiert,
            String zusatzinfo) {
        VorschauTaetigkeit taetigkeit;
        // The birthday-today flag is fixed to true and geburtstag goes in the today slot. The
        // morning variant below puts it in the next slot with the flag false.
        taetigkeit = new VorschauTaetigkeit("42", bezeichner, dauer, anfahrt, markiert, true, geburtstag, "", "", "",
                TrainingCommunicator.zeigeEinsatzzeiten() && beginn.length() > 0 ? beginn : "", ende, kollege,
                zusatzinfo);
        return taetigkeit;
    }

    protected static VorschauTaetigkeit erzeugeVorschauTaetigkeitGeburtstagMorgen(String beginn, String ende,
            String kollege, String bezeichner, String geburtstag, String dauer, String anfahrt, boolean markiert) {
        VorschauTaetigkeit taetigkeit;
        taetigkeit = new VorschauTaetigkeit("42", bezeichner, dauer, anfahrt, markiert, false, "", geburtstag, "", "",
                TrainingCommunicator.zeigeEinsatzzeiten() && beginn.length() > 0 ? beginn : "", ende, kollege, null);
        return taetigkeit;
    }

    private Taetigkeit[] fremdeDiensteTaetigkeiten(int dienstNr) {
        Logger.getInstance().log(3, "DevNorlaniaCommunicator.fremdeDiensteTaetigkeiten", "<<called>>");
        // The French variant passes one Leistungen instance to all five care visits. It labels the
        // office task "Transmission".
        if (TrainingCommunicator.franz()) {
            Leistungen leistungen = new Leistungen();
            leistungen.add(ae201());
            leistungen.add(ae306());
            leistungen.add(ae317());
            Taetigkeit[] taetigkeits = new Taetigkeit[6];
            // Ids are dienstNr * 100 plus the position. For example, dienstNr 3 gives 301 to 306,
            // so ids of different services stay apart.
            int basis = dienstNr * 100;
            // This local shadows the static field and holds the same reference; the other customer
            // locals below do the same.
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
            taetigkeits[5] = TrainingCommunicator.erzeugeAndereTaetigkeit(basis + 6, TaetigkeitsTyp.BUERO, 6,
                    "Transmission", "09:45", "09:55", "10", "5", "Musterweg 1", "00000", "Freiburg");
            return taetigkeits;
        }
        // The German variant gives each visit its own Leistungen instance. leistungen and
        // leistungen1 have equal content but are separate objects.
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
     * Four services for swapping, each starting five minutes after the one before. The first has
     * the same name and times as the evening service from dienstAnemone.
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

    private Taetigkeit fremdeTaetigkeit(String tid, String vorherigerMitarbeiter, String vorherigerDienst) {
        Logger.getInstance().trace(3, "DevNorlaniaCommunicator.fremdeTaetigkeit", "<<called>>");
        Logger.getInstance().trace(3, "DevNorlaniaCommunicator.fremdeTaetigkeit", "tid=" + tid);
        // Services 0 to 5 are rebuilt from scratch on each call, so one lookup builds up to 36
        // activities. The tid is matched against their planning ids.
        for (int dienst = 0; dienst < 6; dienst++) {
            Taetigkeit[] taetigkeits = fremdeDiensteTaetigkeiten(dienst);
            for (int index = 0; index < taetigkeits.length; index++) {
                Taetigkeit taetigkeit = taetigkeits[index];
                // A non-numeric tid throws NumberFormatException on the first pass, before any
                // comparison.
                int planungsId = Integer.parseInt(tid);
                if (planungsId == taetigkeit.tid.planungsId()) {
                    Kunde kunde = taetigkeit.einzelKunde();
                    Kundeninfo kundeninfo = taetigkeit.einzelKundeninfo();
                    // Builds a new activity instead of changing the found one. It copies the found
                    // activity's fields and adds the previous staff member and service.
                    return TrainingCommunicator.erzeugeVersorgung(TaetigkeitsId.übernommen(planungsId, taetigkeit.nr),
                            taetigkeit.ttyp, kunde, kundeninfo, taetigkeit.nr, taetigkeit.leistungsPlanung,
                            taetigkeit.leistungenBedarf, taetigkeit.notiz, taetigkeit.beginn, taetigkeit.ende,
                            "" + taetigkeit.dauer, "" + taetigkeit.anfahrtsdauer, taetigkeit.strasse, taetigkeit.plz,
                            taetigkeit.ort, vorherigerMitarbeiter, vorherigerDienst, taetigkeit.medis, taetigkeit.fix);
                }
            }
        }
        // Thrown when no activity in services 0 to 5 has the requested planning id.
        throw new NoSuchElementException();
    }

    /**
     * Returns the evening service without a hint, key or vehicle.
     */
    public static Dienst fremderDienst() {
        return dienstAnemone(null, null, null);
    }
}
