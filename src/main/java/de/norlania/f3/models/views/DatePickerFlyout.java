/*
 * Popup window holding a DatePicker that reports a chosen day as a Date. A change in the picker
 * fires the selection callback with the held calendar's time and, when dismissOnChange is set,
 * closes the popup. Closing copies the picker's day into the calendar at midnight, fires the
 * callback again and calls dismiss. showAnchoredTo places the popup directly above its anchor,
 * matches the anchor's width unless wrapWidth is set, and re-shows the popup once if its first
 * layout changes its height.
 */
package de.norlania.f3.models.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import app.resources.ViewIds;

import de.norlania.f3.de.full.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Calendar;
import java.util.Date;

public final class DatePickerFlyout extends PopupWindow {
  private final Context context;
  private final boolean wrapWidth;
  private final boolean dismissOnChange;
  private final Calendar calendar;
  private Function1<? super Date, Unit> dateSelectedCallback;
  
  /**
   * Runs from the dismiss listener and copies year, month and day from the picker into calendar
   * with hour, minute and second set to zero. For example, picking the 5th of a month gives that
   * day at 00:00:00, which is then passed to the callback.
   */
  private static final void applyPickerDate(DatePickerFlyout flyout) {
    View pickerView = flyout.getContentView().findViewById(R.id.datePicker);
    DatePicker datePicker = (DatePicker)pickerView;
    Calendar calendar = flyout.calendar;
    calendar.set(Calendar.YEAR, datePicker.getYear());
    calendar.set(Calendar.MONTH, datePicker.getMonth());
    calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    Function1 callback = flyout.dateSelectedCallback;
    if ((callback != null)) {
      callback.invoke(flyout.calendar.getTime());
    }

    flyout.dismiss();
  }
  
  /**
   * The year, month and day arguments are not read. The callback receives calendar's time, and
   * only applyPickerDate updates calendar.
   */
  private static final void onPickerDateChanged(DatePickerFlyout flyout, DatePicker view, int year, int month, int day) {
    Function1 callback = flyout.dateSelectedCallback;
    if ((callback != null)) {
      callback.invoke(flyout.calendar.getTime());
    }
    if (flyout.dismissOnChange) {
      flyout.dismiss();
    }
  }
  
  /**
   * A null date leaves cal at the current time, so the picker opens on today.
   */
  public final void setDate(Date date) {
    Calendar cal = Calendar.getInstance();
    if ((date != null)) {
      cal.setTime(date);
    }
    // Calendar.MONTH and DatePicker months are both zero-based, so the fields pass straight
    // through.
    View pickerView = this.getContentView().findViewById(ViewIds.datePicker);
    ((DatePicker)pickerView).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
  }
  
  public final void setDateSelectedCallback(Function1<? super Date, Unit> callback) {
    dateSelectedCallback = callback;
  }
  
  public final void setMaxDate(long maxDate) {
    View pickerView = this.getContentView().findViewById(ViewIds.datePicker);
    ((DatePicker)pickerView).setMaxDate(maxDate);
  }
  
  public final void setMinDate(long minDate) {
    View pickerView = this.getContentView().findViewById(ViewIds.datePicker);
    ((DatePicker)pickerView).setMinDate(minDate);
  }
  
  /**
   * A null anchor leaves the popup hidden.
   */
  public final void showAnchoredTo(View anchor) {
    if ((anchor != null)) {
      if (!wrapWidth) {
        this.setWidth(anchor.getWidth());
      }

      // re-show the popup once if its height changed after the first layout
      this.getContentView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          // The listener removes itself first, so it acts on the first layout change only.
          DatePickerFlyout.this.getContentView().removeOnLayoutChangeListener(this);
          if (oldBottom != bottom) {
            DatePickerFlyout.this.dismiss();
            // A negative offset equal to the measured height plus the anchor height puts the
            // popup's bottom at the anchor's top. For example, a 400px popup over a 60px field
            // gets an offset of -460.
            if(!wrapWidth)
              DatePickerFlyout.this.showAsDropDown(anchor, 0, -DatePickerFlyout.this.getContentView().getMeasuredHeight() - anchor.getHeight(), 0);
            else
              DatePickerFlyout.this.showAtLocation(anchor, Gravity.CENTER, 0, 0);
          }
        }
      });
      // The first placement uses the height measured in the constructor, because no layout pass
      // has run yet.
      this.showAsDropDown(anchor, 0, -getContentView().getMeasuredHeight() - anchor.getHeight(), 0);
    }
  }
  
  public DatePickerFlyout(Context context, boolean wrapWidth, boolean dismissOnChange) {
    super();
    this.context = context;
    this.wrapWidth = wrapWidth;
    this.dismissOnChange = dismissOnChange;
    this.calendar = Calendar.getInstance();
    this.setContentView(View.inflate(context, R.layout.datepicker_edittext_flyout, null));
    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    if (wrapWidth) {
      this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // The popup is not focusable, so the anchored field keeps focus; touches outside it dismiss
    // the popup, and that runs applyPickerDate.
    this.setFocusable(false);
    this.setTouchable(true);
    this.setOutsideTouchable(true);
    this.setOnDismissListener(new OnDismissListener() {
      @Override
      public final void onDismiss() {
        applyPickerDate(DatePickerFlyout.this);
      }
    });
    View pickerView = this.getContentView().findViewById(R.id.datePicker);
    DatePicker datePicker = (DatePicker)pickerView;
    // The change listener is attached only if the inflated layout contains the picker.
    if ((datePicker != null)) {
      datePicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
        @Override
        public final void onDateChanged(DatePicker view, int year, int month, int day) {
          onPickerDateChanged(DatePickerFlyout.this, view, year, month, day);
        }
      });
    }

    // Measuring with unspecified specs gives getMeasuredHeight a value before the popup is first
    // shown.
    this.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
  }
}
