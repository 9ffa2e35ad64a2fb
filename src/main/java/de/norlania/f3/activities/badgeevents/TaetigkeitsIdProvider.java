/*
 * Single-method interface that returns a TaetigkeitsId from the cupboard models package.
 */
package de.norlania.f3.activities.badgeevents;

import de.norlania.f3.models.cupboard.TaetigkeitsId;

public interface TaetigkeitsIdProvider {
    TaetigkeitsId getTaetigkeitsId();
}
