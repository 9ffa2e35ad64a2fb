/*
 * Builds a NorlaniaIo in training mode and checks the phone book that
 * MasterDataRefresher.loadTelephoneBook stores in it. Each test makes its own instance, so the
 * phone book starts empty. Loading fills it with three entries, and a later syncKataloge leaves
 * those entries in place.
 */
package de.norlania.f3.io;

import static org.junit.Assert.assertEquals;

import app.core.ModeSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone book ("Telefonbuch") as the master data load stores it and the "Telefonieren" menu reads it. */
@RunWith(RobolectricTestRunner.class)
public class TelefonbuchTest {

    private static NorlaniaIo schulung() {
        NorlaniaIo io = new NorlaniaIo(new NorlaniaStorage(), new DefaultNorlaniaCommunicator(), new SchulungsNorlaniaCommunicator());
        // Switches to training mode right away, before either test loads anything.
        io.setupModusNow(ModeSettings.SCHULUNG);
        return io;
    }

    @Test
    public void derKatalogabgleichBehaeltDasTelefonbuch() {
        NorlaniaIo io = schulung();
        new MasterDataRefresher(io).loadTelephoneBook();

        io.syncKataloge(); // the catalogue worker after the login

        assertEquals(3, io.getTelefonbuch().length);
        assertEquals("Pflegedienstleitung", io.getTelefonbuch()[0].kurzbezeichner);
    }

    @Test
    public void einNeuGeladenesTelefonbuchErsetztDasGelesene() {
        NorlaniaIo io = schulung();
        assertEquals(0, io.getTelefonbuch().length);

        new MasterDataRefresher(io).loadTelephoneBook();

        assertEquals(3, io.getTelefonbuch().length);
    }
}
