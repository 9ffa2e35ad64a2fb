/*
 * Maps a number to chatraum-<n>, so 3 gives chatraum-3.
 */
package de.norlania.f3.io

object ChatraumLabel : (Int) -> String {
    fun label(nummer: Int): String {
        return "chatraum-$nummer"
    }

    override fun invoke(nummer: Int): String {
        return label(nummer)
    }
}
