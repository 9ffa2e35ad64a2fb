/*
 * Shows one chat room. onCreate reads the room from the arguments and seeds lastReadTimestamp, and
 * onViewCreated builds the message list, the input and the badge. onResume subscribes to the
 * room's messages through the chat controller and marks the room read; onPause detaches and drops
 * any reply state. A reply chosen in the list sets replyToKey and a quote popup, and sendMessage
 * uses that key and then clears both. Marking read updates the room object, the adapter's unread
 * boundary and the Listener.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ChatController;
import app.core.SessionService;
import app.log.Logger;
import de.norlania.chatlist.adapter.ChatMessageAdapter;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.request.callback.Callback;
import de.norlania.f3.models.ChatNachricht;
import de.norlania.f3.models.ui.ChatRoom;
import de.norlania.f3.view.ChatMoreActionsPopup;
import de.norlania.f3.view.ChatRoomInfoPopupWindow;
import de.norlania.state.app.NorlaniaApp;

import kotlin.Unit;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * One chat room in the end drawer: its message list (kept up to date by the chat controller), the
 * input line and the send button. ChatDrawerLayout creates it with newInstance and listens to the
 * drawer through it.
 */
public final class ChatRoomFragment extends ChatBaseFragment implements DrawerLayout.DrawerListener {
    private static final String ARG_ROOM = "ARG_ROOM";
    private static final String ARG_UNREAD = "ARG_UNREAD";

    /**
     * Told when this room was marked read, so the room list can update its counts.
     */
    public interface Listener {
        void onRoomRead(ChatRoom room);
    }

    private View root;
    private ChatRoom room;
    private ChatMessageAdapter adapter;
    private RecyclerView messageList;
    private EditText messageInput;
    private PopupWindow replyPopup;
    /**
     * Key of the message being answered, set by the adapter's reply callback and cleared with the
     * popup; null means the next message is not a reply.
     */
    private String replyToKey;
    private Listener callback;
    /**
     * Starts at -1 and is replaced in onCreate by the room's stored last-read time, then again by
     * each successful mark.
     */
    private long lastReadTimestamp = -1;

    public static ChatRoomFragment newInstance(ChatRoom room, int unreadMessageCount) {
        final ChatRoomFragment fragment = new ChatRoomFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_ROOM, room);
        args.putInt(ARG_UNREAD, unreadMessageCount);
        fragment.setArguments(args);
        return fragment;
    }

    private static ChatController chat() {
        return NorlaniaApp.getInstance().getCore().getState();
    }

    public void setCallback(Listener callback) {
        this.callback = callback;
    }

    /**
     * The time this room was last marked read, -1 before the first mark.
     */
    public long getLastReadTimestamp() {
        return lastReadTimestamp;
    }

    /**
     * The open reply popup, null when none is shown.
     */
    public PopupWindow getReplyPopup() {
        return replyPopup;
    }

    public void scrollToPosition(int position) {
        if (messageList != null) {
            messageList.scrollToPosition(position);
        }
    }

    @Override
    public View getRootView() {
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The room is read here, before any view exists, so onViewCreated and the later lifecycle
        // callbacks can rely on it being set.
        room = (ChatRoom) requireArguments().getSerializable(ARG_ROOM);
        lastReadTimestamp = room.getZuletztGelesen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_chat_room, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String mid = NorlaniaApp.getInstance().getCore().getEmployee().getMid();

        // The adapter starts from the last-read time read in onCreate, and markRead later moves it
        // with setUnreadBoundary. The fragment is passed only as a weak reference.
        adapter = new ChatMessageAdapter(requireContext(), mid, new WeakReference<>(this), room.getKey(), lastReadTimestamp);
        // The order matters: showReplyPopup first calls dismissReplyPopup, which clears
        // replyToKey, so the key must be set only after the popup is shown.
        adapter.setReplyListener((autor, color, text, key) -> {
            showReplyPopup(autor, text);
            replyToKey = key;
            return Unit.INSTANCE;
        });
        messageList = view.findViewById(R.id.chatMessageList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        // Stacking from the end keeps a short list at the bottom, next to the input line.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(adapter);
        // The list diffs in the background: a message is in view once its row is inserted.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Scrolls to the last row whatever range was inserted, so the view follows the
                // newest message.
                messageList.scrollToPosition(adapter.getItemCount() - 1);
            }
        });

        messageInput = view.findViewById(R.id.chatMessageInput);
        view.findViewById(R.id.chatSendButton).setOnClickListener(v -> sendMessage());
        view.findViewById(R.id.chatMoreButton).setOnClickListener(v ->
                new ChatMoreActionsPopup(root, room, new WeakReference<>(this), room.getKey())
                        .showAtLocation(root, Gravity.BOTTOM, 0, 0));

        // Unread messages of the other rooms, shown beside the up button.
        final int unread = requireArguments().getInt(ARG_UNREAD);
        final TextView unreadBadge = view.findViewById(R.id.chatUnreadBadge);
        // For example, an unread count of 0 hides the badge, and a count of 3 shows "3".
        unreadBadge.setText(String.valueOf(unread));
        unreadBadge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes with this fragment as the owner; onPause passes the same owner to detach, so
        // each resume is paired with one pause.
        chat().observeMessages(new Callback<List<ChatNachricht>>() {
            @Override
            public void onSuccess(List<ChatNachricht> messages) {
                // adapter is null until onViewCreated has run; messages that arrive before then
                // are dropped.
                if (adapter != null) {
                    adapter.submitMessages(messages);
                }
            }

            @Override
            public void onError(String message) {
                Logger.getLogger().error(3, "ChatRoomFragment.observeMessages", message);
            }
        }, this, room.getKey());
        // The room is marked read on every resume, after the subscription is set up.
        markRead();
    }

    @Override
    public void onPause() {
        chat().detach(this);
        // The popup and the reply key are dropped whenever the room leaves the screen.
        dismissReplyPopup();
        super.onPause();
    }

    private void markRead() {
        final String mid = NorlaniaApp.getInstance().getCore().getEmployee().getMid();
        chat().setLastRead(new Callback<Long>() {
            @Override
            public void onSuccess(Long timestamp) {
                // A null timestamp leaves the local read state as it was, but the Listener is
                // still told.
                if (timestamp != null) {
                    lastReadTimestamp = timestamp;
                    room.setZuletztGelesen(timestamp);
                    // The read is mirrored onto the shared room object, so its count is already
                    // zero when the Listener sees it.
                    room.setUngeleseneNachrichten(0);
                    if (adapter != null) {
                        adapter.setUnreadBoundary(timestamp);
                    }
                }
                if (callback != null) {
                    callback.onRoomRead(room);
                }
            }

            @Override
            public void onError(String message) {
                Logger.getLogger().error(3, "ChatRoomFragment.markRead", message);
            }
        }, room.getKey(), mid, true);
    }

    /**
     * Sends the text of the input line to this room; an empty message is not sent.
     */
    private void sendMessage() {
        // The text is trimmed first, so input made only of spaces counts as empty.
        final String text = messageInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        final SessionService core = NorlaniaApp.getInstance().getCore();
        // Without a reply key, the message is built by withNonFirebaseKey with the core's
        // timestamp. With a key, the reply constructor gets replyToKey and getNOT_LOCAL().
        final ChatNachricht message = replyToKey == null
                ? ChatNachricht.withNonFirebaseKey(core.getEmployee(), text, null,
                        core.getTimestamp(), core.getMessageFactory().listFirebaseKeys())
                : new ChatNachricht(core.getEmployee(), text, null, core.getMessageFactory().listFirebaseKeys(),
                        ChatNachricht.getNOT_LOCAL(), null, replyToKey);
        chat().sendMessage(message, room);
        messageInput.setText("");
        dismissReplyPopup();
    }

    private void showReplyPopup(String autor, String text) {
        // Any earlier popup is closed first, which keeps at most one on screen.
        dismissReplyPopup();
        final TextView quote = new TextView(requireContext());
        quote.setText(getString(R.string.chat_antwort_auf, autor, text));
        quote.setBackgroundColor(0xFFE3F2FD);
        quote.setTextColor(0xFF212121);
        quote.setPadding(24, 16, 24, 16);
        quote.setOnClickListener(v -> dismissReplyPopup());
        // The popup is as wide as the root. It is placed below the message list and moved up by a
        // quarter of the list's height. For example, a list 800 px high gives a y offset of -200,
        // so the quote overlaps the lowest part of the list.
        replyPopup = new PopupWindow(quote, root.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        replyPopup.setOutsideTouchable(true);
        replyPopup.showAsDropDown(messageList, 0, -messageList.getHeight() / 4);
        messageInput.requestFocus();
    }

    private void dismissReplyPopup() {
        // Cleared even when no popup is shown, so every dismiss also cancels the reply.
        replyToKey = null;
        if (replyPopup != null) {
            replyPopup.dismiss();
            replyPopup = null;
        }
    }

    /**
     * Shows the room's participants (from the more-actions popup).
     */
    public void openRoom() {
        final ChatRoomInfoPopupWindow popup = new ChatRoomInfoPopupWindow(root, room);
        // Loads the users for this room's key, then shows the popup at the bottom right of the
        // root.
        popup.loadRoomUsers(room.getKey());
        popup.showAtLocation(root, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    /**
     * Leaves this room and goes back to the room list. (The controller's removeRoom is NorlaniaFirebase's forced
     * re-login with a token, not a room operation: called with the room key it signed the messenger out.)
     */
    public void leaveRoom() {
        getDrawerLayout().returnToRoomSelection(true);
    }

    @Override
    public void onChatUp() {
        getDrawerLayout().returnToRoomSelection(true);
    }

    @Override
    public String getChatTitleText() {
        return room.getDisplayName();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Acts only while the chat is resumed: opening the drawer over a paused fragment marks
        // nothing read.
        if (isChatResumed()) {
            markRead();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // A closed drawer drops the reply popup and key, just as onPause does.
        dismissReplyPopup();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
