/*
 * Gives "Leistung 2 ID" for index 2, or "Leistung ID" when the index is null.
 */
package de.norlania.f3.io

object ServiceIdLabel : (Int?) -> String {
  override fun invoke(index: Int?): String = if (index != null) "Leistung $index ID" else "Leistung ID"
}
