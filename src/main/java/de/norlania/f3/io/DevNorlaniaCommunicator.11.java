package de.norlania.f3.io;

import app.helpers.CinHelper;
import app.util.TimeUtils;
import c.j.l.d_2;
import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;
import de.norlania.f3.io.devdata.RosterBuilder;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Nachrichtenempfaenger;
import de.norlania.f3.models.NachrichtenContainer;
import de.norlania.f3.models.NachrichtenHalter;
import de.norlania.f3.models.ParseMassnahmenplanungResult;
import de.norlania.f3.models.ParseNotizResult;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.Kontakt;
import de.norlania.f3.models.cupboard.KundenspezifischeGrenzwerte;
import de.norlania.f3.models.cupboard.Massnahme;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoKategorie;
import de.norlania.f3.models.cupboard.RisikoMatrix;
import de.norlania.f3.models.cupboard.RisikoMatrixKategorie;
import de.norlania.f3.models.cupboard.RisikoMatrixThemenfeld;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.mediplan.models.medikationsplan.MediPlan;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Communicator providing dummy data
 */
public class DevNorlaniaCommunicator extends TrainingCommunicator {

    public static final Kunde ulme;
    public static final Mitarbeiter lilie;
    public static final Mitarbeiter rose;
    public static final Mitarbeiter butterblume;
    public static final Mitarbeiter chrysantheme;
    private static final Mitarbeiter iris;
    private static final Mitarbeiter orchidee;
    private static final Mitarbeiter dalie;
    private static final Mitarbeiter anemone;
    private static final Mitarbeiter mohn;
    private static final Mitarbeiter lotus;
    private static final Mitarbeiter brombeere;
    private static final Mitarbeiter begonie;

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

    /**
     * These collections are built once while the instance is constructed, by calling overridable
     * methods. Each call draws fresh random UUIDs, so two communicators never share risk, planning
     * or collection ids.
     */
    private final HashMap<Kunde, d_2<Set<Risiko>, Set<RisikoVerlaufEintrag>>> risikenUndVerlaufEinträge = risikenUndVerlaufEinträge();

    private final HashMap<Kunde, d_2<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> sammlungenUndAnhänge = sammlungenUndAnhänge();

    private final HashMap<Kunde, Set<MediPlanErfassung>> mediPlanErfassungen = mediPlanErfassungen();

    private final Set<ParseMassnahmenplanungResult> planungenUndMassnahmen = planungenUndMassnahmen();

    /**
     * Holds the image names used as ids of the customer-photo attachment, first to second state.
     */
    private static String[] WUNDFOTO_VERLAUF_IMG_URLS = new String[]{
        "detail_photo_state1.png", "detail_photo_state2.png"
    };

    @Override
    public NachrichtenHalter logout() {
        // The simulated transfer runs before the empty container is returned, so logging out takes
        // as long as a real round trip would.
        simuliereDatenübertragung();
        return new NachrichtenContainer();
    }

    protected HashMap<Kunde, d_2<Set<Risiko>, Set<RisikoVerlaufEintrag>>> risikenUndVerlaufEinträge() {
        // Dummy Risiko erstellen
        HashMap<Kunde, d_2<Set<Risiko>, Set<RisikoVerlaufEintrag>>> kundenRisiken = new HashMap<>();
        // Walks every letter from 'a' to 'z' and builds data for every customer that kunden
        // returns for it.
        for (char name = 'a'; name <= 'z'; name++) {
            for (d_2<Kunde, Kundeninfo> strukturierteDaten : kunden(name)) {
                Set<Risiko> risiken = new HashSet<>();
                Set<RisikoVerlaufEintrag> verlaufsEinträge = new HashSet<>();

                BackendId risikoId = new BackendId(UUID.randomUUID().toString());
                BackendId risikoId2 = new BackendId(UUID.randomUUID().toString());

                //Dummy-Risiken
                risiken.add(
                    new Risiko(
                        risikoId, strukturierteDaten.a.getKid(), new BackendId(butterblume.getMid()), null,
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
                // Takes the first contact whose type is ARZT or HAUSARZT. If the customer has
                // none, the nutrition risk and both history entries are skipped, leaving only the
                // fall risk and an empty history set.
                BackendId dummyArzt = null;
                for(Kontakt kontakt: strukturierteDaten.b.kontakte) {
                    if(kontakt.getArt() == Kontakt.Art.ARZT || kontakt.getArt() == Kontakt.Art.HAUSARZT){
                        dummyArzt = kontakt.getKonid();
                        break;
                    }
                }
                if(dummyArzt != null) {
                    // The same category instance is shared by the nutrition risk and its first
                    // history entry. The second history entry deliberately carries no category.
                    RisikoKategorie rkDummy =
                            new RisikoKategorie(UUID.randomUUID().toString(), "Arzt", 2, null, new BackendId(UUID.randomUUID().toString()), "arzt");

                    risiken.add(new Risiko(
                            risikoId2, strukturierteDaten.a.getKid(), new BackendId(butterblume.getMid()),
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
                kundenRisiken.put(strukturierteDaten.a, new d_2<>(risiken, verlaufsEinträge));
            }
        }
        return kundenRisiken;
    }

    /**
     * Yields one planning per customer, each with two measures. Duplicates are kept only as far as
     * ParseMassnahmenplanungResult equality allows in the HashSet.
     */
    protected Set<ParseMassnahmenplanungResult> planungenUndMassnahmen() {
        Set<ParseMassnahmenplanungResult> planungenUndMassnahmen = new HashSet<>();

        for (char name = 'a'; name <= 'z'; name++) {
            for (d_2<Kunde, Kundeninfo> strukturierteDaten : kunden(name)) {
                Set<Massnahme> massnahmen = new HashSet<>();

                BackendId planungId = new BackendId(UUID.randomUUID().toString());

                Massnahmenplanung planung = Massnahmenplanung.vomServer(
                        planungId, strukturierteDaten.a.getKid(),
                        new BackendId(anemone.getMid()), CinHelper.displayName(anemone), "2019-06-26T04:25:21+00:00L",
                        new BackendId(chrysantheme.getMid()), CinHelper.displayName(chrysantheme), "2019-06-27T04:25:21+00:00L",
                        "musterfirma", "", "2025-01-01"
                );

                // Both measures share a title but differ in interval and weekday list. Only the
                // first has an end date and a second id.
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

                // The result is tied to the customer through its kid, not through the Kunde
                // object.
                planungenUndMassnahmen.add(new ParseMassnahmenplanungResult(strukturierteDaten.a.getKid(), planung, massnahmen));
            }
        }

        return planungenUndMassnahmen;
    }

    protected HashMap<Kunde, Set<MediPlanErfassung>> mediPlanErfassungen() {
        HashMap<Kunde, Set<MediPlanErfassung>> kundenMediPlanErfassungen = new HashMap<>();

        // A single MediPlan instance is shared by all customers' Erfassungen.
        MediPlan dummyMediPlan = buildDummyMediPlan();

        // Computed once, so every customer's MediPlanErfassung carries the same timestamp from
        // construction time.
        String time = TimeUtils.formatIso8601(new Date(), null);

        for (char name = 'a'; name <= 'z'; name++) {
            for (d_2<Kunde, Kundeninfo> strukturierteDaten : kunden(name)) {
                Set<MediPlanErfassung> dummyErfassungen = new HashSet<>();
                BackendId kid = strukturierteDaten.a.getKid();
                // The Erfassung id comes from getMplid for this customer. sammlungenUndAnhänge
                // uses the same call for its medication-plan attachment.
                MediPlanErfassung erfassung = MediPlanErfassung.vomServer(
                        getMplid(kid, dummyMediPlan), kid, dummyMediPlan, time, new BackendId[0]
                );
                dummyErfassungen.add(erfassung);
                // One Erfassung per customer; a repeated Kunde key overwrites the earlier set.
                kundenMediPlanErfassungen.put(strukturierteDaten.a, dummyErfassungen);
            }
        }

        return kundenMediPlanErfassungen;
    }

    protected HashSet<ParseNotizResult> notizenUndVerlaufEinträge() {
        HashSet<ParseNotizResult> notizen = new HashSet<>();
        for (char name = 'a'; name <= 'z'; name++) {
            //für jeden Kunden einmal
            for (d_2<Kunde, Kundeninfo> strukturierteDaten : kunden(name)) {
                Set<EreignisVerlaufEintrag> verlaufsEinträge = new HashSet<>();
                BackendId erfassungsId = new BackendId(UUID.randomUUID().toString());
                BackendId erfassungsId2 = new BackendId(UUID.randomUUID().toString());

                // The shared helper from TrainingCommunicator is used so these timestamps follow
                // the same clock as the other dummy data.
                RosterBuilder ddh = TrainingCommunicator.devDataHelper;
                // Timestamps are taken relative to now and step back one day at a time: event at 5
                // days, note at 4, history entries at 3 and 2, last change at 1. This keeps their
                // order consistent however old the dummy data gets.
                String ereignisZeit = ddh.formatTimestampDaysAgo(5, 8, 16, 43);
                String notizZeit = ddh.formatTimestampDaysAgo(4, 16, 25, 21);
                String verlaufZeit = ddh.formatTimestampDaysAgo(3, 17, 37, 4);
                String verlaufZeit2 = ddh.formatTimestampDaysAgo(2, 16, 38, 19);
                String notizÄnderung = ddh.formatTimestampDaysAgo(1, 15, 18, 12);
                String notizZeit2 = ddh.formatTimestampDaysAgo(1, 5, 46, 13);
                // The second note's change time equals its creation time, so it shows as never
                // edited.
                String notizÄnderung2 = notizZeit2;

                Notiz notiz = Notiz.vomServer(
                        erfassungsId,
                        strukturierteDaten.a.getKid(),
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
                notizen.add(new ParseNotizResult(notiz, verlaufsEinträge));

                // The second note has no event fields and is added with an empty history set
                // below.
                notiz = Notiz.vomServer(
                        erfassungsId2,
                        strukturierteDaten.a.getKid(),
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
                // A fresh empty set is passed, so this note's history is never shared with the
                // first note's set.
                notizen.add(new ParseNotizResult(notiz, new HashSet<>()));
            }
        }
        return notizen;
    }

    protected HashMap<Kunde, d_2<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> sammlungenUndAnhänge() {
        HashMap<Kunde, d_2<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>> sammlungenUndAnhänge = new HashMap<>();

        // This builds its own MediPlan instance, separate from the one in mediPlanErfassungen.
        MediPlan dummyMediPlan = buildDummyMediPlan();

        for (char name = 'a'; name <= 'z'; name++) {
            for (d_2<Kunde, Kundeninfo> strukturierteDaten : kunden(name)) {
                Set<StrukturierteInformationsSammlung> sammlungen = new HashSet<>();
                Set<StrukturierteInformationsSammlungAnhang> anhänge = new HashSet<>();

                BackendId sammlungId1 = new BackendId(UUID.randomUUID().toString());
                BackendId sammlungId2 = new BackendId(UUID.randomUUID().toString());
                BackendId kid = strukturierteDaten.a.getKid();

                // Used only by the second collection; the first gets an empty RisikoMatrix.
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

                // One pair of collection and attachment sets per customer; a repeated Kunde key
                // overwrites the earlier pair.
                sammlungenUndAnhänge.put(strukturierteDaten.a, new d_2<>(sammlungen, anhänge));
            }
        }

        return sammlungenUndAnhänge;
    }

    @Override
    public Nachrichtenempfaenger[] notizenNachladen(BackendId letzte, BackendId letzte_notiz, BackendId letzte_risiko, BackendId letzte_sis) {
        // The simulated delay happens before any data is built, as in logout.
        simuliereDatenübertragung();
        List<Notiz> nachzuladende = nachzuladendeNotizen(letzte_notiz);

        List<NotizSyncRequest> requests = new ArrayList<>();
        for (Notiz n : nachzuladende) {
            // Each note becomes its own PUSH request with a fresh request id. All requests travel
            // in one group as a single receiver.
            requests.add(new NotizSyncRequest(UUID.randomUUID().toString(), "PUSH", n, new HashSet<>(), new ArrayList<>()));
        }

        return new Nachrichtenempfaenger[]{new NotizSyncRequestGroup(requests.toArray(new NotizSyncRequest[] {}))};
    }

    public List<Notiz> nachzuladendeNotizen(BackendId kid) {
        RosterBuilder ddh = TrainingCommunicator.devDataHelper;

        // Change times equal creation times, so these notes appear unedited.
        String anemoneTag = ddh.formatTimestampDaysAgo(2, 15, 54, 17);
        String anemoneÄnderung = anemoneTag;
        String brombeereTag = ddh.formatTimestampDaysAgo(1, 10, 48, 22);
        String brombeereÄnderung = brombeereTag;

        String butterblumeTag = ddh.formatTimestampDaysAgo(3, 8, 27, 12);
        String anemonePatientenTag = ddh.formatTimestampDaysAgo(1, 8, 14, 41);
        String brombeerePatientenTag = ddh.formatTimestampDaysAgo(1, 6, 33, 28);

        List<Notiz> results = new ArrayList<>();
        // The tour notes use fixed ids and no customer, so every reload yields the same two ids
        // rather than new ones.
        results.add(Notiz.vomServer(new BackendId("ub_nachgeladen_1"), null, new BackendId(anemone.getMid()), true, null, null, null, null, null, null, "Susanne Anemone", anemoneTag, "Ab übermorgen Baustelle auf der Hauptstraße", anemoneÄnderung, new Katalogeintrag[0], new BackendId[0], "Tour Freiburg Spät", null, null));
        results.add(Notiz.vomServer(new BackendId("ub_nachgeladen_2"), null, new BackendId(brombeere.getMid()), true, null, null, null, null, null, null, "Ben Brombeere", brombeereTag, "Schon wieder ein Blitzer auf Höhe der Apotheke", brombeereÄnderung, new Katalogeintrag[0], new BackendId[0], "Tour Freiburg Früh", null, null));

        for (char name = 'a'; name <= 'z'; name++) {
            for (d_2<Kunde, Kundeninfo> strukturierteDaten : kunden(name)) {
                BackendId id = strukturierteDaten.a.getKid();

                // The per-customer ids append the customer id, so they stay distinct across
                // customers and repeat identically on every call.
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
        ArrayList<Notiz> passendeNachrichten = new ArrayList<>();
        for (Notiz n : results) {
            // Keeps every note when kid is null; otherwise only the notes of that customer. The
            // tour notes have a null customer, so they are returned only for a null kid.
            if (kid == null || kid.equals(n.getKid())) {
                passendeNachrichten.add(n);
            }
        }
        return passendeNachrichten;
    }

    protected HashMap<Kunde, Set<KundenspezifischeGrenzwerte>> kundenspezifischeGrenzwerte() {
        HashMap<Kunde, Set<KundenspezifischeGrenzwerte>> kundenspezifischeGrenzwerte = new HashMap<>();
        for (char name = 'a'; name <= 'z'; name++) {
            // Every customer gets the same three limit entries; only the customer id differs.
            for (d_2<Kunde, Kundeninfo> strukturierteDaten : kunden(name)) {
                BackendId kunde = strukturierteDaten.a.getKid();
                Set<KundenspezifischeGrenzwerte> kg = new HashSet<>();
                kg.add(new KundenspezifischeGrenzwerte(kunde, "bldr", "bldr_sys", 40f, 200f));
                kg.add(new KundenspezifischeGrenzwerte(kunde, "gew", "gew_mit", 40f, 70f));
                // The "ohne" band lies 0.5 below the "mit" band at both ends: 40 to 39.5 and 70 to
                // 69.5.
                kg.add(new KundenspezifischeGrenzwerte(kunde, "gew", "gew_ohne", 39.5f, 69.5f));
                kundenspezifischeGrenzwerte.put(strukturierteDaten.a, kg);
            }
        }
        return kundenspezifischeGrenzwerte;
    }

    @Override
    public boolean mitarbeiterSpezifischeConfig(CfgHandleWithDefault handle, BackendId mid) {
        // The employee id is ignored; every employee gets the global configured value or its
        // default.
        return Config.getBooleanWithDefault(handle);
    }

    protected Mitarbeiter[] mitarbeiterListe() {
        // Returns a new array on each call, so callers may change it without affecting others.
        // Order is fixed as listed, twelve employees.
        return new Mitarbeiter[]{iris, lilie, rose, orchidee, dalie, butterblume, anemone, chrysantheme, mohn, lotus, brombeere, begonie};
    }
}
