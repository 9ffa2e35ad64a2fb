/*
 * Places the index after ID, as in "Kunde ID 7", or gives "Kunde ID" when null.
 */
package de.norlania.f3.io

object CustomerIdLabel : (Int?) -> String {
  override fun invoke(index: Int?): String = if (index != null) "Kunde ID $index" else "Kunde ID"
}
