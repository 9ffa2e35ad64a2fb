/*
 * Round-trips two Parcelable models through an Android Parcel under Robolectric and checks that
 * the copy matches the original. Each test writes with writeToParcel, rewinds the parcel to
 * position 0 and reads back through CREATOR, so the model's write order and read order must agree
 * field for field.
 */
package de.norlania.f3.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import de.norlania.f3.models.cupboard.Kontakt;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.TaetigkeitsId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An unplanned care visit handed to the next screen keeps its customer and the customer's info. */
@RunWith(RobolectricTestRunner.class)
public class TaetigkeitTest {

    @Test
    public void ungeplanteVersorgungKommtMitKundeninfoAusDemParcel() {
        Kunde anna = new Kunde("K1", "Anna", "Schulz");
        // Both contacts are null here, so the parcel code has to carry null contacts through the
        // round trip.
        Kundeninfo info = new Kundeninfo("Hauptstraße 1", "2. OG", "79098", "Freiburg", "Hinterhof", "0761 1", "0170 1",
                "S-12", "Briefkasten", "Hund", "01.02.1940", (Kontakt) null, (Kontakt) null, "AOK", 3);
        Taetigkeit versorgung = Taetigkeit.versorgungUngeplant(anna, info);

        Parcel parcel = Parcel.obtain();
        versorgung.writeToParcel(parcel, 0);
        // Writing leaves the data position at the end of the parcel; without the rewind the read
        // would start past all the written data.
        parcel.setDataPosition(0);
        Taetigkeit kopie = Taetigkeit.CREATOR.createFromParcel(parcel);
        // After recycle the parcel goes back to the pool, so the copy must already hold all its
        // values.
        parcel.recycle();

        assertEquals(versorgung.tid, kopie.tid);
        assertEquals(anna, kopie.einzelKunde());
        assertEquals(info, kopie.einzelKundeninfo());
        // Checks one field directly, besides equals on the whole info.
        assertEquals("Freiburg", kopie.einzelKundeninfo().ort);
    }

    /** A customer recorded at an unplanned visit travels to the wound camera in the intent's extras. */
    @Test
    public void neuErfassterKundeKommtAusDemParcel() {
        // An empty contact array and a one-element id array carry both an empty and a filled typed
        // array through the parcel.
        NeuErfassterKunde neu = new NeuErfassterKunde("Erna", "Beispiel", "01.02.1940", 2, "Hauptstraße 1", "AOK", "A123",
                new Kontakt[0], false, false, "Flur", "", new TaetigkeitsId[] {TaetigkeitsId.ungeplant()});

        Parcel parcel = Parcel.obtain();
        neu.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        NeuErfassterKunde kopie = NeuErfassterKunde.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(neu, kopie);
    }
}
