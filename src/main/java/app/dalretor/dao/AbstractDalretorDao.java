package app.dalretor.dao;

import de.norlania.mediplan.io.room.StorageAccessor;
import de.norlania.mediplan.models.dalretor.Dalretor;

/**
 * Adds no members of its own to StorageAccessor for Dalretor.
 */
public abstract class AbstractDalretorDao extends StorageAccessor<Dalretor> {
}
