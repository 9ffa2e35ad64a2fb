/*
 * Text field that shows a date chosen from a popup calendar. On the first click a lazy factory
 * builds the flyout. Each click then loads it with the stored date and any min/max bounds, and
 * registers a callback that stores the picked date, writes its formatted text and notifies the
 * change listener. getInputAsItem reads selectedDate back; setItem and clearText change it from
 * code, and only clearing also notifies the listener.
 */
package de.norlania.f3.models.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import app.text.DateFormatKt;

import de.norlania.f3.de.full.R;
import de.norlania.mediplan.views.FlyoutEditText;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.Date;

public final class DatePickerEditText extends FlyoutEditText {
  /**
   * The flyout is created on the first getFlyout call, so it reads clearable and showDefaultToday
   * after the constructor has already set them from the attributes.
   */
  private final Lazy lazyFlyout;
  private boolean clearable;
  private boolean showDefaultToday;
  private Function0<Unit> dateChangedCallback;
  private Date selectedDate;
  /**
   * Both bounds stay null until they are set, and openPicker pushes only the bounds that have been
   * set.
   */
  private Long maxDateMillis;
  private Long minDateMillis;

  public DatePickerEditText(Context context, AttributeSet set) {
    this(context, set, 0);
  }

  public DatePickerEditText(Context context, AttributeSet set, int defStyleAttr) {
    super(context, set, defStyleAttr);
    lazyFlyout = LazyKt.lazy(new FlyoutFactory(context, this));
    TypedArray array = context.getTheme().obtainStyledAttributes(set, R.styleable.DatePickerEditText, 0, 0);
    // Attributes of R.styleable.DatePickerEditText: clearable (default false), showDefaultToday
    // (default true).
    clearable = array.getBoolean(R.styleable.DatePickerEditText_clearable, false);
    showDefaultToday = array.getBoolean(R.styleable.DatePickerEditText_showDefaultToday, true);
    // The TypedArray must be recycled once the attributes are read.
    array.recycle();
    setOnClickListener(view -> openPicker(this, context, view));
  }
  
  private final DatePickerFlyout getFlyout() {
    return (DatePickerFlyout) this.lazyFlyout.getValue();
  }
  
  /**
   * The stored date is loaded and the popup is shown first; the selection callback is then
   * installed, and the bounds are applied to the already visible picker.
   */
  private static final void openPicker(DatePickerEditText editText, Context context, View view) {
    DatePickerFlyout flyout = editText.getFlyout();
    flyout.setDate(editText.selectedDate);
    flyout.setElevation((context.getResources().getDimension(R.dimen.popup_elevation)));
    flyout.showAnchoredTo(editText);
    flyout.setDateSelectedCallback(new Function1<Date, Unit>() {
      @Override
      public Unit invoke(Date date) {
        editText.selectedDate = date;
        // The text is always formatted from the same date that was just stored, so the shown text
        // and selectedDate stay in step.
        editText.setText(DateFormatKt.formatDate(date));
        Function0 dateChangedCallback = editText.dateChangedCallback;
        if ((dateChangedCallback != null)) {
          dateChangedCallback.invoke();
        }
        return Unit.INSTANCE;
      }
    });
    Long maxDateMillis = editText.maxDateMillis;
    if ((maxDateMillis != null)) {
      flyout.setMaxDate(maxDateMillis.longValue());
    }
    Long minDateMillis = editText.minDateMillis;
    if ((minDateMillis != null)) {
      flyout.setMinDate(minDateMillis.longValue());
    }

    editText.hideKeyboard();
  }
  
  public Date getInputAsItem() {

    return selectedDate;
  }
  
  @Override
  protected void clearText() {
    super.clearText();
    // Clearing also empties the stored date and fires the same change callback that a pick from
    // the popup fires.
    this.selectedDate = null;
    Function0 callback = this.dateChangedCallback;
    if ((callback != null)) {
      callback.invoke();
    }
  }
  
  public final void setDateTimeChangedCallback(Function0<Unit> callback) {
    dateChangedCallback = callback;
  }

  /**
   * Unlike a pick from the popup, this does not fire the change callback; a null date clears the
   * text.
   */
  public final void setItem(Date date) {
    selectedDate = date;
    setText(date == null ? null : DateFormatKt.formatDate(date));
  }
  
  /**
   * The bound is kept for later openPicker calls and is also pushed to the flyout right away,
   * which creates the flyout if it does not exist yet.
   */
  public final void setMaxDate(long maxDate) {
    maxDateMillis = Long.valueOf(maxDate);
    Long l = maxDateMillis;
    if ((l != null)) {
      getFlyout().setMaxDate(l.longValue());
    }
  }
  
  public final void setMinDate(long minDate) {
    minDateMillis = Long.valueOf(minDate);
    Long l = minDateMillis;
    if ((l != null)) {
      getFlyout().setMinDate(l.longValue());
    }
  }
  
  /**
   * Function0 that builds the flyout on demand: clearable is passed as the flyout's wrapWidth
   * argument and showDefaultToday as its dismissOnChange argument.
   */
  static final class FlyoutFactory extends Lambda<DatePickerFlyout> implements Function0<DatePickerFlyout> {
    final Context context;
    final DatePickerEditText text;
    
    FlyoutFactory(Context context, DatePickerEditText text) {
      super(0);
      this.context = context;
      this.text = text;
    }
    
    @Override
    public final DatePickerFlyout invoke() {
      return new DatePickerFlyout(context, text.clearable, text.showDefaultToday);
    }
  }
}
