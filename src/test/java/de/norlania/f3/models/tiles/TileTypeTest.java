/*
 * Checks which tiles TileType.isAvailable offers for TileInfo states built by one helper: office
 * time, and a care visit that is running or interrupted.
 */
package de.norlania.f3.models.tiles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.tiles.TileType.TileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tiles the activity picture page offers for a given activity state. */
@RunWith(RobolectricTestRunner.class)
public class TileTypeTest {

    /**
     * Fixes every flag except the four that vary. buero is passed in two positions, and the
     * interrupted flag is derived as unterbrochen != null, so an interruption type is given
     * exactly when an interruption is flagged.
     */
    private static TileInfo info(boolean versorgung, boolean unbekannterKunde, boolean buero, TaetigkeitsTyp unterbrochen) {
        return new TileInfo(Zustand.dienstauftragGeholt(0L, null), versorgung, unbekannterKunde, buero, false, buero, true,
                false, false, false, unterbrochen != null, unterbrochen, false, false, false, false, false, false, false, false);
    }

    @Test
    public void bueroZeitBietetHinweiseUndMedisAberKeineKundenkacheln() {
        // Office time: no care visit, an unknown customer, the office flag set.
        TileInfo buero = info(false, true, true, null);

        assertTrue(TileType.HINWEISE.isAvailable(buero));
        assertTrue(TileType.MEDIS.isAvailable(buero));
        assertFalse(TileType.EINSATZINFO.isAvailable(buero));
        assertFalse(TileType.KUNDENINFO.isAvailable(buero));
        assertFalse(TileType.LEISTUNGEN.isAvailable(buero));
    }

    @Test
    public void unterbrocheneVersorgungBlendetDieLeistungenAus() {
        TileInfo laufend = info(true, false, false, null);
        // The same running visit, interrupted by a VERSORGUNG activity, so the interruption is the
        // only difference that can hide LEISTUNGEN.
        TileInfo unterbrochen = info(true, false, false, TaetigkeitsTyp.VERSORGUNG);

        assertTrue(TileType.LEISTUNGEN.isAvailable(laufend));
        assertFalse(TileType.LEISTUNGEN.isAvailable(unterbrochen));
        // HINWEISE is offered at office time but not during this customer visit.
        assertFalse(TileType.HINWEISE.isAvailable(laufend));
    }
}
