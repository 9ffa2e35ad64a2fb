package de.norlania.f3.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppSettings;
import de.norlania.core.app.Config;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.service.NorlaniaFirebaseMessagingService;

/**
 * Push commands as Firebase Messaging delivers them (a data message with norlania_kommando_json) to the app's
 * NorlaniaFirebaseMessagingService: known commands take effect, an unknown one is ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandTest {

  private static RemoteMessage push(String kommandoJson) {
    Map<String, String> data = new HashMap<>();
    data.put("norlania_kommando_json", kommandoJson);
    return new RemoteMessage.Builder("norlania@fcm.googleapis.com").setMessageId("m-1").setData(data).build();
  }

  @Test
  public void knownCommandsTakeEffectAndAnUnknownOneIsIgnored() {
    NorlaniaFirebaseMessagingService service = Robolectric.setupService(NorlaniaFirebaseMessagingService.class);
    NorlaniaSimpleStorage storage = new NorlaniaSimpleStorage(RuntimeEnvironment.getApplication());
    assertFalse(Config.getBooleanWithDefault(AppSettings.transferBookingsOnRoaming));
    assertFalse(storage.isCatalogsUpdateOnExit());

    // set-cfg: the key-value pairs go into the configuration
    service.onMessageReceived(push("{\"set-cfg\":{\"" + AppSettings.transferBookingsOnRoaming.key + "\":\"true\"}}"));
    assertTrue(Config.getBooleanWithDefault(AppSettings.transferBookingsOnRoaming));

    // update: version and time of an update are kept
    service.onMessageReceived(push("{\"update\":{\"norlania_update\":\"7.1\",\"norlania_update_timestamp\":\"1700000000\"}}"));
    assertEquals("7.1", Config.getStringWithDefault(AppSettings.updateVersion));
    assertEquals("1700000000", Config.getStringWithDefault(AppSettings.updateTimestamp));

    // a command switched off with false is skipped
    service.onMessageReceived(push("{\"aktualisiere-kataloge\":false}"));
    assertFalse(storage.isCatalogsUpdateOnExit());
    service.onMessageReceived(push("{\"aktualisiere-kataloge\":true}"));
    assertTrue(storage.isCatalogsUpdateOnExit());

    // a command for another device (norlania_to) is not carried out
    Map<String, String> data = new HashMap<>();
    data.put("norlania_kommando_json", "{\"set-cfg\":{\"" + AppSettings.transferBookingsOnRoaming.key + "\":\"false\"}}");
    data.put("norlania_to", "ein-anderes-geraet");
    service.onMessageReceived(new RemoteMessage.Builder("norlania@fcm.googleapis.com").setData(data).build());
    assertTrue(Config.getBooleanWithDefault(AppSettings.transferBookingsOnRoaming));

    // an unknown command is ignored: nothing changes and the next command of the same message still runs
    service.onMessageReceived(push("{\"format-c\":true,\"set-cfg\":{\"" + AppSettings.transferBookingsOnRoaming.key + "\":\"false\"}}"));
    assertFalse(Config.getBooleanWithDefault(AppSettings.transferBookingsOnRoaming));
    assertEquals("7.1", Config.getStringWithDefault(AppSettings.updateVersion));
    assertTrue(storage.isCatalogsUpdateOnExit());
  }
}
