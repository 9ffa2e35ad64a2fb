/*
 * Storage accessor for Darreichungsform that adds one abstract lookup of a single entry by code.
 */
package app.dalretor.dao2;

import de.norlania.mediplan.io.room.StorageAccessor;
import de.norlania.mediplan.models.medikationsplan.Darreichungsform;

public abstract class AbstractDarreichungsformDao extends StorageAccessor<Darreichungsform> {
    public abstract Darreichungsform findByCode(String code);
}
