package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.LongSparseArray;

import androidx.fragment.app.Fragment;

import de.norlania.f3.io.NorlaniaCupboard;
import de.norlania.f3.io.request.callback.Callback;
import de.norlania.f3.models.ChatNachricht;
import de.norlania.f3.models.cupboard.FirebaseKey;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.state.app.NorlaniaApp;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The training chat partner's answers, through the room's bot as ChatManager builds it: a worker's message goes
 * in encrypted, is stored, and Eliza's answer is stored and pushed to the room's listener. The bot answers only
 * in an offline build (NorlaniaApp.isOfflineMode); this flavour's build is not, so the tests run as one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ElizaBotTest.OfflineBuild.class, instrumentedPackages = "de.norlania.state.app")
public class ElizaBotTest {

  @Implements(NorlaniaApp.class)
  public static class OfflineBuild extends org.robolectric.shadows.ShadowApplication {
    @Implementation
    protected static boolean isOfflineMode() {
      return true;
    }
  }

  private static final FirebaseKey KEY = new FirebaseKey(7L, true, "00112233445566778899aabbccddeeff");
  private final List<FirebaseKey> keys = Collections.singletonList(KEY);
  private final LongSparseArray<FirebaseKey> keyMap = new LongSparseArray<>();
  private final Mitarbeiter worker = new Mitarbeiter("m1", "086089", "", "", "Anna", Mitarbeiter.Geschlecht.ANDERE, false);
  private ElizaBot bot;
  private List<ChatNachricht> room;
  private int pushes;

  @Before
  public void setUp() {
    keyMap.put(KEY.keyId(), KEY);
    // the training database holds the chat tables; the core opens it before ChatManager builds the bots
    NorlaniaCupboard.getInstance(RuntimeEnvironment.getApplication(), NorlaniaCupboard.Database.NORLANIA3_SCHULUNG)
        .getWritableDatabase();
    bot = new ElizaBot("raum-" + UUID.randomUUID(), keys, keyMap);
    bot.addListener(new Fragment(), new Callback<List<ChatNachricht>>() {
      @Override
      public void onSuccess(List<ChatNachricht> result) {
        room = result;
        pushes++;
      }

      @Override
      public void onError(String message) {
      }
    });
  }

  private String say(String text) {
    bot.receiveMessage(ChatNachricht.withNonFirebaseKey(worker, text, "Tour 1", 1000L, keys));
    ChatNachricht answer = room.get(room.size() - 1);
    assertEquals("eliza", answer.getAutor_id());
    return answer.textDecrypted(keyMap);
  }

  /** the script loads without a complaint in the room; a message and its answer are stored and pushed */
  @Test
  public void greetingIsAnsweredStoredAndPushed() {
    assertEquals(0, room.size());
    assertEquals("Hallo. Wie geht es Ihnen heute?", say("Hallo!"));
    assertEquals(2, room.size());
    assertEquals("m1", room.get(0).getAutor_id());
    assertEquals("Hallo!", room.get(0).textDecrypted(keyMap));
    assertEquals(3, pushes);
  }

  /** a key's answers take turns */
  @Test
  public void answersRotate() {
    assertEquals("Hallo. Wie geht es Ihnen heute?", say("hallo"));
    assertEquals("Guten Tag. Was kann ich für Sie tun?", say("hallo"));
    assertEquals("Hallo. Wie geht es Ihnen heute?", say("hallo"));
  }

  /** the heavier key wins over the lighter one, whatever the word order */
  @Test
  public void weightedKeyWins() {
    assertEquals("Erzählen Sie mir von Ihren Kunden.", say("ich mag den Kunden Kunde"));
  }

  /** the captured words are post-transformed into the answer (mein -> Ihr) */
  @Test
  public void reassemblyTransformsTheCapture() {
    assertEquals("Warum möchten Sie Ihr AUTO?", say("Ich möchte mein Auto"));
  }

  /** pre-transforms run before the keys (du -> Sie, bist -> sind) */
  @Test
  public void preTransformsRunFirst() {
    assertEquals("Warum glauben Sie, dass ich MÜDE bin?", say("Du bist müde"));
  }

  /** a synonym group stands for each of its words, and its word is the capture */
  @Test
  public void synonymsMatchAndAreCaptured() {
    assertEquals("War der Dienst heute lang?", say("ich bin so kaputt"));
    assertEquals("Das tut mir leid. Warum sind Sie KRANK?", say("ich bin heute krank"));
  }

  /** a quit word ends the talk with the final line */
  @Test
  public void quitWordGivesFinal() {
    assertEquals("Auf Wiedersehen. Es war schön, mit Ihnen zu plaudern.", say("Ende"));
  }

  /** a long message with more than twenty key words is answered (the key queue grows), the heavier key first */
  @Test
  public void longMessageWithManyKeyWordsIsAnswered() {
    assertEquals("Erzählen Sie mir von Ihren Kunden.", say("ja ich war heute bei jedem Kunde und ich habe ja alles"
        + " erledigt und ich war ja pünktlich und ich habe ja jedem Kunde geholfen und ich bin ja nicht krank und ich"
        + " möchte ja nur sagen dass ich ja gern im Dienst bin und ich mag ja jeden Kunde und ich sage ja warum nicht"));
  }

  /** sentences are tried in turn; none matching falls back to xnone */
  @Test
  public void laterSentenceAndFallback() {
    assertEquals("Warum nicht?", say("Blubb. Nein!"));
    assertEquals("Erzählen Sie mir mehr davon.", say("Blubb"));
  }
}
