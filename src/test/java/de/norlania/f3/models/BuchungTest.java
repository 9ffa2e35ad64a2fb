/*
 * Builds customer times for the upload and checks the XML that toXml writes relative to a given
 * midnight. It also checks which booking made from an activity carries a plan number. The first
 * two tests use CustomerTime's factory methods for a known and a newly recorded customer. The
 * third uses Buchung.createFromTaetigkeit on a planned activity and on the split copy that
 * geteilteTätigkeit makes of it.
 */
package de.norlania.f3.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Pair;

import de.norlania.f3.models.cupboard.Kontakt;
import de.norlania.f3.models.cupboard.LeistungsKommentar;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Vitalwerterfassung;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The customer time of a booking as the upload sends it: customer, services and an order, times relative to midnight. */
@RunWith(RobolectricTestRunner.class)
public class BuchungTest {

    @Test
    public void kundenzeitSchreibtKundeLeistungenUndBestellung() throws Exception {
        long mitternacht = 1_797_000_000_000L;
        // The begin lies 8 hours after midnight: 8 × 3600 × 1000 = 28,800,000 ms, which toXml
        // writes on the order as t="28800", in seconds.
        long beginn = mitternacht + 8 * 3600 * 1000L;
        List<Pair<Leistung, LeistungsKommentar>> leistungen =
                Collections.singletonList(new Pair<>(new Leistung("L1", "Grundpflege", 2), (LeistungsKommentar) null));
        Bestellung bestellung = new Bestellung(new BackendId("K1"),
                new ArtikelBestellung2[] {ArtikelBestellung2.erzeuge("A7", 3, "Handschuhe", "Einmalhandschuhe")}, "LO1", false);

        // The duration 900 appears as d="900", and the service appears as le with anz="2". The
        // second order, Bestellung.EMPTY, the empty vital list and the null argument add no
        // elements, so only the filled order is written.
        Buchung.CustomerTime zeit = Buchung.CustomerTime.createForCustomer(new BackendId("K1"), beginn, 900, leistungen,
                bestellung, Bestellung.EMPTY, Collections.<Vitalwerterfassung>emptyList(), null, true, new BackendId("KB1"));

        assertEquals("<kundenzeit kid=\"K1\" kbid=\"KB1\" d=\"900\"><le lid=\"L1\" anz=\"2\" />"
                + "<best t=\"28800\" lfortid=\"LO1\" kid=\"K1\"><art artid=\"A7\" anz=\"3\" /></best></kundenzeit>",
                zeit.toXml(mitternacht));
    }

    @Test
    public void kundenzeitEinesNeukundenMitKbidUndSonderzeichen() throws Exception {
        NeuErfassterKunde neu = new NeuErfassterKunde(java.util.UUID.randomUUID(), "Eva", "Kraus & Sohn", "", null, "", "",
                "", new Kontakt[0], false, false, "", "", new TaetigkeitsId[0]);
        Buchung.CustomerTime zeit = Buchung.CustomerTime.createForNewCustomer(neu, 0L,
                Collections.<Pair<Leistung, LeistungsKommentar>>emptyList(), Bestellung.EMPTY, Bestellung.EMPTY,
                Collections.<Vitalwerterfassung>emptyList(), null, true, new BackendId("KB1"));

        // The "&" in the surname is escaped as "&amp;". The new customer is written as neukunde
        // with vn and nn only, and neither a d attribute nor any le element appears.
        assertEquals("<kundenzeit kbid=\"KB1\"><neukunde><vn>Eva</vn><nn>Kraus &amp; Sohn</nn></neukunde></kundenzeit>",
                zeit.toXml(0L));
    }

    @Test
    public void nurDieBuchungEinerGeteiltenTaetigkeitNenntDiePlanung() {
        Kunde anna = new Kunde("K1", "Anna", "Schulz");
        Taetigkeit geplant = new Taetigkeit(TaetigkeitsId.geplant(11, 0), TaetigkeitsTyp.VERSORGUNG, anna, 1,
                new Leistungen(), new Leistungen());
        Taetigkeit geteilt = Taetigkeit.geteilteTätigkeit(geplant);

        Buchung buchungGeplant = Buchung.createFromTaetigkeit(5_000L, geplant, null);
        Buchung buchungGeteilt = Buchung.createFromTaetigkeit(6_000L, geteilt, null);

        // The planned activity's own booking has planNr -1. Only the booking of its split copy
        // names plan 11, the first argument of TaetigkeitsId.geplant. That booking has nr -1 and
        // keeps the copy's tid, its type and its one customer.
        assertEquals(-1, buchungGeplant.planNr);
        assertEquals(11, buchungGeteilt.planNr);
        assertEquals(geteilt.tid, buchungGeteilt.taetigkeitsId);
        assertEquals(TaetigkeitsTyp.VERSORGUNG, buchungGeteilt.taetigkeitsTyp);
        assertArrayEquals(new Kunde[] {anna}, buchungGeteilt.kunden);
        assertEquals(-1, buchungGeteilt.nr);
    }
}
