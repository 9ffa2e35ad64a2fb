/*
 * Builds the label "Artikel 2 Anzahl" from index 2; the index cannot be null.
 */
package de.norlania.f3.io

object ArticleCountLabel : (Int) -> String {
  override fun invoke(index: Int): String = "Artikel $index Anzahl"
}
