package app.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.LongSparseArray;

import de.norlania.f3.models.cupboard.FirebaseKey;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoPacketTest {

  private static final String HEX = "000102030405060708090a0b0c0d0e0f";
  private static final FirebaseKey KEY = new FirebaseKey(4711L, true, HEX);

  private static LongSparseArray<FirebaseKey> keyMap(FirebaseKey... keys) {
    LongSparseArray<FirebaseKey> map = new LongSparseArray<>();
    for (FirebaseKey k : keys) {
      map.put(k.keyId(), k);
    }
    return map;
  }

  /** a chat text goes out as "0:keyId:base64" and comes back whole under the same key */
  @Test
  public void chatMessageRoundTrip() {
    CryptoPacketFactory<String> factory = new CryptoHelper().messageCrypto();
    String text = "Frau Müller braucht heute 2× Insulin: 8 IE";
    String sent = factory.encryptWithAnyKey(text, Collections.singletonList(KEY));
    assertTrue(sent, sent.startsWith("0:4711:"));
    assertEquals(text, new CryptoHelper().createStringFactory().decode(keyMap(KEY), sent, "norlania_chat_message"));
  }

  /** a photo's bytes go out in a binary packet and come back byte for byte */
  @Test
  public void photoBytesRoundTrip() {
    byte[] photo = new byte[300];
    for (int i = 0; i < photo.length; i++) {
      photo[i] = (byte) (i * 7);
    }
    CryptoPacketFactory<byte[]> factory = new CryptoHelper().createBytesFactory();
    byte[] sent = factory.encryptWithAnyKey(photo, Collections.singletonList(KEY));
    assertNotNull(sent);
    assertArrayEquals(photo, factory.decode(keyMap(KEY), sent, "foto"));
  }

  /** a packet under a key the device doesn't hold, or a key without hex, is dropped */
  @Test
  public void unknownKeyGivesNull() {
    CryptoPacketFactory<String> factory = new CryptoHelper().createStringFactory();
    String sent = factory.encryptWithAnyKey("geheim", Collections.singletonList(KEY));
    assertNull(factory.decode(keyMap(new FirebaseKey(1L, true, HEX)), sent, "f"));
    assertNull(factory.decode(keyMap(new FirebaseKey(4711L, true, null)), sent, "f"));
  }

  /** empty input, no keys, or nothing to encrypt give null rather than a packet */
  @Test
  public void nothingToEncryptOrDecode() {
    CryptoPacketFactory<String> factory = new CryptoHelper().createStringFactory();
    assertNull(factory.decode(keyMap(KEY), "", "f"));
    assertNull(factory.decode(keyMap(KEY), null, "f"));
    assertNull(factory.encryptWithAnyKey("text", Collections.<FirebaseKey>emptyList()));
    assertNull(factory.encryptWithAnyKey(null, Collections.singletonList(KEY)));
  }

  /** faulty string transmissions: too few fields, another version, a bad key id, a bad version */
  @Test
  public void faultyStringTransmissionsAreDropped() {
    CryptoPacketFactory<String> factory = new CryptoHelper().createStringFactory();
    String sent = factory.encryptWithAnyKey("Hallo", Collections.singletonList(KEY));
    String payload = sent.substring("0:4711:".length());
    assertNull(factory.decode(keyMap(KEY), "0:4711", "f"));
    assertNull(factory.decode(keyMap(KEY), "1:4711:" + payload, "f"));
    assertNull(factory.decode(keyMap(KEY), "0:x:" + payload, "f"));
    assertNull(factory.decode(keyMap(KEY), "v0:4711:" + payload, "f"));
  }

  /** a payload that isn't AES under this key, or no whole packet, is dropped, not thrown */
  @Test
  public void garbledPayloadIsDropped() {
    CryptoPacketFactory<String> factory = new CryptoHelper().createStringFactory();
    // 16 bytes iv + 5 bytes: not a whole AES block
    String garbled = android.util.Base64.encodeToString(new byte[21], android.util.Base64.DEFAULT);
    assertNull(factory.decode(keyMap(KEY), "0:4711:" + garbled, "f"));
    // shorter than the iv, and not Base64 at all
    String cut = android.util.Base64.encodeToString(new byte[5], android.util.Base64.DEFAULT);
    assertNull(factory.decode(keyMap(KEY), "0:4711:" + cut, "f"));
    assertNull(factory.decode(keyMap(KEY), "0:4711:@@@@", "f"));
  }

  /** faulty binary transmissions: another version, a cut-off packet */
  @Test
  public void faultyBinaryTransmissionsAreDropped() {
    CryptoPacketFactory<byte[]> factory = new CryptoHelper().createBytesFactory();
    byte[] sent = factory.encryptWithAnyKey(new byte[] {1, 2, 3}, Collections.singletonList(KEY));
    byte[] otherVersion = sent.clone();
    otherVersion[3] = 2;
    assertNull(factory.decode(keyMap(KEY), otherVersion, "f"));
    assertNull(factory.decode(keyMap(KEY), Arrays.copyOf(sent, 10), "f"));
    // the header whole, the payload shorter than its iv
    assertNull(factory.decode(keyMap(KEY), Arrays.copyOf(sent, 20), "f"));
  }
}
