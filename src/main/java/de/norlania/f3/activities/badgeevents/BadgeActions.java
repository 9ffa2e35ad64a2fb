/*
 * Interface pairing an action callback, onAction, with a boolean query, isActionable.
 */
package de.norlania.f3.activities.badgeevents;

public interface BadgeActions {
    void onAction();

    boolean isActionable();
}
