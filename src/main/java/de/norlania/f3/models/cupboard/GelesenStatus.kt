/*
 * Holds a read-status record with its backendId, mid, booked flag and type, plus string constants
 * for those properties. The Type enum maps each kind of entry to the attribute name it is keyed
 * by.
 */
package de.norlania.f3.models.cupboard

import de.norlania.f3.models.BackendId

data class GelesenStatus(
        /**
         * Die ID, wie sie im Backend verwendet wird.
         */
        var backendId: BackendId? = null,
        var mid: BackendId? = null,
        var gebucht: Boolean = false,
        var type: Type? = null
) : BaseFieldsIdTimestamp() {


    companion object {
        const val BACKEND_ID_FIELD = "backendId"
        const val MID_FIELD = "mid"
        const val GEBUCHT_FIELD = "gebucht"
        const val TYPE_FIELD = "type"
        const val TYPE_TOKEN_WUNDE = "wunddoku"
    }

    enum class Type {
        NOTIZ,
        EREIGNIS,
        MASSNAHME,
        WUNDE;

        /**
         * WUNDE shares "veid" with EREIGNIS, so attrName alone cannot tell those two types apart.
         */
        fun attrName(): String {
            return when (this) {
                NOTIZ -> "ntzid"
                EREIGNIS, WUNDE -> "veid"
                MASSNAHME -> "manid"
            }
        }
    }
}
