/*
 * Persists the currently selected chat room, plus whether it is active, in a preference store
 * named "chatdaten". getCurrentRoom rebuilds a ChatRoom from the stored key, name, direct-message
 * flag and last-read time, and returns null unless both key and name are present. The last-read
 * time survives clearCurrentRoom, and setCurrentRoom only ever moves it forward.
 */
package de.norlania.f3.io;

import android.content.Context;

import de.norlania.f3.models.ui.ChatRoom;
import app.prefs.PreferenceStorage;

public class ChatRoomPreferences {
    private final PreferenceStorage store;

    public ChatRoomPreferences(Context context) {
        store = new PreferenceStorage(context, "chatdaten");
    }

    public final ChatRoom getCurrentRoom() {
        String key = store.readString("CHAT_CURRENT_ROOM_KEY", null);
        String name = store.readString("CHAT_CURRENT_ROOM_NAME", null);
        boolean directMessages = store.readBoolean("CHAT_CURRENT_ROOM_DIRECT_MESSAGES", false);
        // -1 marks a last-read time that was never stored.
        long gelesen = store.readLong("CHAT_CURRENT_ROOM_GELESEN", -1L);
        return key != null && name != null ? ChatRoom.erzeugeMitZuletztGelesen(key, name, directMessages, gelesen) : null;
    }

    public final boolean isCurrentRoomActive() {
        return store.readBoolean("CHAT_CURRENT_ROOM_ACTIVE", false);
    }

    public void clear() {
        store.clear();
    }

    public final void clearCurrentRoom() {
        // The last-read time is not invalidated here, so after a clear it still limits what
        // setCurrentRoom may write.
        store.invalidate("CHAT_CURRENT_ROOM_KEY");
        store.invalidate("CHAT_CURRENT_ROOM_NAME");
        store.invalidate("CHAT_CURRENT_ROOM_DIRECT_MESSAGES");
        setCurrentRoomActive(false);
    }

    public final void setCurrentRoom(ChatRoom room) {
        store.writeString("CHAT_CURRENT_ROOM_KEY", room.getKey());
        store.writeString("CHAT_CURRENT_ROOM_NAME", room.getName());
        store.writeBoolean("CHAT_CURRENT_ROOM_DIRECT_MESSAGES", room.getDirectMessages());
        // Der Gelesen-Zeitpunkt wird nur nach vorn verschoben.
        if (room.getZuletztGelesen() > store.readLong("CHAT_CURRENT_ROOM_GELESEN", -1L)) {
            // Reached only when the room's time exceeds the stored one (default -1). For example,
            // stored 500 and room 600 writes 600, while room 400 keeps 500.
            store.writeLong("CHAT_CURRENT_ROOM_GELESEN", room.getZuletztGelesen());
        }
    }

    public final void setCurrentRoomActive(boolean active) {
        store.writeBoolean("CHAT_CURRENT_ROOM_ACTIVE", active);
    }
}
