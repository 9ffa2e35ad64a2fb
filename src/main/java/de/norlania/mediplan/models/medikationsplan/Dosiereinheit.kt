/*
 * Holds one row of the mediplan_dosiereinheit table, with the companion giving its table and
 * column names. The column for unterstützt is spelled unterstuetzt, so queries must use the
 * constant rather than the property name.
 */
package de.norlania.mediplan.models.medikationsplan

data class Dosiereinheit(
        var id : Long,
        var code : String,
        var kurztext : String,
        var oid : String,
        var version : String,
        var bedeutung : String,
        var unterstützt : Boolean) {
    companion object {
        const val TABLE_NAME = "mediplan_dosiereinheit"

        const val COL_NAME_CODE = "code"
        const val COL_NAME_KURZTEXT = "kurztext"
        const val COL_NAME_OID = "oid"
        const val COL_NAME_VERSION = "version"
        const val COL_NAME_BEDEUTUNG = "bedeutung"
        const val COL_NAME_UNTERSTUETZT = "unterstuetzt"
    }
}
