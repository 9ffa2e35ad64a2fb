/*
 * Holds a chat message along with the table and column names used to store it, plus an edit helper
 * and a timestamp comparator.
 */
package de.norlania.mediplan.models.messaging

import java.util.Comparator

data class Message(
    var id: Long?,
    val author: String,
    val content: String,
    val timestampCreated: Long
) {
    /**
     * Copies every field except content, so the id and creation time survive an edit.
     */
    fun editiert(newContent: String) =
        Message(
            id = id,
            author = author,
            content = newContent,
            timestampCreated = timestampCreated
        )

    companion object {
        const val TABLE_NAME = "messages"
        const val COL_NAME_AUTHOR = "author"
        const val COL_NAME_CONTENT = "content"
        const val COL_NAME_TIMESTAMP_CREATED = "timestamp_created"

        // Nulls sort first, then the oldest message; equal timestamps compare as 0.
        object SortComparator : Comparator<Message> {
            override fun compare(a: Message?, b: Message?): Int {
                return when {
                    a == null && b == null -> 0
                    a == null -> -1
                    b == null -> 1
                    else -> a.timestampCreated.compareTo(b.timestampCreated)
                }
            }
        }
    }
}
