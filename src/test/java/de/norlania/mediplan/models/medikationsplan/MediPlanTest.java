/*
 * Checks which scanned pages a medication plan accepts and how the pages are put together. A page
 * is accepted only when it has the same plan instance and its page number is not yet held. Pages
 * added in any order produce a plan whose upload XML wraps each page's fragment in ascending page
 * order. The helpers keep every other constructor argument fixed, so each case varies only the
 * instance id and the page number.
 */
package de.norlania.mediplan.models.medikationsplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

/** A medication plan scanned page by page and its upload XML. */
public class MediPlanTest {

    private static MediPlanSeite seite(int nr) {
        // Each page has no entries and an XML fragment that carries its own number, so the
        // expected upload string shows which pages went in and in what order.
        return new MediPlanSeite(nr, Collections.emptyList(), "<seite nr=\"" + nr + "\"/>");
    }

    private static MediPlan plan(String instanz, MediPlanSeite seite) {
        return new MediPlan(instanz, "026", "de-DE", 2,
                new Patient("Anna", "Schulz", null, null, null, null, null, null),
                new Ausdruckender("Dr. Weber", null, null, null, null, null, null, null, null, "2026-12-01"),
                null, Collections.singletonList(seite));
    }

    @Test
    public void nurEineNochFehlendeSeiteDesselbenPlansWirdAngenommen() {
        MediPlan gescannt = plan("BMP-1", seite(1));

        // Page 2 of the same instance is still missing, so it is accepted. Page 1 is already held,
        // so it is refused. Page 2 of instance "BMP-2" belongs to another plan, so it is refused
        // as well.
        assertTrue(gescannt.istFehlendeSeite(plan("BMP-1", seite(2))));
        assertFalse(gescannt.istFehlendeSeite(plan("BMP-1", seite(1))));
        assertFalse(gescannt.istFehlendeSeite(plan("BMP-2", seite(2))));
    }

    @Test
    public void seitenInBeliebigerReihenfolgeErgebenVollstaendigenPlanInSeitenfolge() {
        MediPlan ersteGescannt = new MediPlan("BMP-1", "026", "de-DE", 2,
                new Patient("Anna", "Schulz", null, null, null, null, null, null),
                new Ausdruckender("Dr. Weber", null, null, null, null, null, null, null, null, "2026-12-01"),
                null, Collections.singletonList(seite(2)));
        assertFalse(ersteGescannt.istVollständig());

        // Page 1 arrives after page 2, yet the XML below lists it first: pages are ordered by
        // number, not by scan order.
        MediPlan plan = ersteGescannt.seiteHinzufügen(seite(1));

        assertTrue(plan.istVollständig());
        assertEquals("<mediplan><seite nr=\"1\"/><seite nr=\"2\"/></mediplan>", plan.toUploadXml());
    }
}
