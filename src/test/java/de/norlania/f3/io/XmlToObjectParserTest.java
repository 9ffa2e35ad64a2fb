/*
 * Feeds small fmob XML strings through XmlToObjectParser.parseStream and hands the resulting
 * element to one of the typed parse methods. Each test then checks the model that comes back:
 * vital values, customer counts per letter, phone lists, receipt ids, error documents, licence
 * status, duty orders and messages. Every parse call here takes the XmlElement that doc returns,
 * not raw text.
 */
package de.norlania.f3.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.DienstauftragContainer;
import de.norlania.f3.models.KundenUebersichtContainer;
import de.norlania.f3.models.LicenseCheckContainer;
import de.norlania.f3.models.PhoneContactList;
import de.norlania.f3.models.VitalValueContainer;
import de.norlania.f3.models.cupboard.Vitalwert;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Backend replies (fmob documents) read into the models the communicator hands on. */
@RunWith(RobolectricTestRunner.class)
public class XmlToObjectParserTest {

    /**
     * The text is turned into UTF-8 bytes before parsing, so the documents below that contain
     * umlauts reach the parser in that encoding.
     */
    private static de.norlania.f3.io.xml.XmlElement doc(String xml) throws Exception {
        return XmlToObjectParser.parseStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void vitalwerteMitIhrenAttributen() throws Exception {
        VitalValueContainer c = XmlToObjectParser.parseVitalwerte(doc("<fmob>"
                + "<vitalwert name=\"Blutdruck\" pos=\"1\" mehrfach=\"true\" freitext=\"false\">"
                + "<attribut wert=\"sys\" name=\"systolisch\" einheit=\"mmHg\" format=\"000\" min=\"60\" max=\"250\"/>"
                + "<attribut wert=\"dia\" name=\"diastolisch\" einheit=\"mmHg\" format=\"000\" min=\"30\" max=\"150\"/>"
                + "</vitalwert><vitalwert name=\"Puls\" pos=\"2\"><attribut wert=\"puls\" name=\"\" einheit=\"/min\"/></vitalwert>"
                + "</fmob>"));

        // Blutdruck's two attribut children become two options. Puls has a single attribut with an
        // empty name and still yields one option.
        assertEquals(2, c.vitalValues.length);
        Vitalwert blutdruck = c.vitalValues[0];
        assertEquals("Blutdruck", blutdruck.name);
        assertTrue(blutdruck.mehrfachErfassungErlaubt);
        assertFalse(blutdruck.freitextErlaubt);
        assertEquals(2, blutdruck.optionen.size());
        assertEquals("mmHg", blutdruck.optionen.get(1).einheit());
        assertEquals("Puls", c.vitalValues[1].name);
        assertEquals(1, c.vitalValues[1].optionen.size());
    }

    @Test
    public void kundenuebersichtZaehltJeAnfangsbuchstabe() throws Exception {
        KundenUebersichtContainer c = XmlToObjectParser.parseKundenUebersicht(doc(
                "<fmob><kd-uebersicht><b z=\"A\" anz=\"12\"/><b z=\"m\" anz=\"3\"/></kd-uebersicht></fmob>"));

        // The letter is stored from z="A" but looked up with 'a' and returns "12", so the lookup
        // treats both cases alike. Counts come back as strings, and 'b' has no b element, so it is
        // not set.
        assertEquals("12", c.kundenUebersicht.getPflegekundenAnzahl('a'));
        assertEquals("3", c.kundenUebersicht.getPflegekundenAnzahl('m'));
        assertFalse(c.kundenUebersicht.istGesetzt('b'));
    }

    @Test
    public void telefonlisteMitKategorie() throws Exception {
        PhoneContactList liste = XmlToObjectParser.parseTkListe(doc("<fmob><tkliste kategorie=\"Ärzte\">"
                + "<tk id=\"7\" pos=\"1\" kbz=\"Dr. Berg\" bez=\"089 123\"/><tk id=\"8\" pos=\"2\" kbz=\"Dr. Roth\" bez=\"089 456\"/>"
                + "</tkliste></fmob>"));

        assertEquals(2, liste.contacts.length);
        assertEquals("089 456", liste.contacts[1].getLangbezeichner());
        // The kategorie attribute of tkliste becomes the list's title, and each tk's bez becomes
        // that contact's Langbezeichner.
        assertEquals("Ärzte", liste.getTitle());
    }

    @Test
    public void quittungLiefertDieIdAlsAttributOderKindelement() throws Exception {
        // A receipt id can arrive as an attribute on fmob (ntzid for a note) or as the text of a
        // child element (wid for a wound). Both compare equal to a BackendId built from the same
        // string.
        assertEquals(new BackendId("N-42"), XmlToObjectParser.parseNotizId(doc("<fmob ntzid=\"N-42\"/>")));
        assertEquals(new BackendId("W-7"), XmlToObjectParser.parseWundeId(doc("<fmob><wid>W-7</wid></fmob>")));
    }

    @Test
    public void einFehlerdokumentWirdZurServiceException() throws Exception {
        de.norlania.f3.io.xml.XmlElement fehler = doc("<fmob><fehler>Gerät nicht registriert</fehler></fmob>");
        // Only an fmob with a fehler child is flagged; a normal vehicle document is not. Parsing
        // the error document as vehicles throws a ServiceException whose message carries the
        // fehler text.
        assertTrue(XmlToObjectParser.hasFehler(fehler));
        assertFalse(XmlToObjectParser.hasFehler(doc("<fmob><fahrzeug id=\"1\" kbz=\"PKW\" bez=\"M-NL 1\" pos=\"1\"/></fmob>")));
        try {
            XmlToObjectParser.parseFahrzeuge(fehler);
            fail("ServiceException erwartet");
        } catch (ServiceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Gerät nicht registriert"));
        }
    }

    @Test
    public void lizenzpruefungGiltNurBeiGueltigerLizenz() throws Exception {
        // Only status LIZENZE_GUELTIG counts as valid. LIZENZ_ABGELAUFEN reports expired and not
        // valid, while the bare "GUELTIG" and a document without a lizenz element are both not
        // valid.
        LicenseCheckContainer gueltig = XmlToObjectParser.parseLizenz(doc(
                "<fmob><lizenz status=\"LIZENZE_GUELTIG\" rufnummer=\"+491712345678\">Frau Berg</lizenz></fmob>"));
        assertTrue(gueltig.isLicenseValid());
        // The stored +491712345678 matches the local form "0171 2345678", so the comparison treats
        // +49 and a leading 0 alike and ignores the space. Changing the last digit to 9 makes it
        // fail.
        assertTrue(gueltig.isSameNumber("0171 2345678"));
        assertFalse(gueltig.isSameNumber("0171 2345679"));

        LicenseCheckContainer abgelaufen = XmlToObjectParser.parseLizenz(doc(
                "<fmob><lizenz status=\"LIZENZ_ABGELAUFEN\" rufnummer=\"+491712345678\"/></fmob>"));
        assertTrue(abgelaufen.isLicenseExpired());
        assertFalse(abgelaufen.isLicenseValid());

        LicenseCheckContainer unbekannt = XmlToObjectParser.parseLizenz(doc(
                "<fmob><lizenz status=\"GUELTIG\" rufnummer=\"+491712345678\"/></fmob>"));
        assertFalse(unbekannt.isLicenseValid());
        assertFalse(XmlToObjectParser.parseLizenz(doc("<fmob/>")).isLicenseValid());
    }

    @Test
    public void dienstauftragMitTaetigkeitenUndFahrzeugSonstDieAbweisung() throws Exception {
        // A da element with a daid counts as authorised. Its two tt children give two activities,
        // even though the second has no le, and the fahrzeug's kbz becomes the vehicle's
        // kurzbezeichner.
        DienstauftragContainer da = XmlToObjectParser.parseDienstauftrag(doc("<fmob><da daid=\"DA-5\">"
                + "<fahrzeug id=\"7\" kbz=\"MU-NL 101\" pos=\"1\"/>"
                + "<tt tid=\"11\" ttyp=\"versorgung\" nr=\"1\"><kd kid=\"K1\"><vn>Erna</vn><nn>Huber</nn></kd><le lid=\"GP1\" anz=\"1\"/></tt>"
                + "<tt tid=\"12\" ttyp=\"versorgung\" nr=\"2\"><kd kid=\"K2\"><vn>Otto</vn><nn>Maier</nn></kd></tt>"
                + "</da></fmob>"));
        assertTrue(da.istAuthorisiert());
        assertEquals(new BackendId("DA-5"), da.daid());
        assertEquals(2, da.anzahlTätigkeiten());
        assertEquals("MU-NL 101", da.fahrzeug().kurzbezeichner);

        // fmob status 2 marks a wrong CIN. Status 3 marks a blocked device whose gesperrt element
        // supplies the handy text as handybezeichner and makes the order not authorised.
        assertTrue(XmlToObjectParser.parseDienstauftrag(doc("<fmob status=\"2\"/>")).istCinFalsch());
        DienstauftragContainer gesperrt = XmlToObjectParser.parseDienstauftrag(
                doc("<fmob status=\"3\"><gesperrt handy=\"Handy 4\" nummer=\"0171 555\"/></fmob>"));
        assertTrue(gesperrt.istGesperrt());
        assertFalse(gesperrt.istAuthorisiert());
        assertEquals("Handy 4", gesperrt.getSperrinfo().handybezeichner);
    }

    @Test
    public void kundenSyncOhneKdBrichtDieNachrichtenNichtAb() throws Exception {
        // A kd-sync without a kd child still yields a message alongside the cfg, giving two,
        // instead of stopping the parse.
        assertEquals(2, XmlToObjectParser.parseMessages(doc(
                "<fmob><cfg name=\"a\" value=\"b\"/><kd-sync id=\"K9\" action=\"delete\"/></fmob>")).length);
    }
}
