/*
 * Serves MessageThread records through the DAO from getBesondererHinweisDao and adds a background
 * lookup by documentation reference id.
 */
package app.data.messaging

import android.content.Context
import de.norlania.mediplan.io.room.AppDatabase
import de.norlania.mediplan.io.room.BaseRepository
import de.norlania.mediplan.models.messaging.MessageThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class MessageThreadRepository(private val context: Context) : BaseRepository<MessageThread>() {

    private val dao = AppDatabase
            .getDatabase(context)
            .getBesondererHinweisDao()

    override fun getDao() = dao

    /**
     * The id goes to findByDocumentationRefId on Dispatchers.Default in a fresh scope, and callers
     * await the Deferred for the result or any exception.
     */
    fun loadForAdministration(id: Long) =
            CoroutineScope(Dispatchers.Default).async {
                getDao().findByDocumentationRefId(id)
            }

}
