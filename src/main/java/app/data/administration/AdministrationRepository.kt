/*
 * Wraps the VerabreichungsDokumentation DAO from AppDatabase and adds one query by dalretorId and
 * EinnahmezeitpunktInfo that runs on Dispatchers.Default and returns a Deferred for the caller to
 * await.
 */
package app.data.administration

import android.content.Context
import app.dalretor.dao.AbstractVerabreichungsDokumentationDao
import de.norlania.mediplan.io.room.AppDatabase
import de.norlania.mediplan.io.room.BaseRepository
import de.norlania.mediplan.models.dalretor.EinnahmezeitpunktInfo
import de.norlania.mediplan.models.dalretor.VerabreichungsDokumentation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class AdministrationRepository(context: Context) : BaseRepository<VerabreichungsDokumentation>() {

    private val dao: AbstractVerabreichungsDokumentationDao =
        AppDatabase
            .getDatabase(context)
            .getDosierungDao()

    override fun getDao() = dao

    /**
     * A fresh scope is created per call, so cancelling the caller does not cancel the query, and
     * any DAO exception is rethrown only on await.
     */
    fun loadForMedication(dalretorId: Long, zeitpunkt: EinnahmezeitpunktInfo) =
        CoroutineScope(Dispatchers.Default).async {
            getDao().findByDalretorAndTime(dalretorId, zeitpunkt)
        }

}
