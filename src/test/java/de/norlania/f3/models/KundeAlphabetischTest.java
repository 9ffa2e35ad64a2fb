/*
 * Sorts customers with Kunde.Alphabetisch under a German default locale and checks the order: by
 * surname, then by first name, with Ö placed just after O. The default locale is saved when the
 * test object is built and restored after each test, so other tests keep theirs.
 */
package de.norlania.f3.models;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The customer list's order: by surname, then first name, umlauts sorted as German readers expect. */
@RunWith(RobolectricTestRunner.class)
public class KundeAlphabetischTest {

    private final Locale vorher = Locale.getDefault();

    @After
    public void localeZurueck() {
        Locale.setDefault(vorher);
    }

    @Test
    public void sortiertNachNachnameDannVornameMitUmlautenAmRichtigenPlatz() {
        Locale.setDefault(Locale.GERMANY);
        Kunde zander = new Kunde("K1", "Eva", "Zander");
        Kunde oeztuerk = new Kunde("K2", "Ali", "Öztürk");
        Kunde ober = new Kunde("K3", "Otto", "Ober");
        Kunde muellerBernd = new Kunde("K4", "Bernd", "Müller");
        Kunde muellerAnna = new Kunde("K5", "Anna", "Müller");
        List<Kunde> kunden = new ArrayList<>(Arrays.asList(zander, oeztuerk, ober, muellerBernd, muellerAnna));

        // The two Müllers share a surname, so their first names decide and Anna comes before
        // Bernd. Öztürk sorts after Ober and before Zander rather than after Z.
        kunden.sort(new Kunde.Alphabetisch());

        assertEquals(Arrays.asList(muellerAnna, muellerBernd, ober, oeztuerk, zander), kunden);
    }
}
