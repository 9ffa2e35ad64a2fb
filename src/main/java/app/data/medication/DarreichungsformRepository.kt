/*
 * Wraps the Darreichungsform DAO from AppDatabase and adds a lookup by code that runs on
 * Dispatchers.Default.
 */
package app.data.medication

import android.content.Context
import de.norlania.mediplan.io.room.AppDatabase
import de.norlania.mediplan.io.room.BaseRepository
import de.norlania.mediplan.models.medikationsplan.Darreichungsform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class DarreichungsformRepository(context: Context) : BaseRepository<Darreichungsform>() {

    private val dao = AppDatabase
            .getDatabase(context)
            .getDarreichungsformDao()

    override fun getDao() = dao

    /**
     * Returns a Deferred, and the result or any DAO exception reaches the caller only when it
     * calls await.
     */
    fun findByCode(code: String) = CoroutineScope(Dispatchers.Default).async {
        getDao().findByCode(code)
    }
}
