package de.norlania.f3.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.util.DateHelper;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.KilometerstandEingabe;
import de.norlania.f3.models.cupboard.Fahrzeug;
import de.norlania.f3.models.cupboard.Notiz;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A care report and a mileage entry stored in the training database (Robolectric's SQLite) and read back. */
@RunWith(RobolectricTestRunner.class)
public class NorlaniaCupboardTest {

    @Test
    public void notizWirdMitBackendIdKundeUndTextGespeichertUndGelesen() {
        NorlaniaCupboard db = NorlaniaCupboard.getInstance(RuntimeEnvironment.getApplication(),
                NorlaniaCupboard.Database.NORLANIA3_SCHULUNG);
        String jetzt = DateHelper.formatDate(System.currentTimeMillis());
        Notiz notiz = Notiz.vomServer(new BackendId("N-1"), new BackendId("K-1"), new BackendId("1"), false, null,
                null, null, null, null, null, "Anna Schulz", jetzt, "Sturz im Bad, keine Verletzung", null,
                new Katalogeintrag[0], new BackendId[0], null, null, null);

        long id = db.insertNotiz(notiz);
        Notiz gelesen = db.findNotiz(id);

        assertNotNull(gelesen);
        assertEquals(new BackendId("N-1"), gelesen.getNtzid());
        assertEquals(new BackendId("K-1"), gelesen.getKid());
        assertEquals("Sturz im Bad, keine Verletzung", gelesen.getBemerkung());
        assertEquals(jetzt, gelesen.getSeit());
    }

    @Test
    public void kilometerstandMitFahrzeug() {
        NorlaniaCupboard db = NorlaniaCupboard.getInstance(RuntimeEnvironment.getApplication(),
                NorlaniaCupboard.Database.NORLANIA3_SCHULUNG);
        KilometerstandEingabe eingabe = new KilometerstandEingabe(new Fahrzeug("7", "MU-NL 101", 3), 12000, 12050,
                1_797_000_000_000L, "dienst");

        db.saveKilometerstand(eingabe);
        List<KilometerstandEingabe> alle = db.listKilometerstaende();

        assertEquals(1, alle.size());
        assertEquals(eingabe, alle.get(0));
    }
}
