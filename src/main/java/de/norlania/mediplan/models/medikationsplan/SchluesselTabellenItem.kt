/*
 * Describes one row of a key table as a code with short text, OID and version.
 */
package de.norlania.mediplan.models.medikationsplan

data class SchluesselTabellenItem(
    var id: Long,
    var code: String,
    var kurztext: String,
    var oid: String,
    var version: String
) {
    /**
     * Table and column names for storage; id has no column constant here.
     */
    companion object {
        const val TABLE_NAME = "mediplan_schluessel_tabellen_item"
        const val COL_NAME_CODE = "code"
        const val COL_NAME_KURZTEXT = "kurztext"
        const val COL_NAME_OID = "oid"
        const val COL_NAME_VERSION = "version"
    }
}
