/*
 * Builds "Vitalwert 2 Messung" from index 2; the index is required.
 */
package de.norlania.f3.io

object VitalMeasurementLabel : (Int) -> String {
  override fun invoke(index: Int): String = "Vitalwert $index Messung"
}
