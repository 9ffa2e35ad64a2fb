/*
 * Turns a two-finger pinch into changes of a bound zoom value and hands each event it does not
 * consume to a delegate. A second finger going down records the finger distance. Each later move
 * with two or more fingers adds the change in distance, times zoomSpeed, to the value.
 */
package app.helpers;

import app.helpers.Bindings.Property;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class PinchZoomTouchListener implements OnTouchListener {
	
	/**
	 * Reports every event as handled, so with the one-argument constructor onTouch returns true
	 * for all events.
	 */
	private static final OnTouchListener NO_OP_TOUCH_LISTENER = new OnTouchListener() {
		
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
	
	public final OnTouchListener delegate;

	public final Property<Float> zoomValue;
	
	private float zoomSpeed = 1.0f;
	
	private float lastDistance = 0;
	
	private boolean pinching = false;
	
	public PinchZoomTouchListener(Property<Float> zoomValue) {
		this(zoomValue, NO_OP_TOUCH_LISTENER);
	}

	public PinchZoomTouchListener(Property<Float> zoomValue, OnTouchListener delegate) {
		this.zoomValue = zoomValue;
		this.delegate = delegate;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x*x + y*y);
	}
	
	/**
	 * Example: lastDistance 200, new spacing 230 and zoomSpeed 0.01 raise the zoom by 0.3. The new
	 * distance then becomes the base for the next move.
	 */
	private void applyZoom(MotionEvent event) {
		float currentZoom = zoomValue.get(), currentDistance = spacing(event);
		if(currentDistance != lastDistance) {
			currentZoom += (currentDistance - lastDistance)*zoomSpeed;
			zoomValue.set(currentZoom);
			lastDistance = currentDistance;
		}
	}

	public void setZoomSpeed(float zoomSpeed) {
		this.zoomSpeed = zoomSpeed;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		boolean consumed = false;
		
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		int fingerCount = event.getPointerCount();
		
		switch(action) {
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = spacing(event);
			pinching = true;
			break;
		
		case MotionEvent.ACTION_MOVE:
			// The pointer count check keeps spacing from reading a second pointer after a finger
			// has lifted, since pinching only ends at ACTION_UP, when the last finger goes up.
			if(pinching && fingerCount > 1) {
				applyZoom(event);
				consumed = true;
			}
			break;
			
		case MotionEvent.ACTION_UP:
			if(pinching) {
				pinching = false;
				consumed = true;
			}
			break;
		}
		
		return consumed || delegate.onTouch(v, event);
	}
}
