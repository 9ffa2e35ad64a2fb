/*
 * Lists the members of a chat room in a RecyclerView, and each row shows a name, a tour name and
 * optional call and private-chat buttons. The adapter keeps its own sorted copy in items:
 * upsertUser rebuilds that copy and resubmits it to the ListAdapter, while the update methods
 * change a matching element in place and refresh only its row. Matching is always by mid. Call
 * taps dial through the session service when it is ready; private-chat taps run the optional
 * callback and then switch the chat drawer to the user's private room.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import de.norlania.core.app.Config;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.ChatRoomUserInfo;
import de.norlania.f3.models.ui.ChatRoom;
import de.norlania.f3.view.ChatDrawerLayout;

import app.core.AppSettings;
import app.core.SessionService;
import app.resources.ViewIds;
import app.android.ViewUtilsKt;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;

public final class UserInfoAdapter extends ListAdapter<ChatRoomUserInfo, RecyclerView.ViewHolder> {
    public static final Companion companion = new Companion(null);
    /**
     * Rows count as the same user when their mids are equal, and as unchanged only when the whole
     * objects are equal, so a new name on a known mid is a change rather than a remove and insert.
     */
    private static final DiffUtil.ItemCallback<ChatRoomUserInfo> diffCallback = new DiffUtil.ItemCallback<ChatRoomUserInfo>() {
        @Override
        public boolean areContentsTheSame(ChatRoomUserInfo oldItem, ChatRoomUserInfo newItem) {
            return Intrinsics.areEqual(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(ChatRoomUserInfo oldItem, ChatRoomUserInfo newItem) {
            return Intrinsics.areEqual(oldItem.getMid(), newItem.getMid());
        }
    };
    /**
     * Set once in the constructor; even when true, the private-chat button still needs a room and
     * the direct-messages setting.
     */
    private final boolean allowPrivateChat;
    /**
     * Optional; when null, private-chat taps go straight to the room switch.
     */
    private Function0<Unit> callback;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Starts as an empty list; after upsertUser it holds the same sorted list object that was last
     * submitted, and the update methods index into it.
     */
    private List<ChatRoomUserInfo> items;

    /**
     * Caches the row's views once at creation so that binding does no lookups.
     */
    private static final class UserInfoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView callButton;
        private final View nameContainerPrivateChatSeparator;
        private final TextView nameView;
        private final ImageView privateChatButton;
        private final View privateChatCallSeparator;
        private final TextView subtitleView;

        public UserInfoViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(ViewIds.userName);
            this.subtitleView = (TextView) view.findViewById(ViewIds.userTourname);
            this.privateChatCallSeparator = view.findViewById(ViewIds.privateChatCallSeparator);
            this.callButton = (ImageView) view.findViewById(ViewIds.callButton);
            this.nameContainerPrivateChatSeparator = view.findViewById(ViewIds.nameContainerPrivateChatSeparator);
            this.privateChatButton = (ImageView) view.findViewById(ViewIds.privateChatButton);
        }

        public final ImageView getCallButton() {
            return this.callButton;
        }

        public final View getNameContainerPrivateChatSeparator() {
            return this.nameContainerPrivateChatSeparator;
        }

        public final ImageView getPrivateChatButton() {
            return this.privateChatButton;
        }

        public final View getPrivateChatCallSeparator() {
            return this.privateChatCallSeparator;
        }

        public final TextView getSubtitleView() {
            return this.subtitleView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public UserInfoAdapter(Context context, boolean allowPrivateChat) {
        super(diffCallback);
        this.context = context;
        this.allowPrivateChat = allowPrivateChat;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.inflater = inflater;
        this.items = CollectionsKt.emptyList();
    }

    private static final void onCallClick(ChatRoomUserInfo info, View view) {
        // A null session means the core is not ready, and the tap is ignored.
        SessionService session = NorlaniaApp.getCoreIfReady();
        if (session != null) {
            session.dial(info.getNumber());
        }
    }

    /**
     * Does nothing for users without a private room. The callback runs first, then the drawer
     * switches rooms, but only when the context is a BaseActivity whose layout has the chat
     * drawer.
     */
    private static final void onPrivateChatClick(ChatRoomUserInfo info, UserInfoAdapter adapter, View view) {
        BaseActivity activity;
        ChatRoom privateChatRoom = info.getPrivateChatRoom();
        if (privateChatRoom != null) {
            Function0<Unit> callback = adapter.getCallback();
            if (callback != null) {
                callback.invoke();
            }
            Context context = adapter.getContext();
            if (context instanceof BaseActivity) {
                activity = (BaseActivity) context;
            } else {
                activity = null;
            }
            if (activity != null) {
                ChatDrawerLayout chatDrawerLayout = (ChatDrawerLayout) activity.findViewById(R.id.chat_drawer_layout);
                if (chatDrawerLayout != null) {
                    chatDrawerLayout.switchToRoom(privateChatRoom, false);
                }
            }
        }
    }

    public final Context getContext() {
        return this.context;
    }

    public final Function0<Unit> getCallback() {
        return this.callback;
    }

    public final void upsertUser(ChatRoomUserInfo info) {
        // Works on a mutable copy so that the list object last submitted is not changed
        // structurally.
        List<ChatRoomUserInfo> list = CollectionsKt.toMutableList(this.items);
        Iterator<ChatRoomUserInfo> it = list.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                // -1 marks that no user has this mid.
                i = -1;
                break;
            } else if (Intrinsics.areEqual(it.next().getMid(), info.getMid())) {
                break;
            } else {
                i++;
            }
        }
        if (i != -1) {
            // An existing mid replaces its entry and a new mid is appended, then the whole list is
            // sorted by name again, so with [Anna(mid 1), Ben(mid 2)], an upsert of mid 2 named
            // Adam gives [Adam, Anna].
            list.set(i, info);
        } else {
            list.add(info);
        }
        this.items = CollectionsKt.sortedWith(list, new UserNameComparator<>());
        // The sorted list is both stored and submitted, so later update calls address the order
        // that was submitted.
        submitList(this.items);
    }

    public final void setCallback(Function0<Unit> callback) {
        this.callback = callback;
    }

    public final void updateName(String userId, String name) {
        // Uses the same linear search by mid as upsertUser; an unknown userId is ignored.
        Iterator<ChatRoomUserInfo> it = this.items.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            } else if (Intrinsics.areEqual(it.next().getMid(), userId)) {
                break;
            } else {
                i++;
            }
        }
        if (i != -1) {
            // The element is changed in place and only its row is rebound; the list is not sorted
            // again, so a renamed user keeps their position until the next upsertUser.
            this.items.get(i).setName(name);
            notifyItemChanged(i);
        }
    }

    public final void updatePhoneNumber(String userId, String phoneNumber) {
        Iterator<ChatRoomUserInfo> it = this.items.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            } else if (Intrinsics.areEqual(it.next().getMid(), userId)) {
                break;
            } else {
                i++;
            }
        }
        if (i != -1) {
            // Follows the same in-place pattern as updateName; order depends only on names, so no
            // new sort is needed.
            this.items.get(i).setNumber(phoneNumber);
            notifyItemChanged(i);
        }
    }

    public final void updatePrivateChatRoom(String userId, ChatRoom chatRoom) {
        Iterator<ChatRoomUserInfo> it = this.items.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            } else if (Intrinsics.areEqual(it.next().getMid(), userId)) {
                break;
            } else {
                i++;
            }
        }
        if (i != -1) {
            // The room takes the user's name, or an empty string when the name is null, before it
            // is attached to that user.
            String name = this.items.get(i).getName();
            if (name == null) {
                name = "";
            }
            chatRoom.setName(name);
            this.items.get(i).setPrivateChatRoom(chatRoom);
            notifyItemChanged(i);
        }
    }

    public final void updateTourName(String userId, String tourname) {
        Iterator<ChatRoomUserInfo> it = this.items.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            } else if (Intrinsics.areEqual(it.next().getMid(), userId)) {
                break;
            } else {
                i++;
            }
        }
        if (i != -1) {
            // The tour name only feeds the subtitle, so a rebind of that one row is enough.
            this.items.get(i).setTourname(tourname);
            notifyItemChanged(i);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatRoomUserInfo info = getItem(position);
        UserInfoViewHolder viewHolder;
        // Holders of any other type are left untouched.
        if (holder instanceof UserInfoViewHolder) {
            viewHolder = (UserInfoViewHolder) holder;
        } else {
            viewHolder = null;
        }
        if (viewHolder != null) {
            viewHolder.getNameView().setText(info.getName());
            viewHolder.getSubtitleView().setText(info.getTourname());
            String number = info.getNumber();
            boolean showPrivateChat = false;
            boolean hasNumber = true;
            // Null, empty or whitespace-only numbers count as missing, which hides the call button
            // and its separator.
            if (number == null || StringsKt.isBlank(number)) {
                hasNumber = false;
            }
            View privateChatCallSeparator = viewHolder.getPrivateChatCallSeparator();
            ViewUtilsKt.setVisible(privateChatCallSeparator, hasNumber);
            ImageView callButton = viewHolder.getCallButton();
            ViewUtilsKt.setVisible(callButton, hasNumber);
            // Listeners are set again on every bind so they capture this row's current info and
            // not that of a recycled row.
            viewHolder.getCallButton().setOnClickListener(view -> onCallClick(info, view));
            // All three conditions must hold: the user has a private room, the adapter allows
            // private chat, and the direct-messages setting is on.
            if (info.getPrivateChatRoom() != null && this.allowPrivateChat && Config.getBooleanWithDefault(AppSettings.messengerDirectMessages)) {
                showPrivateChat = true;
            }
            View nameContainerPrivateChatSeparator = viewHolder.getNameContainerPrivateChatSeparator();
            ViewUtilsKt.setVisible(nameContainerPrivateChatSeparator, showPrivateChat);
            ImageView privateChatButton = viewHolder.getPrivateChatButton();
            ViewUtilsKt.setVisible(privateChatButton, showPrivateChat);
            viewHolder.getPrivateChatButton().setOnClickListener(view -> onPrivateChatClick(info, this, view));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches it itself.
        View view = this.inflater.inflate(R.layout.list_item_chat_user_info, parent, false);
        return new UserInfoViewHolder(view);
    }
}
