package de.norlania.f3.backend;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.CandyShopViewPagerFragment;

/** "Meine Norlania Apps" after the master data load: the stand-in's apps with their slogans and descriptions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendAppStoreTest {

  private final AppDriver app = new AppDriver();

  @Test
  public void myAppsShowTheAppsOfTheMasterData() throws Exception {
    app.start();
    app.register();
    // as the menu's "Meine Norlania Apps" opens it
    app.activity.getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, CandyShopViewPagerFragment.newInstance()).commit();

    app.await(() -> app.shown("Ihr Dienstplan immer dabei"), "the first app's details");
    assertTrue(app.shown("Norlania Dienstplan"));
    assertTrue(app.shown("Zeigt Ihre Dienste der nächsten Wochen und nimmt Ihre Tauschwünsche auf."));
    assertTrue(StandIn.log().contains("/demo/mobil/bild/dienstplan-keyvisual.png"));
  }
}
