/*
 * Maps a number to Zugangsnummer <n>, and invoke and label return the same text.
 */
package de.norlania.f3.io

object ZugangsnummerLabel : (Int) -> String {
    fun label(nummer: Int): String {
        return "Zugangsnummer $nummer"
    }

    override fun invoke(nummer: Int): String {
        return label(nummer)
    }
}
