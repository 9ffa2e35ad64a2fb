/*
 * Shows a popup with a 24-hour TimePicker and reports the chosen time to a callback when the popup
 * closes. setDate fixes the day and presets the picker, and showAnchoredTo places the popup over
 * an anchor view. The dismiss listener writes the picked hour and minute into the stored calendar,
 * zeroes seconds and milliseconds, and invokes the callback. The repositioning flag lets the
 * layout listener close and reopen the popup without reporting a time.
 */
package de.norlania.f3.models.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import de.norlania.f3.de.full.R;

import app.resources.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Calendar;
import java.util.Date;

public final class TimePickerPopup extends PopupWindow {
    @NotNull
    private final Context context;
    /**
     * True keeps the content's own width and centers the popup when it is shown again. False
     * matches the anchor's width and places the popup over the anchor.
     */
    private final boolean wrapWidth;
    @NotNull
    private final Calendar calendar;
    @Nullable
    private Function1<? super Date, Unit> callback;
    /**
     * True only during the internal dismiss that repositions the popup.
     */
    private boolean repositioning;

    public TimePickerPopup(@NotNull Context context, boolean wrapWidth) {
        super();
        this.context = context;
        this.wrapWidth = wrapWidth;
        // This Calendar is reused across dismissals. setDate sets its day, and dismissal
        // overwrites hour, minute, second and milliseconds.
        this.calendar = Calendar.getInstance();
        View view = View.inflate(context, R.layout.timepicker_edittext_flyout, null);
        this.setContentView(view);
        TimePicker timePicker = view.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (wrapWidth) {
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Not focusable, so keyboard focus stays with the window underneath.
        this.setFocusable(false);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // Every dismissal, whether by outside tap or by code, pushes the picked time to the
        // callback, except the internal one used to reposition the popup.
        this.setOnDismissListener(() -> {
            if (!repositioning) {
                applyPickedTime(TimePickerPopup.this, timePicker);
            }
        });
        // Measured without limits so that getMeasuredHeight already holds a value when
        // showAnchoredTo computes its offset before the first layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Keeps the stored day and replaces the time of day. A picker at 14:05 gives 14:05:00.000 on
     * the stored day.
     */
    private static void applyPickedTime(TimePickerPopup popup, TimePicker timePicker) {
        Calendar calendar = popup.calendar;
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
        calendar.set(Calendar.MINUTE, timePicker.getMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Function1<? super Date, Unit> callback = popup.callback;
        if (callback != null) {
            callback.invoke(popup.calendar.getTime());
        }
        popup.dismiss();
    }

    /**
     * A static accessor, used by the layout listener to choose how to show the popup again.
     */
    public static final boolean isWrapWidth(TimePickerPopup popup) {
        return popup.wrapWidth;
    }

    /**
     * A null time shows the current time. The picker and the stored day are set; the stored time
     * of day changes on dismissal.
     */
    public final void setDate(@Nullable Date time) {
        // Starts from the current time, so a null argument leaves the picker showing the current
        // hour and minute.
        Calendar calendar = Calendar.getInstance();
        if (time != null) {
            calendar.setTime(time);
        }
        this.calendar.setTime(calendar.getTime());
        TimePicker timePicker = this.getContentView().findViewById(ViewIds.timePicker);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
    }

    public final void setCallback(@NotNull Function1<? super Date, Unit> callback) {
        this.callback = callback;
    }

    public final void showAnchoredTo(@Nullable View anchor) {
        // A null anchor shows nothing.
        if (anchor == null) {
            return;
        }
        if (!this.wrapWidth) {
            this.setWidth(anchor.getWidth());
        }
        // bei geänderter Höhe neu anzeigen, damit das Popup korrekt positioniert bleibt
        this.getContentView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                getContentView().removeOnLayoutChangeListener(this);
                if (oldBottom == bottom) {
                    return;
                }
                // The flag is set around dismiss so the dismiss listener skips applyPickedTime and
                // does not invoke the callback.
                TimePickerPopup.this.repositioning = true;
                dismiss();
                TimePickerPopup.this.repositioning = false;

                if (TimePickerPopup.isWrapWidth(TimePickerPopup.this)) {
                    showAtLocation(anchor, Gravity.CENTER, 0, 0);
                }
                else {
                    showAsDropDown(anchor, 0,
                            -TimePickerPopup.this.getContentView().getMeasuredHeight() - anchor.getHeight(), 0);
                }
            }
        });
        // The offset is the negative of the popup height plus the anchor height, which puts the
        // popup's bottom at the anchor's top. A 300 px popup over a 48 px anchor gives -348.
        this.showAsDropDown(anchor, 0,
                -this.getContentView().getMeasuredHeight() - anchor.getHeight(), 0);
    }
}
