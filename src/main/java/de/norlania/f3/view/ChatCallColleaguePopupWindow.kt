/*
 * Shows a popup listing the users of one chat room, with each user's name, tour and phone number.
 * The constructor sizes the popup, wires every dismiss trigger and attaches an empty
 * ChatRoomUserAdapter, then starts loading. Loading asks the shared app state for the room's user
 * ids. QueryChatRoomUserIdsCallback adds a blank row per id and starts three lookups per user.
 * Each lookup callback fills one field of that user's row through the adapter, keyed by user id,
 * so results can arrive in any order.
 */
package de.norlania.f3.view

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.resources.ViewIds
import app.log.Logger
import de.norlania.chatlist.adapter.ChatRoomUserAdapter
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.io.request.callback.Callback
import de.norlania.f3.models.ChatRoomUserInfo
import de.norlania.lib.view.CircularProgressIndicator

/**
 * The layout is inflated without a parent, which the lint suppression covers; the popup takes the
 * container's width and full height, while the visible panel height comes from the height
 * argument.
 */
@SuppressLint("InflateParams")
class ChatCallColleaguePopupWindow(container: View, height: Int, roomKey: String) : PopupWindow(LayoutInflater.from(container.context).inflate(R.layout.popupwindow_chat_call_colleague, null), container.width, ViewGroup.LayoutParams.MATCH_PARENT) {

    /**
     * Shared with the nested callbacks, which reach it through their popup reference to issue the
     * per-user lookups.
     */
    private val accessFirebase = NorlaniaApp.getInstance().core.state

    init {
        animationStyle = R.style.ChatCallColleaguePopupWindowAnimation
        // Only the inner content layout gets the given height; the popup itself stays full height,
        // so the background frame fills the rest and dismisses on tap.
        setContentHeight(height)

        // Close the window when clicked
        isOutsideTouchable = true
        contentView.findViewById<Button>(ViewIds.buttonCallColleagueCancel).setOnClickListener {
            dismiss()
        }

        contentView.findViewById<ImageView>(ViewIds.imageCallColleagueClose).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<FrameLayout>(ViewIds.frameCallColleagueBackground).setOnClickListener {
            dismiss()
        }

        // Focusing the soft keyboard in the container closes the popup, so it never stays open
        // over typing.
        container.findViewById<NewNorlaniaSoftkeyboard>(ViewIds.softkeyboard).setOnFocusGainedCallback {
            dismiss()
        }

        // The adapter must be attached before loadChatUserInfo runs, because that method reads it
        // back from the ListView and casts it.
        val adapter = ChatRoomUserAdapter(container.context)
        contentView.findViewById<ListView>(ViewIds.listCallColleague).adapter = adapter

        loadChatUserInfo(roomKey)
    }

    private fun setContentHeight(height: Int) {
        // Assigning layoutParams back afterwards is what makes the view apply the changed height;
        // only mutating the object would not request a layout.
        val layoutParams = contentView.findViewById<ConstraintLayout>(ViewIds.layoutCallColleagueContent).layoutParams
        layoutParams.height = height
        contentView.findViewById<ConstraintLayout>(ViewIds.layoutCallColleagueContent).layoutParams = layoutParams
    }

    /**
     * Public, so it can be called again to reload; the list is cleared first so a second call does
     * not stack a new set of rows on the old ones.
     */
    fun loadChatUserInfo(roomKey: String) {
        val indicator = contentView.findViewById<CircularProgressIndicator>(ViewIds.progressCallColleague)
        indicator.visibility = View.VISIBLE
        indicator.showLoading()
        // Passed into every callback as the log tag for failures.
        val tag = "ChatCallColleaguePopupWindow.ladeChatUserInfo"

        val messageView = contentView.findViewById<TextView>(ViewIds.textCallColleagueMessage)


        val adapter = contentView.findViewById<ListView>(ViewIds.listCallColleague).adapter as ChatRoomUserAdapter
        adapter.userInfoList.clear()
        accessFirebase.getEmployeeIds(
                QueryChatRoomUserIdsCallback(indicator, this, adapter, tag, messageView),roomKey)
    }

    class QueryUserNameCallback (private val adapter: ChatRoomUserAdapter,
                                 private val userId: String,
                                 private val tag: String) : Callback<String> {

        override fun onError(message: String) {
            Logger.getLogger().warn(4, tag, "queryUserName.onError: $message")
        }

        override fun onSuccess(userName: String) {
            adapter.updateUserName(userId, userName)
        }
    }

    class QueryUserTourCallback (private val adapter: ChatRoomUserAdapter,
                                 private val userId: String,
                                 private val tag: String) : Callback<String> {

        override fun onError(message: String) {
            Logger.getLogger().warn(4, tag, "queryUserTour.onError: $message")
        }

        override fun onSuccess(result: String) {
            adapter.updateUserTourName(userId, result)
        }
    }

    class QueryUserPhonenumberCallback (private val adapter: ChatRoomUserAdapter,
                                 private val userId: String,
                                 private val tag: String) : Callback<String> {

        override fun onError(message: String) {
            Logger.getLogger().warn(4, tag, "queryUserPhonenumber.onError: $message")
        }

        override fun onSuccess(result: String) {
            adapter.updateUserNumber(userId, result)
        }
    }

    class QueryChatRoomUserIdsCallback(
            private val indicator: CircularProgressIndicator,
            private val popup: ChatCallColleaguePopupWindow,
            private val adapter: ChatRoomUserAdapter,
            private val tag: String,
            private val messageView: TextView) : Callback<List<String>> {

        /**
         * The indicator stays visible in its error state and the user list stays hidden; the
         * message view gets a fixed text resource.
         */
        override fun onError(message: String) {
            indicator.showError()
            messageView.setText(2131821343)
            Logger.getLogger().warn(4, tag, "queryChatRoomUserIds.onError: $message")
        }

        override fun onSuccess(userIds: List<String>) {
            indicator.showSuccess()
            indicator.visibility = View.GONE
            popup.contentView.findViewById<LinearLayout>(ViewIds.layoutCallColleagueList).visibility = View.VISIBLE

            // Every row exists before any lookup starts, so each later update finds its row by
            // user id. For example, 3 ids give 3 blank rows and 9 lookups.
            userIds.forEach { userId -> adapter.userInfoList.add(ChatRoomUserInfo("", "", null, null, userId)) }
            userIds.forEach { userId ->
                popup.accessFirebase.getDisplayName(QueryUserNameCallback(adapter, userId, tag), userId)
                popup.accessFirebase.getUserTour(QueryUserTourCallback(adapter, userId, tag), userId)
                popup.accessFirebase.getUserPhoneNumber(QueryUserPhonenumberCallback(adapter, userId, tag), userId)
            }
        }
    }
}
