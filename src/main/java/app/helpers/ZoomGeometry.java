package app.helpers;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Geometry of zooming and panning an image in a view (ZoomPanHelper).
 */
public final class ZoomGeometry {

    private ZoomGeometry() {
    }

    /** Both bounds are inclusive. */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /** A mutable 2D vector; the operations change this point and return it for chaining. */
    public static final class Point2F implements Cloneable {
        public float x, y;

        public Point2F() {
        }

        public Point2F(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public Point2F clone() {
            return new Point2F(x, y);
        }

        public Point2F set(Point2F other) {
            this.x = other.x;
            this.y = other.y;
            return this;
        }

        public Point2F setFromEvent(MotionEvent event, int pointerIndex) {
            x = event.getX(pointerIndex);
            y = event.getY(pointerIndex);
            return this;
        }

        public Point2F scale(float factor) {
            return scaleBy(factor);
        }

        public Point2F scaleBy(float factor) {
            x *= factor;
            y *= factor;
            return this;
        }

        public Point2F subtract(Point2F other) {
            x -= other.x;
            y -= other.y;
            return this;
        }

        public Point2F clampMin(float min) {
            x = Math.max(x, min);
            y = Math.max(y, min);
            return this;
        }

        /** Keeps the point inside the rectangle (left/top are the lower bounds). */
        public Point2F clampTo(Rect rect) {
            x = Math.max(rect.left, Math.min(x, rect.right));
            y = Math.max(rect.top, Math.min(y, rect.bottom));
            return this;
        }

        /** The rectangle from this vector to the origin, whichever way it points. */
        public Rect toRect(Rect rect) {
            rect.set((int) Math.min(x, 0), (int) Math.min(y, 0), (int) Math.max(x, 0), (int) Math.max(y, 0));
            return rect;
        }

        public Point2F setFromView(View view) {
            x = view.getWidth();
            y = view.getHeight();
            return this;
        }

        public Point2F setFromBitmap(Bitmap bitmap) {
            x = bitmap.getWidth();
            y = bitmap.getHeight();
            return this;
        }

        @Override
        public String toString() {
            return "(" + x + ", " + y + ")";
        }
    }
}
