/*
 * A FrameLayout base class whose subclass supplies a content view that slides in from the left,
 * paired with an arrow image that moves right by the same distance. On the first measure, the
 * content width becomes the slide range and the content is parked one width to the left. When a
 * TouchHandler is set as a touch listener, it drags arrow and content together on rightward moves,
 * and on release finishDrag snaps them open or closed. Touch handling, the animations and
 * setUnlocked share the closing, swiping and unlocked flags, and report progress through the move,
 * snap and SliderListener callbacks.
 */
package de.norlania.lib.view;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.norlania.f3.de.full.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

/**
 * A super class for all sliding layouts with an arrow button.
 */
public abstract class SlidingLayout extends FrameLayout {

    public static final Companion companion = new Companion();

    // BLUE = 0, GREEN = 1, RED = 2, GREY = 3
    public enum ArrowColor {
        BLUE, GREEN, RED, GREY;

        public static final Companion companion = new Companion();

        public static final class Companion {

            private Companion() {
            }

            /**
             * Indexes values() in declaration order, so 2 gives RED; any index outside 0 to 3
             * throws ArrayIndexOutOfBoundsException.
             */
            public final ArrowColor fromIndex(int arrow) {
                return ArrowColor.values()[arrow];
            }
        }
    }

    /**
     * onOpened runs when the open animation ends or on setUnlocked(true); onClosed runs when the
     * close animation starts or is cancelled, or on setUnlocked(false).
     */
    public interface SliderListener {
        void onClosed();

        void onOpened();
    }

    public static final class Companion {

        private Companion() {
        }
    }

    // Width of the content view, which is the distance the arrow can travel
    private int slideRange;
    /**
     * Raw screen X the drag distance is measured from; leftward moves drag it along with the
     * finger, and snaps or state changes reset it to 0.
     */
    private float touchStartX;
    // Whether the initial layout has been applied
    private boolean measured;
    /**
     * Set while a close animation runs so that further animateClose calls return early; cleared on
     * end, on cancel or by setUnlocked.
     */
    private boolean closing;
    /**
     * True when open; onMeasure reapplies it once the slide range is known.
     */
    private boolean unlocked; // closed at the beginning

    // A listener called with the relative arrow position on arrow move
    private Function1<? super Float, Unit> moveListener;

    // A listener called on arrow snap, with true when closing
    private Function1<? super Boolean, Unit> snapListener;

    /**
     * Set once a rightward drag starts, and cleared when an animation ends or is cancelled, or by
     * setUnlocked.
     */
    private boolean swiping;
    /**
     * Read from resources at construction and shared by the arrow and content animations.
     */
    private final long animDuration = getResources().getInteger(R.integer.slide_animation_duration);

    // The user's listeners
    private List<SliderListener> sliderListeners = new ArrayList<>();

    public SlidingLayout(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public SlidingLayout(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    /**
     * Snap the arrow button to its nearest location after a drag finished.
     */
    private void finishDrag() {
        // Calculate the nearest point for the arrow button
        if (((ImageView) findViewById(R.id.arrow)).getTranslationX() > slideRange * 0.5) {
            // With slideRange 400, an arrow at 250 opens, while one at exactly 200 closes.
            animateOpen();
        } else {
            animateClose();
        }
    }

    private void animateOpen() {
        View overView = getContentView();

        // Animate the arrow button
        ViewPropertyAnimator arrowAnim = ((ImageView) findViewById(R.id.arrow)).animate();
        arrowAnim.setDuration(animDuration);
        // The arrow travels the full content width while the content returns to 0, so the
        // content's right edge ends where the arrow starts.
        arrowAnim.translationX(slideRange);

        // Animate the hidden content view
        ViewPropertyAnimator frameAnim = overView.animate();
        frameAnim.setDuration(animDuration);
        frameAnim.translationX(0f);
        // Only a completed open notifies listeners and sets unlocked; a cancelled one just clears
        // swiping.
        frameAnim.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                setSwiping(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                for (SliderListener listener : getSliderListeners()) {
                    listener.onOpened();
                }
                unlocked = true;
                setSwiping(false);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        // Invoked as soon as the animations start, not when they finish; false means opening.
        Function1<? super Boolean, Unit> listener = snapListener;
        if (listener != null) {
            listener.invoke(false);
        }
    }

    protected final List<SliderListener> getSliderListeners() {
        return sliderListeners;
    }

    protected final boolean isSwiping() {
        return swiping;
    }

    protected abstract View getContentView();

    /**
     * Animates arrow to 0 and content to minus the slide range; does nothing while a close is
     * already running.
     */
    public final void animateClose() {
        if (closing) {
            return;
        }

        ViewPropertyAnimator arrowAnim = ((ImageView) findViewById(R.id.arrow)).animate();
        arrowAnim.setDuration(animDuration);
        arrowAnim.translationX(0f);

        View overView = getContentView();
        closing = true;
        ViewPropertyAnimator frameAnim = overView.animate();
        frameAnim.setDuration(animDuration);
        frameAnim.translationX(-slideRange);
        // Listeners hear onClosed when the close begins, and again if it is cancelled; a normal
        // end only clears the flags.
        frameAnim.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                for (SliderListener listener : getSliderListeners()) {
                    listener.onClosed();
                }
                unlocked = false;
                setSwiping(false);
                closing = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setSwiping(false);
                closing = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
                for (SliderListener listener : getSliderListeners()) {
                    listener.onClosed();
                }
                unlocked = false;
            }
        });

        // Reset so a later move is not measured from the old drag origin.
        touchStartX = 0f;
        Function1<? super Boolean, Unit> listener = snapListener;
        if (listener != null) {
            listener.invoke(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only once, so the slide range keeps the first measured content width even if the
        // layout is later resized.
        if (!measured) {
            View view = getContentView();
            slideRange = view.getMeasuredWidth();
            view.setTranslationX(-slideRange);
            measured = true;
            // Places arrow and content to match the stored state and notifies listeners; before
            // this the range is 0.
            setUnlocked(unlocked);
        }
    }

    protected final void setArrowDrawable(int res) {
        ((ImageView) findViewById(R.id.arrow)).setImageResource(res);
    }

    public final void setMoveListener(Function1<? super Float, Unit> listener) {
        moveListener = listener;
    }

    /**
     * Replaces the list reference itself; getSliderListeners hands out that same list, so
     * subclasses can add to it.
     */
    protected final void setSliderListeners(List<SliderListener> sliderListeners) {
        this.sliderListeners = sliderListeners;
    }

    public final void setSnapListener(Function1<? super Boolean, Unit> listener) {
        snapListener = listener;
    }

    protected final void setSwiping(boolean swiping) {
        this.swiping = swiping;
    }

    /**
     * Jumps straight to open or closed without animating, notifying each listener once.
     */
    public final void setUnlocked(boolean isUnlocked) {
        View overView = getContentView();

        ((ImageView) findViewById(R.id.arrow)).animate().cancel();
        ((ImageView) findViewById(R.id.arrow)).setTranslationX(isUnlocked ? slideRange : 0f);

        // The listener is detached before cancelling, so the close animation's cancel handler
        // cannot fire onClosed again or overwrite unlocked.
        overView.animate().setListener(null).cancel();
        closing = false;
        overView.setTranslationX(isUnlocked ? 0f : -slideRange);
        for (SliderListener listener : sliderListeners) {
            if (isUnlocked) {
                listener.onOpened();
            } else {
                listener.onClosed();
            }
        }
        unlocked = isUnlocked;
        touchStartX = 0f;
        swiping = false;
    }

    /**
     * Handles touch events to drag the arrow button together with the content view.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final class TouchHandler implements View.OnTouchListener {

        public TouchHandler() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning true claims the gesture so that later move and up events arrive
                    // here.
                    touchStartX = event.getRawX();
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    float dx = 0f;
                    float distance = event.getRawX() - touchStartX;

                    // Only rightward distance counts, and the parent and this layout are told not
                    // to intercept, so a scrolling container cannot take over the swipe. Otherwise
                    // the origin follows the finger: with the origin at 100 and the finger at 80,
                    // the origin becomes 80 and dx stays 0.
                    if (distance > 0f) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        setSwiping(true);
                        SlidingLayout.this.requestDisallowInterceptTouchEvent(true);
                        dx = distance;
                    } else {
                        touchStartX = event.getRawX();
                    }

                    // Once swiping has begun, a later leftward move keeps dx at 0, which puts the
                    // views back at the closed position.
                    if (!isSwiping()) {
                        return false;
                    }

                    View frame = getContentView();

                    // Don't allow sliding further than the content width
                    if (dx > slideRange) {
                        // Past the range, the views stay at their last position.
                        return false;
                    }

                    ((ImageView) findViewById(R.id.arrow)).setTranslationX(dx);

                    // With range 400 and dx 100, the content sits at -300 while the arrow sits at
                    // 100.
                    frame.setTranslationX(dx - slideRange);

                    Function1<? super Float, Unit> listener = moveListener;
                    if (listener != null) {
                        // Reports progress from 0 to 1, so 100 out of 400 gives 0.25.
                        listener.invoke(((ImageView) findViewById(R.id.arrow)).getTranslationX() / slideRange);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Snaps even after a plain tap: an arrow left at 0 closes, and one resting at
                    // the full range reopens.
                    finishDrag();
                    touchStartX = 0f;
                    return false;
                default:
                    return false;
            }
        }
    }
}
