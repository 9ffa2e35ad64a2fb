/*
 * Implements a swipe-to-confirm control. The inner TouchListener, once attached, tracks a
 * rightward drag and moves the arrow image and the subclass's sliding view together; the sliding
 * view rests one full width to the left. On release, settle() either animates the sliding view
 * fully in and reports onSnapped, or calls slideBack to return both views and report onArrowShown.
 * The touch listener and the animation callbacks share touchStartX, sliding and animating.
 * onMeasure hides the sliding view and calls reset on the first measure only.
 */
package de.norlania.f3.view;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import de.norlania.f3.de.full.R;

import app.log.Logger;

public abstract class AbstractSliderButton extends FrameLayout
{
    /**
     * Read once from an integer resource and used as the duration of every snap and slide-back
     * animation.
     */
    private final long snapDuration;

    /**
     * Raw screen x that the current drag is measured from; set back to 0 after release, slide-back
     * and reset.
     */
    private float touchStartX;
    /**
     * Becomes true on the first rightward move, and moves translate the views only while it is
     * true; cleared when an animation ends or is cancelled, and by reset.
     */
    private boolean sliding;
    /**
     * Makes a second slideBack call do nothing while the first one's animation is still running.
     */
    private boolean animating;
    /**
     * Lets onMeasure position the sliding view and reset only on the first measure.
     */
    private boolean initialized;

    private SliderListener listener;

    @BindView(R.id.slider_arrow)
    protected ImageView m_sliderArrow;

    public AbstractSliderButton (final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        snapDuration = getResources().getInteger(R.integer.slider_snap_duration);
    }

    public enum ButtonColor
    {
        BLUE,
        GREEN,
        RED,
        GRAY
    }

    final class TouchListener implements OnTouchListener
    {
        @Override
        @SuppressLint({ "ClickableViewAccessibility" })
        public boolean onTouch (final View view, final MotionEvent event)
        {
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN :
                    // Returning true for ACTION_DOWN is what makes Android deliver the rest of the
                    // gesture to this listener; the start x is recorded only when the arrow is
                    // bound.
                    if (m_sliderArrow != null)
                    {
                        touchStartX = event.getRawX();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL :
                case MotionEvent.ACTION_UP :
                    settle();
                    touchStartX = 0;
                    break;
                case MotionEvent.ACTION_MOVE :
                    final float distance;
                    // Offset from the drag start, e.g. a start at 100 and a current x of 160 give
                    // 60.
                    final float alphaX = event.getRawX() - touchStartX;
                    if (alphaX > 0)
                    {
                        distance = alphaX;
                        final ViewParent parent = getParent();
                        if (parent != null)
                        {
                            // Once the drag goes right, ancestors such as a scrolling container
                            // may no longer take over the gesture.
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        sliding = true;
                        requestDisallowInterceptTouchEvent(true);
                    }
                    else
                    {
                        distance = 0f;
                        // A leftward or zero move re-anchors the start at the current x, and with
                        // sliding set the views jump back to their resting offsets (arrow at 0,
                        // view at minus its width).
                        touchStartX = event.getRawX();
                    }
                    if (sliding && m_sliderArrow != null)
                    {
                        final View slidingView = getSlidingView();
                        // Distances beyond the view's width are ignored and leave the views where
                        // they were. With width 300 and distance 120, the arrow sits at 120 and
                        // the view at -180, so the view's right edge follows the arrow.
                        if (distance <= slidingView.getMeasuredWidth())
                        {
                            m_sliderArrow.setTranslationX(distance);
                            slidingView.setTranslationX(distance - slidingView.getMeasuredWidth());
                            return true;
                        }
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Must return non-null by the first measure, because onMeasure and settle use it without a
     * null check.
     */
    protected abstract View getSlidingView ();

    private final void settle ()
    {
        final View view = getSlidingView();
        // Snaps only past half the width: with width 300, an arrow at 151 snaps and an arrow at
        // 150 slides back.
        if (m_sliderArrow != null && m_sliderArrow.getTranslationX() > view.getMeasuredWidth() * 0.5)
        {
            Logger.getLogger().verbose(1, "snapSlider", "snap to button");
            m_sliderArrow.animate()
                         .setDuration(snapDuration)
                         .translationX(view.getMeasuredWidth());
            // setListener replaces any listener on this view's animator, so only the listener set
            // last receives callbacks.
            view.animate()
                .setDuration(snapDuration)
                .translationX(0f)
                .setListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart (final Animator animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat (final Animator animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd (final Animator animation)
                    {
                        if (listener != null)
                        {
                            listener.onSnapped();
                        }
                        sliding = false;
                    }

                    @Override
                    public void onAnimationCancel (final Animator animation)
                    {
                        // A cancelled snap clears sliding but does not report onSnapped.
                        sliding = false;
                    }
                });
        }
        else
        {
            Logger.getLogger().verbose(1, "snapSlider", "snap to arrow");
            slideBack();
        }
    }

    public final boolean isSliding ()
    {
        return sliding;
    }

    /**
     * Animates the arrow to 0 and the sliding view to minus its width. While a previous slide-back
     * is still running, the whole call, including the touchStartX reset, is skipped.
     */
    public final void slideBack ()
    {
        if (!animating)
        {
            if (m_sliderArrow != null)
            {
                m_sliderArrow.animate().setDuration(snapDuration).translationX(0f);
            }

            final View view = getSlidingView();
            if (view != null)
            {
                // Only the sliding view's animation is guarded; the arrow animation above runs
                // even when there is no sliding view.
                animating = true;
                view.animate()
                    .setDuration(snapDuration)
                    .translationX(-view.getMeasuredWidth())
                    .setListener(new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart (final Animator animation)
                        {
                            if (listener != null)
                            {
                                // onArrowShown fires as the animation starts, not when it ends.
                                listener.onArrowShown();
                            }

                        }

                        @Override
                        public void onAnimationRepeat (final Animator animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd (final Animator animation)
                        {
                            sliding = false;
                            animating = false;
                        }

                        @Override
                        public void onAnimationCancel (final Animator animation)
                        {
                            if (listener != null)
                            {
                                listener.onArrowShown();
                            }
                            sliding = false;
                            animating = false;
                        }
                    });
            }
            touchStartX = 0;
        }
    }

    /**
     * Puts both views at their resting offsets at once, with no animation. Clearing the animator's
     * listener before cancel() keeps a pending snap or slide-back listener from receiving
     * onAnimationCancel, so onArrowShown is reported exactly once, from here.
     */
    public final void reset ()
    {
        if (m_sliderArrow != null)
        {
            m_sliderArrow.animate().cancel();
            animating = false;
            m_sliderArrow.setTranslationX(0f);
        }

        final View view = getSlidingView();
        if (view != null)
        {
            view.animate().setListener(null).cancel();
            animating = false;
            view.setTranslationX(-view.getMeasuredWidth());
            if (listener != null)
            {
                listener.onArrowShown();
            }
        }
        touchStartX = 0f;
        sliding = false;
    }

    @Override
    protected final void onMeasure (final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // The view's width is known only after measuring, and the initial offset depends on it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!initialized)
        {
            final View view = getSlidingView();
            view.setTranslationX(-view.getMeasuredWidth());
            initialized = true;
            reset();
        }
    }

    final void setArrowDrawable (final int resId)
    {
        // Assumes the binding has already set m_sliderArrow.
        m_sliderArrow.setImageResource(resId);
    }

    final void setSliderListener (final SliderListener sliderListener)
    {
        // Holds a single listener: a new one replaces the old, and null turns the callbacks off.
        listener = sliderListener;
    }

    public interface SliderListener
    {
        public void onArrowShown ();

        public void onSnapped ();
    }
}
