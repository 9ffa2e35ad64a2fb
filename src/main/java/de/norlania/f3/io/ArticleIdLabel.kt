/*
 * Builds "Artikel 2 ID" from index 2; the index is never null here.
 */
package de.norlania.f3.io

object ArticleIdLabel : (Int) -> String {
  override fun invoke(index: Int): String = "Artikel $index ID"
}
