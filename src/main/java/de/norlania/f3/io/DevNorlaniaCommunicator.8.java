package de.norlania.f3.io;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.DienstauftragContainer;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.KatalogAntwort;
import de.norlania.f3.models.KatalogContainer;
import de.norlania.f3.models.KatalogeintragContainer;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.KundenContainer;
import de.norlania.f3.models.KundenUebersicht;
import de.norlania.f3.models.KundenUebersichtContainer;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.MehrfachKatalogAntwort;
import de.norlania.f3.models.Nachrichtenempfaenger;
import de.norlania.f3.models.ParseMassnahmenplanungResult;
import de.norlania.f3.models.ParseNotizResult;
import de.norlania.f3.models.SubtypeEntry;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.Fahrzeug;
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

import androidx.core.util.Pair;
import app.log.Logger;
import app.http.HttpException;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Training communicator that answers from fixed in-memory data. Each reply is built locally, and
 * the service order is chosen by the cin of one of the fixed Mitarbeiter below.
 */
public class DevNorlaniaCommunicator extends TrainingCommunicator
{
    private static final Mitarbeiter begonie;

    public static final Mitarbeiter butterblume;

    public static final Mitarbeiter chrysantheme;

    private static final Mitarbeiter mohn;

    private static final Mitarbeiter lotus;

    private static final Mitarbeiter anemone;

    private static final Mitarbeiter brombeere;

    /**
     * Built once per instance. getDienstauftragInternal and getKunden pass these same collection
     * objects on, so a service order and the customer list from one instance refer to the same
     * wound, risk, note and other data.
     */
    private final HashMap<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>>                                                                                       wundenUndVerlaufEinträge         = wundenUndVerlaufEinträge();
    private final HashMap<Kunde, Pair<Set<Risiko>, Set<RisikoVerlaufEintrag>>>                                                                                    risikenUndVerlaufEinträge        = risikenUndVerlaufEinträge();
    private final HashSet<ParseNotizResult>                                                                                                                       notizenMitVerlaufEinträgen       = notizenUndVerlaufEinträge();
    private final HashMap<Kunde, Pair<Set<StrukturierteInformationsSammlung>, Set<StrukturierteInformationsSammlungAnhang>>>                                       sammlungenUndAnhänge             = sammlungenUndAnhänge();
    private final HashMap<Kunde, Set<MediPlanErfassung>>                                                                                                          mediPlanErfassungen              = mediPlanErfassungen();
    private final Set<ParseMassnahmenplanungResult>                                                                                                               planungenUndMassnahmen           = planungenUndMassnahmen();
    private final HashMap<Kunde, Set<KundenspezifischeGrenzwerte>>                                                                                                grenzwerte                       = kundenspezifischeGrenzwerte();
    private final HashSet<KundenEigenschaft>                                                                                                                      kundenEigenschaften              = kundenEigenschaften();

    public static final Kunde erle;
    private static final Kunde holunder;
    private static final Kunde palme;
    public static final Kunde pappel;
    private static final Kunde tanne;
    public static final Kunde ulme;

    /**
     * The first branch whose cin matches wins, so keep the checks mutually exclusive. A cin that
     * matches no Mitarbeiter, including null under the equals contract, ends in
     * DienstauftragContainer.cinFalsch().
     */
    protected DienstauftragContainer getDienstauftragInternal(String cin)
    {
        if (butterblume.getCin().equals(cin))
        {
            GeplanteTaetigkeit[] taetigkeiten;
            // The two variants differ in size (seven or eight tasks). The array length must equal
            // the number of slots filled below, or the unfilled entries stay null.
            if (franz())
            {
                // The running numbers here go 1 to 6 and then 8. The 7 that palme gets in the
                // other variant is not used, because this variant has no palme visit.
                taetigkeiten = new GeplanteTaetigkeit[7];
                taetigkeiten[0] = new GeplanteTaetigkeit(erzeugeAndereTaetigkeitMitNotiz(1, TaetigkeitsTyp.BUERO, 1, new SubtypeEntry("2",
                        franz() ? "transmissions" : "Rüstzeit", -1).kurzbezeichner,
                        "Pas oubliés les médicaments!", "06:30", "06:40", "10", "0", null, null, null));

                Leistungen leistungenUlme = new Leistungen();
                leistungenUlme.add(ae202());
                leistungenUlme.add(ae209());
                leistungenUlme.add(ae302());
                leistungenUlme.add(ae307());
                // The third time string is the span in minutes between start and end: 06:42 to
                // 06:59 gives 17. Keep it in step when a slot is moved.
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

                // The first two Leistungen come in through the constructor list and the other two
                // are appended.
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

                // The office slot closes the day: 09:08 to 09:25 gives the 17 passed here.
                taetigkeiten[6] = new GeplanteTaetigkeit(erzeugeAndereTaetigkeit(8, TaetigkeitsTyp.BUERO, 8, new SubtypeEntry("3",
                        franz() ? "transmissions" : "Übergabe, Nachbesprechung", -1), "09:08", "09:25", "17", "8", null, null, null));
            }
            else
            {
                taetigkeiten = new GeplanteTaetigkeit[8];
                // Unlike the other variant, this office slot passes a street, postcode and city
                // instead of three nulls.
                taetigkeiten[0] = new GeplanteTaetigkeit(erzeugeAndereTaetigkeitMitNotiz(1, TaetigkeitsTyp.BUERO, 1, new SubtypeEntry("2",
                        franz() ? "transmissions" : "Rüstzeit", -1),
                        "Medis nicht vergessen!", "06:30", "06:40", "10", "0", "Musterweg 1", "12345", "Musterstadt"));

                Leistungen leistungenUlme = new Leistungen();
                leistungenUlme.add(l1());
                leistungenUlme.add(l26());
                taetigkeiten[1] = new GeplanteTaetigkeit(erzeugeVersorgung(2, ulme, getKundeninfo(ulme), 2, leistungenUlme,
                        "06:42", "06:59", "17", "2", null, null, null));

                Leistungen leistungenHolunder = new Leistungen();
                leistungenHolunder.add(new Leistung("2", franz() ? "hygiène comp." : "gr. Toilette", 1, "- Duschen\n- Baden\n- Waschen", null));
                leistungenHolunder.add(l24());
                taetigkeiten[2] = new GeplanteTaetigkeit(erzeugeVersorgungMitMedis(3, holunder, getKundeninfo(holunder), 3, leistungenHolunder,
                        "07:03", "07:21", "18", "4", null, null, null));

                Leistungen leistungenPappel = new Leistungen();
                leistungenPappel.add(l1());
                leistungenPappel.add(l8());
                leistungenPappel.add(l22());
                // This overload also takes a second Leistungen set (empty here), a note text and
                // two boolean flags. It is used for pappel and palme.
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
                // palme gets l1 in the main set and l2 in the second set, with an empty note. Both
                // flags are false here, while pappel passes true for both.
                taetigkeiten[6] = new GeplanteTaetigkeit(erzeugeVersorgung(7, palme, getKundeninfo(palme), 7, leistungenPalme, weitereLeistungenPalme,
                        "", "09:03", "09:14", "11", "3", null, null, null, false, false));

                // The closing slot runs 09:20 to 09:25, which gives 5 minutes.
                taetigkeiten[7] = new GeplanteTaetigkeit(erzeugeAndereTaetigkeitMitNotiz(8, TaetigkeitsTyp.BUERO, 8,
                        new SubtypeEntry("3", franz() ? "transmissions" : "Übergabe, Nachbesprechung", -1),
                        "Doku in Übergabebuch!", "09:20", "09:25", "5", "6", "Musterweg 1", "12345", "Musterstadt"));
            }
            // butterblume is the only cin whose order gets bewilligungen(), the planned measures
            // and the customer-specific limits.
            return erzeugeDaContainer(taetigkeiten, wundenUndVerlaufEinträge, risikenUndVerlaufEinträge, notizenMitVerlaufEinträgen,
                    sammlungenUndAnhänge, mediPlanErfassungen, bewilligungen(), planungenUndMassnahmen, grenzwerte, kundenEigenschaften);
        }

        if (anemone.getCin().equals(cin))
        {
            // anemone shares the instance's wound, risk, note, collection and medication data. It
            // gets a vehicle with a note, and the three collections commented inline are empty.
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

        // Both cin values receive the container from the no-argument overload.
        if (chrysantheme.getCin().equals(cin) || mohn.getCin().equals(cin))
        {
            return erzeugeDaContainer();
        }

        if (lotus.getCin().equals(cin))
        {
            // lotus reuses anemone's task list and gets a vehicle without a note.
            return erzeugeDaContainer(taetigkeitenAnemone(0), new Fahrzeug("FRML456", "FR-ML 456, Mercedes CLK", 1));
        }

        if (brombeere.getCin().equals(cin))
        {
            // brombeere and begonie get a region and fresh empty collections. Only
            // kundenEigenschaften is the shared instance set.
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
            // begonie gets no tasks and Fahrzeug.KEIN_FAHRZEUG.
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

        return DienstauftragContainer.cinFalsch();
    }

    @Override
    public KatalogContainer getEinzelkatalog(String KatalogEingang, String cin, String serie, String einzelkatalog, String datum, int derzeitExistierenderDienstauftragZurNachbarschaftsversorgung)
            throws HttpException
    {
        // "lk" is routed to the Leistungskatalog and "ak" to artikelKatalog. Any other value,
        // including null, is logged at info level and also answered by artikelKatalog.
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
            Logger.getLogger().info(3, "DevNorlaniaCommunicator.getMehrfachkatalogUebersicht",
                    "Für diesen Mehrfachkatalog (" + KatalogEingang + ") sind bisher keine Einzelkataloge in der Schulung vorgesehen!");
            return artikelKatalog(cin, serie);
        }

    }

    @Override
    public KatalogeintragContainer getKatalog(String main, String serie)
    {
        return katalog(main, serie);
    }

    @Override
    public KundenContainer getKunden(char kundentyp)
    {
        Logger.getLogger().verbose(3, "DevNorlaniaCommunicator.getKunden", "<<called>>");

        // The customers are filtered by kundentyp, but the attached per-customer collections are
        // the full instance sets. The message recipient list is always empty.
        return new KundenContainer(kunden(kundentyp), wundenUndVerlaufEinträge, risikenUndVerlaufEinträge,
                sammlungenUndAnhänge, mediPlanErfassungen, bewilligungen(),
                planungenUndMassnahmen, grenzwerte, kundenEigenschaften, new Nachrichtenempfaenger[0]);
    }

    @Override
    public KundenUebersichtContainer getKundenUebersicht()
    {
        Logger.getLogger().verbose(3, "DevNorlaniaCommunicator.getKundenUebersicht", "<<called>>");

        // There are two fixed overview tables. Each entry maps a letter to a count given as a
        // string, and letters that are not listed are never set here.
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

        // "lk" has two language variants. The integer passed with each Katalog follows the numeric
        // suffix of its code, for example "fr-5" gets 5.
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
                // "de-2" uses the longer constructor with two extra strings. The other entries use
                // the four-argument form.
                Katalog[] katalogArts = { new Katalog(KatalogEingang, "de-1", "SGB XI", 1), new Katalog(KatalogEingang, "de-2", "SGB V", 2, "Rechtskreis1", "Abrechnungsart"),
                        new Katalog(KatalogEingang, "de-3", "Serviceleistungen", 3), };
                return new MehrfachKatalogAntwort(new KatalogAntwort(new ArrayList<Katalog>(Arrays.asList(katalogArts)), null), new Nachrichtenempfaenger[0]);
            }
        }
        else if ("ak".equals(KatalogEingang))
        {
            Katalog[] katalogArts = { new Katalog(KatalogEingang, "ak-1", "Inkontinenz, Ausscheidung", 1),
                    new Katalog(KatalogEingang, "ak-2", "Wundversorgung", 2), new Katalog(KatalogEingang, "ak-3", "Infusion, Spritzen, Injektion", 3),
                    new Katalog(KatalogEingang, "ak-4", "Diverses", 4) };
            return new MehrfachKatalogAntwort(new KatalogAntwort(new ArrayList<Katalog>(Arrays.asList(katalogArts)), null), new Nachrichtenempfaenger[0]);
        }
        else
        {
            // For an unknown or null KatalogEingang, only a log line is written, and the call
            // falls through to the empty answer below.
            Logger.getLogger().info(3, "DevNorlaniaCommunicator.getMehrfachkatalogUebersicht",
                    "Dieser Mehrfachkatalog (" + KatalogEingang + ") ist bisher nicht für die Schulung vorgesehen!");
        }

        // This is reached only from the unknown-key branch, because both known keys return
        // earlier.
        return new MehrfachKatalogAntwort(new KatalogAntwort(), new Nachrichtenempfaenger[0]);
    }

    @Override
    public byte[] holeBild(BackendId id)
    {
        // The simulated transfer runs before the stored wound photo is looked up. id must not be
        // null, since id.get() is called unguarded.
        simuliereDatenübertragung();
        return holeWundfoto(id.get());
    }

    @Override
    public ByteArrayOutputStream holeCacheableVideo(String s)
    {
        return null;
    }

}
