/*
 * Intake-time field that works in one of two modes. In fixed mode the value is a clock time or a
 * FixZeit chosen in a drop-down popup; in free-text mode the user types it on the keyboard. The
 * popup is created lazily on first use and seeded with the mode at that moment. On each click its
 * time, FixZeit, mode-change and dismiss handlers are set anew. The picked hour and minute are
 * cached, with -1 meaning unset, and getInputAsItem combines the mode, the text and these values
 * into an EinnahmezeitpunktInfo.
 */
package de.norlania.mediplan.views;

import de.norlania.f3.de.full.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.resources.ViewIds;
import app.text.DateFormatKt;

import de.norlania.mediplan.models.dalretor.EinnahmezeitpunktInfo;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Calendar;
import java.util.Date;

public final class EinnahmezeitpunktPickerEditText extends FlyoutEditText {
  /**
   * Created by FlyoutFactory on the first getFlyout call, reading freeTextMode at that moment; the
   * setters below push later mode changes via updateVisibility.
   */
  private final Lazy<IntakeTimePopup> flyoutLazy;
  private boolean freeTextMode;
  /**
   * Last hour and minute from the time picker or setExactTime; -1 in both means no exact time has
   * been picked.
   */
  private int pickedHour;
  private int pickedMinute;
  private Function1<? super Boolean, Unit> modeSwitchedCallback;
  public static final EinnahmezeitpunktPickerEditText.Companion Companion = new EinnahmezeitpunktPickerEditText.Companion(null);

  private final IntakeTimePopup getFlyout() {
    return this.flyoutLazy.getValue();
  }

  public static final boolean isFreeTextMode(EinnahmezeitpunktPickerEditText text) {
    return text.freeTextMode;
  }

  /**
   * Switching mode empties the text and resets the picked time before the callback runs, so the
   * callback sees an empty field.
   */
  private final void applyFreeTextMode(boolean freeText) {
    this.freeTextMode = freeText;
    Context ctx = this.getContext();
    String hint;
    if (freeText) {
      hint = ctx.getString(R.string.einnahmezeitpunkt_hint_freitext);
      this.setHint(hint);
      this.showKeyboard();
    } else {
      hint = ctx.getString(R.string.einnahmezeitpunkt_hint_fixzeit);
      this.setHint(hint);
      this.hideKeyboard();
    }

    this.setText(null);
    this.pickedHour = -1;
    this.pickedMinute = -1;
    Function1<? super Boolean, Unit> callback = this.modeSwitchedCallback;
    if (callback != null) {
      callback.invoke(freeText);
    }

  }

  /**
   * freeTextMode is set before getFlyout, so a flyout created by this call starts in free-text
   * mode.
   */
  public final void setFreeText(String text) {
    this.freeTextMode = true;
    this.getFlyout().updateVisibility();
    this.setText(text);
    this.setHint(this.getContext().getString(R.string.einnahmezeitpunkt_hint_freitext));
  }

  /**
   * In fixed mode, text that parses as a FixZeit wins, then a picked hour and minute, else an
   * invalid info. For example, text naming a FixZeit together with pickedHour 8 still yields the
   * FixZeit.
   */
  public EinnahmezeitpunktInfo getInputAsItem() {
    EinnahmezeitpunktInfo info;
    if (this.freeTextMode) {
      info = EinnahmezeitpunktInfo.Companion.ausFreitext(this.getText());
    } else {
      EinnahmezeitpunktInfo.FixZeit fixZeit = EinnahmezeitpunktInfo.FixZeit.Companion.fromString(this.getText(), this.getContext());
      if (fixZeit != null) {
        info = EinnahmezeitpunktInfo.Companion.ausFixZeit(fixZeit);
      } else if (this.pickedHour != -1 && this.pickedMinute != -1) {
        info = EinnahmezeitpunktInfo.Companion.ausStundeMinute(this.pickedHour, this.pickedMinute);
      } else {
        info = EinnahmezeitpunktInfo.Companion.ungültig();
      }
    }

    return info;
  }

  @Override
  protected void clearText() {
    super.clearText();
    this.pickedHour = -1;
    this.pickedMinute = -1;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // In free-text mode, touches pass through to the text input unless they land on the clear
    // button; in fixed mode the parent's handling applies.
    return this.isTouchInside((ImageView)this.findViewById(ViewIds.clearButton), event) || !this.freeTextMode ? super.onInterceptTouchEvent(event) : false;
  }

  public final void setModeSwitchedCallback(Function1<? super Boolean, Unit> callback) {
    this.modeSwitchedCallback = callback;
  }

  /**
   * Calendar field 11 is HOUR_OF_DAY and 12 is MINUTE, so a time of 14:05 stores 14 and 5.
   */
  public final void setExactTime(Date date) {
    this.freeTextMode = false;
    this.getFlyout().updateVisibility();
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    this.pickedHour = cal.get(11);
    this.pickedMinute = cal.get(12);
    Context context = this.getContext();
    String time = DateFormatKt.formatTime(date, context);
    this.setText(time);
    this.setHint(this.getContext().getString(R.string.einnahmezeitpunkt_hint_fixzeit));
  }

  /**
   * pickedHour and pickedMinute are left unchanged; getInputAsItem still returns the FixZeit
   * because parsing the text comes first.
   */
  public final void setFixedTime(EinnahmezeitpunktInfo.FixZeit fixZeit) {
    this.freeTextMode = false;
    this.getFlyout().updateVisibility();
    Context context = this.getContext();
    String translation = fixZeit.translatedString(context);
    this.setText(translation);
    this.setHint(this.getContext().getString(R.string.einnahmezeitpunkt_hint_fixzeit));
  }

  public EinnahmezeitpunktPickerEditText(final Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.flyoutLazy = LazyKt.lazy(new FlyoutFactory(context, this));
    this.pickedHour = -1;
    this.pickedMinute = -1;
    this.setOnClickListener((new View.OnClickListener() {
      public final void onClick(View view) {
        final IntakeTimePopup flyout = getFlyout();
        flyout.showAsDropDown(EinnahmezeitpunktPickerEditText.this);
        flyout.setOnTimeSelected((new Function2() {
          public Object invoke(Object hours, Object minutes) {
            this.onTimeSelected(((Number)hours).intValue(), ((Number)minutes).intValue());
            return Unit.INSTANCE;
          }

          // Only the hour and minute of the current moment are replaced, so the Date passed to
          // formatTime keeps today's date and seconds.
          public final void onTimeSelected(int hours, int minutes) {
            pickedHour = hours;
            pickedMinute = minutes;
            Calendar cal = Calendar.getInstance();
            cal.set(11, pickedHour);
            cal.set(12, pickedMinute);
            Date pickedTime = cal.getTime();
            String formatted = DateFormatKt.formatTime(pickedTime, context);
            EinnahmezeitpunktPickerEditText.this.setText(formatted);
          }
        }));
        flyout.setOnFixZeitSelected((new Function1() {
          public Object invoke(Object fixZeit) {
            this.onFixZeitSelected((EinnahmezeitpunktInfo.FixZeit)fixZeit);
            return Unit.INSTANCE;
          }

          // Sets the text only; the mode and picked time are untouched, and getInputAsItem
          // recovers the FixZeit by parsing this text.
          public final void onFixZeitSelected(EinnahmezeitpunktInfo.FixZeit it) {
            setText(it.translatedString(context));
          }
        }));
        flyout.setOnInputModeChanged((new Function1() {
          public Object invoke(Object freeText) {
            this.onFreeTextModeChanged(((Boolean)freeText).booleanValue());
            return Unit.INSTANCE;
          }

          public final void onFreeTextModeChanged(boolean it) {
            applyFreeTextMode(it);
          }
        }));
        flyout.setOnDismissListener((new PopupWindow.OnDismissListener() {
          public final void onDismiss() {
            refreshIconForMode();
          }
        }));
        // In free-text mode the keyboard opens along with the popup; otherwise it is hidden so the
        // picker is used instead.
        refreshIconForState();
        if (freeTextMode) {
          showKeyboard();
        } else {
          hideKeyboard();
        }

      }
    }));
  }

  public EinnahmezeitpunktPickerEditText(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
    this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
  }

  public EinnahmezeitpunktPickerEditText(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Holder for the static Companion field; it has no members of its own.
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
