/*
 * Keeps one Dauer per name in a static map shared by the whole process; a later update with the
 * same name replaces the earlier entry, and every write holds the same lock.
 */
package app.helpers;

import de.norlania.f3.models.cupboard.Dauer;

import java.util.HashMap;

public class DauerCache {

    private static final HashMap<String, Dauer> cache = new HashMap<>();

    private static final Object lock = new Object();
    /** Keeps the latest measured duration under its name. */
    public static void update(final Dauer dauer) {
        synchronized (lock) {
            cache.put(dauer.name(), dauer);
        }
    }
}
