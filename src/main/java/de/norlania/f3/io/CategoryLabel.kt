/*
 * Yields "Kategorie 1" for index 1; no ID suffix is appended.
 */
package de.norlania.f3.io

object CategoryLabel : (Int) -> String {
  override fun invoke(index: Int): String = "Kategorie $index"
}
