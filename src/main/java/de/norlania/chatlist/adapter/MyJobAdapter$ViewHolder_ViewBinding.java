/*
 * Connects each view field of a MyJobAdapter row holder to its child view in an inflated row, and
 * later disconnects them. The constructor looks up every field by resource id and assigns it
 * straight into the holder. unbind nulls the same fields and may run only once per binding.
 * ButterKnife.bind, called from the holder's constructor, finds this class by the holder's binary
 * name followed by _ViewBinding, so renaming either class or moving it to another package breaks
 * that lookup.
 */
package de.norlania.chatlist.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyJobAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets it to null, which is how a second unbind call is detected.
   */
  private MyJobAdapter.ViewHolder holder;

  /**
   * Each lookup throws an exception naming the field when the row layout lacks the id, so the
   * layout must contain all nineteen views.
   */
  public MyJobAdapter$ViewHolder_ViewBinding(MyJobAdapter.ViewHolder holder, View view) {
    this.holder = holder;

    holder.containerDeleted = Utils.findRequiredView(view, de.norlania.f3.de.full.R.id.container_deleted, "field 'containerDeleted'");
    holder.containerItem = Utils.findRequiredView(view, de.norlania.f3.de.full.R.id.container_item, "field 'containerItem'");
    holder.statusSideBar = Utils.findRequiredView(view, de.norlania.f3.de.full.R.id.status_side_bar, "field 'statusSideBar'");
    // The typed lookups also cast, so the views behind these ids must be the TextView or
    // LinearLayout the fields declare, or the lookup throws.
    holder.counter = Utils.findRequiredViewAsType(view, de.norlania.f3.de.full.R.id.counter_label, "field 'counter'", TextView.class);
    holder.startTime = Utils.findRequiredViewAsType(view, de.norlania.f3.de.full.R.id.start_time_label, "field 'startTime'", TextView.class);
    holder.startTimeHorizontalSpacing = Utils.findRequiredView(view, de.norlania.f3.de.full.R.id.start_time_label_horizontal_spacing, "field 'startTimeHorizontalSpacing'");
    holder.title = Utils.findRequiredViewAsType(view, de.norlania.f3.de.full.R.id.title_label, "field 'title'", TextView.class);
    holder.indicatorTime = Utils.findRequiredViewAsType(view, de.norlania.f3.de.full.R.id.time_label, "field 'indicatorTime'", TextView.class);
    holder.übernommenContainer = Utils.findRequiredViewAsType(view, de.norlania.f3.de.full.R.id.übernommen_container, "field 'übernommenContainer'", LinearLayout.class);
    holder.übernommenAusTour = Utils.findRequiredViewAsType(view, de.norlania.f3.de.full.R.id.übernommen_aus_tour, "field 'übernommenAusTour'", TextView.class);
    holder.indicatorDelete = Utils.findRequiredView(view, de.norlania.f3.de.full.R.id.indicator_delete, "field 'indicatorDelete'");
    holder.dividerDelete = Utils.findRequiredView(view, de.norlania.f3.de.full.R.id.divider_delete, "field 'dividerDelete'");
    holder.indicatorSort = Utils.findRequiredView(view, de.norlania.f3.de.full.R.id.indicator_sort, "field 'indicatorSort'");
    holder.indicatorInsert = Utils.findRequiredView(view, de.norlania.f3.de.full.R.id.indicator_insert, "field 'indicatorInsert'");
    holder.indicatorBirthday = Utils.findRequiredView(view, de.norlania.f3.de.full.R.id.indicator_birthday, "field 'indicatorBirthday'");
    holder.indicatorFixeinsatz = Utils.findRequiredView(view, de.norlania.f3.de.full.R.id.indicator_fixeinsatz, "field 'indicatorFixeinsatz'");
    holder.indicatorUnterbrechungstaetigkeit = Utils.findRequiredView(view, de.norlania.f3.de.full.R.id.indicator_unterbrechungstaetigkeit, "field 'indicatorUnterbrechungstaetigkeit'");
    holder.detailsIcon = Utils.findRequiredView(view, de.norlania.f3.de.full.R.id.toggle_details_icon, "field 'detailsIcon'");
    holder.separator = Utils.findRequiredView(view, de.norlania.f3.de.full.R.id.separator, "field 'separator'");
  }

  @Override
  public void unbind() {
    MyJobAdapter.ViewHolder holder = this.holder;
    // Clearing the stored reference before nulling the fields makes any later call throw here
    // instead of silently doing nothing.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    // Nulling each field drops the holder's references to the row's views, so a holder used after
    // unbind will meet null views.
    holder.containerDeleted = null;
    holder.containerItem = null;
    holder.statusSideBar = null;
    holder.counter = null;
    holder.startTime = null;
    holder.startTimeHorizontalSpacing = null;
    holder.title = null;
    holder.indicatorTime = null;
    holder.übernommenContainer = null;
    holder.übernommenAusTour = null;
    holder.indicatorDelete = null;
    holder.dividerDelete = null;
    holder.indicatorSort = null;
    holder.indicatorInsert = null;
    holder.indicatorBirthday = null;
    holder.indicatorFixeinsatz = null;
    holder.indicatorUnterbrechungstaetigkeit = null;
    holder.detailsIcon = null;
    holder.separator = null;
  }
}
