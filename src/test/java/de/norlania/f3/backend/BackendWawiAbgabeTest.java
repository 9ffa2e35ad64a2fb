package de.norlania.f3.backend;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.fragments.WawiAbgabeArtikelWahlFragment;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.cupboard.ArtikelAbgabe;
import de.norlania.state.app.NorlaniaApp;

/**
 * An article dispensed in a visit ("Abgabe", delivery place "Beim Kunden") goes to the backend with the visit's end, as
 * an already delivered order ("lief").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendWawiAbgabeTest extends WawiVisit {

  @Test
  public void anArticleDispensedIsBookedWithTheVisitsEnd() throws Exception {
    GeplanteTaetigkeit ulme = beginVisit();
    // the delivery place as the catalogue screen keeps it when one is chosen
    NorlaniaApp.getInstance().getCore().getMessageFactory().saveArtikelAbgabe(new ArtikelAbgabe("l2", ulme.tid, ulme.einzelKunde().getKid(), now()));
    choose(WawiAbgabeArtikelWahlFragment.newInstance(ulme, catalogue()));

    assertTrue(endVisit(ulme), booked().contains("lfortid=\"l2\" kid=\"11\"><art artid=\"101\" anz=\"1\"/></lief>"));
  }
}
