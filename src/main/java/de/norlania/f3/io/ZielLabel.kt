/*
 * Builds Ziel <n> ID, or Ziel ID when the number is null.
 */
package de.norlania.f3.io

object ZielLabel : (Int?) -> String {
    override fun invoke(nummer: Int?): String {
        return if (nummer == null) "Ziel ID" else "Ziel $nummer ID"
    }
}
