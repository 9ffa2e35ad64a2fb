package de.norlania.f3.backend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.tiles.TileType;
import de.norlania.state.app.NorlaniaApp;

/**
 * Normal mode against the backend stand-in on a tablet-sized screen: the duty's visits offer care counselling at
 * the seed's care-counselling customer (Ulme, Gertrud) and the contact location and expenses at the customer whose
 * approval's billing rules ask for them (Pappel, Irmgard).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendVisitTilesTest {

  private final AppDriver app = new AppDriver();

  @Test
  public void counsellingOnTheTabletAndContactLocationWhereTheApprovalAsks() throws Exception {
    app.toTheTour("123456");
    boolean tablet = RuntimeEnvironment.getApplication().getResources().getBoolean(R.bool.isTablet);
    assertTrue(tablet);
    GeplanteTaetigkeit ulme = visit("Ulme");
    GeplanteTaetigkeit pappel = visit("Pappel");

    assertTrue(TileType.PFLEGEBERATUNG.isAvailable(info(ulme, tablet)));
    assertFalse(TileType.PFLEGEBERATUNG.isAvailable(info(pappel, tablet)));
    assertTrue(TileType.AUSLAGEN.isAvailable(info(pappel, tablet)));
    assertFalse(TileType.AUSLAGEN.isAvailable(info(ulme, tablet)));
  }

  private static TileType.TileInfo info(GeplanteTaetigkeit visit, boolean tablet) {
    return TileType.TileInfo.FACTORY.create(visit, visit.einzelKunde(), true, false, null, tablet);
  }

  private static GeplanteTaetigkeit visit(String name) {
    for (GeplanteTaetigkeit t : NorlaniaApp.getInstance().getCore().getOrder().taetigkeiten()) {
      if (t.einzelKunde() != null && name.equals(t.einzelKunde().getName())) {
        return t;
      }
    }
    assertNotNull("the duty's visit at " + name, null);
    return null;
  }
}
