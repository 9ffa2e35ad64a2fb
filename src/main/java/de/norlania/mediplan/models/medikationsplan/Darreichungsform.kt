/*
 * Holds one row of the mediplan_darreichungsform table. The companion's constants give the table
 * and column names for database code, and no column constant is declared for id.
 */
package de.norlania.mediplan.models.medikationsplan

data class Darreichungsform(
        var id : Long,
        var code : String,
        var kurztext : String,
        var oid : String,
        var version : String,
        var bezeichnung : String,
        var hinweis : Boolean ) {

    companion object {
        const val TABLE_NAME = "mediplan_darreichungsform"

        const val COL_NAME_CODE = "code"
        const val COL_NAME_KURZTEXT = "kurztext"
        const val COL_NAME_OID = "oid"
        const val COL_NAME_VERSION = "version"
        const val COL_NAME_BEZEICHUNG = "bezeichnung"
        const val COL_NAME_HINWEIS = "hinweis"
    }
}
