/*
 * Storage accessor for SchluesselTabellenItem that adds one abstract method returning a single
 * item for a code.
 */
package app.dalretor.dao2;

import de.norlania.mediplan.io.room.StorageAccessor;
import de.norlania.mediplan.models.medikationsplan.SchluesselTabellenItem;

public abstract class AbstractSchluesselTabellenItemDao extends StorageAccessor<SchluesselTabellenItem> {
    public abstract SchluesselTabellenItem findByCode(String code);
}
