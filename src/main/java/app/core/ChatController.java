/*
 * Contract between the chat screens and a chat backend. It covers on/off and readiness flags,
 * lifecycle hooks, message observers tied to a Fragment, room listing and selection, message and
 * room changes, lookups of names, tours and phone numbers, and photo upload and thumbnails.
 * Fragment-scoped observers are released with detach for that same fragment.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.RequestBuilder;

import app.firebase.auth.FirebaseStateMachine;
import de.norlania.f3.io.request.callback.Callback;
import de.norlania.f3.models.ChatNachricht;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.PathProvider;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.ui.ChatRoom;

import java.util.List;
import java.util.Set;

// Chat backend: rooms, messages, access and media.
// Read operations deliver their results through a Callback<T>.

public interface ChatController {

    // ---------- lifecycle ----------

    boolean isEnabled();
    boolean isReady();
    /**
     * Reports the chosen last-read time through the callback. markRead decides whether that time
     * is also recorded for the room.
     */
    void    setLastRead(Callback<Long> callback, String roomId, String roomKey, boolean markRead);

    void onStart();
    void onPause();
    void refresh();
    void logout();

    // ---------- room observation ----------

    // Register this fragment as interested in the given room's message list.
    void observeMessages(Callback<List<ChatNachricht>> callback, Fragment fragment, String roomKey);

    // Stop all observers tied to this fragment.
    void detach(Fragment fragment);

    // ---------- room selection ----------

    void selectRoom(ChatRoom room);

    /**
     * Delivers the ids of the rooms that match matchType; the fragment scopes the request.
     */
    void getRoomIds(Callback<List<String>> callback, Fragment fragment, String matchType);

    void getRooms(Callback<List<ChatRoom>> callback, List<String> roomIds);

    void updateRoom(String roomId, String roomKey, long timestamp);

    // ---------- message mutations ----------

    void markRead(String roomKey, String messageKey);
    void sendMessage(ChatNachricht message, ChatRoom room);
    void deleteMessage(String roomId, String messageKey);

    void removeRoom(String roomId);

    // ---------- service order ----------

    void assignOrder(Dienstauftrag assignment, Bereich building, Mitarbeiter employee);

    // ---------- identity / display helpers ----------

    void getEmployeeIds(Callback<List<String>> callback, String roomKey);
    void getDisplayName(Callback<String> callback, String authKey);
    void getUserTour(Callback<String> callback, String mid);
    void getUserPhoneNumber(Callback<String> callback, String mid);
    /**
     * Answers through the callback whether the given key may use the room.
     */
    void checkAccess(Callback<Boolean> callback, ChatRoom room, String roomKey);

    /**
     * Fragment-scoped like observeMessages, so the screen passes itself.
     */
    void getTypingUsers(Callback<Set<String>> callback, Fragment fragment, String roomKey);
    void getTimestamp(Callback<Long> callback, Fragment fragment, String arg);
    void checkNotification(Callback<Boolean> callback, Fragment fragment);

    void onStateChanged(FirebaseStateMachine.StateListener listener);

    // ---------- media ----------

    RequestBuilder<Bitmap> loadThumbnail(Context context, String messageKey);
    /**
     * The callback receives a PathProvider for the stored photo. The PhotoType names which kind of
     * photo it is.
     */
    void uploadPhoto(byte[] jpegBytes, Callback<PathProvider> callback, NorlaniaFirebase.PhotoType type);
}
