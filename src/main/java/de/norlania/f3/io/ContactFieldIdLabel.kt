/*
 * Yields "Kontaktfeld 2 ID" for index 2; the index is non-null.
 */
package de.norlania.f3.io

object ContactFieldIdLabel : (Int) -> String {
  override fun invoke(index: Int): String = "Kontaktfeld $index ID"
}
