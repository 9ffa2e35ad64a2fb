/*
 * Interface exposing a Taetigkeit together with two state flags, isActive and isPaused.
 */
package de.norlania.f3.activities.badgeevents;

import de.norlania.f3.models.Taetigkeit;

public interface BadgeTaetigkeitSource {
    Taetigkeit getTaetigkeit();

    boolean isActive();

    boolean isPaused();
}
