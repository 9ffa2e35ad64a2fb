/*
 * Reads the training data that SchulungsDaten serves from a single instance got through
 * Companion.getInstance, and checks it against the training sheets. The tests cover the
 * catalogues, the office activity entries, vital value formatting and employee lookup by phone
 * number. Every test fetches the same instance and only reads from it, so the results do not
 * depend on the order in which the tests run.
 */
package de.norlania.f3.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.TaetigkeitsTyp;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The training data read from the sheets under assets/schulung/de, as the training communicator hands it on. */
@RunWith(RobolectricTestRunner.class)
public class SchulungsDatenTest {

    private static SchulungsDaten daten() {
        return SchulungsDaten.Companion.getInstance();
    }

    /**
     * Collects each entry's kurzbezeichner in array order, so that the order of a catalogue's
     * entries can be compared as one printed list.
     */
    private static List<String> kurzbezeichner(Katalogeintrag[] eintraege) {
        List<String> result = new ArrayList<>();
        for (Katalogeintrag e : eintraege)
            result.add(e.kurzbezeichner);
        return result;
    }

    @Test
    public void leistungskatalogeFassenDieLeistungenIhrerKatalogIdZusammen() {
        SortedMap<String, Katalog> kataloge = daten().getKataloge();

        // The keys of a SortedMap print in key order, so "[BP, GP]" checks both which catalogue
        // ids exist and that BP sorts before GP.
        assertEquals("[BP, GP]", kataloge.keySet().toString());
        Katalog grundpflege = kataloge.get("GP");
        assertEquals("Grundpflege", grundpflege.kurzbezeichner);
        assertEquals(3, grundpflege.eintraege().length);
        assertEquals("[MG, KS, BZ]", kurzbezeichner(kataloge.get("BP").eintraege()).toString());
    }

    @Test
    public void bueroKatalogKommtAusDenTaetigkeitsartenSeinesTyps() {
        List<Katalogeintrag> buero = daten().getKatalogeintraege("subtyp", TaetigkeitsTyp.BUERO.toString());

        assertEquals(1, buero.size());
        assertEquals("Dienstbesprechung", buero.get(0).kurzbezeichner);
    }

    @Test
    public void vitalwertMitEinheitUndMitarbeiterNachTelefonnummer() {
        SchulungsDaten daten = daten();

        assertEquals("Blutdruck: 135 mmHg systolisch",
                daten.formatVitalwert(daten.findVitalwertAttribut("1"), "135"));
        assertEquals("Bernd Keller", daten.findMitarbeiterName("BK", "01234 567002"));
        // An abbreviation whose phone number matches nobody comes back unchanged as the name, here
        // "XY".
        assertEquals("XY", daten.findMitarbeiterName("XY", "0000"));
        // The training data holds no entries, so the values of getEintraege are an empty array.
        assertArrayEquals(new Object[0], daten.getEintraege().values().toArray());
    }
}
