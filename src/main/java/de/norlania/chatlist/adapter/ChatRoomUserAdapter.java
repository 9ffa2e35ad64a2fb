/*
 * Lists chat-room users with name, tour name and a call button, and keeps them sorted by name.
 * Callers fill the list returned by getUserInfoList and then call notifyDataSetChanged, which
 * sorts that same list in place before refreshing. Each of the three update methods finds the
 * first user with a matching mid, changes one field, and then goes through the same sort and
 * refresh. The call button dials the user's number through the core session service, but only when
 * that service is ready.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.ChatRoomUserInfo;

import app.resources.ViewIds;
import app.core.SessionService;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ChatRoomUserAdapter extends BaseAdapter {
    private final Context context;
    /**
     * This same mutable list is exposed by getUserInfoList; its order changes on every
     * notifyDataSetChanged, so positions are not stable across refreshes.
     */
    private final ArrayList<ChatRoomUserInfo> userInfoList;

    public ChatRoomUserAdapter(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        this.context = context;
        this.userInfoList = new ArrayList();
    }

    private final void dialNumber(String number) {
        // The core is null until it is ready, and the dial is then dropped with no feedback.
        SessionService core = NorlaniaApp.getCoreIfReady();
        if (core == null) {
            return;
        }

        core.dial(number);
    }

    private static final void onCallClick(ChatRoomUserInfo userInfo, ChatRoomUserAdapter adapter, View it) {
        Intrinsics.checkNotNullParameter(userInfo, "$userInfo");
        Intrinsics.checkNotNullParameter(adapter, "this$0");

        String number = userInfo.getNumber();
        // Users without a number get a button that does nothing.
        if (number != null) {
            adapter.dialNumber(number);
        }
    }

    public final ArrayList<ChatRoomUserInfo> getUserInfoList() {
        return this.userInfoList;
    }

    @Override
    public ChatRoomUserInfo getItem(int position) {
        ChatRoomUserInfo userInfo = this.userInfoList.get(position);
        Intrinsics.checkNotNullExpressionValue(userInfo, "chatRoomUserInfoList[position]");

        return userInfo;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after re-sorting an id no longer follows the same user.
        return position;
    }

    @Override
    public int getCount() {
        return this.userInfoList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        // Recycled rows are reused as they are, so every field and the click listener below must
        // be set again on each call.
        View view = convertView == null
                ? LayoutInflater.from(this.context).inflate(R.layout.list_item_generic_anrufen_untertitel, parent, false)
                : convertView;

        ChatRoomUserInfo userInfo = getItem(position);

        TextView textView = view.findViewById(ViewIds.titleLabel);
        textView.setText(userInfo.getName());

        TextView tourname = view.findViewById(ViewIds.subtitleLabel);
        tourname.setText(userInfo.getTourname());

        ImageView button = view.findViewById(ViewIds.callButton);
        // Setting the listener again replaces the one from the user previously shown in a recycled
        // row.
        button.setOnClickListener(it -> ChatRoomUserAdapter.onCallClick(userInfo, this, it));

        Intrinsics.checkNotNullExpressionValue(view, "view");
        return view;
    }

    public final void updateUserName(String userId, String name) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(name, "name");

        // Linear search that stops at the first matching mid, so when mids are duplicated only the
        // first such user is changed.
        Iterator<ChatRoomUserInfo> it = this.userInfoList.iterator();
        ChatRoomUserInfo info;
        while (true) {
            if (!it.hasNext()) {
                info = null;
                break;
            }

            info = it.next();
            if (Intrinsics.areEqual(info.getMid(), userId)) {
                break;
            }
        }

        if (info != null) {
            info.setName(name);
        }

        // Runs even when no user matched, which still re-sorts the list.
        notifyDataSetChanged();
    }

    public final void updateUserNumber(String userId, String nummer) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(nummer, "nummer");

        Iterator<ChatRoomUserInfo> it = this.userInfoList.iterator();
        ChatRoomUserInfo info;
        while (true) {
            if (!it.hasNext()) {
                info = null;
                break;
            }

            info = it.next();
            if (Intrinsics.areEqual(info.getMid(), userId)) {
                break;
            }
        }

        if (info != null) {
            info.setNumber(nummer);
        }

        notifyDataSetChanged();
    }

    public final void updateUserTourName(String userId, String tourname) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(tourname, "tourname");

        Iterator<ChatRoomUserInfo> it = this.userInfoList.iterator();
        ChatRoomUserInfo info;
        while (true) {
            if (!it.hasNext()) {
                info = null;
                break;
            }

            info = it.next();
            if (Intrinsics.areEqual(info.getMid(), userId)) {
                break;
            }
        }

        if (info != null) {
            info.setTourname(tourname);
        }

        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        int size = this.userInfoList.size();

        // Lists of zero or one entries are already in order.
        if (size > 1) {
            List<ChatRoomUserInfo> users = this.userInfoList;
            // Sorts the shared list in place; the sort is stable, so users with equal names keep
            // their relative order.
            CollectionsKt.sortWith(users, new ByNameComparator<>());
        }

        super.notifyDataSetChanged();
    }

    /**
     * The type parameter is not checked; every element is cast to ChatRoomUserInfo, so any other
     * element type throws ClassCastException.
     */
    public static final class ByNameComparator<T> implements Comparator<T> {
        @Override
        public final int compare(T t, T t1) {
            ChatRoomUserInfo userInfo = (ChatRoomUserInfo) t;
            String userInfoName = userInfo.getName();

            ChatRoomUserInfo userInfo1 = (ChatRoomUserInfo) t1;
            String userTwo = userInfo1.getName();

            // compareValues ranks a null name below any non-null name, so users without a name
            // sort to the top.
            return ComparisonsKt.compareValues(userInfoName, userTwo);
        }
    }

}
