/*
 * Gives "Eigenschaft 6 ID" for index 6, or "Eigenschaft ID" for null.
 */
package de.norlania.f3.io

object PropertyIdLabel : (Int?) -> String {
  override fun invoke(index: Int?): String = if (index != null) "Eigenschaft $index ID" else "Eigenschaft ID"
}
