/*
 * Yields "Kontakt 2 ID" for index 2, or "Kontakt ID" when the index is null.
 */
package de.norlania.f3.io

object ContactIdLabel : (Int?) -> String {
  override fun invoke(index: Int?): String = if (index != null) "Kontakt $index ID" else "Kontakt ID"
}
