/*
 * Badge row of type TÄTIGKEIT_BADGE that ties a TaetigkeitsId to an ActivityEntry whose title it
 * shows.
 */
package de.norlania.f3.models.ui;

import de.norlania.f3.models.cupboard.TaetigkeitsId;

public class TaskIdBadgeItem extends BaseItem {

    public final TaetigkeitsId taetigkeitId;
    public final ActivityEntry entry;

    /**
     * The title is entry.title, so entry must be non-null.
     */
    public TaskIdBadgeItem(TaetigkeitsId taetigkeitId, ActivityEntry entry) {
        super(ListItem2.ItemType.TÄTIGKEIT_BADGE, entry.title);
        this.taetigkeitId = taetigkeitId;
        this.entry = entry;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the id and the entry, not ListItem2's title and type; taetigkeitId must be
        // non-null for this call.
        return o instanceof TaskIdBadgeItem && taetigkeitId.equals(((TaskIdBadgeItem) o).taetigkeitId) && entry.equals(((TaskIdBadgeItem) o).entry);
    }

    @Override
    public int hashCode() {
        // Not usable as a key in hash-based collections.
        throw new RuntimeException("hashCode not implemented");
    }
}
