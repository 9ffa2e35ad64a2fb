/*
 * Serves Message records through the DAO from getAutorDao and adds a background findByThread query
 * for a given MessageThread.
 */
package app.data.messaging

import android.content.Context
import de.norlania.mediplan.io.room.AppDatabase
import de.norlania.mediplan.io.room.BaseRepository
import de.norlania.mediplan.models.messaging.Message
import de.norlania.mediplan.models.messaging.MessageThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class MessageRepository(context: Context) : BaseRepository<Message>() {

    private val dao = AppDatabase
            .getDatabase(context)
            .getAutorDao()
    override fun getDao() = dao

    /**
     * The thread object is passed to the DAO as is, and the Deferred runs on Dispatchers.Default
     * in a new scope not tied to the caller.
     */
    fun loadForThread(thread: MessageThread) = CoroutineScope(Dispatchers.Default).async {
        getDao().findByThread(thread)
    }

}
