/*
 * Turns single taps anywhere inside a RelativeLayout, including taps that land on child views,
 * into calls of a Kotlin callback. Each event that reaches onInterceptTouchEvent is fed to a
 * GestureDetector. When the detector reports a handled single tap, the stored callback runs, and
 * the event then goes on to the normal interception logic.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ClickableRelativeLayout extends RelativeLayout
{
    public static final class TapListener extends GestureDetector.SimpleOnGestureListener
    {
        TapListener()
        {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return true; // lets the gesture detector report single taps as handled
        }
    }

    private final GestureDetector gestureDetector;

    private Function0<Unit> clickListener;

    public ClickableRelativeLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ClickableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        gestureDetector = new GestureDetector(context, new TapListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e)
    {
        // The detector sees events at the interception stage, before children handle them, so taps
        // on child views count as well; the return value is left to the superclass.
        if (gestureDetector.onTouchEvent(e)) {
            if (clickListener != null) {
                clickListener.invoke();
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    public Function0<Unit> getOnClickListener()
    {
        return clickListener;
    }

    /**
     * Passing null clears the callback; taps are then still detected but trigger nothing.
     */
    public void setOnClickListener(Function0<Unit> clickListener)
    {
        this.clickListener = clickListener;
    }
}
