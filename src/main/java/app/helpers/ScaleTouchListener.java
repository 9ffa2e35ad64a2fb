/*
 * Drags a bound two-value state with one finger, with movement scaled by scaleFactor. On down, and
 * when a finger lifts, an anchor is built from the scaled touch point minus the current state.
 * Each move stores the scaled point minus that anchor, so the state follows the finger from where
 * it was.
 */
package app.helpers;

import app.helpers.Bindings.Property;
import app.helpers.ZoomGeometry.Point2F;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class ScaleTouchListener implements OnTouchListener {
	
	public final Property<Point2F> stateHolder;
	
	private final Point2F startState = new Point2F();
	
	private final Point2F currentState = new Point2F();
	
	private float scaleFactor = 1.3f;
	
	public ScaleTouchListener(Property<Point2F> stateHolder) {
		this.stateHolder = stateHolder;
	}
	
	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	/**
	 * A displayWidth of zero makes the ratio infinite or NaN.
	 */
	public void applyRatio(float zoomWidth, float displayWidth) {
		this.startState.scale(zoomWidth / displayWidth);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction(), actionMasked = action & MotionEvent.ACTION_MASK;
		int index = event.getActionIndex();
		if(index >= 0 && index < event.getPointerCount()) {
			switch(actionMasked) {
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_DOWN:
				startState.setFromEvent(event, index).scale(scaleFactor).subtract(stateHolder.get());
				break;
			case MotionEvent.ACTION_MOVE:
				currentState.setFromEvent(event, index).scale(scaleFactor).subtract(startState);
				stateHolder.set(currentState);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// auf den verbleibenden Finger umstellen
				if(index == 0 && event.getPointerCount() > 1) index = 1;
				else index = 0;
				startState.setFromEvent(event, index).scale(scaleFactor).subtract(stateHolder.get());
				break;
			}
		}
		
		// Every event is reported as handled, including cancels and events whose action index is
		// out of range.
		return true;
	}
}
