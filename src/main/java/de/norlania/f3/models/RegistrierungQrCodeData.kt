package de.norlania.f3.models

/**
 * {"meta":{"version":1,"ts":""},"otcode":"<einmal-passwort>",
 * "konf":{"host":"<https://backend-adresse/<xyz>","pflegedienst":"<pflegedienst>"},
 * "blob":"<base64-encoded-datenblob>"}
 */
data class RegistrierungQrCodeData(
    val meta: RegistrierungQrCodeMetaData,
    val otcode: String,
    val konf: RegistrierungQrCodeConfData,
    val blob: String,
) {
    /**
     * Liefert den Datenblob direkt in einen gültigen Json Block eingebettet.
     */
    fun blobJson(): String = """{ "blob": "$blob" }"""

    companion object {
        /**
         * Erstellt ein gefülltes QrCode Datenobjekt für die Aktivierung an einem Schulungsserver.
         * @param eCode ist der OneTime-Code für die Aktivierung (als String)
         */
        @JvmStatic
        fun fürSchulung(eCode: String): RegistrierungQrCodeData {
            // A training activation has no real metadata: version 0 and an empty ts.
            val m = RegistrierungQrCodeMetaData(0, "")
            // Fixed host and pflegedienst "schulung" instead of values from a scanned code. The
            // blob stays empty.
            val k = RegistrierungQrCodeConfData("host", "schulung")
            return RegistrierungQrCodeData(m, eCode, k, "")
        }

    }
}
