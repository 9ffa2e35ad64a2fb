package de.norlania.f3.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.os.Looper;
import android.util.LongSparseArray;
import android.widget.EditText;
import android.widget.ListView;

import androidx.startup.InitializationProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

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
import app.crypt.CryptoHelper;
import app.crypt.CryptoPacketFactory;
import de.norlania.chatlist.adapter.ChatMessageAdapter;
import de.norlania.core.app.Config;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.ChatRoomFragment;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.request.callback.Callback;
import de.norlania.f3.models.ChatNachricht;
import de.norlania.f3.models.cupboard.FirebaseKey;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.Mitternacht;
import de.norlania.f3.models.ui.ChatRoom;
import de.norlania.f3.service.NorlaniaFirebaseMessagingService;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.view.ChatDrawerLayout;

/**
 * The messenger in normal mode through NorlaniaFirebase and the Realtime Database stand-in: a message typed into a
 * room (ChatRoomFragment) goes into the database with its fields encrypted under the backend's key, an empty one is
 * not sent, a colleague's message in the same room shows decrypted in the room's list and, pushed, as a notification.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatMessagingTest {

  private static final String ROOM = "team-nord";

  @Test
  public void sendAndReceiveInARoom() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // as the manifest does on a device: WorkManager's startup provider
    Robolectric.setupContentProvider(InitializationProvider.class, context.getPackageName() + ".androidx-startup");
    // a fresh process: no messenger singleton, database or Firebase app left from an earlier test in this JVM
    Field singleton = Class.forName("app.core.NorlaniaFirebase").getDeclaredField("instance");
    singleton.setAccessible(true);
    singleton.set(null, null);
    Field database = FirebaseDatabase.class.getDeclaredField("instance");
    database.setAccessible(true);
    database.set(null, null);
    for (FirebaseApp old : FirebaseApp.getApps(context)) {
      old.delete();
    }
    // ... and Firebase's init provider: the default app from the google-services values, its components (messaging)
    // found through the manifest's ComponentDiscoveryService
    Robolectric.setupContentProvider(FirebaseInitProvider.class, context.getPackageName() + ".firebaseinitprovider");
    Config.setValue(AppSettings.careService, "demo");

    // the core, started on this device, with the logged-in worker and the Firebase key of the backend's login answer
    CoreImpl core = new CoreImpl();
    Field field = NorlaniaApp.class.getDeclaredField("core");
    field.setAccessible(true);
    field.set(NorlaniaApp.getInstance(), core);
    core.initialize(new StatusListener() {
      public void onStart() { }
      public void onStop() { }
      public void report(boolean serverStatus, String label, Throwable e) { }
      public void onDone() { }
    });
    assertTrue(NorlaniaApp.getInstance().isCoreInitialized());
    CupboardDao dao = core.getMessageFactory();
    Mitarbeiter me = new Mitarbeiter("7", "123456", "Frau", "Anna", "Schulz", Mitarbeiter.Geschlecht.W, false);
    dao.saveMitarbeiter(me);
    dao.saveFirebaseKeys(new FirebaseKey[] {seedKey()});
    java.time.ZonedDateTime midnight = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault());
    dao.saveMitternacht(new Mitternacht(midnight.toInstant().toEpochMilli(), midnight.toOffsetDateTime().toString()));
    List<FirebaseKey> keys = dao.listFirebaseKeys();
    LongSparseArray<FirebaseKey> keyMap = dao.getFirebaseKeyMap();

    // the backend's Firebase token (format of stubs/backend firebasetoken) signs the worker in: CoreImpl hands the
    // login answer's firebase entry to the controller's removeRoom, which NorlaniaFirebase joins to
    // FirebaseStateMachine.forceLoginWithToken
    ChatController chat = core.getChatController();
    chat.removeRoom(token("7"));
    idle(3000);
    chat = core.getChatController();
    idle(500);
    assertTrue("messenger signed in", chat.isEnabled());

    // the room, as the backend lists it for the worker and the colleague
    FirebaseDatabase db = FirebaseDatabase.getInstance();
    String base = "/dev/demo/v0";
    Map<String, Object> raum = new HashMap<>();
    raum.put("name", "Team Nord");
    raum.put("directmessages", false);
    db.getReference(base + "/alle_mitarbeiter/chats/" + ROOM).setValue(raum);
    db.getReference(base + "/7/messenger/chats/" + ROOM).setValue(true);
    db.getReference(base + "/alle_mitarbeiter/chatmitglieder/" + ROOM + "/7/zuletzt_besucht").setValue(0L);
    db.getReference(base + "/alle_mitarbeiter/chatmitglieder/" + ROOM + "/8/zuletzt_besucht").setValue(0L);
    List<String> roomIds = new ArrayList<>();
    chat.getRoomIds(new Callback<List<String>>() {
      public void onSuccess(List<String> ids) { roomIds.addAll(ids); }
      public void onError(String message) { throw new AssertionError(message); }
    }, null, "7");
    idle(300);
    assertEquals(List.of(ROOM), roomIds);

    // a screen of the app with its chat drawer; the room is opened from the drawer's room list
    ChatHost activity = Robolectric.buildActivity(ChatHost.class).setup().get();
    idle(500);
    ChatDrawerLayout drawer = activity.getChatDrawer();
    assertNotNull(drawer);
    ListView roomList = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_CHAT_ROOM_SELECTION").getView()
        .findViewById(R.id.chatRoomList);
    assertEquals(1, roomList.getAdapter().getCount());
    assertEquals("Team Nord", ((ChatRoom) roomList.getAdapter().getItem(0)).getDisplayName());
    roomList.performItemClick(roomList.getChildAt(0), 0, roomList.getAdapter().getItemId(0));
    idle(500);
    ChatRoomFragment fragment = (ChatRoomFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_CHAT_ROOM");
    assertNotNull("room opened", fragment);

    // writing and sending
    EditText input = fragment.getView().findViewById(R.id.chatMessageInput);
    input.setText("Bin gleich bei Frau Ulme");
    fragment.getView().findViewById(R.id.chatSendButton).performClick();
    idle(300);
    Map<String, Map<String, Object>> messages = messages(db, base);
    assertEquals(1, messages.size());
    Map<String, Object> sent = messages.values().iterator().next();
    CryptoPacketFactory<String> crypt = new CryptoHelper().messageCrypto();
    assertEquals("7", sent.get("autor_id"));
    assertNotEquals("Bin gleich bei Frau Ulme", sent.get("text"));
    assertEquals("Bin gleich bei Frau Ulme", crypt.decode(keyMap, (String) sent.get("text"), "text"));
    assertEquals("Anna Schulz", crypt.decode(keyMap, (String) sent.get("autor_fmt"), "autor_fmt"));
    assertTrue("server time set", sent.get("erstellt") instanceof Long);
    assertEquals("", input.getText().toString());

    // an empty message is not sent
    input.setText("   ");
    fragment.getView().findViewById(R.id.chatSendButton).performClick();
    idle(300);
    assertEquals(1, messages(db, base).size());

    // the colleague (mid 8) writes into the same room
    Mitarbeiter colleague = new Mitarbeiter("8", "654321", "Herr", "Karl", "Berg", Mitarbeiter.Geschlecht.M, false);
    ChatNachricht answer = new ChatNachricht(colleague, "Danke, ich übernehme Herrn Kurz", null, keys, ChatNachricht.getNOT_LOCAL(), null, null);
    db.getReference(base + "/alle_mitarbeiter/chatnachrichten/" + ROOM).push().setValue(answer.toFirebaseValue());
    idle(300);
    ChatMessageAdapter adapter = (ChatMessageAdapter) ((androidx.recyclerview.widget.RecyclerView) fragment.getView()
        .findViewById(R.id.chatMessageList)).getAdapter();
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < adapter.getItemCount(); i++) {
      ChatNachricht n = adapter.getItemAt(i).getNachricht();
      if (n.isChatNachricht()) {
        shown.add(n.authorDecrypted(keyMap) + ": " + n.textDecrypted(keyMap));
      }
    }
    assertTrue(shown.toString(), shown.contains("Anna Schulz: Bin gleich bei Frau Ulme"));
    assertTrue(shown.toString(), shown.contains("Karl Berg: Danke, ich übernehme Herrn Kurz"));

    // ... and the same message pushed by Firebase Messaging shows as a notification
    Map<String, String> data = new HashMap<>();
    data.put("norlania_chat_room_key", ROOM);
    data.put("norlania_chat_room_name", "Team Nord");
    data.put("norlania_chat_sender", (String) answer.toFirebaseValue().get("autor_fmt"));
    data.put("norlania_chat_sender_id", "8");
    data.put("norlania_chat_message", (String) answer.toFirebaseValue().get("text"));
    data.put("norlania_chat_timestamp", "" + System.currentTimeMillis());
    NorlaniaFirebaseMessagingService fcm = Robolectric.setupService(NorlaniaFirebaseMessagingService.class);
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // not while the room is open in front of the worker
    fcm.onMessageReceived(new RemoteMessage.Builder("norlania@fcm.googleapis.com").setData(data).build());
    assertEquals(0, shadowOf(nm).getAllNotifications().size());
    // the drawer closed: the push shows as a notification
    drawer.openDrawer(Gravity.END, false); // (the drawer's slide animation does not run without drawing)
    idle(300);
    drawer.closeDrawer(Gravity.END, false);
    idle(300);
    fcm.onMessageReceived(new RemoteMessage.Builder("norlania@fcm.googleapis.com").setData(data).build());
    List<Notification> all = new ArrayList<>();
    for (Notification n : shadowOf(nm).getAllNotifications()) {
      if ((n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) { // (a group summary joins it from the second active one)
        all.add(n);
      }
    }
    assertEquals(1, all.size());
    androidx.core.app.NotificationCompat.MessagingStyle style = androidx.core.app.NotificationCompat.MessagingStyle
        .extractMessagingStyleFromNotification(all.get(0));
    androidx.core.app.NotificationCompat.MessagingStyle.Message shownMessage = style.getMessages().get(0);
    assertEquals("Karl Berg", String.valueOf(shownMessage.getPerson().getName()));
    assertEquals("Danke, ich übernehme Herrn Kurz", String.valueOf(shownMessage.getText()));
    assertEquals("Team Nord", String.valueOf(style.getConversationTitle()));

    // leaving the room (its more-actions popup) goes back to the room list; the messenger stays signed in
    drawer.openDrawer(Gravity.END, false);
    idle(300);
    fragment = (ChatRoomFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_CHAT_ROOM");
    fragment.leaveRoom();
    idle(3000);
    assertTrue("messenger still signed in", chat.isEnabled());
    assertEquals(null, new de.norlania.f3.io.ChatRoomStore(context).getCurrentRoom());
  }

  /** A screen of the app (BaseActivity with the app's drawer layout) with no content of its own. */
  public static class ChatHost extends BaseActivity {
    public ChatHost() {
      super(AppTask.KEIN_TASK, R.layout.activity_empty_container);
    }

    @Override
    public String getScreenName() {
      return "ChatHost";
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
    }
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Map<String, Object>> messages(FirebaseDatabase db, String base) {
    Map<String, Map<String, Object>> out = new HashMap<>();
    db.getReference(base + "/alle_mitarbeiter/chatnachrichten/" + ROOM).addListenerForSingleValueEvent(new ValueEventListener() {
      public void onDataChange(DataSnapshot s) {
        for (DataSnapshot c : s.getChildren()) {
          out.put(c.getKey(), (Map<String, Object>) c.getValue());
        }
      }
      public void onCancelled(DatabaseError e) { }
    });
    shadowOf(Looper.getMainLooper()).idle();
    return out;
  }

  /** The Firebase key the backend stand-in hands out with its login answer (stubs/backend/seed.xml). */
  private static FirebaseKey seedKey() throws Exception {
    String seed = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.xml")), StandardCharsets.UTF_8);
    Matcher m = java.util.regex.Pattern.compile("<key id=\"(\\d+)\" aktiv=\"ja\" hex=\"([0-9a-f]+)\"").matcher(seed);
    assertTrue(m.find());
    return new FirebaseKey(Long.parseLong(m.group(1)), true, m.group(2));
  }

  /** The custom token of the backend's firebasetoken answer (unsigned, claims modus, fbprod, mid). */
  private static String token(String mid) {
    Base64.Encoder b = Base64.getEncoder();
    String claims = "{\"modus\":\"dev\",\"fbprod\":false,\"mid\":\"" + mid + "\",\"pflegedienst\":\"demo\",\"norlania_exp\":"
        + (System.currentTimeMillis() / 1000 + 86400) + "}";
    return b.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes()) + "."
        + b.encodeToString(("{\"uid\":\"" + mid + "\",\"claims\":" + claims + "}").getBytes(StandardCharsets.UTF_8)) + "."
        + b.encodeToString("unsigned".getBytes());
  }

  /** Runs the main looper for the given app time, also giving background work (the list's diffing) real time. */
  private static void idle(long millis) throws InterruptedException {
    for (long done = 0; done < millis; done += 50) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(10);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}
