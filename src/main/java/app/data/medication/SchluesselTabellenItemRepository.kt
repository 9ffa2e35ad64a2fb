/*
 * Wraps the SchluesselTabellenItem DAO from AppDatabase and adds a background lookup by code,
 * returned as a Deferred.
 */
package app.data.medication

import android.content.Context
import de.norlania.mediplan.io.room.AppDatabase
import de.norlania.mediplan.io.room.BaseRepository
import de.norlania.mediplan.models.medikationsplan.SchluesselTabellenItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class SchluesselTabellenItemRepository(context: Context) : BaseRepository<SchluesselTabellenItem>() {

    private val dao = AppDatabase
            .getDatabase(context)
            .getSchluesselTabellenItemDao()

    override fun getDao() = dao

    /**
     * The code string goes to the DAO unchanged, the query runs on Dispatchers.Default, and its
     * result or exception arrives on await.
     */
    fun findByCode(code: String) = CoroutineScope(Dispatchers.Default).async {
        getDao().findByCode(code)
    }
}
