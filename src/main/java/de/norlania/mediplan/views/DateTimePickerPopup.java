/*
 * Shows a popup with two tabs, a calendar and a 24-hour time picker, both from one inflated
 * layout. Both edit a single Calendar and report each change to a listener with a flag for whether
 * the day changed. Tab titles come from a headline list whose entries are replaced by the
 * formatted date or time, and each replacement calls notifyDataSetChanged so the tabs redraw. A
 * restriction can push a time picked for today back to the current hour and minute. Callers
 * configure the popup through setters, then call showAnchored.
 */
package de.norlania.mediplan.views;

import de.norlania.f3.de.full.R;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewGroupKt;

import com.google.android.material.tabs.TabLayout;

import app.resources.ViewIds;
import app.text.CalendarUtilsKt;
import app.text.DateFormatKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class DateTimePickerPopup extends PopupWindow {

  private final Context context;
  private int layoutRes;

  private final ViewPager pager;
  private final Calendar calendar;
  /**
   * Lazy, so the strings are read only when a title or update first needs them. Index 0 holds the
   * date and index 1 the time.
   */
  private final Lazy<List<String>> headlines = LazyKt.lazy(new Function0<List<String>>() {
    @Override
    public final List<String> invoke() {
      return DateTimePickerPopup.this.buildHeadlines();
    }
  });

  private DateTimePickerEditText.DateRestriction limit = DateTimePickerEditText.DateRestriction.NONE;

  /**
   * Receives the selected date and whether its day changed; a null listener is skipped.
   */
  private Function2<? super Date, ? super Boolean, Unit> listener;

  public DateTimePickerPopup(Context context, int layoutRes) {
    this.context = context;
    this.layoutRes = layoutRes;
    calendar = Calendar.getInstance();

    setContentView(View.inflate(context, layoutRes, null));
    this.pager = (ViewPager) getContentView().findViewById(ViewIds.pager);
    this.pager.setAdapter(createAdapter());

    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setOutsideTouchable(true);
    setClippingEnabled(false);

    ((TabLayout) getContentView().findViewById(ViewIds.tabLayout)).setupWithViewPager(pager);
    ((TimePicker) getContentView().findViewById(ViewIds.timePicker))
        .setOnTimeChangedListener((timePicker, hourOfDay, minute) -> {
          // Only hour and minute follow the picker, and the day keeps its value. A time change is
          // therefore always reported with false.
          calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
          calendar.set(Calendar.MINUTE, minute);
          this.getHeadlines()
              .set(1, DateFormatKt.formatTime(calendar.getTime(), context));
          Object adapter = pager.getAdapter();
          if (adapter != null) {
            ((PagerAdapter) adapter).notifyDataSetChanged();
          }

          if (isRestricted()) {
            resetToNow(false);
          } else {
            Function2<? super Date, ? super Boolean, Unit> listener = DateTimePickerPopup.this.listener;
            if (listener != null) {
              Date date = calendar.getTime();
              listener.invoke(date, false);
            }
          }
        });

    ((TimePicker) getContentView().findViewById(ViewIds.timePicker)).setIs24HourView(true);
    ((CalendarView) getContentView().findViewById(ViewIds.calendarView))
        .setOnDateChangeListener((calendarView, year, month, dayOfMonth) -> {
          // Computed before the fields are overwritten; afterwards the comparison would always be
          // false.
          boolean datumChanged = calendar.get(Calendar.YEAR) != year
              || calendar.get(Calendar.MONTH) != month
              || calendar.get(Calendar.DAY_OF_MONTH) != dayOfMonth;

          calendar.set(Calendar.YEAR, year);
          calendar.set(Calendar.MONTH, month);
          calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
          getHeadlines()
              .set(0, DateFormatKt.formatDate(calendar.getTime()));
          Object adapter = pager.getAdapter();
          if (adapter != null) {
            ((PagerAdapter) adapter).notifyDataSetChanged();
          }

          // Switches to the time tab after a day is picked.
          pager.setCurrentItem(1);

          if (isRestricted()) {
            // With a restriction hit, resetToNow reports the corrected time instead of the picked
            // one.
            resetToNow(datumChanged);
          } else {
            Function2<? super Date, ? super Boolean, Unit> listener = DateTimePickerPopup.this.listener;
            if (listener != null) {
              Date date = calendar.getTime();
              listener.invoke(date, datumChanged);
            }
          }
        });

    // Measured with unspecified specs so that showAnchored can read the natural height for its
    // offset.
    getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
      // Before Android N, a PopupWindow needs a background drawable for outside touches to dismiss
      // it.
      setBackgroundDrawable(new BitmapDrawable());
    }

    TabLayout tabLayout = (TabLayout) getContentView().findViewById(ViewIds.tabLayout);

    // Long clicks on the tabs are consumed without any action.
    for (Iterator<View> iterator = ViewGroupKt.getChildren(tabLayout).iterator(); iterator.hasNext(); ) {
      final View view = iterator.next();
      if (view instanceof ViewGroup) {
        // Tab views sit inside the TabLayout's child groups, hence the two-level walk.
        for (Iterator<View> childIterator = ViewGroupKt.getChildren((ViewGroup) view).iterator(); childIterator.hasNext(); ) {
          final View child = childIterator.next();
          if (child instanceof TabLayout.TabView) {
            child.setOnLongClickListener(new View.OnLongClickListener() {
              public final boolean onLongClick(View it) {
                return true;
              }
            });
          }
        }
      }
    }
  }

  private final List<String> getHeadlines() {
    return headlines.getValue();
  }

  private final PagerAdapter createAdapter() {
    return new PagerAdapter() {
      @Override
      public int getCount() {
        // Page 0 is the calendar and page 1 the time picker. instantiateItem returns the views
        // already in the inflated layout rather than creating new ones.
        return 2;
      }

      @Override
      public boolean isViewFromObject(View view, Object item) {
        return view == (View) item;
      }

      @Override
      public Object instantiateItem(ViewGroup collection, int position) {
        return getContentView().findViewById(position == 0 ? ViewIds.calendarView : ViewIds.timePicker);
      }

      @Override
      public String getPageTitle(int position) {
        return getHeadlines().get(position);
      }
    };
  }

  private final List<String> buildHeadlines() {
    ArrayList<String> headlines = new ArrayList<>();
    headlines.add(0, context.getString(R.string.datetimepicker_headline_datum));
    headlines.add(1, context.getString(R.string.datetimepicker_headline_uhrzeit));
    return headlines;
  }

  // True when the selected moment lies today on the side of now that the restriction forbids.
  private final boolean isRestricted() {
    Calendar now = Calendar.getInstance();
    // True only when daysBetween reports zero. Example: with PAST_ONLY at 14:00, a pick of 15:30
    // today is restricted, but a pick on a day daysBetween counts as different is not checked.
    return CalendarUtilsKt.daysBetween(calendar, now) == 0
        && ((limit == DateTimePickerEditText.DateRestriction.PAST_ONLY && calendar.getTime().compareTo(now.getTime()) > 0)
        || (limit == DateTimePickerEditText.DateRestriction.FUTURE_ONLY && calendar.getTime().compareTo(now.getTime()) < 0));
  }

  /**
   * Keeps the chosen day and copies the current hour and minute. It then reports that moment with
   * the given day-changed flag.
   */
  private final void resetToNow(boolean change) {
    Calendar now = Calendar.getInstance();

    calendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
    calendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
    this.getHeadlines()
        .set(1, DateFormatKt.formatTime(calendar.getTime(), context));
    Object adapter = pager.getAdapter();
    if (adapter != null) {
      ((PagerAdapter) adapter).notifyDataSetChanged();
    }

    Function2<? super Date, ? super Boolean, Unit> listener = DateTimePickerPopup.this.listener;
    if (listener != null) {
      Date date = calendar.getTime();
      listener.invoke(date, change);
    }
  }

  /**
   * Setting the picker's hour and minute can fire its time listener, which writes into calendar
   * and notifies. calendar.setTime runs afterwards, so the final state is exactly the given date.
   */
  public final void setDateTime(Date date) {
    Calendar time = Calendar.getInstance();
    time.setTime(date);
    TimePicker timePicker = (TimePicker) getContentView().findViewById(ViewIds.timePicker);
    timePicker.setHour(time.get(Calendar.HOUR_OF_DAY));
    timePicker.setMinute(time.get(Calendar.MINUTE));
    calendar.setTime(date);
    this.getHeadlines()
        .set(1, DateFormatKt.formatTime(calendar.getTime(), context));
    Object adapter = pager.getAdapter();
    if (adapter != null) {
      ((PagerAdapter) adapter).notifyDataSetChanged();
    }
    CalendarView calendarView = (CalendarView) getContentView().findViewById(ViewIds.calendarView);
    calendarView.setDate(date.getTime());
  }

  public final void setOnSelectedListener(Function2<? super Date, ? super Boolean, Unit> callback) {
    listener = callback;
  }

  public final void setMaxDate(long date) {
    ((CalendarView) getContentView().findViewById(ViewIds.calendarView)).setMaxDate(date);
    // Clamps a selection past the new maximum. Example: calendar at tomorrow 09:00 with a maximum
    // of today 18:00 becomes today 18:00.
    if (calendar.getTimeInMillis() > date) {
      calendar.setTimeInMillis(date);
    }
  }

  public final void setMinDate(long date) {
    ((CalendarView) getContentView().findViewById(ViewIds.calendarView)).setMinDate(date);
    // Likewise, raises a selection earlier than the new minimum up to it.
    if (calendar.getTimeInMillis() < date) {
      calendar.setTimeInMillis(date);
    }
  }

  public final void setLimit(DateTimePickerEditText.DateRestriction restriction) {
    limit = restriction;
  }

  public final void showAnchored(final View anchor) {
    // Always opens on the date tab. With a null anchor, nothing is shown.
    pager.setCurrentItem(0);
    if (anchor != null) {
      setWidth(anchor.getWidth());
      final int measuredHeight = getContentView().getMeasuredHeight();
      getContentView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          // Removed first so that the check runs only for the first layout after showing.
          getContentView().removeOnLayoutChangeListener(this);

          // If the laid-out height differs from the measured height used for the offset, show the
          // popup centered instead.
          if (bottom - top != measuredHeight) {
            dismiss();
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
          }
        }
      });
      // The offset lifts the popup above the anchor. Example: a popup of 600 px and an anchor of
      // 100 px give -700, so the popup's bottom meets the anchor's top.
      showAsDropDown(anchor, 0, -getContentView().getMeasuredHeight() - anchor.getHeight(), 0);
    }
  }

}
