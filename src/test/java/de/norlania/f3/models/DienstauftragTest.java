/*
 * Drives a Dienstauftrag through its activity calls and checks the lists it derives:
 * erbrachteUndOffene, erbrachte, offene and herausgenommene. Beginning, ending, taking out and
 * adding an appointment decide which list an activity sits in and where it sorts. An activity that
 * has been taken out stays there when it is ended. A parcel round trip checks that this state is
 * kept.
 */
package de.norlania.f3.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.Fahrzeug;
import de.norlania.f3.models.cupboard.TaetigkeitsId;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The duty order's activity rules: begin, end and hand over between screens. */
@RunWith(RobolectricTestRunner.class)
public class DienstauftragTest {

    /**
     * Two planned care activities for different customers. JUnit builds a new test object for each
     * test, so each test starts from fresh activities and a fresh order made by dienstauftrag().
     */
    private final Kunde anna = new Kunde("K1", "Anna", "Schulz");
    private final Kunde bernd = new Kunde("K2", "Bernd", "Keller");
    private final Taetigkeit ersteVersorgung = new Taetigkeit(TaetigkeitsId.geplant(11, 0), TaetigkeitsTyp.VERSORGUNG, anna, 1,
            new Leistungen(), new Leistungen());
    private final Taetigkeit zweiteVersorgung = new Taetigkeit(TaetigkeitsId.geplant(12, 1), TaetigkeitsTyp.VERSORGUNG, bernd, 2,
            new Leistungen(), new Leistungen());

    private Dienstauftrag dienstauftrag() {
        return new Dienstauftrag(Arrays.asList(ersteVersorgung, zweiteVersorgung), Fahrzeug.KEIN_FAHRZEUG,
                new BackendId("DA-1"), false, new Bereich("B1", "Nord"), new ArrayList<>());
    }

    @Test
    public void begonneneTaetigkeitStehtObenUndGehtBeimBeendenZuDenErbrachten() {
        Dienstauftrag da = dienstauftrag();

        // Beginning the second activity moves it ahead of the first in erbrachteUndOffene and
        // marks it as running, while the first stays open.
        da.tätigkeitBegonnen(zweiteVersorgung.tid, 1_000L);
        GeplanteTaetigkeit[] offen = da.erbrachteUndOffene();
        assertEquals(zweiteVersorgung.tid, offen[0].tid);
        assertTrue(offen[0].istLaufendeTätigkeit());
        assertTrue(offen[1].istOffen());

        // Ending it moves it into erbrachte, marked as visited. Delivered plus open still counts
        // 2, with one activity left open.
        da.tätigkeitBeendet(zweiteVersorgung.tid, 1_000L, 2_000L);
        assertEquals(1, da.erbrachte().size());
        GeplanteTaetigkeit erbracht = da.erbrachte().iterator().next();
        assertEquals(zweiteVersorgung.tid, erbracht.tid);
        assertTrue(erbracht.istBesucht());
        assertEquals(1, da.offene().size());
        assertEquals(2, da.anzahlErbrachteUndOffene());
    }

    @Test
    public void herausgenommeneTaetigkeitZaehltNichtMehrMit() {
        Dienstauftrag da = dienstauftrag();

        // Taking out the first activity drops delivered plus open from 2 to 1 and leaves the
        // second activity at the front.
        da.tätigkeitHerausnehmen(ersteVersorgung.tid);

        assertEquals(1, da.anzahlErbrachteUndOffene());
        assertEquals(1, da.herausgenommene().size());
        assertEquals(zweiteVersorgung.tid, da.erbrachteUndOffene()[0].tid);
    }

    @Test
    public void nurOffeneTaetigkeitLaesstSichBeenden() {
        Dienstauftrag da = dienstauftrag();
        da.tätigkeitHerausnehmen(ersteVersorgung.tid);

        // Ending a taken-out activity changes nothing: erbrachte stays empty and the activity
        // remains the one entry under herausgenommene.
        da.tätigkeitBeendet(ersteVersorgung.tid, 1_000L, 2_000L);

        assertTrue(da.erbrachte().isEmpty());
        assertEquals(1, da.herausgenommene().size());
        assertEquals(ersteVersorgung.tid, da.herausgenommene().iterator().next().tid);
    }

    /**
     * Builds an unplanned office appointment for the unknown customer, with begin and end times as
     * "HH:mm" strings, so the order can place it by time.
     */
    private static Taetigkeit termin(int tid, String beginn, String ende) {
        return Taetigkeit.ungeplanterTermin(tid, TaetigkeitsTyp.BUERO, beginn, ende, "Termin " + tid,
                java.util.Collections.singletonMap(Kunde.UNBEKANNTER_KUNDE, null),
                new de.norlania.f3.models.cupboard.TerminKundenBewilligung[0]);
    }

    @Test
    public void spontanerTerminKommtNachDieTaetigkeitDieVorIhmEndet() {
        Taetigkeit frueh = termin(21, "08:00", "09:00");
        Taetigkeit spaet = termin(22, "10:00", "11:00");
        Dienstauftrag da = new Dienstauftrag(Arrays.asList(frueh, spaet), Fahrzeug.KEIN_FAHRZEUG,
                new BackendId("DA-2"), false, new Bereich("B1", "Nord"), new ArrayList<>());
        Taetigkeit neu = termin(23, "09:30", "09:45");

        // 09:30 lies after frueh, which ends at 09:00, and before spaet at 10:00, so the new
        // appointment is placed between them. The call returns 1 the first time and 0 when the
        // same appointment is added again.
        assertEquals(1, da.terminHinzufügen(neu));

        GeplanteTaetigkeit[] offen = da.erbrachteUndOffene();
        assertEquals(Arrays.asList(frueh.tid, neu.tid, spaet.tid), Arrays.asList(offen[0].tid, offen[1].tid, offen[2].tid));
        assertEquals(0, da.terminHinzufügen(neu));
    }

    @Test
    public void laufendeTaetigkeitBleibtNachTerminaenderungOben() {
        Taetigkeit frueh = termin(21, "08:00", "09:00");
        Taetigkeit spaet = termin(22, "10:00", "11:00");
        Dienstauftrag da = new Dienstauftrag(Arrays.asList(frueh, spaet), Fahrzeug.KEIN_FAHRZEUG,
                new BackendId("DA-2"), false, new Bereich("B1", "Nord"), new ArrayList<>());
        da.tätigkeitBegonnen(spaet.tid, 1_000L);

        // Changing frueh's appointment after spaet has begun keeps the running spaet at the front.
        da.ändereTermin(frueh);

        assertEquals(spaet.tid, da.erbrachteUndOffene()[0].tid);
    }

    @Test
    public void parcelBehaeltDenStandDerTaetigkeiten() {
        Dienstauftrag da = dienstauftrag();
        da.tätigkeitBegonnen(ersteVersorgung.tid, 1_000L);
        da.tätigkeitBeendet(ersteVersorgung.tid, 1_000L, 2_000L);

        // The parcel is written, rewound to position 0 so that CREATOR reads from the start, and
        // recycled once the copy has been read.
        Parcel parcel = Parcel.obtain();
        da.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Dienstauftrag kopie = Dienstauftrag.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // The copy keeps the daid, the first activity delivered and visited, and the second still
        // open.
        assertEquals(new BackendId("DA-1"), kopie.daid());
        assertEquals(1, kopie.erbrachte().size());
        assertTrue(kopie.erbrachte().iterator().next().istBesucht());
        assertEquals(zweiteVersorgung.tid, kopie.offene().iterator().next().tid);
    }
}
