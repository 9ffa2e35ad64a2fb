/*
 * Resolves the id to a Vitalwert attribute via SchulungsDaten.instance, then formats the value
 * with formatVitalwert in that scope.
 */
package de.norlania.f3.io

internal object FieldWriterQuaternary : (String, String) -> String {

    override fun invoke(id: String, value: String): String {
        val formatter = SchulungsDaten.instance
        val vitalwert = formatter.findVitalwertAttribut(id)
        return with(formatter) { vitalwert.formatVitalwert(value) }
    }
}
