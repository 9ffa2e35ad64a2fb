/*
 * Lists the user's chat rooms. onViewCreated wires a ListView to the rooms field through an
 * ArrayAdapter that adds the unread count to each name. onResume, or opening the drawer while
 * resumed, runs loadRooms. loadRooms asks the chat controller for the user's room ids and then for
 * those rooms, and showRooms replaces the list, sorts it and hides the loading wrapper. A failure
 * in either step is logged and switches the animation to its error state. As the ChatRoomFragment
 * Listener, it zeroes the count of a room that was read.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.core.ChatController;
import app.log.Logger;
import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder;
import de.norlania.f3.io.request.callback.Callback;
import de.norlania.f3.models.ui.ChatRoom;
import de.norlania.state.app.NorlaniaApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The list of the user's chat rooms in the end drawer, newest activity first, each with its count
 * of unread messages. A tap switches the drawer to that room.
 */
public final class ChatRoomSelectionFragment extends ChatBaseFragment
        implements DrawerLayout.DrawerListener, ChatRoomFragment.Listener {

    private View root;
    /**
     * Backing list of roomAdapter. Only showRooms refills it; the row click, onRoomRead and
     * countUnreadMessages read it in place.
     */
    private final List<ChatRoom> rooms = new ArrayList<>();
    private ArrayAdapter<ChatRoom> roomAdapter;
    private TextView emptyView;

    private static ChatController chat() {
        return NorlaniaApp.getInstance().getCore().getState();
    }

    @Override
    public View getRootView() {
        return root;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_chat_room_selection, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        roomAdapter = new ArrayAdapter<ChatRoom>(requireContext(), android.R.layout.simple_list_item_1, rooms) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final TextView row = (TextView) super.getView(position, convertView, parent);
                final ChatRoom room = getItem(position);
                final int unread = room.getUngeleseneNachrichten();
                // For example, a room with 2 unread messages shows its display name followed by "
                // (2)"; with 0, only the name is shown.
                row.setText(unread > 0 ? room.getDisplayName() + " (" + unread + ")" : room.getDisplayName());
                return row;
            }
        };
        final ListView list = view.findViewById(R.id.chatRoomList);
        list.setAdapter(roomAdapter);
        // The position maps straight into rooms because the adapter was built on that same list.
        list.setOnItemClickListener((parent, item, position, id) ->
                getDrawerLayout().switchToRoom(rooms.get(position), true));
        emptyView = view.findViewById(R.id.chatRoomEmpty);
        emptyView.setText(R.string.chat_keine_raeume);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRooms();
    }

    @Override
    public void onPause() {
        chat().detach(this);
        super.onPause();
    }

    private void loadRooms() {
        // The wrapper shows the loading animation until showRooms hides it; on error it stays
        // visible, with the animation in its error state.
        getCpbWrapper().setVisibility(View.VISIBLE);
        getAnimationHolder().setState(LadeDatenAnimationViewgroupHolder.LoadState.LOADING);
        final String mid = NorlaniaApp.getInstance().getCore().getEmployee().getMid();
        // Runs in two steps: first the room ids for this user, with this fragment as the owner
        // that onPause detaches, then the rooms for those ids. The second request is made only
        // after the first succeeds.
        chat().getRoomIds(new Callback<List<String>>() {
            @Override
            public void onSuccess(List<String> roomIds) {
                chat().getRooms(new Callback<List<ChatRoom>>() {
                    @Override
                    public void onSuccess(List<ChatRoom> result) {
                        showRooms(result);
                    }

                    @Override
                    public void onError(String message) {
                        showError("getRooms", message);
                    }
                }, roomIds);
            }

            @Override
            public void onError(String message) {
                showError("getRoomIds", message);
            }
        }, this, mid);
    }

    private void showRooms(List<ChatRoom> result) {
        // No adapter means onViewCreated has not run; the result is dropped and the loading state
        // is left as it is.
        if (roomAdapter == null) {
            return;
        }
        rooms.clear();
        rooms.addAll(result);
        // Newest activity first.
        Collections.sort(rooms, (a, b) -> Long.compare(b.getNeuesteNachrichtTimestamp(), a.getNeuesteNachrichtTimestamp()));
        roomAdapter.notifyDataSetChanged();
        emptyView.setVisibility(rooms.isEmpty() ? View.VISIBLE : View.GONE);
        getCpbWrapper().setVisibility(View.GONE);
    }

    private void showError(String source, String message) {
        Logger.getLogger().error(3, "ChatRoomSelectionFragment." + source, message);
        // Before onViewCreated there is nothing to show the error on, so only the log entry is
        // written.
        if (roomAdapter != null) {
            getAnimationHolder().setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
        }
    }

    /**
     * Sum of the unread messages over all listed rooms.
     */
    public int countUnreadMessages() {
        int count = 0;
        for (ChatRoom room : rooms) {
            count += room.getUngeleseneNachrichten();
        }
        return count;
    }

    @Override
    public void onRoomRead(ChatRoom room) {
        // Matched with equals, so the read room from ChatRoomFragment may be a different object
        // from the listed one; every equal entry is updated.
        for (ChatRoom listed : rooms) {
            if (listed.equals(room)) {
                listed.setUngeleseneNachrichten(0);
                listed.setZuletztGelesen(room.getZuletztGelesen());
            }
        }
        if (roomAdapter != null) {
            roomAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onChatUp() {
        // Up from the room list closes the drawer, whereas up from a room returns to this list.
        getDrawerLayout().closeEndDrawer();
    }

    @Override
    public String getChatTitleText() {
        return getString(R.string.chat_raumauswahl_titel);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (isChatResumed()) {
            loadRooms();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
