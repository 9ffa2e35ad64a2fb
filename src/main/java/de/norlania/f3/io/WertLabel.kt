/*
 * Maps a number to Wert <n>, so 5 gives Wert 5.
 */
package de.norlania.f3.io

object WertLabel : (Int) -> String {
    fun label(nummer: Int): String {
        return "Wert $nummer"
    }

    override fun invoke(nummer: Int): String {
        return label(nummer)
    }
}
