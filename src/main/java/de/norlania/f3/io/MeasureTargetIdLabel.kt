/*
 * Builds the label "Maßnahme-Ziel 3 ID" when given index 3.
 */
package de.norlania.f3.io

object MeasureTargetIdLabel : (Int?) -> String {
  override fun invoke(index: Int?): String = if (index != null) "Maßnahme-Ziel $index ID" else " ID"
}
