/*
 * Formats "Bewilligung 3 ID" for index 3, or "Bewilligung ID" when the index is null.
 */
package de.norlania.f3.io

object ApprovalIdLabel : (Int?) -> String {
  override fun invoke(index: Int?): String = if (index != null) "Bewilligung $index ID" else "Bewilligung ID"
}
