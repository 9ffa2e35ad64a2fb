package de.norlania.f3.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.helpers.CupboardOpener;
import app.http.HttpConfig;
import de.norlania.core.app.Config;
import de.norlania.f3.io.DefaultNorlaniaCommunicator;
import de.norlania.f3.io.NorlaniaCupboard;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Nachrichtenempfaenger;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.cupboard.Notiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A care report sent through the app's communicator is kept by the stand-in and comes back when the customer's notes are reloaded. */
@RunWith(RobolectricTestRunner.class)
public class BackendNotizTest {

  @Test
  public void aSentNoteComesBackWithTheCustomersNotes() throws Exception {
    Config.setString(HttpConfig.norlaniaUrlHttps, "https://" + StandIn.server() + "/" + StandIn.DB);
    Config.refreshSources();
    DefaultNorlaniaCommunicator communicator = new DefaultNorlaniaCommunicator();
    communicator.initialize(CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN), StandIn.DB, "test", "full", "0");
    // Only the two ids, the text, an empty catalogue array, two flags and an empty id array are
    // given; every other argument is null.
    Notiz notiz = new Notiz(null, new BackendId("12"), new BackendId("101"), null, null, null, false, null, null, null,
        null, null, null, null, null, "Hat gut gefrühstückt", null, new Katalogeintrag[0], true, false, new BackendId[0],
        null, null, null);

    BackendId ntzid = communicator.uebertrageNotiz(notiz);
    // The two ids go in the reverse order from the Notiz constructor; the last two arguments are
    // null.
    Nachrichtenempfaenger[] reloaded = communicator.notizenNachladen(new BackendId("101"), new BackendId("12"), null, null);

    assertNotNull(ntzid);
    assertTrue(StandIn.received("notiz-anlegen").contains("Hat gut gefrühstückt"));
    assertEquals(1, reloaded.length);
  }
}
