/*
 * Drives the training-only chat end to end in one test. It resets the Firebase singleton and
 * switches the config to training, then installs a fresh core on the app by reflection. It seeds
 * the core's store with a worker, a key and today's midnight, then reads the rooms twice: through
 * the chat controller and through the UI of ChatMessagingTest.ChatHost. shown() decrypts each chat
 * row of the open room with the key map taken after the key was saved, and idle() pumps the paused
 * main looper in 50 ms slices. The @After method puts the config back for later tests in the same
 * JVM.
 */
package de.norlania.f3.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.LongSparseArray;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import app.core.AppSettings;
import app.core.ChatController;
import app.core.CoreImpl;
import app.core.StatusListener;
import de.norlania.chatlist.adapter.ChatMessageAdapter;
import de.norlania.core.app.Config;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.ChatRoomFragment;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.SchulungsDaten;
import de.norlania.f3.io.request.callback.Callback;
import de.norlania.f3.models.ChatNachricht;
import de.norlania.f3.models.cupboard.FirebaseKey;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.Mitternacht;
import de.norlania.f3.models.ui.ChatRoom;
import de.norlania.state.app.NorlaniaApp;

/**
 * The messenger of a training-only device: the local ChatManager with the training rooms and messages of the
 * shipped sample data; a message sent in a room stays on the device (ElizaBot stores it) and shows in the list.
 * ElizaBot answers only in the offline build (NorlaniaApp.isOfflineMode()); this build is not one, so no answer.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TrainingChatTest {

  /**
   * One test covers startup, room lookup, opening the room, sending and the Firebase check,
   * because each step needs the state the step before it left behind.
   */
  @Test
  public void aTrainingRoomKeepsItsMessagesOnTheDevice() throws Exception {
    android.content.Context context = RuntimeEnvironment.getApplication();
    // Sets up androidx.startup's InitializationProvider under the authority that library
    // registers, so its initializers run as they would at app launch.
    Robolectric.setupContentProvider(InitializationProvider.class, context.getPackageName() + ".androidx-startup");
    // Clears FirebaseDatabase's static instance field so that getInstance() at the end builds a
    // fresh database rather than reusing one from an earlier test in this JVM; the empty-root
    // check relies on this.
    Field database = FirebaseDatabase.class.getDeclaredField("instance");
    database.setAccessible(true);
    database.set(null, null);
    // refreshSources follows setValue here, as it also does in normalDeviceAgain, so the changed
    // value is in place before the core is built.
    Config.setValue(AppSettings.trainingOnly, "true");
    Config.refreshSources();

    // the core of a training-only device registers itself for training
    CoreImpl core = new CoreImpl();
    // The core goes into NorlaniaApp's private field, so code that asks the app for its core gets
    // this instance.
    Field field = NorlaniaApp.class.getDeclaredField("core");
    field.setAccessible(true);
    field.set(NorlaniaApp.getInstance(), core);
    // The one-element array lets the anonymous listener record the last status it was given; the
    // check for "done" right after initialize holds only if initialize has finished reporting by
    // the time it returns.
    String[] outcome = new String[1];
    core.initialize(new StatusListener() {
      public void onStart() { outcome[0] = "start"; }
      public void onStop() { outcome[0] = "stop"; }
      public void report(boolean serverStatus, String label, Throwable e) { outcome[0] = label; }
      public void onDone() { outcome[0] = "done"; }
    });
    assertEquals("done", outcome[0]);
    assertTrue(core.isTraining());

    // logged in as the training worker (CIN 086001) with the key the training login makes (RosterBuilder)
    CupboardDao dao = core.getMessageFactory();
    // Worker "1" of the shipped sample data; the send check later builds the expected author from
    // this worker's first name and name.
    Mitarbeiter me = SchulungsDaten.Companion.getInstance().findMitarbeiter("1");
    dao.saveMitarbeiter(me);
    // A single key numbered 1 whose value is a random UUID with its dashes removed, 36 minus 4 =
    // 32 hex characters.
    dao.saveFirebaseKeys(new FirebaseKey[] {new FirebaseKey(1, true, UUID.randomUUID().toString().replace("-", ""))});
    // Today's local midnight, stored both as epoch milliseconds and as its offset date-time
    // string.
    ZonedDateTime midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault());
    dao.saveMitternacht(new Mitternacht(midnight.toInstant().toEpochMilli(), midnight.toOffsetDateTime().toString()));
    LongSparseArray<FirebaseKey> keyMap = dao.getFirebaseKeyMap();

    // the training rooms come from the sample data
    ChatController chat = core.getChatController();
    // getRooms answers through the callback, and the size check comes straight after the call, so
    // it holds only if the callback has run by the time getRooms returns; onError fails the test
    // with the controller's message.
    List<ChatRoom> rooms = new ArrayList<>();
    chat.getRooms(new Callback<List<ChatRoom>>() {
      public void onSuccess(List<ChatRoom> found) { rooms.addAll(found); }
      public void onError(String message) { throw new AssertionError(message); }
    }, new ArrayList<>());
    assertEquals(1, rooms.size());
    assertEquals("Team Frühdienst", rooms.get(0).getDisplayName());

    // setup() takes the host activity to resumed; idle(500) then lets its room-selection fragment
    // fill the list before it is looked up by tag.
    ChatMessagingTest.ChatHost activity = Robolectric.buildActivity(ChatMessagingTest.ChatHost.class).setup().get();
    idle(500);
    ListView roomList = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_CHAT_ROOM_SELECTION").getView()
        .findViewById(R.id.chatRoomList);
    assertEquals("Team Frühdienst", ((ChatRoom) roomList.getAdapter().getItem(0)).getDisplayName());
    // Clicks the first row the way a user's tap would; the room fragment can be found by its tag
    // only after the looper has run the transaction.
    roomList.performItemClick(roomList.getChildAt(0), 0, roomList.getAdapter().getItemId(0));
    idle(500);
    ChatRoomFragment fragment = (ChatRoomFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_CHAT_ROOM");
    assertNotNull("room opened", fragment);
    // Taken once the room is open, so it holds the sample messages that the final size check adds
    // one to.
    List<String> before = shown(fragment, keyMap);
    // the sample room's messages (assets/schulung/de/chatraum-1.csv), decrypted
    assertTrue(before.toString(), before.contains("Bernd Keller: Bitte denkt an die neuen Handschuhe im Büro."));
    assertTrue(before.toString(), before.contains("Anna Schulz: Danke, ich nehme welche mit."));

    EditText input = fragment.getView().findViewById(R.id.chatMessageInput);
    input.setText("Wie geht es dir?");
    fragment.getView().findViewById(R.id.chatSendButton).performClick();
    // For 3000 ms, idle makes 60 slices of 50 ms app time with 10 ms of real sleep each, about 600
    // ms real, giving the store and the list's background diffing time to finish.
    idle(3000);
    List<String> after = shown(fragment, keyMap);
    // Exactly one more chat row, the own message; no bot answer is added, as the next check
    // confirms this is not the offline build.
    assertEquals(before.size() + 1, after.size());
    assertTrue(after.toString(), after.contains(me.getVorname() + " " + me.getName() + ": Wie geht es dir?"));
    // ElizaBot stores the message; its answer is joined only in the offline build
    assertFalse(NorlaniaApp.isOfflineMode());
    // nothing went to Firebase
    Object[] root = {"unread"};
    // A single-value read of the database root. If the callback never runs, root[0] stays the
    // string "unread", which is neither null nor a Map, so the cast in the check fails as well.
    FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
      public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) { root[0] = snapshot.getValue(); }
      public void onCancelled(com.google.firebase.database.DatabaseError error) { }
    });
    idle(100);
    // A database with no data gives a null value; an empty map is accepted too.
    assertTrue(String.valueOf(root[0]), root[0] == null || ((java.util.Map<?, ?>) root[0]).isEmpty());
  }

  /**
   * Runs after the test whether it passes or fails, so later tests in this JVM see a normal
   * device's config.
   */
  @After
  public void normalDeviceAgain() {
    Config.setValue(AppSettings.trainingOnly, "false");
    Config.refreshSources();
  }

  /**
   * Reads the room as the list holds it right now: each adapter row's ChatNachricht that
   * isChatNachricht accepts, written as decrypted author and text joined by ": ". Other rows are
   * left out, so the size checks count chat rows only.
   */
  private static List<String> shown(ChatRoomFragment fragment, LongSparseArray<FirebaseKey> keyMap) {
    ChatMessageAdapter adapter = (ChatMessageAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.chatMessageList)).getAdapter();
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < adapter.getItemCount(); i++) {
      ChatNachricht n = adapter.getItemAt(i).getNachricht();
      if (n.isChatNachricht()) {
        shown.add(n.authorDecrypted(keyMap) + ": " + n.textDecrypted(keyMap));
      }
    }
    return shown;
  }

  /** Runs the main looper for the given app time, also giving background work (the list's diffing) real time. */
  private static void idle(long millis) throws InterruptedException {
    // Example: idle(500) makes 10 slices; a value that is not a multiple of 50 rounds up, so
    // idle(120) makes 3 slices (done 0, 50, 100).
    for (long done = 0; done < millis; done += 50) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(10);
    }
    // A final idle runs whatever the last sleep let background work post, without moving the clock
    // on.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
