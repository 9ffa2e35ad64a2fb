/*
 * Grid view that reports confirmed single taps to an optional callback and, unless
 * interceptParentTouch is set to false in XML, lets its parent see the same touches. Its touch
 * listener feeds every event into a GestureDetector, whose onSingleTapConfirmed invokes the stored
 * listener. Each call to onInterceptTouchEvent forwards the event to the parent and schedules a
 * copy with a changed action for the then-current parent after 200 ms. The interception result
 * itself is always the base class's.
 */
package de.norlania.f3.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import app.android.ExtensionsKt;

import de.norlania.f3.de.full.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

@SuppressLint("ClickableViewAccessibility")
public final class ImageFullHeightGridView extends ExpandedGridView {
    public static final Companion Companion = new Companion();
    private final boolean interceptParentTouch;
    private Function0<Unit> singleTapListener;
    private final GestureDetector gestureDetector;

    public ImageFullHeightGridView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageFullHeightGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(final MotionEvent e) {
                // Returning true for the down event makes the touch listener consume it, so the
                // detector receives the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                // Fires only once the detector is sure no second tap follows. With no listener
                // set, the tap is still consumed.
                final Function0 listener = ImageFullHeightGridView.this.singleTapListener;
                if (listener != null) {
                    listener.invoke();
                }
                return true;
            }
        });
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ImageFullHeightGridView, 0, 0);

        // Defaults to true when the attribute is missing.
        this.interceptParentTouch = a.getBoolean(R.styleable.ImageFullHeightGridView_interceptParentTouch, true);
        a.recycle();

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                // A consumed event bypasses the grid view's own onTouchEvent.
                return gestureDetector.onTouchEvent(event);
            }

        });
    }

    // Forwards the touch to the parent and cancels it there again after a short delay
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        if (this.interceptParentTouch) {
            View parentView = null;
            final ViewParent parent = this.getParent();
            if (parent instanceof View) {
                parentView = (View)parent;
            }

            if (parentView != null)
            {
                if (event == null) {
                    throw new NullPointerException();
                }
                parentView.dispatchTouchEvent(event);
            }

            // A copy is taken because the delayed task uses it after this method has returned.
            final MotionEvent cancelEvent = MotionEvent.obtain(event);
            cancelEvent.setAction(3);
            final class ParentTouchCancelTask extends Lambda implements Function0 {
                public ParentTouchCancelTask() {
                    super(0);
                }
                public final void run() {
                    View currentParentView = null;
                    // The parent is looked up again when the task runs, so a view detached in the
                    // meantime sends nothing.
                    ViewParent parent = ImageFullHeightGridView.this.getParent();
                    if (parent instanceof View) {
                        currentParentView = (View)parent;
                    }

                    if (currentParentView != null) {
                        currentParentView.dispatchTouchEvent(cancelEvent);
                    }
                }

                @Override
                public Object invoke() {
                    this.run();
                    return Unit.INSTANCE;
                }
            }
            ParentTouchCancelTask task = new ParentTouchCancelTask();
            // A new coroutine scope on the main dispatcher is created for every intercepted event.
            ExtensionsKt.invokeWithDelay((Function0<Unit>)task, 200L, CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()));
        }

        return super.onInterceptTouchEvent(event);
    }

    public final void setOnSingleTapConfirmedListener(final Function0<Unit> listener) {
        // Null clears the callback; taps are then consumed without effect.
        this.singleTapListener = listener;
    }

    public static final class Companion {
        private Companion() {

        }
    }
}
