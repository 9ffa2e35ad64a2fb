package app.helpers;

import android.view.MotionEvent;

/**
 * A mutable touch position (ScaleTouchListener); the operations change this point and return it
 * for chaining.
 */
public class TouchPoint {
    public float x, y;

    public TouchPoint setFromEvent(MotionEvent event, int pointerIndex) {
        x = event.getX(pointerIndex);
        y = event.getY(pointerIndex);
        return this;
    }

    public TouchPoint scale(float factor) {
        x *= factor;
        y *= factor;
        return this;
    }

    public TouchPoint subtract(TouchPoint other) {
        x -= other.x;
        y -= other.y;
        return this;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
