/*
 * A ListView that lets the user swipe a row sideways to dismiss it, revealing a background view
 * beneath, and that blocks touch input once a dismiss starts. onTouchEvent records the touched row
 * with its foreground and background views on ACTION_DOWN, and moves them with the finger on
 * ACTION_MOVE once the drag passes touchSlop in the allowed direction. On ACTION_UP it animates a
 * dismiss when the drag exceeds half the width or a qualifying fling is seen, and otherwise slides
 * both views back. A dismiss reports to the AnimationCallback and turns interaction off, and only
 * onInterceptTouchEvent turns it back on after the configured block interval.
 */
package de.norlania.f3.view;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.widget.AbsListView;
import android.widget.ListView;

import de.norlania.core.app.Config;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;

import app.core.AppSettings;

import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class EnhancedListView extends ListView
{
    /**
     * Receives dismiss animation events; position is the adapter index with header rows already
     * subtracted.
     */
    public interface AnimationCallback
    {
        void onSwipeCompleted(View view, int position);
        void onSwipeStarted(View view, int position);
    }

    /**
     * Asked on ACTION_DOWN with the adapter index; rows it rejects are not tracked for swiping.
     */
    public interface SwipeFilter
    {
        boolean canSwipe(int position);
    }

    private static final String TAG = EnhancedListView.class.getSimpleName();

    private AnimationCallback animationCallback;
    private int defaultResId;
    private int removedResId;
    private int foregroundResId;

    private int unplannedResId;

    /**
     * Number of dismiss animations still running, changed together with pendingViews under lock.
     */
    private int pendingAnimations;
    private float downX;
    private boolean swiping;
    private VelocityTracker velocityTracker;
    private int downPosition;
    private View foregroundView;
    private View revealedView;
    private View itemView;
    private float touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private long animTime;
    private SortedSet<?> pendingPositions = new TreeSet();
    /**
     * Views whose dismiss animation is running; a view listed here is not animated again.
     */
    private List<View> pendingViews = new LinkedList();
    /**
     * Zero-length array used only as the monitor guarding the two pending fields.
     */
    private final Object[] lock = new Object[0];
    private boolean scrolling;
    /**
     * Half the list width in pixels once computed; a value below 2 means it is not computed yet.
     */
    private int slideOffset = 1;
    private boolean interactionEnabled = true;
    /**
     * System.nanoTime() of the last disable, the start of the block interval.
     */
    private long lastDisabledNanos = 0;
    /**
     * False by default, so rows can be swiped only after enableSwipe.
     */
    private boolean swipeEnabled;
    private SwipeFilter swipeFilter;

    public EnhancedListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initConfig(context);
    }

    private void initConfig(Context context)
    {
        // In the layout editor preview the resource and ViewConfiguration lookups are skipped,
        // leaving the thresholds at zero.
        if (isInEditMode()) {
            return;
        }

        ViewConfiguration vc = ViewConfiguration.get(context);
        // The distance that starts a swipe comes from a dimension resource, not from
        // ViewConfiguration's touch slop.
        touchSlop = getResources().getDimension(R.dimen.elv_touch_slop);

        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        // Duration in milliseconds of every dismiss and slide-back animation.
        animTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        setOnScrollListener(createScrollListener());
    }

    /**
     * Example: in LTR a deltaX of 40 is allowed and -40 is not; in RTL the sign flips, so -40 is
     * allowed.
     */
    private boolean isDirectionAllowed(float deltaX)
    {
        // only movements towards the end side of the layout direction count
        return ((getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) ? -1 : 1) * deltaX > 0;
    }

    private OnScrollListener createScrollListener()
    {
        return new OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                scrolling = (scrollState == 1); // SCROLL_STATE_TOUCH_SCROLL
            }
        };
    }


    /**
     * Slides v by twice slideOffset, the full list width, and reports the start and end of the
     * animation to the callback.
     */
    private void animateDismiss(final View v, final View item, final int position, boolean isSwipeDirectionRight)
    {

        synchronized (lock) {
            // A view already being dismissed is ignored, so it is neither animated nor counted
            // twice.
            if (pendingViews.contains(v)) {
                return;
            }

            pendingAnimations++;
            pendingViews.add(v);
        }
        ViewPropertyAnimator animation = v.animate().translationX(slideOffset * 2).setDuration(animTime);
        animation.setListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // From here, all touch input is blocked until onInterceptTouchEvent finds that the
                // block interval has passed.
                setInteractionEnabled(false);
                if (animationCallback != null) {
                    animationCallback.onSwipeStarted(v, position);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                synchronized (lock) {
                    // remove succeeds only once per view, so the counter is decremented once even
                    // when this also runs through onAnimationCancel.
                    if (pendingViews.remove(v)) {
                        pendingAnimations--;
                    }
                }
                if (animationCallback != null) {
                    animationCallback.onSwipeCompleted(v, position);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        if (revealedView != null) {
            // Slides the revealed background into place at translation 0.
            ViewPropertyAnimator animation2 = revealedView.animate().translationX(0).setDuration(animTime);
        }
    }

    private void setInteractionEnabled(boolean interactionEnabled)
    {
        if (!interactionEnabled) {
            lastDisabledNanos = System.nanoTime();
        }
        this.interactionEnabled = interactionEnabled;
    }

    /**
     * These setters return this so they can be chained.
     */
    public EnhancedListView disableSwipe()
    {
        this.swipeEnabled = false;
        return this;
    }

    public EnhancedListView enableSwipe()
    {
        this.swipeEnabled = true;
        return this;
    }

    public EnhancedListView setSwipeFilter(SwipeFilter swipeFilter)
    {
        this.swipeFilter = swipeFilter;
        return this;
    }

    /**
     * All four ids must be positive for a row's subviews to be looked up; otherwise the whole row
     * is swiped and no background is revealed.
     */
    public EnhancedListView setBackgroundResIds(int foregroundResId, int defaultResId, int unplannedResId, int removedResId)
    {
        this.foregroundResId = foregroundResId;
        this.defaultResId = defaultResId;
        this.unplannedResId = unplannedResId;
        this.removedResId = removedResId;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent)
    {
        if (!interactionEnabled) {
            // Converts blockUiIntervalMs to nanoseconds, for example 500 ms to 500,000,000 ns.
            long minimumTimeToUnblockNanos = Config.getLongValue(AppSettings.blockUiIntervalMs) * 1000000L;
            long elapsedNanos = System.nanoTime() - lastDisabledNanos;
            if (elapsedNanos > minimumTimeToUnblockNanos) { // safety switch
                setInteractionEnabled(true);
            }
            else {
                // Within the interval the list intercepts every event, and onTouchEvent swallows
                // it, so neither children nor the list react.
                return true;
            }
        }
        return super.onInterceptTouchEvent(motionEvent);
    }


    @SuppressLint({"ClickableViewAccessibility", "Recycle"})
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        if (!interactionEnabled) { // disable UI interaction entirely
            return true;
        }
        else if (!swipeEnabled) {
            // With swiping off, the list behaves as a plain ListView.
            return super.onTouchEvent(motionEvent);
        }
        boolean consumed = false;
        // Computed on a touch rather than at construction because the width is zero before layout;
        // if half the width is still below 2, it is tried again on the next touch.
        if (slideOffset < 2) {
            slideOffset = getWidth() / 2;
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A press during a touch scroll goes to ListView alone and starts no swipe.
                if (scrolling) {
                    consumed = super.onTouchEvent(motionEvent);
                    break;
                }
                SliderButton sb = (SliderButton) this.findViewById(R.id.all_done_slider);
                if (sb != null) {
                    // Any slider in the list is sent back when a new press begins.
                    sb.slideBack();
                }
                int childCount = getChildCount();
                int[] listViewCoordinates = new int[2];
                getLocationOnScreen(listViewCoordinates);
                // Raw screen coordinates minus the list's screen position give list-local
                // coordinates, the frame that getHitRect of children uses.
                int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                int y = (int) motionEvent.getRawY() - listViewCoordinates[1];

                Rect childRect = new Rect();
                // Children that are header rows are skipped.
                for (int i = Math.max(0, getHeaderViewsCount() - getFirstVisiblePosition()); i < childCount; i++) {

                    // getChildAt counts visible children; with 2 headers and first visible
                    // position 1, the scan starts at child 1, the first non-header row.
                    View child = getChildAt(i);
                    if (child != null) {
                        child.getHitRect(childRect);
                        if (childRect.contains(x, y)) {
                            // Without all four background ids, the whole row is the foreground and
                            // no background view is chosen.
                            if (foregroundResId <= 0 || defaultResId <= 0 || removedResId <= 0 || unplannedResId <= 0) {
                                foregroundView = itemView = child;
                                break;
                            }

                            View r = child.findViewById(foregroundResId);

                            // A row without a foreground subview is swiped as a whole.
                            if (r == null) {
                                foregroundView = child;
                            }
                            else {
                                foregroundView = r;
                            }
                            itemView = child;


                            break;
                        }
                    }
                }

                if (foregroundView != null) {

                    // need to convert to the adapter index in order to avoid adding headers to the index
                    int position = getPositionForView(foregroundView) - getHeaderViewsCount();

                    // position < getCount() keeps the filter from being asked about positions past
                    // the last item; a rejected row clears the tracked views and no
                    // VelocityTracker is obtained.
                    if (swipeFilter == null || (position < getCount() && swipeFilter.canSwipe(position))) {
                        downX = motionEvent.getRawX();
                        downPosition = position;

                        // getItem takes the ListView position, so the header count is added back.
                        Object item = getAdapter().getItem(downPosition + getHeaderViewsCount());

                        if (item instanceof NorlaniaListeElement) {
                            NorlaniaListeElement element = (NorlaniaListeElement) item;

                            int resId;
                            // The background depends on the row type: removed rows, unplanned open
                            // rows and all other rows each use their own view.
                            if (element.getType() == NorlaniaListeElement.ElementType.ELEMENT_ENTFERNT) {
                                resId = removedResId;
                            }
                            else if (element.getType() == NorlaniaListeElement.ElementType.ELEMENT_UNERLEDIGT_UNGEPLANT) {
                                resId = unplannedResId;
                            }
                            else {
                                resId = defaultResId;
                            }
                            revealedView = itemView.findViewById(resId);

                        }
                        // A non-null tracker marks a swipe candidate for the MOVE and UP cases.
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(motionEvent);
                    }
                    else {
                        foregroundView = itemView = null;
                    }
                }
                // The press still reaches ListView for pressed state and clicks, but it is
                // reported as consumed either way.
                super.onTouchEvent(motionEvent);

                consumed = true;
                break;
            }

            case MotionEvent.ACTION_UP: {
                // No candidate was recorded on ACTION_DOWN, so the release is ordinary list input.
                if (velocityTracker == null) {
                    consumed = super.onTouchEvent(motionEvent);
                    break;
                }

                float deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                // Units of 1000 give velocities in pixels per second, the unit of the fling
                // limits.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = Math.abs(velocityTracker.getXVelocity());
                float velocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance rule: with a width of 1000, slideOffset is 500, so a 600-pixel drag
                // dismisses the row.
                if (Math.abs(deltaX) > slideOffset && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                }
                else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity && velocityY < velocityX && swiping && isDirectionAllowed(velocityTracker.getXVelocity()) && deltaX >= slideOffset * 0.2f) {
                    dismiss = true;
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                if (dismiss) {
                    // dismiss
                    animateDismiss(foregroundView, itemView, downPosition, dismissRight);
                    // Cleared only after animateDismiss, which reads it to animate the background
                    // into place.
                    revealedView = null;

                }
                else if (swiping) {
                    // cancel
                    ViewPropertyAnimator animation = foregroundView.animate().translationX(0).alpha(1).setDuration(animTime);
                    animation.setListener(null);

                    if (revealedView != null) {
                        // Moves the background back out, one full width of its own to the left,
                        // and hides it once the animation ends.
                        ViewPropertyAnimator animation2 = revealedView.animate().translationX(-revealedView.getMeasuredWidth()).alpha(1).setDuration(animTime);
                        animation2.setListener(new Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(Animator animation)
                            {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                if (revealedView != null) {
                                    revealedView.setVisibility(INVISIBLE);
                                    revealedView = null;
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation)
                            {
                                onAnimationEnd(animation);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation)
                            {

                            }
                        });
                    }
                }

                // Per-gesture state is reset whichever branch ran, ready for the next press.
                velocityTracker = null;
                downX = 0;
                foregroundView = null;
                itemView = null;
                downPosition = ListView.INVALID_POSITION;
                swiping = false;
                consumed = super.onTouchEvent(motionEvent);

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Moves with no candidate, or during a scroll, stay ordinary list input.
                if (velocityTracker == null || scrolling) {
                    consumed = super.onTouchEvent(motionEvent);
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float translationX = 0;

                if (isDirectionAllowed(deltaX)) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        // Keeps ancestors from taking over the horizontal gesture.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }

                    if (Math.abs(deltaX) > touchSlop) {
                        swiping = true;

                        // Disallow ListView to handle touch events, in order to have
                        // scrolling canceled.
                        requestDisallowInterceptTouchEvent(true);

                        // A copy of the event turned into ACTION_CANCEL makes ListView drop its
                        // pressed state and scrolling for this gesture.
                        MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        super.onTouchEvent(cancelEvent);
                    }
                    translationX = deltaX;
                }
                else {
                    // A move in the wrong direction shifts the reference point, so a later drag is
                    // measured from here, and translationX stays 0, pulling a swiped row back to
                    // its start.
                    downX = motionEvent.getRawX();
                }

                if (swiping) {
                    if (foregroundView != null) {
                        foregroundView.setTranslationX(translationX);
                    }

                    if (revealedView != null) {
                        revealedView.setVisibility(VISIBLE);

                        // The background trails the foreground by the full width: a deltaX of 300
                        // with slideOffset 500 places it at -700.
                        revealedView.setTranslationX(translationX - 2 * slideOffset);
                    }

                    consumed = true;
                }
                else {
                    consumed = super.onTouchEvent(motionEvent);
                }
                break;
            }

            default: {
                consumed = super.onTouchEvent(motionEvent);
            }
        }

        return consumed;
    }

    public void setAnimationCallback(AnimationCallback callback)
    {
        this.animationCallback = callback;
    }
}
