/*
 * Storage accessor for Dosiereinheit that adds one abstract lookup returning a single entry by
 * code.
 */
package app.dalretor.dao2;

import de.norlania.mediplan.io.room.StorageAccessor;
import de.norlania.mediplan.models.medikationsplan.Dosiereinheit;

public abstract class AbstractDosiereinheitDao extends StorageAccessor<Dosiereinheit> {
    public abstract Dosiereinheit findByCode(String code);
}
