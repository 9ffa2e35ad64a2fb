/*
 * Carries one Notiz, its history entries and a list of berids as a sync action with an optional id
 * and an action string. Equality and hash compare all five values, while toString prints only the
 * three payload fields and leaves id and action out.
 */
package de.norlania.f3.io

import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag
import de.norlania.f3.models.cupboard.Notiz

class NotizSyncRequest(id: String?, action: String, val notiz: Notiz, val verlaufEinträge: Set<EreignisVerlaufEintrag>, val berids: List<String>) : SyncAction(id, action) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means an instance of a subclass never equals this one, which keeps
        // equals symmetric.
        if (other?.javaClass != javaClass) return false
        other as NotizSyncRequest

        if (id != other.id) return false
        if (action != other.action) return false
        if (notiz != other.notiz) return false
        if (verlaufEinträge != other.verlaufEinträge) return false
        if (berids != other.berids) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + action.hashCode()
        result = 31 * result + notiz.hashCode()
        result = 31 * result + verlaufEinträge.hashCode()
        result = 31 * result + berids.hashCode()
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("NotizSyncRequest(")
        sb.append("notiz").append("=").append(notiz).append(", ")
        // The escape writes the umlaut so the label matches the property name whatever the source
        // encoding.
        sb.append("verlaufEintr\u00e4ge").append("=").append(verlaufEinträge).append(", ")
        sb.append("berids").append("=").append(berids)
        sb.append(")")
        return sb.toString()
    }
}
