/*
 * Saves a batch of NotizSyncRequest objects through a NorlaniaIo, each Notiz together with its
 * history entries, then writes one sync-status array back. A slot holds a SyncAckRequest only when
 * the save succeeded and the request had an id; otherwise it stays null, so the array lines up
 * index for index with the input. Equality, hash and string form follow the array contents.
 */
package de.norlania.f3.io

import app.log.Logger
import de.norlania.f3.models.Nachrichtenempfaenger
import de.norlania.f3.models.ParseNotizResult
import java.text.ParseException

class NotizSyncRequestGroup(private val notizSyncs: Array<NotizSyncRequest>) : Nachrichtenempfaenger {

    override fun verarbeite(io: NorlaniaIo) {
        Logger.getLogger().debug(14, "NotizSyncRequestGroup.process", "Processing ${notizSyncs.size} sync requests!")
        val result = arrayOfNulls<Response>(notizSyncs.size)
        notizSyncs.forEachIndexed { index, sync ->
            val notiz = sync.notiz
            val verlaufEinträge = sync.verlaufEinträge
            try {
                // Each request is saved in its own call, so a ParseException skips only this
                // request and the loop goes on with the next one.
                io.saveNotizen(mutableSetOf(ParseNotizResult(notiz, verlaufEinträge)))
            } catch (e: ParseException) {
                Logger.getLogger().error(4, "NotizSyncRequestGroup.process", "Kann $notiz nicht speichern. ${e.message}")
                return@forEachIndexed
            }
            when (val id = sync.id) {
                null -> {// Do nothing
                }
                else -> result[index] = SyncAckRequest(id)
            }
        }
        // Written once after the loop, even when every slot is still null.
        io.writeSyncStatus(result)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as NotizSyncRequestGroup

        if (!notizSyncs.contentEquals(other.notizSyncs)) return false

        return true
    }

    override fun hashCode(): Int {
        return notizSyncs.contentHashCode()
    }

    override fun toString(): String {
        return notizSyncs.contentToString()
    }
}
