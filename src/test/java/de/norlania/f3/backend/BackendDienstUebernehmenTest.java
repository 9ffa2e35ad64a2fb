/*
 * Logs in with the seed's CIN, opens the duty preview, switches to the swap list and picks Clara
 * Eiche. The colleague's preview heading must then use her name, not the CIN 345678.
 */
package de.norlania.f3.backend;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** A colleague's duty from the stand-in's swap list: its preview names the colleague, not her CIN. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BackendDienstUebernehmenTest {

  private final AppDriver app = new AppDriver();

  @Test
  public void theColleaguesDutyPreviewNamesTheColleague() throws Exception {
    app.start();
    app.register();
    app.login("123456");
    app.toTheStartMenu();
    app.dutyPreview();

    app.tap("Dienst tauschen");
    app.await(() -> app.shown("Clara Eiche"), "the colleagues' duties");
    app.tap("Clara Eiche");

    app.await(() -> app.shown("Dienst von Clara Eiche"), "the colleague's duty preview");
    // top is still null here because no duty was accepted, so shown searches only the splash
    // activity's window.
    assertFalse(app.shown("Dienst von 345678"));
  }
}
