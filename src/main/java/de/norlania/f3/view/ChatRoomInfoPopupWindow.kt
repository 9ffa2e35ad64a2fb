/*
 * Shows a side panel with a chat room's name and its members, each with name, tour, phone number
 * and, where found, a shared direct-message room. The constructor only fills the name, the dismiss
 * triggers and an empty UserInfoAdapter; the caller must invoke loadRoomUsers to fetch members.
 * Member ids come back through RefreshChatRoomUserIdsCallback. That callback inserts one row per
 * user and fans out to per-field callbacks. For other users it also starts a chain: own room ids,
 * then the other user's room ids, then their intersection, then the room objects, keeping the
 * first direct-message room.
 */
package de.norlania.f3.view

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppSettings
import app.resources.ViewIds
import app.log.Logger
import de.norlania.core.app.Config
import de.norlania.chatlist.adapter.UserInfoAdapter
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.io.request.callback.Callback
import de.norlania.f3.models.ChatRoomUserInfo
import de.norlania.f3.models.ui.ChatRoom

/**
 * The width leaves a strip equal to the chat drawer close button width uncovered at the side.
 */
@SuppressLint("InflateParams")
class ChatRoomInfoPopupWindow(container: View, room: ChatRoom) : PopupWindow(LayoutInflater.from(container.context).inflate(R.layout.popupwindow_chat_room_info, null), container.width - container.context.resources.getDimensionPixelSize(R.dimen.chat_drawer_close_button_width), ViewGroup.LayoutParams.MATCH_PARENT) {

    private val accessFirebase = NorlaniaApp.getInstance().core.state

    init {
        animationStyle = R.style.ChatInfoPopupWindowAnimation

        contentView.findViewById<TextView>(ViewIds.textRoomInfoName).text = room.name
        contentView.findViewById<ImageView>(ViewIds.imageRoomInfoBack).setOnClickListener { dismiss() }
        contentView.findViewById<ImageView>(ViewIds.imageRoomInfoClose).setOnClickListener { dismiss() }
        container.findViewById<NewNorlaniaSoftkeyboard>(R.id.softkeyboard).setOnFocusGainedCallback { dismiss() }
        // The adapter's flag is the inverse of the room's directMessages value.
        contentView.findViewById<RecyclerView>(ViewIds.recyclerRoomInfoUsers).adapter = UserInfoAdapter(container.context, !room.directMessages)
    }

    fun loadRoomUsers(roomKey: String) {
        val adapter = contentView.findViewById<RecyclerView>(ViewIds.recyclerRoomInfoUsers).adapter as UserInfoAdapter
        // Null when the core is not ready, which turns off the shared-room lookup for every
        // member.
        val me = NorlaniaApp.getCoreIfReady()?.employee?.mid
        // Picking an entry in the adapter dismisses the popup.
        adapter.setCallback { dismiss() }

        accessFirebase.getEmployeeIds(RefreshChatRoomUserIdsCallback(adapter, this, me), roomKey);
    }

    /**
     * Every failure is logged at level 4, with the tag prefixed by ChatInfoPopupWindow and the
     * message prefixed by its source query.
     */
    private fun reportError(tag: String, source: String, message: String) {
        Logger.getLogger().warn(4, "ChatInfoPopupWindow.$tag", "$source.onError: $message")
    }

    // Looks up the direct-message room that the current user shares with the given user
    private fun updatePrivateChatRoom(me: String, userId: String, adapter: UserInfoAdapter) {
        // The second query is nested in this callback so the current user's room list is at hand
        // when the other user's list arrives.
        accessFirebase.getRoomIds(object : Callback<List<String>> {
            override fun onError(message: String) {
                reportError("updatePrivateChatRoom", "queryChatRoomsForUser", message)
            }

            override fun onSuccess(ownRooms: List<String>) {
                accessFirebase.getRoomIds(ChatRoomsForUserCallback(ownRooms, this@ChatRoomInfoPopupWindow, adapter, userId), null, userId)
            }
        }, null, me)
    }

    private fun loadUserName(userId: String, adapter: UserInfoAdapter) {
        accessFirebase.getDisplayName(UserNameCallback(adapter, userId, this), userId)
    }

    private fun loadUserPhoneNumber(userId: String, adapter: UserInfoAdapter) {
        accessFirebase.getUserPhoneNumber(UserPhoneNumberCallback(adapter, userId,this), userId)
    }

    private fun loadUserTour(userId: String, adapter: UserInfoAdapter) {
        accessFirebase.getUserTour(UserTourCallback(adapter, userId, this), userId)
    }

    class RefreshChatRoomUserIdsCallback(private val adapter: UserInfoAdapter, private val popup: ChatRoomInfoPopupWindow, private val me: String?) : Callback<List<String>> {

        override fun onError(message: String) = popup.reportError("refresh", "queryChatRoomUserIds", message)

        override fun onSuccess(userIds: List<String>) {
            // With the direct-message setting on and three members including the current user,
            // this makes 3 rows, 9 field lookups and 2 shared-room lookups.
            userIds.forEach {
                adapter.upsertUser(ChatRoomUserInfo("", "", null, null, it))
                popup.loadUserName(it, adapter)
                popup.loadUserTour(it, adapter)
                popup.loadUserPhoneNumber(it, adapter)

                // The setting defaults through Config, and the current user is skipped since a
                // shared room with oneself is not looked up.
                if (Config.getBooleanWithDefault(AppSettings.messengerDirectMessages) && me != null && me != it) {
                    popup.updatePrivateChatRoom(me, it, adapter)
                }
            }
        }
    }

    /**
     * The roomKey argument receives the other user's id from updatePrivateChatRoom, and it keys
     * the row update.
     */
    class ChatRoomsForUserCallback(private val ownRooms: List<String>, private val popup: ChatRoomInfoPopupWindow, private val adapter: UserInfoAdapter, private val roomKey: String) : Callback<List<String>> {

        override fun onError(message: String) = popup.reportError("updatePrivateChatRoom", "queryChatRoomsForUser", message)

        override fun onSuccess(rooms: List<String>) {
            // Rooms that both users belong to
            var intersection = mutableListOf<String>()
            // The intersection keeps the order of ownRooms; for example own [a, b, c] and theirs
            // [c, a] give [a, c].
            ownRooms.forEach {
                if (rooms.contains(it)) {
                    intersection.add(it)
                }
            }

            popup.accessFirebase.getRooms(PrivateChatRoomNamesCallback(adapter, roomKey, popup), intersection)

        }

        class PrivateChatRoomNamesCallback(private val adapter: UserInfoAdapter, private val roomKey: String, private val popup: ChatRoomInfoPopupWindow) : Callback<List<ChatRoom>> {

            override fun onError(message: String) = popup.reportError("updatePrivateChatRoom", "queryChatRoomNames", message)

            override fun onSuccess(chatRooms: List<ChatRoom>) {
                // Rooms are checked in the order returned, and only the first direct-message room
                // is kept; when there is none the row is left unchanged.
                chatRooms.firstOrNull { it.directMessages }?.let { adapter.updatePrivateChatRoom(roomKey, it) }
            }
        }
    }

    /**
     * The three field callbacks each forward one lookup result to the adapter row of their user
     * id, and report failures through the popup.
     */
    class UserNameCallback (private val adapter: UserInfoAdapter,
                            private val userId: String, private val popup: ChatRoomInfoPopupWindow) : Callback<String> {
        override fun onError(message: String) = popup.reportError("updateUserName", "queryUserName", message)

        override fun onSuccess(userName: String) = adapter.updateName(userId, userName)
    }

    class UserTourCallback (private val adapter: UserInfoAdapter,
                            private val userId: String, private val popup: ChatRoomInfoPopupWindow) : Callback<String> {
        override fun onError(message: String) = popup.reportError("updateUserTour", "queryUserTour", message)

        override fun onSuccess(result: String) = adapter.updateTourName(userId, result)
    }

    class UserPhoneNumberCallback (private val adapter: UserInfoAdapter,
                            private val userId: String, private val popup: ChatRoomInfoPopupWindow) : Callback<String> {
        override fun onError(message: String) = popup.reportError("updateUserPhoneNumber", "queryUserPhonenumber", message)

        override fun onSuccess(result: String) = adapter.updatePhoneNumber(userId, result)
    }
}
