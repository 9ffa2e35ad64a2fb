/*
 * Builds "Leistung 2 Anzahl" from index 2; a non-null index is required.
 */
package de.norlania.f3.io

object ServiceCountLabel : (Int) -> String {
  override fun invoke(index: Int): String = "Leistung $index Anzahl"
}
