/*
 * Applies a batch of read-status sync requests to the local database and acknowledges them.
 * verarbeite marks each request's backendId and mid as read through the database setter that
 * matches its type. It then hands one SyncAckRequest per request that has an id to writeSyncStatus
 * in a single call.
 */
package de.norlania.f3.io

import de.norlania.f3.models.Nachrichtenempfaenger
import de.norlania.f3.models.cupboard.GelesenStatus
import app.log.Logger

data class GelesenStatusSyncRequestGroup(private val syncs: Array<GelesenStatusSyncRequest>) : Nachrichtenempfaenger {

    override fun verarbeite(io: NorlaniaIo) {
        Logger.getLogger().debug(14, "GelesenStatusSyncRequestGroup.process", "Processing ${syncs.size} sync requests!")
        val statuses = mutableListOf<Response>()

        for (sync in syncs) {
            // Any other type changes nothing, but the request is still acknowledged.
            when (sync.type) {
                GelesenStatus.Type.NOTIZ -> io.database.setNotizGelesen(sync.backendId, sync.mid, true)
                GelesenStatus.Type.EREIGNIS -> io.database.setEreignisGelesen(sync.backendId, sync.mid, true)
                GelesenStatus.Type.MASSNAHME -> io.database.setMassnahmeGelesen(sync.backendId, sync.mid, true)
                GelesenStatus.Type.WUNDE -> io.database.setWundeGelesen(sync.backendId, sync.mid, true)
                else -> {}
            }

           sync.id?.let { statuses.add(SyncAckRequest(it)) }
        }

        // This is called even when no acknowledgements were collected.
        io.writeSyncStatus(statuses.toTypedArray())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GelesenStatusSyncRequestGroup

        // Arrays compare by identity by default, so content equality is needed here.
        if (!syncs.contentEquals(other.syncs)) return false

        return true
    }

    override fun hashCode(): Int {
        return syncs.contentHashCode()
    }
}
