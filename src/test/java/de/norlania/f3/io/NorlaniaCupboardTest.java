/*
 * Each test opens the training database through NorlaniaCupboard.getInstance on Robolectric's
 * application, writes a record with the store's insert or save method, and reads it back, either
 * with the store's own finder or lister or straight through Cupboard on the readable database. The
 * mileage test's count of 1 relies on the database holding no earlier mileage entries when it
 * starts. The appointment test saves an employee and a duty first, and the medication plan test
 * stores a photo attachment with the same local id to check that the plan lookup is not misled by
 * it.
 */
package de.norlania.f3.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.util.DateHelper;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.KilometerstandEingabe;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.Fahrzeug;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.Termin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A care report, a mileage entry, an appointment of the duty and a medication plan stored in the training database (Robolectric's SQLite) and read back. */
@RunWith(RobolectricTestRunner.class)
public class NorlaniaCupboardTest {

    @Test
    public void notizWirdMitBackendIdKundeUndTextGespeichertUndGelesen() {
        NorlaniaCupboard db = NorlaniaCupboard.getInstance(RuntimeEnvironment.getApplication(),
                NorlaniaCupboard.Database.NORLANIA3_SCHULUNG);
        // The date is stored as the formatted string and compared as that string on reading back.
        String jetzt = DateHelper.formatDate(System.currentTimeMillis());
        Notiz notiz = Notiz.vomServer(new BackendId("N-1"), new BackendId("K-1"), new BackendId("1"), false, null,
                null, null, null, null, null, "Anna Schulz", jetzt, "Sturz im Bad, keine Verletzung", null,
                new Katalogeintrag[0], new BackendId[0], null, null, null);

        // insertNotiz returns the local row id, which findNotiz then looks up.
        long id = db.insertNotiz(notiz);
        Notiz gelesen = db.findNotiz(id);

        assertNotNull(gelesen);
        assertEquals(new BackendId("N-1"), gelesen.getNtzid());
        assertEquals(new BackendId("K-1"), gelesen.getKid());
        assertEquals("Sturz im Bad, keine Verletzung", gelesen.getBemerkung());
        assertEquals(jetzt, gelesen.getSeit());
    }

    /** The user's own appointment, now with a time, moves into the duty; its tid (from the training backend a random Long) is no int. */
    @Test
    public void eigenerTerminMitUhrzeitUndLangerTidWirdGespeichert() {
        NorlaniaCupboard db = NorlaniaCupboard.getInstance(RuntimeEnvironment.getApplication(),
                NorlaniaCupboard.Database.NORLANIA3_SCHULUNG);
        // The employee with mid "7", matching the appointment's employee id, and a duty are saved
        // before the appointment is inserted.
        db.saveMitarbeiter(new Mitarbeiter("7", "086001", "Frau", "Anna", "Schulz", Mitarbeiter.Geschlecht.W, false));
        db.saveDienstauftrag(new Dienstauftrag.StorageConverter(new Dienstauftrag(new ArrayList<>(),
                Fahrzeug.KEIN_FAHRZEUG, new BackendId("DA-1"), false, new Bereich("B1", "Nord"),
                new ArrayList<>())));
        // Today at 10:00; seconds and milliseconds keep the current clock's values, and the end
        // lies an hour later (3_600_000 ms).
        Calendar zehnUhr = Calendar.getInstance();
        zehnUhr.set(Calendar.HOUR_OF_DAY, 10);
        zehnUhr.set(Calendar.MINUTE, 0);
        // This tid is above Integer.MAX_VALUE (2147483647) but within a long, so it must be stored
        // without narrowing.
        Termin termin = Termin.vomServer(new BackendId("5823401273645512345"), new BackendId("7"), "Anna Schulz", false,
                Collections.emptyList(), "Arztbesuch", DateHelper.formatDate(zehnUhr.getTimeInMillis()),
                DateHelper.formatDate(zehnUhr.getTimeInMillis() + 3_600_000L));

        long id = db.insertTermin(termin, false);

        // Read straight through Cupboard by row id, so the check sees the columns as stored, not
        // through a finder of the store.
        Termin gespeichert = nl.qbusict.cupboard.CupboardFactory.cupboard().withDatabase(db.getReadableDatabase())
                .get(Termin.class, id);
        assertNotNull(gespeichert);
        assertEquals(new BackendId("5823401273645512345"), gespeichert.getTid());
        assertEquals("Arztbesuch", gespeichert.getTitel());
    }

    @Test
    public void kilometerstandMitFahrzeug() {
        NorlaniaCupboard db = NorlaniaCupboard.getInstance(RuntimeEnvironment.getApplication(),
                NorlaniaCupboard.Database.NORLANIA3_SCHULUNG);
        KilometerstandEingabe eingabe = new KilometerstandEingabe(new Fahrzeug("7", "MU-NL 101", 3), 12000, 12050,
                1_797_000_000_000L, "dienst");

        // Saved and then listed: the only entry must equal the input, vehicle included.
        db.saveKilometerstand(eingabe);
        List<KilometerstandEingabe> alle = db.listKilometerstaende();

        assertEquals(1, alle.size());
        assertEquals(eingabe, alle.get(0));
    }

    /** A SIS photo attachment with the same local id as the customer's medication plan doesn't hide the plan. */
    @Test
    public void mediplanNebenSisFotoMitGleicherIdWirdGefunden() {
        NorlaniaCupboard db = NorlaniaCupboard.getInstance(RuntimeEnvironment.getApplication(),
                NorlaniaCupboard.Database.NORLANIA3_SCHULUNG);
        String jetzt = DateHelper.formatDate(System.currentTimeMillis());
        StrukturierteInformationsSammlungAnhang foto = new StrukturierteInformationsSammlungAnhang(null, 1L,
                new BackendId("S-1"), StrukturierteInformationsSammlungAnhang.Type.KUNDENFOTO, jetzt, "Anna Schulz",
                new BackendId("7"), new Long[0], new BackendId[0]);
        // Both records get local id 41, so a lookup that mixed the two tables could return the
        // photo instead of the plan.
        foto.setId(41L);
        db.insertSammlungAnhang(foto);
        MediPlanErfassung erfassung = MediPlanErfassung.ausFotos(new BackendId("K-41"), jetzt, new Long[0]);
        erfassung.setId(41L);
        db.insertMediPlanErfassung(erfassung, false);

        // Looked up by the customer's backend id; the plan found must be the one with local id 41.
        MediPlanErfassung gefunden = db.findMediPlanErfassung(new BackendId("K-41"));

        assertNotNull(gefunden);
        assertEquals(Long.valueOf(41L), gefunden.id());
    }
}
