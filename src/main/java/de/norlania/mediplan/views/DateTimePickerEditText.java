/*
 * Text field that shows a date and time chosen from a popup picker anchored to it, and keeps the
 * chosen Date as its item. Each click builds a fresh DateTimePickerPopup, styled by the
 * pickerStyle attribute and limited by the pickerMode restriction. The popup is preloaded with the
 * current selection and any min or max bound, and the keyboard is hidden. Popup selections and
 * setItem both truncate the date to whole seconds, store it, show its formatted text and report a
 * boolean to the registered callback. clearText drops the date and reports true.
 */
package de.norlania.mediplan.views;

import de.norlania.f3.de.full.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import app.text.CalendarUtilsKt;
import app.text.DateFormatKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Calendar;
import java.util.Date;

public final class DateTimePickerEditText extends FlyoutEditText {
  /**
   * Currently chosen date, already truncated to whole seconds; null means nothing is chosen.
   */
  private Date selectedDate;
  /**
   * Bounds in epoch milliseconds, kept so that a popup built on a later click receives them; null
   * until the matching setter runs.
   */
  private Long minDate;
  private Long maxDate;
  private DateTimePickerEditText.DateRestriction restriction;
  /**
   * Most recent popup, replaced on every click; the bound setters forward to it while it exists.
   */
  private DateTimePickerPopup picker;
  private Function1<? super Boolean, Unit> dateTimeChangedCallback;
  private int styleResId;

  /**
   * Rounds down to a whole second by mutating the caller's Date in place; for example, 12345 ms
   * becomes 12000 ms.
   */
  private void truncateToSeconds(Date date) {
    long truncated = (long)(Math.floor((double)date.getTime() / (double)1000.0F) * (double)1000.0F);
    date.setTime(truncated);
  }

  public Date getInputAsItem() {
    return this.selectedDate;
  }

  @Override
  protected void clearText() {
    super.clearText();
    this.selectedDate = (Date)null;
    Function1<? super Boolean, Unit> callback = this.dateTimeChangedCallback;
    if (callback != null) {
      callback.invoke(true);
    }

  }

  public final void setDateTimeChangedCallback(Function1<? super Boolean, Unit> callback) {
    this.dateTimeChangedCallback = callback;
  }

  /**
   * The passed Date is truncated in place. A null old or new date counts as now in the comparison,
   * so the callback receives true only when the calendar day changes. For example, Monday 23:00 to
   * Tuesday 08:00 reports true, while clearing a date from today reports false.
   */
  public final void setItem(Date item) {
    if (item != null) {
      this.truncateToSeconds(item);
    }

    Calendar oldDateCal = Calendar.getInstance();
    oldDateCal.setTime(this.selectedDate != null ? this.selectedDate : new Date());
    Calendar newDateCal = Calendar.getInstance();
    newDateCal.setTime(item != null ? item : new Date());
    this.selectedDate = item;
    String formatted;
    if (item == null) {
      formatted = null;
    } else {
      Context context = this.getContext();
      formatted = DateFormatKt.formatDateTime(item, context);
    }

    this.setText(formatted);
    Function1<? super Boolean, Unit> callback = this.dateTimeChangedCallback;
    if (callback != null) {
      callback.invoke(!CalendarUtilsKt.isSameDay(oldDateCal, newDateCal));
    }

  }

  /**
   * Stores the bound for popups built later and pushes it at once to the current popup if one
   * exists.
   */
  public final void setMaxDate(long millis) {
    this.maxDate = millis;
    Long max = this.maxDate;
    if (max != null) {
      long it = max.longValue();
      DateTimePickerPopup popup = this.picker;
      if (popup != null) {
        popup.setMaxDate(it);
      }
    }

  }

  public final void setMinDate(long milis) {
    this.minDate = milis;
    Long min = this.minDate;
    if (min != null) {
      long it = min.longValue();
      DateTimePickerPopup popup = this.picker;
      if (popup != null) {
        popup.setMinDate(it);
      }
    }

  }

  public DateTimePickerEditText(final Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.restriction = DateTimePickerEditText.DateRestriction.NONE;
    this.styleResId = R.layout.date_time_picker_popup;
    TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DateTimePickerEditText, 0, 0);
    // pickerMode is an index into DateRestriction in declaration order: 0 NONE, 1 PAST_ONLY, 2
    // FUTURE_ONLY. A value outside that range throws.
    this.restriction = DateTimePickerEditText.DateRestriction.values()[ta.getInt(R.styleable.DateTimePickerEditText_pickerMode, 0)];
    this.styleResId = ta.getResourceId(R.styleable.DateTimePickerEditText_pickerStyle, R.layout.date_time_picker_popup);
    this.setOnClickListener((new View.OnClickListener() {
      public final void onClick(View view) {
        // Each click builds a new popup, so only the fields copied below carry state from earlier
        // picks.
        DateTimePickerPopup popup = new DateTimePickerPopup(context, styleResId);
        picker = popup;
        Date current;
        if (picker != null) {
          popup.setLimit(restriction);
          current = selectedDate;
          DateTimePickerPopup shownPicker;
          if (selectedDate != null) {
            Date it = current;
            shownPicker = picker;
            if (shownPicker != null) {
              shownPicker.setDateTime(it);
            }
          }

          popup.setElevation(context.getResources().getDimension(R.dimen.date_time_picker_elevation));
          popup.showAnchored(DateTimePickerEditText.this);
          popup.setOnSelectedListener((new Function2() {
            public Object invoke(Object date, Object selected) {
              this.onDateSelected((Date)date, ((Boolean)selected).booleanValue());
              return Unit.INSTANCE;
            }

            // changed is true only when no date was chosen before, so the callback gets true for a
            // first pick or whenever the popup reports selected.
            public final void onDateSelected(Date date, boolean selected) {
              truncateToSeconds(date);
              Date previous = selectedDate;
              boolean changed;
              if (previous == null) {
                changed = true;
              } else {
                changed = false;
              }

              selectedDate = date;
              DateTimePickerEditText.this.setText(DateFormatKt.formatDateTime(date, context));
              Function1 callback = dateTimeChangedCallback;
              if (callback != null) {
                callback.invoke(selected || changed);
              }

            }
          }));
          // Bounds are applied after the popup is shown and its listener is set; null bounds are
          // not passed on.
          Number it = (Number)maxDate;
          if (maxDate != null) {
            popup.setMaxDate(it.longValue());
          }

          it = (Number)minDate;
          if (minDate != null) {
            popup.setMinDate(it.longValue());
          }
        }

        hideKeyboard();
      }
    }));
  }

  public DateTimePickerEditText(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
    this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
  }

  public DateTimePickerEditText(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Handed to the popup via setLimit; the order of the constants must match the pickerMode
   * attribute values.
   */
  public static enum DateRestriction {
    NONE,
    PAST_ONLY,
    FUTURE_ONLY;
  }
}
