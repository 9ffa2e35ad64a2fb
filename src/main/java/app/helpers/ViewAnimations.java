/*
 * Animates a view's layout height to show and hide it. Collapse shrinks linearly from the current
 * measured height and sets GONE on the final frame. Expand measures a target height, starts at one
 * pixel while visible, grows linearly and ends on WRAP_CONTENT. Both request layout each frame and
 * report changing bounds.
 */
package app.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ViewAnimations {

    /**
     * Collapses an expanded view and sets <code>android:View.GONE</code>
     * @param view the view to collapse
     * @param duration duration of animation in ms
     */
    public static void collapse(final View view, final int duration) {
        collapseWithListener(view, duration, null);
    }

    public static void collapseWithListener(final View view, final int duration, final Animation.AnimationListener animationListener) {
        // Uses the last measured height, so the view must already have been measured; a height of
        // zero leaves nothing to shrink.
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame only hides the view; its layout height keeps the last frame's
                // value until expand sets it again.
                if (interpolatedTime == 1f) {
                    view.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    // Example: an initial height of 200 at interpolatedTime 0.25 gives 200 - 50 =
                    // 150.
                    lp.height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setAnimationListener(animationListener);
        a.setDuration(duration);
        view.startAnimation(a);
    }

    /**
     * Expands a collapsed view and sets <code>android:View.VISIBLE</code>
     * @param view the view to expand
     * @param duration duration of animation in ms
     */
    public static void expand(final View view, final int duration) {
        expandWithListener(view, duration, null);
    }

    private static void expandWithListener(final View view, final int duration, final Animation.AnimationListener animationListener) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();

        // Height 1 is set before the view becomes visible, so it does not appear at full size
        // before the first frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: target 300 at time 0.5 gives 150. Ending on WRAP_CONTENT lets the view
                // resize with later content changes.
                view.getLayoutParams().height = interpolatedTime == 1f ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setAnimationListener(animationListener);
        a.setDuration(duration);
        view.startAnimation(a);
    }
}
