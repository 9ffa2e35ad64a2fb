package de.norlania.f3.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * An implementation of a {@link GestureDetector.SimpleOnGestureListener} that only cares about short touches and returns {@code true} if it happened.
 */
public final class SingleTapListener extends GestureDetector.SimpleOnGestureListener
{
	SingleTapListener()
	{
	}

	/**
	 * Returning true makes GestureDetector.onTouchEvent report the tap, which TagView's touch
	 * listener uses to intercept.
	 */
	@Override
	public boolean onSingleTapUp(final MotionEvent e)
	{
		return true;
	}
}
