package de.norlania.f3.activities.strasse;

/**
 * Receives each animation step as the animator advances.
 */
public interface ProgressListener {
    /**
     * Will be called for progress made by the animator.
     * @param phase   The progress of the animation phase.
     * @param offset  The offset to advance by.
     */
    void onProgress(float phase, float offset);
}
