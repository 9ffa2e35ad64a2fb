/*
 * Feeds a ListView with job plan rows and restyles each row from two inputs: the adapter's current
 * edit mode and the item's status. getView reuses or inflates a row holder, runs updateVisibility
 * to choose which controls show, then writes the number, start time, title, flag icons, duration
 * and status colors. Mode switches go through setMode, which redraws every row. insertItem and
 * discardPending pair up to add a pending row in INSERT mode and take it out again. swapItems and
 * add serve the listviewanimations Swappable and Insertable callbacks, and getItemId gives each
 * item instance a lasting id so hasStableIds can return true.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nhaarman.listviewanimations.util.Insertable;
import com.nhaarman.listviewanimations.util.Swappable;

import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.MyJobEditFragment;
import de.norlania.f3.models.ui.JobPlanItem;

import app.util.TimeUtils;
import app.util.ValueUtils;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public final class MyJobAdapter extends BaseAdapter implements Swappable, Insertable<JobPlanItem>
{
    /**
     * Used to resolve the placeholder title and the status text colors while binding.
     */
    private Resources resources;

    /**
     * Told the position of an ONGOING row whose delete indicator is tapped in DELETE mode. With a
     * null listener the tap does nothing.
     */
    public interface DeleteListener {
        void onDelete(final int position);
    }

    /**
     * Child views of one row, filled by ButterKnife in the constructor and kept as the row view's
     * tag, so recycled rows skip the lookups.
     */
    protected static class ViewHolder {
        @BindView(R.id.container_deleted)
        protected View containerDeleted;
        @BindView(R.id.container_item)
        protected View containerItem;
        @BindView(R.id.status_side_bar)
        protected View statusSideBar;
        @BindView(R.id.counter_label)
        protected TextView counter;
        @BindView(R.id.start_time_label)
        protected TextView startTime;
        @BindView(R.id.start_time_label_horizontal_spacing)
        protected View startTimeHorizontalSpacing;
        @BindView(R.id.title_label)
        protected TextView title;
        @BindView(R.id.time_label)
        protected TextView indicatorTime;
        @BindView(R.id.übernommen_container)
        protected LinearLayout übernommenContainer;
        @BindView(R.id.übernommen_aus_tour)
        protected TextView übernommenAusTour;
        @BindView(R.id.indicator_delete)
        protected View indicatorDelete;
        @BindView(R.id.divider_delete)
        protected View dividerDelete;
        @BindView(R.id.indicator_sort)
        protected View indicatorSort;
        @BindView(R.id.indicator_insert)
        protected View indicatorInsert;
        @BindView(R.id.indicator_birthday)
        protected View indicatorBirthday;
        @BindView(R.id.indicator_fixeinsatz)
        protected View indicatorFixeinsatz;
        @BindView(R.id.indicator_unterbrechungstaetigkeit)
        protected View indicatorUnterbrechungstaetigkeit;
        @BindView(R.id.toggle_details_icon)
        protected View detailsIcon;
        @BindView(R.id.separator)
        protected View separator;

        private ViewHolder(final View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Read on every bind by updateVisibility and getView. Change it only through setMode, which
     * also redraws the rows.
     */
    private MyJobEditFragment.EditMode mode = MyJobEditFragment.EditMode.DEFAULT;
    private LayoutInflater inflater;
    /**
     * When true, rows hide the duration label and show the separator line.
     */
    private final boolean compact;
    private List<JobPlanItem> items;
    private final DeleteListener deleteListener;
    /**
     * Keys by reference, not equals, so two equal items still get separate ids, and an item keeps
     * its id wherever swaps move it.
     */
    private final IdentityHashMap<JobPlanItem, Long> itemIds = new IdentityHashMap<JobPlanItem, Long>();
    /**
     * Next id to hand out. It starts at 0 and only grows.
     */
    private long nextItemId;

    public MyJobAdapter(final Context context, final DeleteListener deleteListener) {
        this(context, false, deleteListener);
    }

    /**
     * The list starts empty. Rows come from add, addItems or insertItem.
     */
    public MyJobAdapter(final Context context, final boolean compact, final DeleteListener deleteListener) {
        items = new ArrayList<JobPlanItem>();
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        this.deleteListener = deleteListener;
        this.compact = compact;
    }

    /**
     * Rows are recycled across modes, so every branch sets the visibility of the views that
     * another branch may have changed. position is captured by the delete click listener, so the
     * caller passes the row's current index.
     */
    private void updateVisibility(final ViewHolder holder, final JobPlanItem.JobPlanStatus status,
                                  final int position) {
        switch (mode) {
            case DEFAULT:
                // Undoes the 70-pixel side bar margin that INSERT mode gives ordinary rows.
                setLeftMargin(holder.statusSideBar, 0);

                switch (status) {
                    case DELETED:
                        holder.containerItem.setVisibility(View.GONE);
                        holder.containerDeleted.setVisibility(View.VISIBLE);
                        holder.indicatorInsert.setVisibility(View.GONE);
                        break;
                    default:
                        holder.containerItem.setVisibility(View.VISIBLE);
                        holder.containerDeleted.setVisibility(View.GONE);
                        holder.indicatorInsert.setVisibility(View.GONE);
                        holder.indicatorDelete.setVisibility(View.GONE);
                        holder.dividerDelete.setVisibility(View.GONE);
                        holder.indicatorDelete.setOnClickListener(null);
                        holder.indicatorSort.setVisibility(View.GONE);
                        break;
                }

                break;
            case DELETE:

                holder.indicatorTime.setVisibility(View.GONE);

                // A deleted row shows neither the item nor the deleted placeholder, so it has no
                // visible content in this mode.
                if (status == JobPlanItem.JobPlanStatus.DELETED) {
                    holder.containerItem.setVisibility(View.GONE);
                    holder.containerDeleted.setVisibility(View.GONE);
                    holder.indicatorInsert.setVisibility(View.GONE);
                    break;
                }

                // Rows that are already done or in progress get no delete control.
                if (status == JobPlanItem.JobPlanStatus.DONE
                    || status == JobPlanItem.JobPlanStatus.IN_PROGRESS) {
                    holder.containerItem.setVisibility(View.VISIBLE);
                    holder.containerDeleted.setVisibility(View.GONE);
                    holder.indicatorInsert.setVisibility(View.GONE);
                    holder.indicatorDelete.setVisibility(View.GONE);
                    holder.dividerDelete.setVisibility(View.GONE);
                    holder.indicatorDelete.setOnClickListener(null);
                    holder.indicatorSort.setVisibility(View.GONE);
                    break;
                }

                holder.containerItem.setVisibility(View.VISIBLE);
                holder.containerDeleted.setVisibility(View.GONE);
                holder.indicatorInsert.setVisibility(View.GONE);

                // Only ONGOING rows get a working delete indicator. The listener reports the
                // position the row had when it was bound, and each data change rebinds the visible
                // rows with fresh positions.
                if (status == JobPlanItem.JobPlanStatus.ONGOING) {

                    holder.indicatorDelete.setVisibility(View.VISIBLE);
                    holder.dividerDelete.setVisibility(View.VISIBLE);
                    holder.indicatorDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (deleteListener != null) {
                                deleteListener.onDelete(position);
                            }
                        }
                    });
                }

                holder.indicatorSort.setVisibility(View.GONE);
                break;
            case SORT:
                holder.containerDeleted.setVisibility(View.GONE);
                holder.indicatorDelete.setVisibility(View.GONE);
                holder.dividerDelete.setVisibility(View.GONE);
                holder.indicatorDelete.setOnClickListener(null);
                holder.indicatorInsert.setVisibility(View.GONE);

                // INVISIBLE, unlike GONE, keeps the item's space while the deleted placeholder
                // shows.
                if (status == JobPlanItem.JobPlanStatus.DELETED) {
                    holder.containerItem.setVisibility(View.INVISIBLE);
                    holder.containerDeleted.setVisibility(View.VISIBLE);
                } else {
                    holder.containerItem.setVisibility(View.VISIBLE);
                }

                // The sort handle appears only on ONGOING rows, in line with swapItems, which
                // refuses to move DONE or IN_PROGRESS rows.
                if (status == JobPlanItem.JobPlanStatus.ONGOING) {
                    holder.indicatorSort.setVisibility(View.VISIBLE);

                } else {
                    holder.indicatorSort.setVisibility(View.GONE);
                }

                break;
            case INSERT:

                holder.indicatorTime.setVisibility(View.GONE);


                switch (status) {
                    // The insert placeholder row is the only one that shows the insert indicator.
                    case INSERT_ITEM:
                        holder.indicatorDelete.setVisibility(View.GONE);
                        holder.dividerDelete.setVisibility(View.GONE);
                        holder.indicatorDelete.setOnClickListener(null);
                        holder.indicatorSort.setVisibility(View.GONE);
                        holder.containerItem.setVisibility(View.VISIBLE);
                        holder.containerDeleted.setVisibility(View.GONE);
                        holder.indicatorInsert.setVisibility(View.VISIBLE);
                        break;
                    case DELETED:
                        holder.containerItem.setVisibility(View.INVISIBLE);
                        holder.containerDeleted.setVisibility(View.VISIBLE);
                        holder.indicatorInsert.setVisibility(View.GONE);

                        break;
                    default:
                        holder.containerItem.setVisibility(View.VISIBLE);
                        holder.containerDeleted.setVisibility(View.GONE);
                        holder.indicatorInsert.setVisibility(View.GONE);
                        holder.indicatorDelete.setVisibility(View.GONE);
                        holder.dividerDelete.setVisibility(View.GONE);
                        holder.indicatorDelete.setOnClickListener(null);
                        holder.indicatorSort.setVisibility(View.GONE);
                        // Other rows are shifted by a 70-pixel left margin on the side bar, since
                        // MarginLayoutParams margins are in pixels.
                        setLeftMargin(holder.statusSideBar, 70);
                        break;
                }
                break;

        }
    }

    /**
     * Edits the existing layout params in place, and does nothing when the view's params carry no
     * margins. No new layout is requested here.
     */
    private static final void setLeftMargin(final View view, final int margin) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
            marginLayoutParams.leftMargin = margin;
        }
    }

    /**
     * notifyDataSetChanged makes every visible row run updateVisibility again under the new mode.
     */
    private final void setMode(final MyJobEditFragment.EditMode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * A DONE or IN_PROGRESS row is never moved from its place. The rows at both positions are
     * checked.
     */
    @Override
    public void swapItems(int oldPosition, int newPosition) {

        JobPlanItem oldItem = getItem(oldPosition);
        if (oldItem.getStatus() == JobPlanItem.JobPlanStatus.DONE
            || oldItem.getStatus() == JobPlanItem.JobPlanStatus.IN_PROGRESS)
            return;

        JobPlanItem newItem = getItem(newPosition);
        if (newItem.getStatus() == JobPlanItem.JobPlanStatus.DONE
            || newItem.getStatus() == JobPlanItem.JobPlanStatus.IN_PROGRESS)
            return;

        // List.set returns the element it replaces, so otherItem is the old row. Example: with
        // items [A, B], swapItems(0, 1) sets index 0 to B and gets A back, then sets index 1 to A,
        // giving [B, A]. The ids stay with A and B.
        JobPlanItem otherItem = this.items.set(oldPosition, getItem(newPosition));
        this.items.set(newPosition, otherItem);

        notifyDataSetChanged();
    }

    @Override
    public void add(int position, JobPlanItem item) {
        // Shifts later rows down. position must lie from 0 to the current size, or ArrayList
        // throws IndexOutOfBoundsException.
        this.items.add(position, item);
        notifyDataSetChanged();
    }

    public void addItems(final List<JobPlanItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Ids already handed out stay in itemIds, so an instance that is added again gets its old id
     * back.
     */
    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Ids are assigned once per item instance, and hasStableIds reports them as stable. Each item
     * keeps its own id, even when start times are equal.
     */
    @Override
    public long getItemId(int position) {
        final JobPlanItem item = getItem(position);
        Long id = itemIds.get(item);
        // The first request for an instance takes the next counter value. Example: three new items
        // asked in order get 0, 1 and 2, and after the first two are swapped, position 0 returns
        // 1.
        if (id == null) {
            id = nextItemId++;
            itemIds.put(item, id);
        }
        return id;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {
        ViewHolder holder = null;

        // Wiederverwendung der ViewHolder
        if ((itemView == null) || (itemView.getTag() == null) || !(itemView.getTag() instanceof ViewHolder)) {

            // A row is inflated when no view is recycled or the recycled view's tag is not this
            // adapter's holder. The new holder is stored as the tag for later reuse.
            itemView = this.inflater.inflate(R.layout.list_item_mini_taetigkeit_badge, parent, false);
            holder = new ViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // Daten füllen
        final JobPlanItem item = getItem(position);

        // Mode-driven visibility runs first, and the data steps below can override it. For
        // example, updateVisibility hides indicatorTime in INSERT mode, but it is shown again
        // further down unless the adapter is compact.
        updateVisibility(holder, item.getStatus(), position);


        // The number is set once from the position and written into the item, so it stays with the
        // item after later swaps. Example: position 4 gives "5", padded to "05"; position 11 gives
        // "12", unchanged.
        if (item.getPlannedIndex() == null) {
            final String plannedIndex = String.valueOf((position + 1));
            item.setPlannedIndex(plannedIndex.length() == 1 ? "0" + plannedIndex : plannedIndex);
        }

        final String tasknumberLabel = item.getPlannedIndex();

        // A label of "-1" hides the number but keeps its space.
        holder.counter.setVisibility("-1".equals(tasknumberLabel) ? View.INVISIBLE : View.VISIBLE);
        holder.counter.setText(tasknumberLabel);

        // A null or empty time of day hides the start time while keeping its width, and removes
        // the spacing after it.
        if (ValueUtils.nullToEmpty(item.getTimeOfDay()).length() > 0) {
            holder.startTime.setText(String.format(holder.startTime.getContext()
                .getString(R.string.allgemein_schablone_uhr), item.getTimeOfDay()));
            holder.startTime.setVisibility(View.VISIBLE);
            holder.startTimeHorizontalSpacing.setVisibility(View.VISIBLE);
        } else {
            holder.startTime.setText("");
            holder.startTime.setVisibility(View.INVISIBLE);
            holder.startTimeHorizontalSpacing.setVisibility(View.GONE);
        }

        String sTitle = item.getTitle();

        // This title marks the insert placeholder and is replaced by a localized label.
        if ("insert_item_placeholder".equals(sTitle)) {
            sTitle = resources.getString(R.string.placeholder_insert_position);
        }

        holder.title.setText(sTitle);
        holder.übernommenContainer.setVisibility(item.isUebernommen() ? View.VISIBLE : View.GONE);
        holder.übernommenAusTour.setVisibility(View.GONE);
        holder.indicatorBirthday.setVisibility(item.isBirthday() ? View.VISIBLE : View.GONE);
        holder.indicatorFixeinsatz.setVisibility(item.isFixeinsatz() ? View.VISIBLE : View.GONE);
        // Shown only when the item is an interruption activity and that flag has not been
        // suppressed.
        holder.indicatorUnterbrechungstaetigkeit.setVisibility(item.isUnterbrechungstaetigkeit() && !item.isUnterbrechungSuppressed() ? View.VISIBLE : View.GONE);
        holder.detailsIcon.setVisibility(View.GONE);

        // DELETE mode and compact rows never show the duration.
        if (this.mode == MyJobEditFragment.EditMode.DELETE
            || compact) {
            holder.indicatorTime.setVisibility(View.GONE);
        } else {
            holder.indicatorTime.setVisibility(View.VISIBLE);

            if (item.getDuration() != null
                && this.mode != MyJobEditFragment.EditMode.DELETE) {
                // The duration is divided by 60 with integer division before formatting: 5400
                // gives 90, and 59 gives 0. The second argument is the no-duration text.
                holder.indicatorTime.setText(TimeUtils
                    .formatMinutes(item.getDuration().intValue() / 60, itemView.getContext()
                        .getString(R.string.allgemein_keinedauer)));

            } else {
                holder.indicatorTime.setText(R.string.allgemein_keinedauer);
            }

        }

        holder.separator.setVisibility(compact ? View.VISIBLE : View.GONE);

        // Only these four statuses restyle the row. Any other status, such as DELETED, keeps the
        // backgrounds and text colors the recycled view already had.
        switch (item.getStatus()) {
            case DONE:
                holder.statusSideBar.setBackgroundResource(R.drawable.ic_job_status_done);
                holder.containerItem.setBackgroundResource(R.color.status_done_bg);

                holder.counter.setTextColor(resources.getColor(R.color.status_done_title_light));
                holder.title.setTextColor(resources.getColor(R.color.status_done_title));
                holder.startTime.setTextColor(resources.getColor(R.color.status_done_title_light));
                break;
            case IN_PROGRESS:
            case ONGOING:
                holder.containerItem.setBackgroundResource(R.color.white);
                holder.statusSideBar.setBackgroundResource((item.getStatus() == JobPlanItem.JobPlanStatus.IN_PROGRESS)
                    ? R.color.green
                    : R.color.blue);
                holder.title.setTextColor(resources.getColor(R.color.gray_dark));
                holder.counter.setTextColor(resources.getColor(R.color.light_gray));
                holder.startTime.setTextColor(resources.getColor(R.color.light_gray));
                break;
            case INSERT_ITEM:
                holder.containerItem.setBackgroundResource(R.color.white);
                holder.statusSideBar.setBackgroundResource(R.color.blue);
                // The insert placeholder shows no start time and no number, even though a planned
                // index was written to it above.
                holder.startTime.setVisibility(View.INVISIBLE);
                holder.counter.setText("");
                break;
        }

        return itemView;
    }

    /**
     * Counts DONE items with a full scan on each call.
     */
    public int countDone() {
        int count = 0;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getStatus() == JobPlanItem.JobPlanStatus.DONE) {
                count++;
            }
        }

        return count;
    }

    @Override
    public boolean hasStableIds() {
        // Holds because getItemId ties ids to item instances.
        return true;
    }

    @Override
    public JobPlanItem getItem(int position) {
        return items.get(position);
    }

    public MyJobEditFragment.EditMode getMode() {
        return mode;
    }

    /**
     * Returns the index of the first INSERT_ITEM row, or 0 when there is none, which looks the
     * same as a placeholder at the top.
     */
    public int findInsertItemPosition() {
        for (int i = 0; i < items.size(); i++) {
            if (getItem(i).getStatus() == JobPlanItem.JobPlanStatus.INSERT_ITEM) {
                return i;
            }
        }
        return 0;
    }

    public final void enterSortMode() {
        setMode(MyJobEditFragment.EditMode.SORT);
    }

    public final void enterDeleteMode() {
        setMode(MyJobEditFragment.EditMode.DELETE);
    }

    /**
     * Row most recently added by insertItem, which discardPending takes out again.
     */
    JobPlanItem pendingItem;
    private int insertPosition;

    /**
     * Leaves INSERT mode first, then removes the first element equal to pendingItem, as
     * List.remove(Object) does, and redraws.
     */
    public final void discardPending() {
        setMode(MyJobEditFragment.EditMode.DEFAULT);
        items.remove(pendingItem);
        notifyDataSetChanged();
    }

    /**
     * Enters INSERT mode, then adds the item at position. position must lie from 0 to the current
     * size.
     */
    public void insertItem(int position, JobPlanItem item) {
        insertPosition = position;
        setMode(MyJobEditFragment.EditMode.INSERT);
        pendingItem = item;
        items.add(insertPosition, item);
        notifyDataSetChanged();
    }
}
