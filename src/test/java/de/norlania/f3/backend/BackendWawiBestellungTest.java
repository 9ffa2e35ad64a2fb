package de.norlania.f3.backend;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.fragments.WawiBestellungArtikelWahlFragment;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.cupboard.ArtikelBestellung;
import de.norlania.state.app.NorlaniaApp;

/**
 * An article ordered in a visit ("Bestellung", delivery place "Büro") goes to the backend with the visit's end, as an
 * order ("best").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendWawiBestellungTest extends WawiVisit {

  @Test
  public void anArticleOrderedIsBookedWithTheVisitsEnd() throws Exception {
    GeplanteTaetigkeit ulme = beginVisit();
    // the delivery place as the catalogue screen keeps it when one is chosen
    NorlaniaApp.getInstance().getCore().getMessageFactory().saveArtikelAbgabe(new ArtikelBestellung("l1", ulme.tid, ulme.einzelKunde().getKid(), now()));
    choose(WawiBestellungArtikelWahlFragment.newInstance(ulme, catalogue()));

    assertTrue(endVisit(ulme), booked().contains("lfortid=\"l1\" kid=\"11\"><art artid=\"101\" anz=\"1\"/></best>"));
  }
}
