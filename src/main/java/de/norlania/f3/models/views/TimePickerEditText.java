/*
 * Text field that shows a time chosen from a popup. On the first click a lazy factory builds the
 * TimePickerPopup. Each click then loads it with the stored time and registers a callback that
 * stores the chosen time, writes it formatted for the context and notifies the listener. setItem
 * and clearText set the stored time from code, and only clearing fires the listener.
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

public final class TimePickerEditText extends FlyoutEditText {
  /**
   * The popup is built on first use, so it sees the showSeconds value read from the attributes.
   */
  private final Lazy lazyFlyout;
  private boolean showSeconds;
  private Function0<Unit> timeChangedCallback;
  private Date selectedTime;

  public TimePickerEditText(Context context, AttributeSet set) {
    this(context, set, 0);
  }

  public TimePickerEditText(Context context, AttributeSet set, int defStyleAttr) {
    super(context, set, defStyleAttr);
    lazyFlyout = LazyKt.lazy(new FlyoutFactory(context, this));
    TypedArray array = context.getTheme().obtainStyledAttributes(set, R.styleable.TimePickerEditText, 0, 0);
    // R.styleable.TimePickerEditText holds showSeconds, default false.
    showSeconds = array.getBoolean(R.styleable.TimePickerEditText_showSeconds, false);
    // The TypedArray must be recycled once showSeconds is read.
    array.recycle();
    setOnClickListener(view -> openPicker(this, context, view));
  }
  
  private final TimePickerPopup getFlyout() {
    return (TimePickerPopup) this.lazyFlyout.getValue();
  }
  
  private static final void openPicker(TimePickerEditText editText, Context context, View view) {
    TimePickerPopup flyout = editText.getFlyout();
    // The stored time is loaded and the popup is shown before the callback is replaced.
    flyout.setDate(editText.selectedTime);
    flyout.setElevation((context.getResources().getDimension(R.dimen.popup_elevation)));
    flyout.showAnchoredTo(editText);
    flyout.setCallback(new Function1<Date, Unit>() {
      @Override
      public Unit invoke(Date time) {
        editText.selectedTime = time;
        // Time text is formatted with the context, whereas the date field formats its text without
        // one.
        editText.setText(DateFormatKt.formatTime(time, context));
        Function0 callback = editText.timeChangedCallback;
        if ((callback != null)) {
          callback.invoke();
        }
        return Unit.INSTANCE;
      }
    });

    editText.hideKeyboard();
  }
  
  public Date getInputAsItem() {

    return selectedTime;
  }
  
  @Override
  protected void clearText() {
    super.clearText();
    this.selectedTime = null;
    Function0 callback = this.timeChangedCallback;
    if ((callback != null)) {
      callback.invoke();
    }
  }

  /**
   * A null date clears the text. Unlike a pick from the popup, this fires no callback.
   */
  public final void setItem(Date date) {
    String formattedDate;

    selectedTime = date;

    if(date == null)
      formattedDate = null;
    else {
      formattedDate = DateFormatKt.formatTime(date, getContext());
    }

    setText(formattedDate);
  }

  public final void setTimeChangedCallback(Function0<Unit> callback) {
    timeChangedCallback = callback;
  }
  
  /**
   * Function0 that builds the popup on demand and passes it the showSeconds setting.
   */
  static final class FlyoutFactory extends Lambda<TimePickerPopup> implements Function0<TimePickerPopup> {
    final Context context;
    final TimePickerEditText text;
    
    FlyoutFactory(Context context, TimePickerEditText text) {
      super(0);
      this.context = context;
      this.text = text;
    }
    
    @Override
    public final TimePickerPopup invoke() {
      return new TimePickerPopup(context, text.showSeconds);
    }
  }
}
