/*
 * Carries the host and pflegedienst values of the QR code's konf object.
 */
package de.norlania.f3.models

data class RegistrierungQrCodeConfData(
    val host: String,
    val pflegedienst: String,
)
