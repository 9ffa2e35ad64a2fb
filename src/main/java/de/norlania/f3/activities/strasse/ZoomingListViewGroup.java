/*
 * Passes vertical drags and flings on the list area to a CarouselScroller, while taps and
 * horizontal moves still reach the children. onInterceptTouchEvent gives the gesture detector the
 * down and up events and takes over the gesture once vertical movement clearly dominates. From
 * then on, onTouchEvent passes every event through the detector. Its scroll and fling callbacks
 * drive the controller, and a release that the detector does not consume snaps the controller to
 * the nearest position while it is animating. Touch handling stays off until setInteractive(true)
 * is called after setController.
 */
package de.norlania.f3.activities.strasse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Übernimmt Touch-Events und leitet die Gesten an {@code CarouselScroller} weiter.
 *
 * @param <V> Typ der Listen-Elemente.
 */
public class ZoomingListViewGroup<V extends CarouselItem> extends FrameLayout {

    /**
     * Start point of the current gesture, used to decide whether to intercept.
     */
    private float downX = 0;
    private float downY = 0;

    private CarouselScroller<V> controller;

    private boolean interactive = true;

    /**
     * Field initializers run after the superclass constructor, so the context is already available
     * here.
     */
    private GestureDetector gestureDetector = new GestureDetector(
            getContext(), new SwipeGestureListener());

    public ZoomingListViewGroup(final Context context, final AttributeSet set) {
        super(context, set);
    }

    /**
     * Setzt die {@code CarouselScroller}-Instanz, welche die Touch-Events weitergeleitet bekommt.
     *
     * @param controller Die Verwaltungsinstanz
     */
    public void setController(final CarouselScroller<V> controller) {
        this.controller = controller;
        // Setting a controller switches interaction off; setInteractive(true) has to follow before
        // any gestures reach it.
        interactive = false;
    }

    public void setInteractive(boolean isInteractive) {
        interactive = isInteractive;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int inputAction = event.getActionMasked();
        if (!interactive) {
            return false;
        }
        switch (inputAction) {
            case MotionEvent.ACTION_DOWN: {
                // The detector sees the down event here because later events arrive at
                // onTouchEvent only after interception, and scroll callbacks need that start.
                gestureDetector.onTouchEvent(event);
                downX = event.getX();
                downY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float absX = Math.abs(event.getX() - downX);
                final float absY = Math.abs(event.getY() - downY);
                // Example: a move of 5 px across and 25 px down takes over the gesture; 30 across
                // and 25 down, or 5 across and 15 down, leaves it with the children.
                if (absX < absY && absY > 20) {
                    return true;
                } else {
                    return false;
                }
            }
            case MotionEvent.ACTION_UP: {
                // The detector also gets releases from gestures that were never intercepted, so it
                // can close them.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!interactive) {
            return false;
        }
        // Returns true for every event while interactive, so this view keeps getting the rest of
        // the gesture.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        // Runs only when the detector did not consume the release, for example when no fling was
        // accepted.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && controller.isAnimating()) {
            controller.snapToNearest();
        }

        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    private class SwipeGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
            // not used.
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        /**
         * distanceY is the previous y minus the current y, so negating it follows the finger:
         * dragging down by 10 px gives distanceY -10 and scrollBy(10).
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Die vertikale Scroll-Distanz wird mit umgekehrtem Vorzeichen weitergegeben.
            controller.scrollBy(-distanceY);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            // not used.
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Reports the fling as handled only if the controller accepts it; otherwise
            // onTouchEvent goes on to its release snapping.
            if (controller.fling(velocityY)) {
                return true;
            }

            return false;
        }
    }
}
