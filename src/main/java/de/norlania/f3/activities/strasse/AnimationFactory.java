package de.norlania.f3.activities.strasse;

import android.animation.Animator;

/**
 * Supplies carousel animators, either without a target or moving to a given row index.
 */
public interface AnimationFactory {
    /**
     * Create an animator.
     * @return The animator.
     */
    Animator createAnimator();

    /**
     * Create an animator that animates to toIndex.
     * @param toIndex   The index the animator should animate to.
     * @return          The animator that will animate to the desired index.
     */
    Animator createAnimatorAt(int toIndex);
}
