/*
 * Maps a number to Wundfoto <n> ID, so 2 gives Wundfoto 2 ID.
 */
package de.norlania.f3.io

object WundfotoLabel : (Int) -> String {
    fun label(nummer: Int): String {
        return "Wundfoto $nummer ID"
    }

    override fun invoke(nummer: Int): String {
        return label(nummer)
    }
}
