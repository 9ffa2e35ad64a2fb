/*
 * Builds a ParseTaetigkeitenResult with two customers, two wounds and two wound-course entries,
 * and checks getWundenProKunde. A wound goes to the customer whose kid it carries, and a course
 * entry follows its wound's id to that customer. Records for a customer who is not in the customer
 * set get no entry.
 */
package de.norlania.f3.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pair;

import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The duty reply's wound records grouped per customer, as the customer screens read them. */
@RunWith(RobolectricTestRunner.class)
public class ParseTaetigkeitenResultTest {

    /**
     * A wound with the given id and customer id; all other fields are fixed.
     */
    private static Wunde wunde(String wid, BackendId kid) {
        return new Wunde(new BackendId(wid), kid, null, null, null, "Dekubitus", "1", "Ferse", "7", "", "", "", null, false);
    }

    /**
     * A course entry that names only its wound id, not a customer, so it can reach a customer only
     * through its wound.
     */
    private static WundverlaufEintrag verlauf(String wvid, String wid) {
        return WundverlaufEintrag.vomServer(new BackendId(wvid), new BackendId(wid), new BackendId("M1"), "Anna Schulz", 0L,
                "Bemerkung " + wvid, null, null, null, new BackendId[0], new Katalogeintrag[0]);
    }

    @Test
    public void wundenUndVerlaeufeGehenZumKundenIhrerWunde() {
        Kunde anna = new Kunde("K1", "Anna", "Schulz");
        Kunde bernd = new Kunde("K2", "Bernd", "Keller");
        Wunde annasWunde = wunde("W1", anna.getKid());
        Wunde fremdeWunde = wunde("W9", new BackendId("K9"));
        WundverlaufEintrag annasVerlauf = verlauf("V1", "W1");
        WundverlaufEintrag fremderVerlauf = verlauf("V9", "W9");

        ParseTaetigkeitenResult result = new ParseTaetigkeitenResult(new ArrayList<>(),
                new LinkedHashSet<>(Arrays.asList(anna, bernd)),
                new LinkedHashSet<>(Arrays.asList(annasWunde, fremdeWunde)),
                new LinkedHashSet<>(Arrays.asList(annasVerlauf, fremderVerlauf)),
                Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), Collections.emptySet(),
                Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), Collections.emptySet(),
                Collections.emptySet());

        Map<Kunde, Pair<Set<Wunde>, Set<WundverlaufEintrag>>> proKunde = result.getWundenProKunde();

        // The keys follow the order of the customer set and include Bernd, who has no wounds. K9
        // is not in the set and gets no key.
        assertEquals(Arrays.asList(anna, bernd), new ArrayList<>(proKunde.keySet()));
        assertEquals(Collections.singleton(annasWunde), proKunde.get(anna).first);
        assertEquals(Collections.singleton(annasVerlauf), proKunde.get(anna).second);
        // Bernd's pair holds two empty sets rather than being missing.
        assertTrue(proKunde.get(bernd).first.isEmpty());
        assertTrue(proKunde.get(bernd).second.isEmpty());
    }
}
