/*
 * Connects TaetigkeitsHolder to its layout. The constructor looks up the twenty views by id,
 * assigns them to the holder's fields and attaches the close handler; it fails at once with an
 * exception naming the field when a view is missing or of the wrong type. unbind reverses all of
 * it so the holder and the views stop referring to each other.
 */
package de.norlania.f3.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class TaetigkeitsHolder_ViewBinding implements Unbinder {
  private TaetigkeitsHolder target;

  /**
   * Kept only so unbind can remove the click listener it received; the holder has no field for
   * this view.
   */
  private View closeDetailsIcon;

  /**
   * target is final because the anonymous listener below captures it.
   */
  public TaetigkeitsHolder_ViewBinding(final TaetigkeitsHolder target, View source) {
    this.target = target;

    target.containerDeleted = Utils.findRequiredView(source, R.id.container_deleted, "field 'containerDeleted'");
    target.containerItem = Utils.findRequiredView(source, R.id.container_item, "field 'containerItem'");
    target.statusSideBar = Utils.findRequiredView(source, R.id.status_side_bar, "field 'statusSideBar'");
    target.counter = Utils.findRequiredViewAsType(source, R.id.counter_label, "field 'counter'", TextView.class);
    target.startTime = Utils.findRequiredViewAsType(source, R.id.start_time_label, "field 'startTime'", TextView.class);
    target.startTimeHorizontalSpacing = Utils.findRequiredView(source, R.id.start_time_label_horizontal_spacing, "field 'startTimeHorizontalSpacing'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'title'", TextView.class);
    target.indicatorTime = Utils.findRequiredViewAsType(source, R.id.time_label, "field 'indicatorTime'", TextView.class);
    target.übernommenContainer = Utils.findRequiredViewAsType(source, R.id.übernommen_container, "field 'übernommenContainer'", LinearLayout.class);
    target.übernommenAusTour = Utils.findRequiredViewAsType(source, R.id.übernommen_aus_tour, "field 'übernommenAusTour'", TextView.class);
    target.indicatorDelete = Utils.findRequiredView(source, R.id.indicator_delete, "field 'indicatorDelete'");
    target.indicatorSort = Utils.findRequiredView(source, R.id.indicator_sort, "field 'indicatorSort'");
    target.indicatorInsert = Utils.findRequiredView(source, R.id.indicator_insert, "field 'indicatorInsert'");
    target.indicatorBirthday = Utils.findRequiredView(source, R.id.indicator_birthday, "field 'indicatorBirthday'");
    target.indicatorFixeinsatz = Utils.findRequiredView(source, R.id.indicator_fixeinsatz, "field 'indicatorFixeinsatz'");
    target.indicatorUnterbrechungstaetigkeit = Utils.findRequiredView(source, R.id.indicator_unterbrechungstaetigkeit, "field 'indicatorUnterbrechungstaetigkeit'");
    target.detailsIcon = Utils.findRequiredViewAsType(source, R.id.toggle_details_icon, "field 'detailsIcon'", ImageView.class);
    target.detailsContainer = Utils.findRequiredView(source, R.id.details_container, "field 'detailsContainer'");
    target.headlineUnterbrechungen = Utils.findRequiredViewAsType(source, R.id.subheadline_unterbrechungen, "field 'headlineUnterbrechungen'", TextView.class);
    target.dividerDelete = Utils.findRequiredView(source, R.id.divider_delete, "field 'dividerDelete'");

    View view;
    // The description names the method, so a missing close icon reports which handler needed it.
    view = Utils.findRequiredView(source, R.id.close_details_icon, "method 'onCloseDetailsClicked'");
    closeDetailsIcon = view;
    // ButterKnife's debouncing listener swallows repeated clicks that arrive in quick succession,
    // so one tap closes the panel once. It can call the protected method because both classes
    // share a package.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseDetailsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TaetigkeitsHolder target = this.target;
    // A second unbind throws because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerDeleted = null;
    target.containerItem = null;
    target.statusSideBar = null;
    target.counter = null;
    target.startTime = null;
    target.startTimeHorizontalSpacing = null;
    target.title = null;
    target.indicatorTime = null;
    target.übernommenContainer = null;
    target.übernommenAusTour = null;
    target.indicatorDelete = null;
    target.indicatorSort = null;
    target.indicatorInsert = null;
    target.indicatorBirthday = null;
    target.indicatorFixeinsatz = null;
    target.indicatorUnterbrechungstaetigkeit = null;
    target.detailsIcon = null;
    target.detailsContainer = null;
    target.headlineUnterbrechungen = null;
    target.dividerDelete = null;

    // Detaching the listener drops the reference from the close icon to the holder; the view field
    // is then cleared too.
    closeDetailsIcon.setOnClickListener(null);
    closeDetailsIcon = null;
  }
}
