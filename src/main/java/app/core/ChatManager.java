/*
 * Offline training implementation of ChatController that keeps rooms, messages and photos in
 * SchulungStorage and lets a per-room ElizaBot answer sent messages. On construction it seeds
 * storage from a TrainingCommunicator when no messages are stored, then builds one bot per stored
 * room. getInstance hands out a shared instance and rebuilds it once logout has cleared the
 * initialized flag. Lookups answer synchronously through the passed callback with data from
 * SchulungsDaten or SchulungStorage. Many mutation and lifecycle hooks have empty bodies.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LongSparseArray;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.firebase.auth.FirebaseStateMachine;
import app.helpers.CinHelper;
import app.log.Logger;
import de.norlania.core.app.Config;
import de.norlania.core.app.ConfigException;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.SchulungStorage;
import de.norlania.f3.io.SchulungsDaten;
import de.norlania.f3.io.TrainingCommunicator;
import de.norlania.f3.io.request.callback.Callback;
import de.norlania.f3.models.ChatFotoSchulung;
import de.norlania.f3.models.ChatNachricht;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.PathProvider;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.FirebaseKey;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.ui.ChatRoom;
import net.dorraro.Services;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

class ChatManager implements ChatController {

    /**
     * Shared instance. It is replaced whenever it is null or no longer initialized.
     */
    private static ChatManager instance;
    /**
     * Bots keyed by room key. observeMessages, sendMessage and setLastRead call get without a null
     * check, so their key must be one loaded by initRooms.
     */
    private final HashMap<String, ElizaBot> rooms;
    private final CupboardDao store;
    /**
     * Set true only after initRooms returns. logout sets it false so the next getInstance builds a
     * fresh manager.
     */
    private boolean initialized;

    private ChatManager(CupboardDao dao) {
        this.rooms = new HashMap<>();
        this.initialized = false;
        this.store = dao;

        this.initRooms();
        this.initialized = true;
    }

    /**
     * Seeds storage when it holds no messages, then creates one bot per stored room and copies
     * each room's unread state into the DAO.
     */
    private void initRooms() {
        if (SchulungStorage.loadMessagesByRoom().isEmpty()) {
            try {
                // The communicator class name comes from AppSettings.trainingCommunicator and
                // needs a public no-argument constructor. Any config or reflection failure is
                // logged as a warning, seeding is skipped, and rooms are still built from what
                // storage already holds.
                TrainingCommunicator comm = (TrainingCommunicator) Config.loadClass(AppSettings.trainingCommunicator)
                        .getConstructor().newInstance();

                Map<ChatRoom, List<ChatNachricht>> alleNachrichten = comm.chatNachrichten();

                for (Map.Entry<ChatRoom, List<ChatNachricht>> paar : alleNachrichten.entrySet()) {
                    ChatRoom raum = paar.getKey();
                    List<ChatNachricht> nachrichten = paar.getValue();

                    // Each room is inserted before its messages, which are stored under the room's
                    // key.
                    SchulungStorage.insertRoom(raum);

                    for (ChatNachricht nachricht : nachrichten) {
                        SchulungStorage.insertMessage(raum.getKey(), nachricht);
                    }
                }
            } catch (ConfigException | IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
                Logger.getLogger().warn(4, "NorlaniaFirebaseSchulung.initialisiereChatrooms", "Fehler beim Initialisieren des Messengers: " + e.getMessage());
            }
        }

        rooms.clear();

        // The key list and key map go to every bot: the list for creating bot messages, the map
        // for decrypting incoming text.
        List<FirebaseKey> keys = store.listFirebaseKeys();
        LongSparseArray<FirebaseKey> keyMap = store.getFirebaseKeyMap();

        List<ChatRoom> roomList = SchulungStorage.loadRooms();
        for (ChatRoom room : roomList) {
            rooms.put(room.getKey(), new ElizaBot(room.getKey(), keys, keyMap));
            // The unread flag follows the stored count, for example 3 unread gives true and 0
            // gives false.
            store.setChatraumUngelesen(room.getKey(), room.getUngeleseneNachrichten() > 0);
        }

    }

    /**
     * The dao is only used when a new instance is built; otherwise the argument is ignored.
     */
    public static ChatController getInstance(CupboardDao dao) {
        if (instance == null || !instance.initialized) {
            instance = new ChatManager(dao);
        }
        return instance;
    }

    @Override
    public void getUserTour(Callback<String> callback, String mid) {
        callback.onSuccess(SchulungsDaten.Companion.getInstance().findMitarbeiterTourByMid(mid));
    }

    @Override
    public void checkAccess(Callback<Boolean> callback, ChatRoom room, String mitarbeiterId) {
        // Every room is accessible in training mode.
        callback.onSuccess(true);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onStateChanged(FirebaseStateMachine.StateListener callback) {

    }

    @Override
    public void logout() {
        // Clears the chat tables but keeps the object. The next getInstance call replaces it with
        // one built from scratch, which reseeds because storage is now empty.
        initialized = false;
        SchulungStorage.clearChatTables();
    }

    @Override
    public void uploadPhoto(byte[] data, Callback<PathProvider> callback, NorlaniaFirebase.PhotoType type) {
        // A random UUID becomes the photo key. The photo object itself goes back as the
        // PathProvider, and loadThumbnail finds it later by that key.
        ChatFotoSchulung foto = new ChatFotoSchulung(UUID.randomUUID().toString(), data);
        SchulungStorage.insertFoto(foto);
        callback.onSuccess(foto);
    }

    @Override
    public void onPause() {
    }

    @Override
    public final void sendMessage(ChatNachricht message, ChatRoom room) {
        // Finds the loaded room with the same key and sets its newest-message and last-read times
        // to the message's creation time with zero unread. The loop stops at the first match.
        List<ChatRoom> raeume = SchulungStorage.loadRooms();
        for (ChatRoom raum : raeume) {
            if (Objects.equals(raum.getKey(), room.getKey())) {
                long zeitpunkt = message.getErstellt();
                raum.setNeuesteNachrichtTimestamp(zeitpunkt);
                raum.setUngeleseneNachrichten(0);
                raum.setZuletztGelesen(zeitpunkt);
                break;
            }
        }
        // The message is converted with the training factory and handed to this room's bot. The
        // bot stores it, notifies observers and may reply.
        rooms.get(room.getKey()).receiveMessage(ChatNachricht.nachrichtGesendetErstelltFürSchulung(message));
    }

    @Override
    public void getRooms(Callback<List<ChatRoom>> callback, List<String> items) {
        // The requested ids are ignored; all stored rooms are returned.
        callback.onSuccess(SchulungStorage.loadRooms());
    }

    @Override
    public final void getEmployeeIds(Callback<List<String>> callback, String key) {
        // Maps the employees of the room to their mids, so an empty room gives an empty list.
        List<String> mitarbeiterIds = new ArrayList<>();
        List<Mitarbeiter> mitarbeiter = SchulungsDaten.Companion.getInstance().getMitarbeiterByRaum(key);
        for(Mitarbeiter ma : mitarbeiter) {
            mitarbeiterIds.add(ma.getMid());
        }
        callback.onSuccess(mitarbeiterIds);
    }

    @Override
    public final void getDisplayName(Callback<String> callback, String key) {
        Mitarbeiter mitarbeiter = SchulungsDaten.Companion.getInstance().findMitarbeiter(key);
        // The employee found for the key is formatted by CinHelper.
        callback.onSuccess(CinHelper.formatName(mitarbeiter));
    }

    @Override
    public void getTypingUsers(Callback<Set<String>> callback, Fragment fragment, String roomKey) {
        // Never reports anyone typing.
        callback.onSuccess(new HashSet<>());
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void detach(Fragment fragment) {
        // A fragment may observe several rooms, so it is removed from every bot.
        for (ElizaBot room : rooms.values()) {
            room.removeListener(fragment);
        }
    }

    @Override
    public final void getUserPhoneNumber(Callback<String> callback, String mid) {
        callback.onSuccess(SchulungsDaten.Companion.getInstance().findMitarbeiterHandynummerByMid(mid));
    }

    @Override
    public final void observeMessages(Callback<List<ChatNachricht>> callback, Fragment fragment, String roomKey) {
        // The bot also delivers the current message list at once on registration.
        ElizaBot room = rooms.get(roomKey);
        room.addListener(fragment, callback);
    }

    @Override
    public void removeRoom(String roomKey) {
    }

    @Override
    public void deleteMessage(String roomKey, String firebaseKey) {
    }

    @Override
    public void markRead(String roomKey, String firebaseKey) {
    }

    @Override
    public void selectRoom(ChatRoom room) {
    }

    @Override
    public final void getRoomIds(Callback<List<String>> callback, Fragment fragment, String key) {
        // matchType and fragment are ignored; the ids of all stored rooms are returned.
        List<String> alleIds = new ArrayList<>();
        List<ChatRoom> raeume = SchulungStorage.loadRooms();
        for (ChatRoom raum : raeume) {
            alleIds.add(raum.getKey());
        }
        callback.onSuccess(alleIds);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void setLastRead(Callback<Long> callback, String roomId, String roomKey, boolean markRead) {
        // The network-status time is always reported. Only when markRead is set does the bot
        // stored under roomId record it against roomKey.
        long zeitpunkt = Services.getNetworkStatus().getTimestamp();
        if (markRead) {
            ElizaBot raum = rooms.get(roomId);
            raum.saveReply(roomKey, zeitpunkt);
        }
        callback.onSuccess(zeitpunkt);
    }

    @Override
    public void getTimestamp(Callback<Long> callback, Fragment fragment, String hash) {
        // The argument is ignored; the current network-status time is returned.
        callback.onSuccess(Services.getNetworkStatus().getTimestamp());
    }

    @Override
    public void updateRoom(String roomId, String firebaseKey, long timeStamp) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void checkNotification(Callback<Boolean> callback, Fragment fragment) {
    }

    @Override
    public final RequestBuilder<Bitmap> loadThumbnail(Context context, String key) {
        // An unknown key loads an empty byte array instead of image data.
        ChatFotoSchulung fotoSchulung = SchulungStorage.loadFotoByKey(key);
        byte[] bytes = (fotoSchulung == null) ? new byte[0] : fotoSchulung.getImageData();
        return Glide.with(context)
                .as(Bitmap.class).load(bytes);
    }

    @Override
    public void assignOrder(Dienstauftrag assignment, Bereich building, Mitarbeiter employee) {
    }
}
