/*
 * Gives access to the stored current chat room and its active flag through final methods, each
 * forwarding to one inherited ChatRoomPreferences method; clearChatStorage wipes that storage.
 */
package de.norlania.f3.io;

import android.content.Context;

import de.norlania.f3.models.ui.ChatRoom;

/**
 * Der aktuelle Chatraum und ob er aktiv ist, gespeichert in {@link ChatRoomPreferences}.
 */
public class ChatRoomStore extends ChatRoomPreferences {

    public ChatRoomStore(Context context) {
        super(context);
    }

    public final boolean isRoomActive() {
        return isCurrentRoomActive();
    }

    public final void saveCurrentRoom(ChatRoom room) {
        setCurrentRoom(room);
    }

    public final void setRoomActive(boolean active) {
        setCurrentRoomActive(active);
    }

    public final void clearChatStorage() {
        clear();
    }
}
