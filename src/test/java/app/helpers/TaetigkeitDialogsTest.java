/*
 * Drives the begin and end dialogs of an activity against a proxy core that logs each call in
 * calls and keeps the order and booking it is handed. An unplanned pause is stored in the duty
 * order first and booked second; a planned visit is only booked. Ending a visit builds its booking
 * from a proxy store that returns the visit's saved service rows and an expense protocol. The
 * booking is then encoded to XML to check counts, place and expenses. Both proxies run each
 * callback at once, so every dialog finishes inside the call that starts it.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.ModeSettings;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement.ElementType;
import de.norlania.f3.fragments.factisliste.TimedElement;
import de.norlania.f3.io.BuchungToXmlEncoder;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Auslage;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Buchung;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.cupboard.AuslagenProtokoll;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.Fahrzeug;
import de.norlania.f3.models.cupboard.NorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.TaetigkeitsId;

/** The begin of an activity from its picture page: what is booked and what the duty order holds afterwards. */
@RunWith(RobolectricTestRunner.class)
public class TaetigkeitDialogsTest {

    /**
     * A planned visit for customer K1; its id is the one the proxy store files service rows and
     * expenses under.
     */
    private final Taetigkeit geplant = new Taetigkeit(TaetigkeitsId.geplant(11, 0), TaetigkeitsTyp.VERSORGUNG,
            new Kunde("K1", "Anna", "Schulz"), 1, new Leistungen(), new Leistungen());
    /**
     * The only duty order the core holds; getOrder builds a new Dienstauftrag from it on each
     * call.
     */
    private final Dienstauftrag order = new Dienstauftrag(Arrays.asList(geplant), Fahrzeug.KEIN_FAHRZEUG,
            new BackendId("DA-1"), false, new Bereich("B1", "Nord"), new ArrayList<>());
    /** What the presenter was asked, in order: "order" (a stored duty order) and "booking". */
    private final List<String> calls = new ArrayList<>();
    /**
     * The order handed to startAssignment; stays null while no order is stored.
     */
    private Dienstauftrag gespeichert;
    /**
     * The last booking handed to submitBooking, encoded to XML by the end-of-visit tests.
     */
    private Buchung gebucht;

    /** The core as the screens see it: the duty order, storing an order and booking. */
    private ModeSettings presenter() {
        // Each call is answered by method name; any other method throws, so a dialog using more of
        // the core than listed fails the test.
        return (ModeSettings) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ModeSettings.class}, (p, m, args) -> {
            switch (m.getName()) {
                case "getOrder":
                    return new Dienstauftrag(order);
                case "startAssignment":
                    calls.add("order");
                    // Keeps the stored order, then runs the callback at once, so the dialog's next
                    // step happens inside this call and the logged order of calls is fixed.
                    gespeichert = (Dienstauftrag) args[0];
                    ((Runnable) args[1]).run();
                    return null;
                case "getSettings":
                    return Zustand.dienstauftragGeholt(0L, null);
                case "getMessageFactory":
                    // The dialogs reach the store through this; it serves the visit's service rows
                    // and expenses.
                    return cupboard();
                case "submitBooking":
                    // Keeps the booking and logs its activity id, then runs the callback at once,
                    // as startAssignment does.
                    gebucht = (Buchung) args[0];
                    calls.add("booking " + ((Buchung) args[0]).taetigkeitsId);
                    ((Runnable) args[1]).run();
                    return null;
                default:
                    throw new UnsupportedOperationException(m.getName());
            }
        });
    }

    @Test
    public void ungeplantePauseKommtVorIhrerBuchungInDenDienstauftrag() {
        GeplanteTaetigkeit pause = new GeplanteTaetigkeit(Taetigkeit.ungeplant(TaetigkeitsTyp.PAUSE, null, new HashMap<>()));
        List<TaetigkeitsId> begonnen = new ArrayList<>();

        // Begins at time 1000 with no further argument; begonnen collects each activity id the
        // dialog reports as begun.
        TaetigkeitDialogs.showBeginnDialog(RuntimeEnvironment.getApplication(), presenter(), pause, 1_000L, null, begonnen::add);

        // Exactly two calls: the order is stored before the booking is made.
        assertEquals(Arrays.asList("order", "booking " + pause.tid), calls);
        assertTrue(gespeichert.enthältTätigkeitsId(pause.tid));
        // the page then loads the begun activity from the order, as BildseiteTaetigkeitActivity.loadTaetigkeit does
        assertEquals(TaetigkeitsTyp.PAUSE, gespeichert.tätigkeit(begonnen.get(0)).ttyp);
    }

    @Test
    public void geplanteTaetigkeitWirdNurGebucht() {
        List<TaetigkeitsId> begonnen = new ArrayList<>();

        TaetigkeitDialogs.showBeginnDialog(RuntimeEnvironment.getApplication(), presenter(), new GeplanteTaetigkeit(geplant), 1_000L, null, begonnen::add);

        // The planned visit is already in the order's activity list, so only the booking is made
        // and startAssignment is never called.
        assertEquals(Arrays.asList("booking " + geplant.tid), calls);
        assertEquals(Arrays.asList(geplant.tid), begonnen);
        // No order was stored, so gespeichert stays null.
        assertFalse(gespeichert != null);
    }

    /** The stored services list of the visit: LK1 done, LK4 done twice, as the visit's list saves them. */
    private CupboardDao cupboard() {
        // LK4 is built ahead so its count can be set to 2 before it goes into a list entry.
        TimedElement lk4 = new TimedElement(ElementType.ELEMENT_ERLEDIGT_GEPLANT, "3", "LK4", 1, 1, 0, "", "", false);
        lk4.setCount(2);
        return (CupboardDao) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CupboardDao.class}, (p, m, args) -> {
            switch (m.getName()) {
                // Two rows under the visit's id, at positions 0 and 1: LK1 with id 1 and LK4 with
                // id 3.
                case "listNorlaniaListeEintraegeAlt":
                    return new NorlaniaListeEintrag[]{
                            new NorlaniaListeEintrag(geplant.tid, "aktiv", 0, new TimedElement(ElementType.ELEMENT_ERLEDIGT_GEPLANT, "1", "LK1", 1, 1, 0, "", "", false)),
                            new NorlaniaListeEintrag(geplant.tid, "aktiv", 1, lk4)};
                // No newly recorded customer is found.
                case "findNeuErfassterKunde":
                    return null;
                case "findAuslagenProtokoll":
                    // saved by the Kontaktinfo page's steps under the visit and its customer
                    return args[0].equals(geplant.tid) && args[1].equals(new BackendId("K1"))
                            ? AuslagenProtokoll.Companion.newInstance(geplant.tid, new BackendId("K1"),
                                    new Katalogeintrag("o1", "ort", "Wohnung des Kunden", 1, "", "", ""), null, null, null, null,
                                    new Auslage[]{new Auslage(1, "Parkgebühr", 3.5f)})
                            : null;
                default:
                    throw new UnsupportedOperationException(m.getName());
            }
        });
    }

    @Test
    public void dasEndeDesEinsatzesTraegtSeineLeistungenMitAnzahl() {
        // Ends the visit at 60000 ms; the last argument runs when the dialog is done and is logged
        // as "done".
        TaetigkeitDialogs.showBeendenDialog(presenter(), new GeplanteTaetigkeit(geplant), 60_000L, () -> calls.add("done"));

        // The booking comes before "done" because submitBooking runs its callback at once.
        assertEquals(Arrays.asList("booking " + geplant.tid, "done"), calls);
        String xml = BuchungToXmlEncoder.encodeBuchung(0L, gebucht);
        // Each service is written with its id and count: LK1 as id 1 once, LK4 as id 3 twice, from
        // setCount(2) above.
        assertTrue(xml, xml.contains("<le lid=\"1\" anz=\"1\"/><le lid=\"3\" anz=\"2\"/>"));
    }

    @Test
    public void dasEndeDesEinsatzesTraegtOrtUndAuslagen() {
        TaetigkeitDialogs.showBeendenDialog(presenter(), new GeplanteTaetigkeit(geplant), 60_000L, () -> calls.add("done"));

        String xml = BuchungToXmlEncoder.encodeBuchung(0L, gebucht);
        // The place is written by the catalogue id o1 of the protocol's entry.
        assertTrue(xml, xml.contains("<ort keid=\"o1\"></ort>"));
        // The expense keeps its name and its cost of 3.5 as given in the protocol.
        assertTrue(xml, xml.contains("<auslage><art>Parkgebühr</art><kosten>3.5</kosten></auslage>"));
    }
}
