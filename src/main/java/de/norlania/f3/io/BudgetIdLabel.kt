/*
 * Gives "Budget 5 ID" for index 5, or "Budget ID" when the index is null.
 */
package de.norlania.f3.io

object BudgetIdLabel : (Int?) -> String {
  override fun invoke(index: Int?): String = if (index != null) "Budget $index ID" else "Budget ID"
}
