/*
 * Pairs a scanned MediPlan with its scanned page number, or null.
 */
package de.norlania.mediplan.models.scanning

import de.norlania.mediplan.models.medikationsplan.MediPlan

data class ScanResult(
    val mediPlan: MediPlan,
    val gescannteSeiteNummer: Int?
)
