/*
 * Builds a ParseKundenResult from two customers, one SIS, one SIS attachment and two medication
 * plans. It checks how getMediPlanErfassungenByKunde and getSammlungenByKunde assign these records
 * to customers. A plan reaches a customer either directly through its kid or, when it has no kid,
 * through an attachment that names the plan and whose SIS belongs to that customer.
 */
package de.norlania.f3.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.RisikoMatrix;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The customer reply's medication plans grouped per customer, including plans attached to an SIS. */
@RunWith(RobolectricTestRunner.class)
public class ParseKundenResultTest {

    @Test
    public void planKommtUeberKidOderUeberDenSisAnhangZumKunden() {
        Kunde anna = new Kunde("K1", "Anna", "Schulz");
        Kunde bernd = new Kunde("K2", "Bernd", "Keller");
        // annasPlan carries Anna's kid, while angehaengterPlan has a null kid, so only the
        // attachment below can place it.
        MediPlanErfassung annasPlan = MediPlanErfassung.vomServer(new BackendId("MPL-1"), anna.getKid(), null, "2026-12-01T08:00:00+01:00");
        MediPlanErfassung angehaengterPlan = MediPlanErfassung.vomServer(new BackendId("MPL-2"), null, null, "2026-12-02T08:00:00+01:00");
        StrukturierteInformationsSammlung berndsSis = StrukturierteInformationsSammlung.vomServer(1, new BackendId("SIS-2"), bernd.getKid(),
                new BackendId("M1"), "Anna Schulz", new BackendId("M1"), "Anna Schulz", "2026-12-02", null, "SIS", "2026-12-01", false, "",
                new RisikoMatrix(), "", "", "", "", "", "", "", 1, false);
        // The attachment ties SIS-2, which is Bernd's SIS, to plan MPL-2. That chain puts the plan
        // without a kid under Bernd.
        StrukturierteInformationsSammlungAnhang anhang = StrukturierteInformationsSammlungAnhang.vomServer(new BackendId("SA-1"),
                new BackendId("SIS-2"), StrukturierteInformationsSammlungAnhang.Type.MEDIKATIONSPLAN, "2026-12-02", "Anna Schulz",
                new BackendId("M1"), new BackendId("MPL-2"));

        // Only the customer, SIS, attachment and plan sets are filled, and all other sets are
        // empty.
        ParseKundenResult result = new ParseKundenResult(
                new LinkedHashSet<>(Arrays.asList(new KundeMitInfo(anna, null, 's'), new KundeMitInfo(bernd, null, 'k'))),
                Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), Collections.emptySet(),
                Collections.singleton(berndsSis), Collections.singleton(anhang),
                new LinkedHashSet<>(Arrays.asList(annasPlan, angehaengterPlan)), Collections.emptySet(), Collections.emptySet(),
                Collections.emptySet(), Collections.emptySet());

        Map<Kunde, Set<MediPlanErfassung>> proKunde = result.getMediPlanErfassungenByKunde();

        assertEquals(Collections.singleton(annasPlan), proKunde.get(anna));
        assertEquals(Collections.singleton(angehaengterPlan), proKunde.get(bernd));
        // Anna has no SIS, yet she still gets an entry whose first set is empty.
        assertTrue(result.getSammlungenByKunde().get(anna).first.isEmpty());
    }
}
