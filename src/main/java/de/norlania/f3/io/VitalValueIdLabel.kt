/*
 * Builds "Vitalwert 2 ID" from index 2; the index is required.
 */
package de.norlania.f3.io

object VitalValueIdLabel : (Int) -> String {
  override fun invoke(index: Int): String = "Vitalwert $index ID"
}
