/*
 * Single-method interface through which an implementer hands out a TaetigkeitsTyp.
 */
package de.norlania.f3.activities.badgeevents;

import de.norlania.f3.models.TaetigkeitsTyp;

public interface TaetigkeitsTypProvider {
    TaetigkeitsTyp getTaetigkeitsTyp();
}
