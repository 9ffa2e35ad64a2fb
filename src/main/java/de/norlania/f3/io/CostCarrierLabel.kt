/*
 * Gives "Kostenträger 4" for index 4, or plain "Kostenträger" for null.
 */
package de.norlania.f3.io

object CostCarrierLabel : (Int?) -> String {
  override fun invoke(index: Int?): String = if (index != null) "Kostenträger $index" else "Kostenträger"
}
