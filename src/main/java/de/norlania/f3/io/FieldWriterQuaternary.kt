package de.norlania.f3.io

/**
 * Looks up the Vitalwert for id and formats value for it.
 */
internal object FieldWriterQuaternary : (String, String) -> String {

    override fun invoke(id: String, value: String): String {
        val formatter = StammdatenFormatter.instance
        val vitalwert = formatter.getVitalwert(id)
        return formatter.formatVitalwert(vitalwert, value)
    }
}
