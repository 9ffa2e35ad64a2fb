/*
 * Builds a duty holding one preview activity and checks the birthday and involved-clients flags of
 * the list entry that the factory creates for it.
 */
package de.norlania.f3.models.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.VorschauTaetigkeit;
import de.norlania.f3.models.ui.ActivityEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A later duty's preview marks the visit of a customer whose birthday is today. */
@RunWith(RobolectricTestRunner.class)
public class TaetigkeitsListeFactoryTest {

    @Test
    public void vorschauZeigtGeburtstagHeute() {
        Dienst dienst = new Dienst("1", "06:00", "12:00", "Frühdienst", null, null, null, "1", 0, null);
        dienst.add(new VorschauTaetigkeit("T1", "Ulme, Gertrud", "", "", false, false, "heute", "", "", "12.03.",
                "07:00", "07:30", "30", null));

        // The entry is read at index 1 of the array returned for the duty.
        ActivityEntry eintrag = TaetigkeitsListeFactory.createDienstItems(RuntimeEnvironment.getApplication(), dienst)[1];

        assertTrue(eintrag.geburtstag);
        assertFalse(eintrag.beteiligteKlienten);
    }
}
