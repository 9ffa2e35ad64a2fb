/*
 * Holds one planned or unplanned activity of a tour, together with its customers, service lists,
 * times, address, flags and the approvals of its appointment. All instances are immutable: every
 * change produces a new object through one of the static factories, which all funnel into three
 * protected constructors that differ in how the id is built and whether a title and approvals are
 * taken over. Durations arrive as strings or ints, and "not set" is always stored as
 * DAUER_NICHT_GESETZT. Instances travel between Android components as a JSON string, written by
 * toJson and read back through fromJson, both using the same Gson configuration from gson().
 */
package de.norlania.f3.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.log.Logger;
import app.util.Assertions;
import app.util.ValueUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.cupboard.MassnahmeZiel;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Taetigkeit implements Parcelable {
    /**
     * Either built here from an appointment id and number or taken over from a caller; equals
     * compares it null-safely, but hashCode dereferences it directly.
     */
    public final TaetigkeitsId tid;
    public final TaetigkeitsTyp ttyp;
    // zusätzliche kunden nur bei gruppenaktivitäten.
    public final Map<Kunde, Kundeninfo> kundenMitInfos;
    /**
     * Only VERSORGUNG activities are required to carry a non-null planning list; for other types
     * the constructors accept null here.
     */
    public final Leistungen leistungsPlanung;
    public final Leistungen leistungenBedarf;
    /**
     * Many factories store DAUER_NICHT_GESETZT (-1) here, so -1 means no position was assigned
     * rather than a real number.
     */
    public final int nr;
    public final Katalogeintrag subtyp;
    public final String titel;
    public final String notiz;
    public final String beginn;
    public final String ende;
    /**
     * Minutes or DAUER_NICHT_GESETZT; parseDauer turns an empty or non-numeric input string into
     * the sentinel, and hatDauer tests for it.
     */
    public final int dauer;
    public final int anfahrtsdauer;
    public final String strasse;
    public final String plz;
    public final String ort;
    /**
     * Copied through unchanged by the copying factories; the fresh unplanned factories all start
     * it, fix and notfall as false.
     */
    public final boolean medis;
    public final boolean fix;
    public final boolean notfall;
    /**
     * Repräsentiert die KundenBewilligungen des Termins, an der die Tätigkeit hängt.
     * Es wird entweder ein leeres Array verwendet, oder eines mit genau einem Element.
     */
    public final TerminKundenBewilligung[] kundenBewilligungen;
    /**
     * Together with übernommenAusTour these are copied into every derived activity, including
     * shared ones, and printed by toString as the "übernommen" part.
     */
    public final String übernommenVonMitarbeiter;
    public final String übernommenAusTour;

    /**
     * Builds a single-customer VERSORGUNG activity from an appointment; a terminId of 1 or more
     * becomes a planned id with nr, while 0 or below becomes an unplanned id. Duration strings go
     * through parseDauer, so "" or "abc" both end up as DAUER_NICHT_GESETZT.
     */
    @SuppressWarnings("checkstyle:javadocmethod")
    public Taetigkeit(int terminId, Kunde kunde, Kundeninfo ki, int nr, Leistungen leistungsPlanung, Leistungen besondereLeistungen,
                      String titel, String notiz, String beginn, String ende, String dauer, String anfahrtsdauer,
                      String strasse, String plz, String ort, String übernommenVonMitarbeiter, String übernommenAusTour,
                      boolean medis, boolean fix, TerminKundenBewilligung[] kundenBewilligungen) {
        this(terminId > 0 ? TaetigkeitsId.geplant(terminId, nr) : TaetigkeitsId.ungeplant(), TaetigkeitsTyp.VERSORGUNG,
                null, Collections.singletonMap(kunde, ki), nr, leistungsPlanung, besondereLeistungen,
                titel, notiz, beginn, ende, parseDauer(dauer), parseDauer(anfahrtsdauer), strasse, plz,
                ort, übernommenVonMitarbeiter, übernommenAusTour, medis, fix, false, kundenBewilligungen);
        // Repeats the check after delegation; since the type is fixed to VERSORGUNG the delegated
        // constructor has already asserted the same value.
        Assertions.assertNotNull(leistungsPlanung, "Taetigkeit.leistungsPlanung");
    }

    /**
     * Es wird ein unbekannter Kunde angelegt; die Nummer wird dabei auf 0 gesetzt.
     */
    public Taetigkeit(final int tid, final TaetigkeitsTyp typ, final int nr, final Katalogeintrag subtyp) {
        // Uses the int-id constructor, so tid 5 with nr forced to 0 becomes a planned id (5, 0),
        // while a negative tid yields an unplanned id; the passed nr is not used.
        this(tid, typ, subtyp, Collections.singletonMap(Kunde.UNBEKANNTER_KUNDE, null), 0, new Leistungen(), new Leistungen(),
                "", "", "", "", DAUER_NICHT_GESETZT, DAUER_NICHT_GESETZT,
                null, null, null, null, null, false, false, false, new TerminKundenBewilligung[0]);
    }

    /**
     * Bei einer Termin-Id ab 0 wird eine geplante TaetigkeitsId aus Termin-Id und Nummer gebildet, sonst eine ungeplante.
     */
    protected Taetigkeit(final int tid, final TaetigkeitsTyp ttyp, final Katalogeintrag subtyp,
                         final Map<Kunde, Kundeninfo> kundenMitInfos, final int nr, final Leistungen leistungsPlanung,
                         final Leistungen besondereLeistungen, final String titel, final String notiz,
                         final String beginn, final String ende, final int dauer, final int anfahrtsdauer,
                         final String strasse, final String plz, final String ort,
                         final String übernommenVonMitarbeiter, final String übernommenAusTour,
                         final boolean medis, final boolean fix, final boolean notfall,
                         final TerminKundenBewilligung[] kundenBewilligungen) {
        // The type decides whether a planning list is mandatory, so ttyp must be non-null before
        // any field is assigned.
        if (ttyp.equals(TaetigkeitsTyp.VERSORGUNG)) {
            Assertions.assertNotNull(leistungsPlanung, "Taetigkeit.leistungsPlanung");
        }
        // The threshold here is 0 inclusive: tid 42 with nr 3 yields a planned id (42, 3), and -1
        // yields an unplanned id. The public appointment constructor above applies its own > 0
        // test before ever reaching this branch.
        this.tid = tid >= 0 ? TaetigkeitsId.geplant(tid, nr) : TaetigkeitsId.ungeplant();
        this.ttyp = ttyp;
        this.kundenMitInfos = kundenMitInfos;
        this.leistungsPlanung = leistungsPlanung;
        this.leistungenBedarf = besondereLeistungen;
        this.nr = nr;
        this.subtyp = subtyp;
        this.titel = titel;
        this.notiz = notiz;
        this.beginn = beginn;
        this.ende = ende;
        this.übernommenVonMitarbeiter = übernommenVonMitarbeiter;
        this.übernommenAusTour = übernommenAusTour;
        this.dauer = dauer;
        this.anfahrtsdauer = anfahrtsdauer;
        this.strasse = strasse;
        this.plz = plz;
        this.ort = ort;
        this.medis = medis;
        this.fix = fix;
        this.notfall = notfall;
        this.kundenBewilligungen = kundenBewilligungen;
    }

    /**
     * Erzeugt Tätigkeiten ohne Subtyp, Notiz, Beginn, Ende, ... .
     */
    public Taetigkeit(int terminId, TaetigkeitsTyp ttyp, Kunde kunde, int nr, Leistungen leistungsPlanung) {
        // Goes through the int-id constructor, so the same tid >= 0 rule applies; titel, notiz,
        // beginn and ende become empty strings, both durations the sentinel and the approval list
        // empty.
        this(terminId, ttyp, null, Collections.singletonMap(kunde, null), nr, leistungsPlanung, new Leistungen(), "",
                "", "", "", DAUER_NICHT_GESETZT, DAUER_NICHT_GESETZT, null, null, null, null, null, false, false, false,
                new TerminKundenBewilligung[0]);
    }

    /**
     * Takes over every field of the given planned activity one to one, including its approvals,
     * through the full TaetigkeitsId constructor.
     */
    public Taetigkeit(GeplanteTaetigkeit gt) {
        this(gt.tid, gt.ttyp, gt.subtyp, gt.kundenMitInfos, gt.nr, gt.leistungsPlanung, gt.leistungenBedarf,
                gt.titel, gt.notiz, gt.beginn, gt.ende, gt.dauer, gt.anfahrtsdauer, gt.strasse, gt.plz, gt.ort,
                gt.übernommenVonMitarbeiter, gt.übernommenAusTour, gt.medis, gt.fix, gt.notfall, gt.kundenBewilligungen);
    }

    /**
     * Konstruktor, für den unbekannte Kunden erzeugt werden. Außerdem werden nicht angegebene Werte auf Default Werte gesetzt.
     */
    public Taetigkeit(final TaetigkeitsId tid, final TaetigkeitsTyp ttyp, final int nr, final Katalogeintrag subtyp,
                      final String notiz, final String beginn, final String ende, final String dauer, final String anfahrtsdauer,
                      final String strasse, final String plz, final String ort,
                      final String übernommenVonMitarbeiter, final String übernommenAusTour) {
        // Goes through the constructor without a title, so titel ends up null and
        // kundenBewilligungen an empty array, whatever the caller knew about them; both durations
        // are parsed with parseDauer.
        this(tid, ttyp, subtyp, Collections.singletonMap(Kunde.UNBEKANNTER_KUNDE, null), nr, new Leistungen(), new Leistungen(),
                notiz, beginn, ende, parseDauer(dauer), parseDauer(anfahrtsdauer), strasse, plz, ort,
                übernommenVonMitarbeiter, übernommenAusTour, false, false, false);
    }

    /**
     * Konstruktor ohne titel, dafür mit übergebenem taetigkeitsid.
     */
    protected Taetigkeit(TaetigkeitsId tid, final TaetigkeitsTyp ttyp, final Katalogeintrag subtyp,
                         final Map<Kunde, Kundeninfo> kundenMitInfos, final int nr,
                         final Leistungen leistungsPlanung, final Leistungen besondereLeistungen, final String notiz,
                         final String beginn, final String ende, final int dauer, final int anfahrtsdauer,
                         final String strasse, final String plz, final String ort,
                         final String übernommenVonMitarbeiter, final String übernommenAusTour,
                         final boolean medis, final boolean fix, final boolean notfall) {
        // Same rule as the other constructors: only VERSORGUNG demands a planning list.
        if (ttyp.equals(TaetigkeitsTyp.VERSORGUNG)) {
            Assertions.assertNotNull(leistungsPlanung, "Taetigkeit.leistungsPlanung");
        }
        this.tid = tid;
        this.ttyp = ttyp;
        this.kundenMitInfos = kundenMitInfos;
        this.leistungsPlanung = leistungsPlanung;
        this.leistungenBedarf = besondereLeistungen;
        this.nr = nr;
        this.subtyp = subtyp;
        // Unlike the empty strings used by other factories, this path leaves titel null; equals
        // and hashCode treat null and "" as different values.
        this.titel = null;
        this.notiz = notiz;
        this.beginn = beginn;
        this.ende = ende;
        this.übernommenVonMitarbeiter = übernommenVonMitarbeiter;
        this.übernommenAusTour = übernommenAusTour;
        this.dauer = dauer;
        this.anfahrtsdauer = anfahrtsdauer;
        this.strasse = strasse;
        this.plz = plz;
        this.ort = ort;
        this.medis = medis;
        this.fix = fix;
        this.notfall = notfall;
        // Approvals are always reset to an empty array here, so every factory that uses this
        // constructor drops any approval of its source.
        this.kundenBewilligungen = new TerminKundenBewilligung[0];
    }

    /**
     * Konstruktor mit übergebener taetigkeitsid, bei dem alle Werte angegeben werden.
     */
    protected Taetigkeit(final TaetigkeitsId tid, final TaetigkeitsTyp ttyp, final Katalogeintrag subtyp,
                         final Map<Kunde, Kundeninfo> kundenMitInfos, final int nr, final Leistungen leistungsPlanung,
                         final Leistungen besondereLeistungen, final String titel, final String notiz,
                         final String beginn, final String ende, final int dauer, final int anfahrtsdauer,
                         final String strasse, final String plz, final String ort,
                         final String übernommenVonMitarbeiter, final String übernommenAusTour,
                         final boolean medis, final boolean fix, final boolean notfall,
                         final TerminKundenBewilligung[] kundenBewilligungen) {
        // Assigns the given id as is, with no planned/unplanned decision; callers are responsible
        // for passing the correct kind.
        if (ttyp.equals(TaetigkeitsTyp.VERSORGUNG)) {
            Assertions.assertNotNull(leistungsPlanung, "Taetigkeit.leistungsPlanung");
        }
        this.tid = tid;
        this.ttyp = ttyp;
        this.kundenMitInfos = kundenMitInfos;
        this.leistungsPlanung = leistungsPlanung;
        this.leistungenBedarf = besondereLeistungen;
        this.nr = nr;
        this.subtyp = subtyp;
        this.titel = titel;
        this.notiz = notiz;
        this.beginn = beginn;
        this.ende = ende;
        this.übernommenVonMitarbeiter = übernommenVonMitarbeiter;
        this.übernommenAusTour = übernommenAusTour;
        this.dauer = dauer;
        this.anfahrtsdauer = anfahrtsdauer;
        this.strasse = strasse;
        this.plz = plz;
        this.ort = ort;
        this.medis = medis;
        this.fix = fix;
        this.notfall = notfall;
        this.kundenBewilligungen = kundenBewilligungen;
    }

    /**
     * Erzeugt Tätigkeiten ohne Subtyp, Notiz, Beginn, Ende, ... .
     */
    public Taetigkeit(TaetigkeitsId id, TaetigkeitsTyp ttyp, Kunde kunde, int nr, Leistungen leistungsBedarf, Leistungen besondereLeistungen) {
        // Routes through the title-less constructor, so this public entry always yields a null
        // titel and no approvals, with both durations set to the sentinel.
        this(id, ttyp, null, Collections.singletonMap(kunde, null), nr, leistungsBedarf, besondereLeistungen, "", "", "",
                DAUER_NICHT_GESETZT, DAUER_NICHT_GESETZT, null, null, null, null, null, false, false, false);
    }

    /**
     * Accepts a prepared customer map, which allows group activities with several customers;
     * duration strings are parsed and subtyp is always null.
     */
    @SuppressWarnings("checkstyle:javadocmethod")
    public Taetigkeit(TaetigkeitsId id, TaetigkeitsTyp ttyp, Map<Kunde, Kundeninfo> kundenMitInfos, int nr, Leistungen leistungsPlanung,
                      Leistungen besondereLeistungen, String titel, String notiz, String beginn, String ende, String dauer,
                      String anfahrtsdauer, String strasse, String plz, String ort, String übernommenVonMitarbeiter,
                      String übernommenAusTour, boolean medis, boolean fix, TerminKundenBewilligung[] kundenBewilligungen) {
        this(id, ttyp, null, kundenMitInfos, nr, leistungsPlanung, besondereLeistungen,
                titel, notiz, beginn, ende, parseDauer(dauer), parseDauer(anfahrtsdauer), strasse, plz, ort,
                übernommenVonMitarbeiter, übernommenAusTour, medis, fix, false, kundenBewilligungen);
        // Unlike the delegated constructor, which checks only for VERSORGUNG, this assertion
        // covers every type passed in.
        Assertions.assertNotNull(leistungsPlanung, "Taetigkeit.leistungsPlanung");
    }

    /**
     * Erzeugt eine ungeplante Apothekentätigkeit.
     * Es wird ein Unbekannter Kunde verwendet.
     */
    public static Taetigkeit apothekeUngeplant() {
        // The fifth argument is nr, set to DAUER_NICHT_GESETZT (-1) as a marker for "no number";
        // the title is "" and both durations are the sentinel.
        return new Taetigkeit(TaetigkeitsId.ungeplant(), TaetigkeitsTyp.APOTHEKE, null,
                Collections.singletonMap(Kunde.UNBEKANNTER_KUNDE, null),
                DAUER_NICHT_GESETZT, new Leistungen(), new Leistungen(), "",
                "", "", "", DAUER_NICHT_GESETZT, DAUER_NICHT_GESETZT, null,
                null, null, null, null, false, false, false, new TerminKundenBewilligung[0]);
    }

    /**
     * Erzeugt eine ungeplante Arzttätigkeit.
     * Es wird ein Unbekannter Kunde verwendet.
     */
    public static Taetigkeit arztUngeplant() {
        // Identical to apothekeUngeplant except for the type ARZT, including nr -1 and the unknown
        // customer as single key.
        return new Taetigkeit(TaetigkeitsId.ungeplant(), TaetigkeitsTyp.ARZT, null,
                Collections.singletonMap(Kunde.UNBEKANNTER_KUNDE, null),
                DAUER_NICHT_GESETZT, new Leistungen(), new Leistungen(), "",
                "", "", "", DAUER_NICHT_GESETZT, DAUER_NICHT_GESETZT, null,
                null, null, null, null, false, false, false, new TerminKundenBewilligung[0]);
    }

    /**
     * Copies all fields of the given activity but replaces the customer map with exactly one
     * customer and its info, turning a group entry into a single-customer one.
     */
    public static Taetigkeit ausEinzelkundenTaetigkeit(final Taetigkeit taetigkeit, final Kunde kunde, final Kundeninfo kundeninfo) {
        return new Taetigkeit(taetigkeit.tid, taetigkeit.ttyp, taetigkeit.subtyp, Collections.singletonMap(kunde, kundeninfo), taetigkeit.nr,
                taetigkeit.leistungsPlanung, taetigkeit.leistungenBedarf, taetigkeit.titel, taetigkeit.notiz, taetigkeit.beginn,
                taetigkeit.ende, taetigkeit.dauer, taetigkeit.anfahrtsdauer,
                taetigkeit.strasse, taetigkeit.plz, taetigkeit.ort, taetigkeit.übernommenVonMitarbeiter, taetigkeit.übernommenAusTour,
                taetigkeit.medis, taetigkeit.fix, taetigkeit.notfall, taetigkeit.kundenBewilligungen);
    }

    /**
     * @param nichtleererMassnahmeziel null, wenn die Bewilligungen gelöscht werden sollen.
     *
     * @return Tätigkeit mit geänderter Bewilligung
     */
    public static GeplanteTaetigkeit bewilligungÄndern(final Taetigkeit taetigkeit, final BackendId kundenId, final BackendId nichtleererMassnahmeziel) {
        final TerminKundenBewilligung[] neueBewilligungen;
        // A non-null id leads to exactly one approval for kundenId holding one goal that carries
        // only that id; null clears the list. This keeps the documented rule of zero or one
        // approval element.
        if (nichtleererMassnahmeziel != null) {
            final MassnahmeZiel ziel = new MassnahmeZiel(nichtleererMassnahmeziel, null, null, null, null, null, null);
            neueBewilligungen = new TerminKundenBewilligung[] {new TerminKundenBewilligung(kundenId, new MassnahmeZiel[] {ziel})};
        } else {
            neueBewilligungen = new TerminKundenBewilligung[0];
        }

        // All other fields are copied from the source, so only kundenBewilligungen differs between
        // input and result.
        return new GeplanteTaetigkeit(new Taetigkeit(taetigkeit.tid, taetigkeit.ttyp, taetigkeit.subtyp, taetigkeit.kundenMitInfos, taetigkeit.nr,
            taetigkeit.leistungsPlanung, taetigkeit.leistungenBedarf, taetigkeit.titel, taetigkeit.notiz, taetigkeit.beginn, taetigkeit.ende,
            taetigkeit.dauer, taetigkeit.anfahrtsdauer, taetigkeit.strasse, taetigkeit.plz, taetigkeit.ort, taetigkeit.übernommenVonMitarbeiter,
            taetigkeit.übernommenAusTour, taetigkeit.medis, taetigkeit.fix, taetigkeit.notfall, neueBewilligungen));
    }

    /**
     * Hier wird ein gekapselter Taetigkeit-objekt in ein neues Objekt entpackt.
     */
    public static Taetigkeit fromGeplante(Taetigkeit t) {
        // Copies every field into a new plain Taetigkeit via the full constructor; since equals
        // compares getClass(), the result may differ from its source when the source is a
        // subclass.
        return new Taetigkeit(t.tid, t.ttyp, t.subtyp, t.kundenMitInfos, t.nr, t.leistungsPlanung, t.leistungenBedarf, t.titel, t.notiz, t.beginn,
                t.ende, t.dauer, t.anfahrtsdauer, t.strasse, t.plz, t.ort, t.übernommenVonMitarbeiter, t.übernommenAusTour, t.medis, t.fix,
                t.notfall, t.kundenBewilligungen);
    }

    /**
     * Reading goes through the same gson() configuration that toJson uses, so the custom map
     * adapter restores the customer map.
     */
    public static Taetigkeit fromJson(final String json) {
        final Taetigkeit readByGSON = gson().fromJson(json, Taetigkeit.class);
        // ohne kundenBewilligungen wird die Tätigkeit ohne Titel und mit leeren Bewilligungen neu aufgebaut.
        if (readByGSON.kundenBewilligungen == null) {
            return new Taetigkeit(readByGSON.tid, readByGSON.ttyp, readByGSON.subtyp, readByGSON.kundenMitInfos,
                    readByGSON.nr, readByGSON.leistungsPlanung, readByGSON.leistungenBedarf, readByGSON.notiz,
                    readByGSON.beginn, readByGSON.ende, readByGSON.dauer, readByGSON.anfahrtsdauer,
                    readByGSON.strasse, readByGSON.plz, readByGSON.ort,
                    readByGSON.übernommenVonMitarbeiter, readByGSON.übernommenAusTour,
                    readByGSON.medis, readByGSON.fix, readByGSON.notfall);
        } else {
            return readByGSON;
        }
    }

    /**
     * Erzeugt geteilte Tätigkeiten.
     */
    public static Taetigkeit geteilteTätigkeit(Taetigkeit t) {
        // Shared activities get an id derived from the original one and keep the address and
        // takeover fields, but start with empty service lists, no title and sentinel durations.
        if (t.istVersorgung()) {
            // For care activities the original customers are kept, since the shared part still
            // belongs to them.
            return new Taetigkeit(TaetigkeitsId.geteilt(t.tid), TaetigkeitsTyp.VERSORGUNG, null, t.kundenMitInfos,
                    DAUER_NICHT_GESETZT, new Leistungen(), new Leistungen(), "", "", "", DAUER_NICHT_GESETZT, DAUER_NICHT_GESETZT,
                t.strasse, t.plz, t.ort, t.übernommenVonMitarbeiter, t.übernommenAusTour, false, false, false);
        } else {
            // Other types keep their subtype but switch to the unknown customer, so the shared
            // copy never carries the original customer map.
            return new Taetigkeit(TaetigkeitsId.geteilt(t.tid), t.ttyp, t.subtyp,
                Collections.singletonMap(Kunde.UNBEKANNTER_KUNDE, null), DAUER_NICHT_GESETZT, new Leistungen(), new Leistungen(), "", "", "", DAUER_NICHT_GESETZT, DAUER_NICHT_GESETZT,
                t.strasse, t.plz, t.ort, t.übernommenVonMitarbeiter, t.übernommenAusTour, false, false, false);
        }
    }

    /**
     * Erzeugt eine ungeplante Gruppenaktivität.
     */
    public static Taetigkeit gruppenkontakt() {
        // Starts a WG group with an empty mutable map, so einzelKunde and einzelKundeninfo return
        // null until customers are present.
        return new Taetigkeit(TaetigkeitsId.ungeplant(), TaetigkeitsTyp.WG, null, new HashMap<Kunde, Kundeninfo>(),
                DAUER_NICHT_GESETZT, new Leistungen(), new Leistungen(), "", "", "", "", DAUER_NICHT_GESETZT, DAUER_NICHT_GESETZT, null, null,
                null, null, null, false, false, false, new TerminKundenBewilligung[0]);
    }

    /**
     * Erzeugt eine geplante VersorgungsAktivität für genau einen Kunden.
     */
    public static Taetigkeit gruppenkontaktEinzelkundeGeplant(Kunde kunde, Kundeninfo ki, String kurzbeschreibung,
            TerminKundenBewilligung bewilligung, List<Leistung> leistungen) {
        // Despite the method name, the id comes from TaetigkeitsId.unterbrechung(); a null
        // approval becomes an empty array, otherwise the array holds exactly that one approval.
        return new Taetigkeit(TaetigkeitsId.unterbrechung(), TaetigkeitsTyp.VERSORGUNG, null, Collections.singletonMap(kunde, ki),
            DAUER_NICHT_GESETZT, new Leistungen(leistungen), new Leistungen(),
        kurzbeschreibung, "", "", "", DAUER_NICHT_GESETZT, DAUER_NICHT_GESETZT, null, null, null, null, null, false, false, false,
        bewilligung == null ? new TerminKundenBewilligung[0] : new TerminKundenBewilligung[] {bewilligung});
    }

    /**
     * Builds a new Gson on each call. Complex key serialization is needed because the map keys are
     * Kunde objects rather than strings, and the registered adapter handles Map<Kunde, Kundeninfo>
     * fields.
     */
    public static Gson gson() {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.enableComplexMapKeySerialization();
        gsonBuilder.registerTypeAdapter(new TypeToken<Map<Kunde, Kundeninfo>>() {
        }.getType(), new KundenKundeninfoMapTypeAdapter());
        return gsonBuilder.create();
    }

    /**
     * Maps any unusable input to the sentinel instead of failing: "" and "x" both give -1, "30"
     * gives 30, and null also gives -1 because Integer.parseInt throws NumberFormatException for
     * null.
     */
    private static int parseDauer(final String dauerStr) {
        if ("".equals(dauerStr)) {
            return DAUER_NICHT_GESETZT;
        }

        try {
            return Integer.parseInt(dauerStr);
        } catch (NumberFormatException e) {
            return DAUER_NICHT_GESETZT;
        }
    }

    /**
     * Erzeugt eine ungeplante Pause Tätigkeit.
     * Es wird ein unbekannter Kunde erzeugt.
     */
    public static Taetigkeit pauseUngeplant() {
        // Same shape as the other unplanned factories: unknown customer, nr -1, empty service
        // lists and no approvals, typed PAUSE.
        return new Taetigkeit(TaetigkeitsId.ungeplant(), TaetigkeitsTyp.PAUSE, null, Collections.singletonMap(Kunde.UNBEKANNTER_KUNDE, null),
                DAUER_NICHT_GESETZT, new Leistungen(), new Leistungen(), "",
                "", "", "", DAUER_NICHT_GESETZT, DAUER_NICHT_GESETZT, null, null,
                null, null, null, false, false, false, new TerminKundenBewilligung[0]);
    }

    /**
     * Lediglich der Titel, der Beginn und das Ende werden aus dem Termin übernommen.
     */
    public static Taetigkeit terminÄnderung(Taetigkeit t, Termin termin) {
        // Every other field, including approvals and durations, is copied from the existing
        // activity, so only the appointment's times and title change.
        return new Taetigkeit(t.tid, t.ttyp, t.subtyp, t.kundenMitInfos, t.nr, t.leistungsPlanung, t.leistungenBedarf,
            termin.getTitel(),
            t.notiz, termin.uhrzeitBeginn(), termin.uhrzeitEnde(), t.dauer, t.anfahrtsdauer, t.strasse, t.plz, t.ort,
            t.übernommenVonMitarbeiter, t.übernommenAusTour, t.medis, t.fix, t.notfall, t.kundenBewilligungen);
    }

    /**
     * Erzeugt eine ungeplante Tätigkeit mit den übergebenen Kunden.
     */
    public static Taetigkeit ungeplant(TaetigkeitsTyp typ, Katalogeintrag subtyp, Map<Kunde, Kundeninfo> kundenMitInfos) {
        // The caller's map is stored as given, so the result shares it with the caller; nr and
        // durations start as the sentinel.
        return new Taetigkeit(TaetigkeitsId.ungeplant(), typ, subtyp, kundenMitInfos,
                DAUER_NICHT_GESETZT, new Leistungen(), new Leistungen(), "", "", "", "", DAUER_NICHT_GESETZT, DAUER_NICHT_GESETZT,
                null, null, null, null, null, false, false, false, new TerminKundenBewilligung[0]);
    }

    public static Taetigkeit ungeplanterTermin(int terminid, TaetigkeitsTyp typ, String beginn, String ende, String title,
            Map<Kunde, Kundeninfo> kundenMitInfos, TerminKundenBewilligung[] bewilligungen) {

        // Planned services are derived from the first approval only; other types, or an empty
        // approval array, give an empty list.
        ArrayList<Leistung> leistungen = new ArrayList<>();
        if ((typ == TaetigkeitsTyp.VERSORGUNG) && (bewilligungen.length > 0)) {
            // Walks every entry of every service catalog against every goal of that approval. With
            // entries A and B and one goal whose lid is B, the list becomes [B]; an entry whose id
            // matches two goals, or that appears in two catalogs, is added once per match.
            for (Katalog k : NorlaniaApp.getInstance().getCore().getCatalogs().leistungskataloge().katalogs) {
                for (Katalogeintrag ke : k.eintraege()) {
                    for (MassnahmeZiel z : bewilligungen[0].getMassnahmenZiele()) {

                        // A goal without lid yields null here, which can still match a catalog
                        // entry whose id is null, since Objects.equals treats two nulls as equal.
                        String lid = z.getLid() == null ? null : z.getLid().get();
                        if (Objects.equals(ke.id, lid)) {
                            leistungen.add(new Leistung(ke.id, ke.kurzbezeichner, 1, "", 0L, ke.kostenträger));
                        }
                    }
                }
            }
        }
        // Uses the int-id constructor with nr -1, so terminid 12 gives a planned id (12, -1) and a
        // negative terminid an unplanned id; the approvals are stored as passed.
        return new Taetigkeit(terminid, typ, null,
            kundenMitInfos, -1, new Leistungen(leistungen), new Leistungen(), title, "", beginn, ende, DAUER_NICHT_GESETZT, DAUER_NICHT_GESETZT, null,
            null, null, null, null, false, false, false, bewilligungen);
    }

    /**
     * Erzeugt eine ungeplante Versorgungstätigkeit.
     */
    public static Taetigkeit versorgungUngeplant(Kunde kunde, Kundeninfo ki) {
        // Single-customer care activity with an empty planning list, which satisfies the
        // VERSORGUNG assertion because the list is non-null.
        return new Taetigkeit(TaetigkeitsId.ungeplant(), TaetigkeitsTyp.VERSORGUNG, null,
                Collections.singletonMap(kunde, ki),
                DAUER_NICHT_GESETZT, new Leistungen(), new Leistungen(), "", "", "", "", DAUER_NICHT_GESETZT, DAUER_NICHT_GESETZT,
                null, null, null, null, null, false, false, false, new TerminKundenBewilligung[0]);
    }

    /**
     * Gets an interruption id and goes through the title-less constructor, so titel is null and
     * approvals are empty.
     */
    public static Taetigkeit versorgungUnterbrechung(Kunde kunde, Kundeninfo ki) {
        return new Taetigkeit(TaetigkeitsId.unterbrechung(), TaetigkeitsTyp.VERSORGUNG, null,
                Collections.singletonMap(kunde, ki),
                DAUER_NICHT_GESETZT, new Leistungen(), new Leistungen(), "", "", "", DAUER_NICHT_GESETZT, DAUER_NICHT_GESETZT,
                null, null, null, null, null, false, false, false);
    }

    /**
     * Shared marker for "not set", used for both durations and, in many factories, for nr as well.
     */
    public static final int DAUER_NICHT_GESETZT = -1;

    /**
     * Parcels carry only the JSON string written by writeToParcel, so reading must go through
     * fromJson to get the same field handling as stored JSON.
     */
    public static final Creator<Taetigkeit> CREATOR = new Creator<Taetigkeit>() {

        @Override
        public Taetigkeit createFromParcel(Parcel source) {
            return fromJson(source.readString());
        }

        @Override
        public Taetigkeit[] newArray(int size) {
            return new Taetigkeit[size];
        }
    };

    /**
     * Gibt den einzelnen Kunden zurück, wenn nur ein Kunde in map enthalten ist.
     * Wenn mehr als ein Kunde enthalten ist, dann wird null zurückgegeben.
     */
    public Kunde einzelKunde() {
        // Exactly one entry returns its key; more than one is logged and answered with null, and
        // an empty map returns null without a log entry.
        if (kundenMitInfos.size() == 1) {
            return kundenMitInfos.keySet().toArray(new Kunde[0])[0];
        } else if (kundenMitInfos.size() > 1) {
            Logger.getLogger().info(7, "Taetigkeit.einzelKunde", "Einzelner Kunde bei Tätigkeit mit " + kundenMitInfos.size()
                + " kunden angefragt.");
        }
        return null;
    }

    /**
     * Same size rule as einzelKunde; with the unknown customer stored against null, a single entry
     * also yields null here.
     */
    public Kundeninfo einzelKundeninfo() {
        if (kundenMitInfos.size() == 1) {
            return kundenMitInfos.values().toArray(new Kundeninfo[0])[0];
        } else if (kundenMitInfos.size() > 1) {
            Logger.getLogger().info(7, "Taetigkeit.einzelKundeninfo", "Einzelkundeninfo bei Tätigkeit mit " + kundenMitInfos.size()
                    + " kunden angefragt.");
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass never equals a plain Taetigkeit,
        // even with identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Taetigkeit other = (Taetigkeit) obj;
        if (beginn == null) {
            if (other.beginn != null) {
                return false;
            }
        } else if (!beginn.equals(other.beginn)) {
            return false;
        }
        if (ende == null) {
            if (other.ende != null) {
                return false;
            }
        } else if (!ende.equals(other.ende)) {
            return false;
        }
        if (dauer != other.dauer) {
            return false;
        }
        if (anfahrtsdauer != other.anfahrtsdauer) {
            return false;
        }
        if (fix != other.fix) {
            return false;
        }
        // kundenMitInfos is dereferenced without a null check, so it must be non-null for equality
        // to work.
        if (!kundenMitInfos.equals(other.kundenMitInfos)) {
            return false;
        }
        if (leistungenBedarf == null) {
            if (other.leistungenBedarf != null) {
                return false;
            }
        } else if (!leistungenBedarf.equals(other.leistungenBedarf)) {
            return false;
        }
        if (leistungsPlanung == null) {
            if (other.leistungsPlanung != null) {
                return false;
            }
        } else if (!leistungsPlanung.equals(other.leistungsPlanung)) {
            return false;
        }
        if (medis != other.medis) {
            return false;
        }
        if (notfall != other.notfall) {
            return false;
        }
        if (titel == null) {
            if (other.titel != null) {
                return false;
            }
        } else if (!titel.equals(other.titel)) {
            return false;
        }
        if (notiz == null) {
            if (other.notiz != null) {
                return false;
            }
        } else if (!notiz.equals(other.notiz)) {
            return false;
        }
        if (nr != other.nr) {
            return false;
        }
        if (subtyp == null) {
            if (other.subtyp != null) {
                return false;
            }
        } else if (!subtyp.equals(other.subtyp)) {
            return false;
        }
        // These checks run on tid, ttyp and the takeover fields; ttyp is dereferenced directly and
        // must be non-null.
        if (!ValueUtils.equalsNullSafe(tid, other.tid)) {
            return false;
        }
        if (!ttyp.equals(other.ttyp)) {
            return false;
        }
        if (!ValueUtils.equalsNullSafe(übernommenVonMitarbeiter, other.übernommenVonMitarbeiter)) {
            return false;
        }
        if (!ValueUtils.equalsNullSafe(übernommenAusTour, other.übernommenAusTour)) {
            return false;
        }
        if (strasse == null) {
            if (other.strasse != null) {
                return false;
            }
        } else if (!strasse.equals(other.strasse)) {
            return false;
        }
        if (plz == null) {
            if (other.plz != null) {
                return false;
            }
        } else if (!plz.equals(other.plz)) {
            return false;
        }
        if (ort == null) {
            if (other.ort != null) {
                return false;
            }
        } else if (!ort.equals(other.ort)) {
            return false;
        }
        // Arrays are compared element by element, so two separate empty approval arrays count as
        // equal.
        if (!Arrays.equals(kundenBewilligungen, other.kundenBewilligungen)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, using the usual 31-multiplier scheme and
        // 1231/1237 for booleans.
        int prime = 31;
        int result = 1;
        result = prime * result + ((beginn == null) ? 0 : beginn.hashCode());
        result = prime * result + ((ende == null) ? 0 : ende.hashCode());
        result = prime * result + (fix ? 1231 : 1237);
        result = prime * result + kundenMitInfos.hashCode();
        result = prime * result + ((leistungenBedarf == null) ? 0 : leistungenBedarf.hashCode());
        result = prime * result + ((leistungsPlanung == null) ? 0 : leistungsPlanung.hashCode());
        result = prime * result + (medis ? 1231 : 1237);
        result = prime * result + (fix ? 1231 : 1237);
        result = prime * result + (notfall ? 1231 : 1237);
        result = prime * result + ((titel == null) ? 0 : titel.hashCode());
        result = prime * result + ((notiz == null) ? 0 : notiz.hashCode());
        result = prime * result + nr;
        result = prime * result + ((subtyp == null) ? 0 : subtyp.hashCode());
        // tid and ttyp are used without null checks here, so hashing requires both to be set.
        result = prime * result + tid.hashCode();
        result = prime * result + ttyp.hashCode();
        result = prime * result + ((übernommenVonMitarbeiter == null) ? 0 : übernommenVonMitarbeiter.hashCode());
        result = prime * result + ((übernommenAusTour == null) ? 0 : übernommenAusTour.hashCode());
        result = prime * result + ((strasse == null) ? 0 : strasse.hashCode());
        result = prime * result + ((plz == null) ? 0 : plz.hashCode());
        result = prime * result + ((ort == null) ? 0 : ort.hashCode());
        // Element-wise array hash, consistent with the Arrays.equals comparison in equals.
        result = prime * result + Arrays.hashCode(kundenBewilligungen);
        return result;
    }

    public boolean hatAnfahrtsdauer() {
        // True for any stored value other than -1, including 0.
        return anfahrtsdauer != DAUER_NICHT_GESETZT;
    }

    public boolean hatDauer() {
        return dauer != DAUER_NICHT_GESETZT;
    }

    public boolean hatHinweis() {
        // A note consisting only of spaces still counts as a hint; only null and "" do not.
        return this.notiz != null && !"".equals(this.notiz);
    }

    /**
     * Reports the notfall flag; no other field is considered.
     */
    public boolean holdsIncompleteData() {
        return this.notfall;
    }

    public boolean istOrgazeit() {
        // Office, other time, pharmacy and doctor types count as organisational time; PAUSE,
        // WEGEZEIT, WG and VERSORGUNG do not.
        return ttyp.equals(TaetigkeitsTyp.BUERO)
                || ttyp.equals(TaetigkeitsTyp.SONSTIGE_ZEIT)
                || ttyp.equals(TaetigkeitsTyp.APOTHEKE)
                || ttyp.equals(TaetigkeitsTyp.ARZT);
    }

    public boolean istPause() {
        return ttyp.equals(TaetigkeitsTyp.PAUSE);
    }

    public final boolean istUnterbrochen() {
        // Looks up interruptions for this id in the app's message factory on each call, so the
        // answer can change while the object stays the same.
        return !NorlaniaApp.getInstance().getCore().getMessageFactory().listUnterbrechungen(tid).isEmpty();
    }

    public boolean istVersorgung() {
        return ttyp.equals(TaetigkeitsTyp.VERSORGUNG);
    }

    public boolean istWegezeit() {
        return ttyp.equals(TaetigkeitsTyp.WEGEZEIT);
    }

    public final boolean istWg() {
        return ttyp == TaetigkeitsTyp.WG;
    }

    public final boolean istÜbernommen() {
        // Delegates to the id, so the takeover state depends only on tid and not on the übernommen
        // fields.
        return tid.istÜbernommen();
    }

    public Set<Kunde> kunden() {
        // Returns the map's key view; for maps built with Collections.singletonMap it cannot be
        // modified.
        return kundenMitInfos.keySet();
    }

    public Kundeninfo kundeninfo(Kunde kunde) {
        return kundenMitInfos.get(kunde);
    }

    public Taetigkeit mitNeuErfasstemKunden(NeuErfassterKunde kunde) {
        // Replaces the customers with the newly recorded one without info, and goes through the
        // title-less constructor, which sets titel to null and empties the approvals.
        return new Taetigkeit(tid, ttyp, subtyp, Collections.singletonMap(kunde, (Kundeninfo) null), nr, leistungsPlanung, leistungenBedarf, notiz, beginn,
                ende, dauer, anfahrtsdauer, strasse, plz, ort, übernommenVonMitarbeiter, übernommenAusTour, medis, fix, notfall);
    }

    /**
     * Uses a freshly built gson() configuration; the overload below lets callers reuse one Gson
     * for many calls.
     */
    public final String toJson() {
        return gson().toJson(this);
    }

    public final String toJson(final Gson gson) {
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        // Includes notes, title and address in clear; toStringAnonym is the variant without them.
        return "[Taetigkeit tid=" + tid + " nr=" + nr + " typ=" + ttyp + " kundenMitInfos=" + kundenMitInfos + " leistungsPlanung=" + leistungsPlanung
                + " leistungenBedarf=" + leistungenBedarf + " subtyp=" + subtyp + " titel=" + titel + " notiz=" + notiz + " beginn=" + beginn + " ende="
                + ende + " dauer=" + dauer + " anfahrtsdauer=" + anfahrtsdauer + " strasse=" + strasse + " plz=" + plz + " ort=" + ort + " medis="
                + medis + " fix=" + fix + " notfall=" + notfall + " kundenBewilligungen=" + Arrays.toString(kundenBewilligungen) + " übernommen="
                + ValueUtils.nullToEmpty(übernommenAusTour) + " " + ValueUtils.nullToEmpty(übernommenVonMitarbeiter) + "]";
    }

    public String toStringAnonym() {
        // Only the customers' own anonymous forms go into the output; the result always ends with
        // a comma before the closing parenthesis, e.g. "(k1,k2,)", and a null key is printed as
        // "null".
        StringBuilder kundenMitInfosAnonym = new StringBuilder();
        kundenMitInfosAnonym.append("(");
        for (final Kunde kunde : kundenMitInfos.keySet()) {
            kundenMitInfosAnonym.append(kunde != null ? kunde.toStringAnonym() : "null").append(',');
        }
        kundenMitInfosAnonym.append(')');
        // Leaves out title, note, times and address, so customer-related text stays out of this
        // output.
        return "[Taetigkeit: {ttyp}" + ttyp + ",{tid}" + tid + ",{nr}" + nr + ",{subtyp}" + subtyp + ",{kunden}" + kundenMitInfosAnonym.toString()
                + ",{leistungsPlanung}" + leistungsPlanung + ",{leistungenBedarf}" + leistungenBedarf + ",{medis}" + medis + ",{fix}" + fix
                + ",{notfall}" + notfall + "]";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, because the parcel holds a single string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object is stored as one JSON string; CREATOR reads it back through fromJson,
        // so both sides must stay in step.
        dest.writeString(toJson());
    }

    public static Taetigkeit orgazeitUngeplant(TaetigkeitsTyp typ, Katalogeintrag katalogeintrag) {
        // Passing -1 to the int-id constructor gives an unplanned id, with the given catalog entry
        // as subtype and the unknown customer as the only key.
        return new Taetigkeit(-1, typ, katalogeintrag,
                Collections.singletonMap(Kunde.UNBEKANNTER_KUNDE, null),
                DAUER_NICHT_GESETZT, new Leistungen(), new Leistungen(), "", "", "", "", DAUER_NICHT_GESETZT, DAUER_NICHT_GESETZT,
                null, null, null, null, null, false, false, false, new TerminKundenBewilligung[0]);
    }
}
