/*
 * Switches the configured country, then asks the training communicator for the preview of CIN
 * 086001 and checks the first duty it returns. The expected vehicle and shift name differ per
 * country, so each assertion shows which country's sheet was read.
 */
package de.norlania.f3.io;

import static org.junit.Assert.assertEquals;

import app.core.AppSettings;
import de.norlania.core.app.Config;
import de.norlania.f3.models.Dienst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The training countries "Schweiz" and "Englisch": the training CIN's duty comes from their own sheets. */
@RunWith(RobolectricTestRunner.class)
public class SchulungsLaenderTest {

    private static Dienst dienstIn(String land) {
        Config.setString(AppSettings.country, land);
        // Refreshes the configuration sources right after the country change, before the preview
        // below is built.
        Config.refreshSources();
        return new SchulungsNorlaniaCommunicator().holeVorschau("086001", false).getPreview().dienste()[0];
    }

    @Test
    public void schweizUndEnglischLesenDenDienstIhrerTabellen() {
        assertEquals("ZH-NL 101", dienstIn("ch").fahrzeug);
        assertEquals("Early shift Tour 1", dienstIn("en").name);
    }
}
