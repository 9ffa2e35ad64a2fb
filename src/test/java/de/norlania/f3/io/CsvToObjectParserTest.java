/*
 * Reads stored records back into the models: some tests hand CsvToObjectParser a literal line,
 * others first write the record with ObjectToCsvEncoder and check that parsing gives the same
 * values back. Employee, mileage and state records are split on "|", a catalogue entry on "$". The
 * last test corrupts one field of an encoded state and expects the parser to refuse it with its
 * own ZustandParseException.
 */
package de.norlania.f3.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.norlania.f3.models.Attribut;
import de.norlania.f3.models.Bestellung;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.KilometerstandEingabe;
import de.norlania.f3.models.cupboard.Fahrzeug;
import de.norlania.f3.models.cupboard.Mitarbeiter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stored CSV records (an employee row, a mileage entry, the saved duty state) read back into the models. */
@RunWith(RobolectricTestRunner.class)
public class CsvToObjectParserTest {

    @Test
    public void mitarbeiterzeileDerSchulung() throws Exception {
        // The cin comes first; first name and surname follow the salutation, and the mid is read
        // as the string "1".
        Mitarbeiter m = CsvToObjectParser.parseMitarbeiter("086001|Frau|Anna|Schulz|1|true|1");

        assertEquals("086001", m.getCin());
        assertEquals("Anna", m.getVorname());
        assertEquals("Schulz", m.getName());
        assertEquals("1", m.getMid());
    }

    @Test
    public void kilometerstandMitFahrzeugKommtUnveraendertZurueck() {
        KilometerstandEingabe eingabe = new KilometerstandEingabe(new Fahrzeug("7", "MU-NL 101", 3), 12000, 12050,
                1_797_000_000_000L, "dienst");

        // Encode then parse: the whole record must compare equal, and the vehicle must come back
        // as a Fahrzeug with its short name.
        String csv = ObjectToCsvEncoder.encodeKilometerstand(eingabe);
        KilometerstandEingabe gelesen = CsvToObjectParser.parseKilometerstandEingabe(csv);

        assertEquals(eingabe, gelesen);
        assertTrue(gelesen.fahrzeug() instanceof Fahrzeug);
        assertEquals("MU-NL 101", gelesen.fahrzeug().kurzbezeichner);
    }

    @Test
    public void katalogeintragDerFahrtenOhneFahrzeug() {
        // An empty vehicle field reads as KEIN_FAHRZEUG, and the mileage accessor gives 88.
        KilometerstandEingabe ohne = CsvToObjectParser.parseKilometerstandEingabe("|0|88|1797000000000|privat");
        assertEquals(Fahrzeug.KEIN_FAHRZEUG, ohne.fahrzeug());
        assertEquals(88, ohne.kilometerstand());
        // In a catalogue entry the short name is the second field and the kind the third.
        Katalogeintrag eintrag = CsvToObjectParser.parseKatalogeintrag("K1$Sturz$ereignis$2$Sturzereignis$#ff0000");
        assertEquals("Sturz", eintrag.kurzbezeichner);
        assertEquals("ereignis", eintrag.art);
    }

    @Test
    public void gespeicherterZustandEinerTaetigkeitKommtMitKundenZurueck() throws Exception {
        TaetigkeitsId tid = TaetigkeitsId.geplant(11, 2);
        // The second customer's name holds "&" and "ü", which must survive the encoding; times and
        // pauses are in milliseconds and have to come back unchanged.
        Zustand zustand = new Zustand(3, 1_797_000_000_000L, TaetigkeitsTyp.VERSORGUNG, "", "", tid, 1_797_000_900_000L, 600_000L, 1_200_000L,
                new Kunde[] {new Kunde("K1", "Erna", "Huber"), new Kunde("K2", "Otto", "Maier & Söhne")},
                true, 2, "Schlüssel beim Nachbarn", new Katalogeintrag[0], new Attribut[0],
                Bestellung.EMPTY, Bestellung.EMPTY, KilometerstandEingabe.KEIN_FAHRZEUG_UEBERNOMMEN, "B-1");

        Zustand gelesen = CsvToObjectParser.parseZustand(ObjectToCsvEncoder.encodeZustand(zustand), null);

        assertEquals(3, gelesen.getStatus());
        assertEquals(TaetigkeitsTyp.VERSORGUNG, gelesen.getTaetigkeitsTyp());
        assertEquals(tid, gelesen.getTaetigkeitsId());
        assertEquals(1_797_000_000_000L, gelesen.getBeginn());
        assertEquals(1_797_000_900_000L, gelesen.getLetzteBuchung());
        assertEquals(600_000L, gelesen.getGebuchtePause());
        assertEquals(1_200_000L, gelesen.getGesamtPause());
        assertTrue(gelesen.istAktiv());
        assertEquals(2, gelesen.getAnzahl());
        assertEquals("Schlüssel beim Nachbarn", gelesen.getBemerkung());
        assertEquals("B-1", gelesen.getSonderText());
        assertEquals(2, gelesen.getKunden().length);
        assertEquals("Maier & Söhne", gelesen.getKunden()[1].getName());
    }

    @Test
    public void zustandMitFremdemObjektStattTaetigkeitsIdIstEinParseFehler() throws Exception {
        Zustand zustand = new Zustand(3, 1_797_000_000_000L, TaetigkeitsTyp.VERSORGUNG, "", "", null, 0L, 0L, 0L,
                new Kunde[0], false, 0, "", new Katalogeintrag[0], new Attribut[0],
                Bestellung.EMPTY, Bestellung.EMPTY, KilometerstandEingabe.KEIN_FAHRZEUG_UEBERNOMMEN, "");
        // The limit -1 keeps trailing empty fields, so the join rebuilds a line with the same
        // number of fields.
        String[] felder = ObjectToCsvEncoder.encodeZustand(zustand).split("\\|", -1);
        // Field 5 gets a Base64-serialized Date where the activity id belongs; the parser must
        // reject it with ZustandParseException rather than let another exception escape.
        felder[5] = ObjectToCsvEncoder.serializeToBase64(new java.util.Date(1_797_000_000_000L));

        assertThrows(ZustandParseException.class,
                () -> CsvToObjectParser.parseZustand(String.join("|", felder), null));
    }
}
