package de.norlania.f3.backend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.LizenzAnzeigenFragment;

/**
 * The registration's licence screen (shown with the app's licence check on, Norlania-Lizenzpruefung) asks the
 * stand-in, which refuses: the screen shows the refused licence with its retry and offers no way on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendLicenceScreenTest {

  private final AppDriver app = new AppDriver();

  @Test
  public void theLicenceScreenShowsTheRefusedLicence() throws Exception {
    app.start();
    app.register();
    // the registration's licence step, as RegistrierungGrundkonfigurationFragment opens it on an unlicensed device
    app.activity.getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, new LizenzAnzeigenFragment()).commit();

    app.await(() -> app.shown("Die Lizenz ist ungültig."), "the refused licence");
    assertTrue(StandIn.log().contains("/demo/mobil/pruefe-lizenz"));
    assertTrue(app.shown("Erneut versuchen"));
    assertFalse(app.shown("Weiter"));
  }
}
