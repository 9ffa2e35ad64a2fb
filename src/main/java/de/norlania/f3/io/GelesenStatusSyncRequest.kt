/*
 * Holds one read-status sync request made of a backendId, an mid and a GelesenStatus type, with
 * pid and "PUSH" passed on to SyncAction. Requests compare by value.
 */
package de.norlania.f3.io

import de.norlania.f3.models.BackendId
import de.norlania.f3.models.cupboard.GelesenStatus

class GelesenStatusSyncRequest(pid: String?,
                               val backendId: BackendId,
                               val mid: BackendId,
                               val type: GelesenStatus.Type) : SyncAction(pid, "PUSH") {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GelesenStatusSyncRequest

        if (backendId != other.backendId) return false
        if (mid != other.mid) return false
        if (action != other.action) return false
        if (type != other.type) return false

        return true
    }

    /**
     * Hashes the same four fields that equals compares, so equal requests get equal hashes. pid is
     * left out of both, so requests that differ only in pid count as equal.
     */
    override fun hashCode(): Int {
        var result = backendId.hashCode()
        result = 31 * result + mid.hashCode()
        result = 31 * result + action.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }
}
