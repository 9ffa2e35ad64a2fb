/*
 * Carries the version number and ts string of the QR code's meta object.
 */
package de.norlania.f3.models

data class RegistrierungQrCodeMetaData(
    val version: Int,
    val ts: String,
)
