/*
 * Single-method interface through which an implementer hands out a Kunde model.
 */
package de.norlania.f3.activities.badgeevents;

import de.norlania.f3.models.Kunde;

public interface BadgeKundeProvider {
    Kunde getKunde();
}
