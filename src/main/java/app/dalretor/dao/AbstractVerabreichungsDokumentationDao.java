/*
 * Declares the storage accessor for VerabreichungsDokumentation records. It adds one abstract
 * lookup that returns every record for a dalretor id at a given EinnahmezeitpunktInfo as a list.
 */
package app.dalretor.dao;

import de.norlania.mediplan.io.room.StorageAccessor;
import de.norlania.mediplan.models.dalretor.EinnahmezeitpunktInfo;
import de.norlania.mediplan.models.dalretor.VerabreichungsDokumentation;

import java.util.List;

public abstract class AbstractVerabreichungsDokumentationDao extends StorageAccessor<VerabreichungsDokumentation> {
    public abstract List<VerabreichungsDokumentation> findByDalretorAndTime(long dalretorId,
                                                                              EinnahmezeitpunktInfo einnahmezeitpunkt);
}
