/*
 * Encodes order bookings against a fixed reference time and compares exact XML strings, so
 * attribute order and the self-closing article elements matter. The t attribute is the booking's
 * distance from the reference in seconds: REF plus 90_000 ms gives t="90", REF itself t="0".
 */
package de.norlania.f3.io;

import static org.junit.Assert.assertEquals;

import de.norlania.f3.models.ArtikelBestellung2;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Bestellung;
import de.norlania.f3.models.Buchung;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The XML that an order booking is uploaded as: times relative to the reference, urgent orders as delivered. */
@RunWith(RobolectricTestRunner.class)
public class BuchungToXmlEncoderTest {

    /**
     * Fixed millisecond reference, so the expected t values don't depend on the clock.
     */
    private static final long REF = 1_797_000_000_000L;

    @Test
    public void bestellungWirdMitZeitLieferortKundeUndArtikelnGeschrieben() {
        Bestellung bestellung = new Bestellung(new BackendId("K1"), new ArtikelBestellung2[] {
                ArtikelBestellung2.erzeuge("A7", 3, "Handschuhe", "Einmalhandschuhe"),
                ArtikelBestellung2.erzeuge("A9", 1, "Tupfer", "Mulltupfer")}, "LO1", false);

        String xml = BuchungToXmlEncoder.encodeBuchung(REF, Buchung.createWithOrder(REF + 90_000L, bestellung));

        assertEquals("<best t=\"90\" lfortid=\"LO1\" kid=\"K1\"><art artid=\"A7\" anz=\"3\"/>"
                + "<art artid=\"A9\" anz=\"1\"/></best>", xml);
    }

    @Test
    public void eiligeNachbestellungIstEineLieferungUndEineLeereBestellungNichts() {
        // Flagged as urgent, the order is written as a lief element, and its empty delivery place
        // leaves no lfortid attribute.
        Bestellung geliefert = new Bestellung(new BackendId("K2"), new ArtikelBestellung2[] {
                ArtikelBestellung2.erzeuge("A7", 2, "Handschuhe", "Einmalhandschuhe")}, "", true);

        assertEquals("<lief t=\"0\" kid=\"K2\"><art artid=\"A7\" anz=\"2\"/></lief>",
                BuchungToXmlEncoder.encodeBuchung(REF, Buchung.createWithOrder(REF, geliefert)));
        // An empty order encodes to the empty string.
        assertEquals("", BuchungToXmlEncoder.encodeBuchung(REF, Buchung.createWithOrder(REF, Bestellung.EMPTY)));
    }
}
