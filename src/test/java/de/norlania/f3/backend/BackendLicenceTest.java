package de.norlania.f3.backend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.helpers.CupboardOpener;
import app.http.HttpConfig;
import de.norlania.core.app.Config;
import de.norlania.f3.io.DefaultNorlaniaCommunicator;
import de.norlania.f3.io.NorlaniaCupboard;
import de.norlania.f3.models.LicenseCheckContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's licence check against the stand-in, through its own communicator and transport: never valid. */
@RunWith(RobolectricTestRunner.class)
public class BackendLicenceTest {

  @Test
  public void theStandInsLicenceCheckRefuses() throws Exception {
    Config.setString(HttpConfig.norlaniaUrlHttps, "https://" + StandIn.server() + "/" + StandIn.DB);
    Config.refreshSources();
    DefaultNorlaniaCommunicator communicator = new DefaultNorlaniaCommunicator();
    communicator.initialize(CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN), StandIn.DB, "test", "full", "0");

    LicenseCheckContainer answer = communicator.pruefeLizenz("DEMO-LIZENZ");

    assertFalse(answer.isLicenseValid());
    assertTrue(StandIn.log().contains("/demo/mobil/pruefe-lizenz"));
  }
}
