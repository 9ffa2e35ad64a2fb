/*
 * Sorts unplanned appointments with TaetigkeitBeginnComparator and checks that the one without a
 * begin time comes first, followed by the rest in order of begin time.
 */
package de.norlania.f3.models;

import static org.junit.Assert.assertEquals;

import de.norlania.f3.models.cupboard.TaetigkeitsId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tour's order by begin time: activities without a time first, then by time. */
@RunWith(RobolectricTestRunner.class)
public class TaetigkeitBeginnComparatorTest {

    /**
     * An office appointment with a begin time only; its end is null.
     */
    private static Taetigkeit termin(int tid, String beginn) {
        return Taetigkeit.ungeplanterTermin(tid, TaetigkeitsTyp.BUERO, beginn, null, "Termin " + tid,
                java.util.Collections.singletonMap(Kunde.UNBEKANNTER_KUNDE, null), new de.norlania.f3.models.cupboard.TerminKundenBewilligung[0]);
    }

    @Test
    public void sortiertOhneBeginnZuerstDannNachUhrzeit() {
        Taetigkeit mittag = termin(1, "12:30");
        Taetigkeit ohneZeit = termin(2, null);
        Taetigkeit frueh = termin(3, "07:15");
        List<Taetigkeit> tour = new ArrayList<>(Arrays.asList(mittag, ohneZeit, frueh));

        // ohneZeit, whose begin is null, moves to the front, and 07:15 comes before 12:30 even
        // though mittag started first in the list.
        tour.sort(new TaetigkeitBeginnComparator());

        assertEquals(Arrays.asList(ohneZeit, frueh, mittag), tour);
    }
}
