/*
 * A NestedScrollView whose scrolling can be switched off through the protected scrollEnabled flag
 * and which reports whether the user is dragging. While the flag is false it never intercepts
 * touches and refuses ACTION_DOWN. While it is true, a move marks dragging and tells the listener
 * true, and an up clears the mark and tells it false, before the event reaches the normal scroll
 * handling.
 */
package de.norlania.f3.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class ObservableScrollView extends NestedScrollView
{
	protected boolean scrollEnabled = true;
	private boolean isDragging;
	private ScrollStateListener scrollStateListener;

	public ObservableScrollView(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public final boolean isDragging()
	{
		return isDragging;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent e)
	{
		if (!scrollEnabled)
			return false;
		return super.onInterceptTouchEvent(e);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				if (scrollEnabled)
				{
					return super.onTouchEvent(ev);
				}
				// touches are swallowed while scrolling is disabled
				return false;
			case MotionEvent.ACTION_MOVE:
				if (scrollEnabled)
				{
					// This runs for every move event, not only when a drag starts, so the listener
					// can get true many times in a row during one gesture.
					isDragging = true;
					if (scrollStateListener != null)
						scrollStateListener.onScrollingChanged(true);
					return super.onTouchEvent(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (scrollEnabled)
				{
					isDragging = false;
					if (scrollStateListener != null)
						scrollStateListener.onScrollingChanged(false);
					return super.onTouchEvent(ev);
				}
				break;
		}

		return super.onTouchEvent(ev);
	}

	public final void setOnScrollStateChangeListener(ScrollStateListener l)
	{
		scrollStateListener = l;
	}

	public interface ScrollStateListener
	{
		void onScrollingChanged(boolean scrolling);
	}
}
