/*
 * Shows message history entries in a ListView row layout with creation info, text, an edit icon,
 * an unread badge and a row of category tags. Whether a row is enabled decides both whether the
 * edit icon shows and whether taps on its tags are passed on. A tag tap is replayed as a click on
 * the whole row through the parent ListView, with a short pressed ripple at the tap point.
 * setSelectable turns enabling off for every row.
 */
package de.norlania.chatlist.adapter;

import kotlin.collections.ArraysKt;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.MessageItem;
import de.norlania.f3.view.TagView;

import app.resources.ViewIds;
import app.android.ViewUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class HistoryAdapter<T extends MessageItem> extends ArrayAdapter<T> {
    /**
     * Defaults to true in the constructor; when false, isEnabled returns false for every position.
     */
    private boolean selectable;

    public static final class TagViewHolder extends RecyclerView.ViewHolder {
        /**
         * Category list last handed to the tag view, compared on binding so setTags can be skipped
         * when an equal list comes again.
         */
        private List<? extends Katalogeintrag> entries;
        private TagView tagView;

        public TagViewHolder(View view) {
            super(view);
            this.tagView = (TagView) view.findViewById(ViewIds.tagView);
        }

        public final TagView getTagView() {
            return this.tagView;
        }

        public final List<Katalogeintrag> getEntries() {
            return (List<Katalogeintrag>) this.entries;
        }

        public final void setEntries(List<? extends Katalogeintrag> list) {
            this.entries = list;
        }
    }

    public HistoryAdapter(Context context) {
        super(context, R.layout.list_item_pflegedoku_verlauf_eintrag);
        this.selectable = true;
    }

    private static final void resetRippleState(RippleDrawable rippleDrawable, View view) {
        // Restores the ripple to the view's current drawable state, which ends the forced pressed
        // look.
        rippleDrawable.setState(view.getDrawableState());
    }

    public final void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Recycled rows are reused as they are; a null convertView is inflated without a parent.
        if (view == null) {
            view = View.inflate(getContext(), R.layout.list_item_pflegedoku_verlauf_eintrag, null);
        }
        MessageItem messageItem = (MessageItem) getItem(position);
        if (messageItem != null) {
            // A fresh holder is built and stored as the row's tag on every call, whatever tag the
            // row had before.
            TagViewHolder tagViewHolder = new TagViewHolder(view);
            view.setTag(tagViewHolder);
            TextView textView = (TextView) view.findViewById(ViewIds.erstelltInfo);
            Context context = getContext();
            textView.setText(messageItem.erstelltInfo(context));
            ((TextView) view.findViewById(ViewIds.eintragText)).setText(messageItem.text());
            ImageView imageView = (ImageView) view.findViewById(ViewIds.bearbeitenIcon);
            ViewUtilsKt.setVisible(imageView, isEnabled(position));
            View badge = view.findViewById(ViewIds.ungelesenBadge);
            ViewUtilsKt.setVisible(badge, !messageItem.gelesen());
            // The category array becomes a list so that it can be compared by equality with the
            // holder's stored entries.
            List entries = ArraysKt.toList(messageItem.kategorien());
            if (entries.isEmpty()) {
                // With no categories the tag view is hidden and its click listener is left as it
                // was.
                ViewUtilsKt.setVisible(tagViewHolder.getTagView(), false);
            } else {
                if (!Intrinsics.areEqual(entries, tagViewHolder.getEntries())) {
                    tagViewHolder.getTagView().setTags(entries);
                    tagViewHolder.setEntries(entries);
                }
                ViewUtilsKt.setVisible(tagViewHolder.getTagView(), true);
                // Keeping the tag view non-focusable lets the ListView row still take focus and
                // item clicks.
                tagViewHolder.getTagView().setFocusable(false);
                tagViewHolder.getTagView().setFocusableInTouchMode(false);
                View view2 = view;
                // Forwards taps on a tag to the list item itself
                final class ItemClickCallback extends Lambda implements Function1 {
                    ItemClickCallback() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object obj) {
                        onItemClick((PointF) obj);
                        return Unit.INSTANCE;
                    }

                    public final void onItemClick(PointF pointF) {
                        // The position is checked again at tap time, so a row that is disabled
                        // after binding stops forwarding taps.
                        if (HistoryAdapter.this.isEnabled(position)) {
                            HistoryAdapter<T> historyAdapter = HistoryAdapter.this;
                            View view = view2;
                            historyAdapter.performRippleClick(view, position, pointF);
                        }
                    }
                }
                tagViewHolder.getTagView().setOnItemClickListener(new ItemClickCallback());
            }
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        Boolean uebertragbar;
        // A row is enabled only when selection is on, the item exists and its übertragbar flag is
        // false; a null item gives null, which areEqual does not treat as false, so that row is
        // disabled.
        if (this.selectable) {
            MessageItem item = (MessageItem) getItem(position);
            if (item == null) {
                uebertragbar = null;
            } else {
                uebertragbar = Boolean.valueOf(item.übertragbar());
            }
            if (Intrinsics.areEqual(uebertragbar, false)) {
                return true;
            }
        }
        return false;
    }

    private final void performRippleClick(View view, int position, PointF coordinates) {
        RippleDrawable rippleDrawable;
        ListView listView;
        ViewParent parent = view.getParent();
        // Rows that are not direct children of a ListView get no click and no ripple.
        if (parent instanceof ListView) {
            listView = (ListView) parent;
        } else {
            listView = null;
        }
        if (listView != null) {
            int headerViewsCount = listView.getHeaderViewsCount();
            // ListView positions count header views, so with 2 headers, adapter position 3 becomes
            // list position 5.
            int itemPosition = headerViewsCount + position;
            listView.performItemClick(view, itemPosition, listView.getItemIdAtPosition(itemPosition));
            Drawable background = view.getBackground();
            if (background instanceof RippleDrawable) {
                rippleDrawable = (RippleDrawable) background;
            } else {
                rippleDrawable = null;
            }
            if (rippleDrawable != null) {
                // The hotspot is set before the pressed state so the ripple grows from the tap
                // point.
                rippleDrawable.setHotspot(coordinates.x, coordinates.y);
                // android.R.attr.state_pressed, android.R.attr.state_enabled
                rippleDrawable.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
                RippleDrawable rippleDrawable2 = rippleDrawable;
                // Handler() binds to the calling thread's looper; after 200 ms the ripple is reset
                // through resetRippleState.
                new Handler().postDelayed(() -> resetRippleState(rippleDrawable2, view), 200);
            }
        }
    }
}
