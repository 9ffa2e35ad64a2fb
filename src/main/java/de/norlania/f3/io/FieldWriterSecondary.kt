/*
 * Same steps as FieldWriterPrimary: finds the Leistung for the id in SchulungsDaten.instance and
 * formats the value with getLeistungNameWithCount.
 */
package de.norlania.f3.io

internal object FieldWriterSecondary : (String, String) -> String {

    override fun invoke(id: String, value: String): String {
        val formatter = SchulungsDaten.instance
        val leistung = formatter.findLeistung(id)
        return with(formatter) { leistung.getLeistungNameWithCount(value) }
    }
}
