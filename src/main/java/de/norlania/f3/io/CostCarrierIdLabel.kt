/*
 * Gives "Kostenträger 4 ID" for index 4, or "Kostenträger ID" for null.
 */
package de.norlania.f3.io

object CostCarrierIdLabel : (Int?) -> String {
  override fun invoke(index: Int?): String = if (index != null) "Kostenträger $index ID" else "Kostenträger ID"
}
