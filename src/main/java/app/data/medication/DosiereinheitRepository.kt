/*
 * Wraps the Dosiereinheit DAO from AppDatabase and adds a lookup by code that runs on
 * Dispatchers.Default.
 */
package app.data.medication

import android.content.Context
import de.norlania.mediplan.io.room.AppDatabase
import de.norlania.mediplan.io.room.BaseRepository
import de.norlania.mediplan.models.medikationsplan.Dosiereinheit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class DosiereinheitRepository(context: Context) : BaseRepository<Dosiereinheit>() {

    private val dao = AppDatabase
            .getDatabase(context)
            .getDosiereinheitDao()

    override fun getDao() = dao

    /**
     * Each call starts its own unparented scope, so the query outlives a cancelled caller, and the
     * caller must await the Deferred for the result.
     */
    fun findByCode(code: String) = CoroutineScope(Dispatchers.Default).async {
        getDao().findByCode(code)
    }
}
