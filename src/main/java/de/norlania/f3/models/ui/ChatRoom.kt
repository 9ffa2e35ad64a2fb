/*
 * Holds one chat room as a serializable value. Times default to -1 for unset and the unread count
 * defaults to 0. Companion factories fill more or fewer fields, toContentValues flattens every
 * field into a row keyed by the property names, and displayName and isActive derive UI values from
 * the name and the newest message timestamp.
 */
package de.norlania.f3.models.ui

import android.content.ContentValues
import net.dorraro.Clock
import java.io.Serializable
import java.util.concurrent.TimeUnit

class ChatRoom(
    val key: String = "",
    var name: String = "",
    val directMessages: Boolean = false,
    var zuletztGelesen: Long = -1,
    var ungeleseneNachrichten: Int = 0,
    var neuesteNachrichtTimestamp: Long = -1
) : Serializable {
    companion object ChatRoomFactory {
        /**
         * Leaves zuletztGelesen and neuesteNachrichtTimestamp at -1 and the unread count at 0.
         */
        @JvmStatic
        fun erzeuge(key: String, name: String, directMessages: Boolean): ChatRoom {
            return ChatRoom(key, name, directMessages)
        }

        /**
         * Sets only the last-read time, so a direct-message room built here still has timestamp -1
         * and reports isActive false.
         */
        @JvmStatic
        fun erzeugeMitZuletztGelesen(
            key: String,
            name: String,
            directMessages: Boolean,
            zuletztGelesen: Long
        ): ChatRoom {
            return ChatRoom(
                key = key,
                name = name,
                directMessages = directMessages,
                zuletztGelesen = zuletztGelesen
            )
        }

        fun erzeugeVollstaendig(
            key: String,
            name: String,
            directMessages: Boolean,
            zuletztGelesen: Long,
            ungeleseneNachrichten: Int,
            neuesteNachrichtTimestamp: Long
        ): ChatRoom {
            return ChatRoom(
                key = key,
                name = name,
                directMessages = directMessages,
                zuletztGelesen = zuletztGelesen,
                ungeleseneNachrichten = ungeleseneNachrichten,
                neuesteNachrichtTimestamp = neuesteNachrichtTimestamp
            )
        }
    }

    /**
     * Column names equal the property names, and directMessages goes through the Boolean overload
     * of put.
     */
    fun toContentValues(): ContentValues {
        val cv = ContentValues()
        cv.put("key", key)
        cv.put("name", name)
        cv.put("directMessages", directMessages)
        cv.put("zuletztGelesen", zuletztGelesen)
        cv.put("ungeleseneNachrichten", ungeleseneNachrichten)
        cv.put("neuesteNachrichtTimestamp", neuesteNachrichtTimestamp)
        return cv
    }

    /**
     * For direct messages, "Müller, Anna" becomes "Anna Müller"; a name without a comma comes out
     * doubled, as "Anna Anna".
     */
    val displayName: String
        get() {
            // Group rooms show the stored name unchanged.
            if (!directMessages) {
                return name
            } else {
                // "Nachname, Vorname" wird als "Vorname Nachname" angezeigt
                return name.substringAfter(", ") +
                            " " + name.substringBefore(',')
            }
        }

    /**
     * Only direct-message rooms can become inactive. Such a room counts as inactive when its
     * newest message timestamp plus 14 days lies below the current time. With the default
     * timestamp of -1, this always holds.
     */
    val isActive: Boolean
        get() {
            if (directMessages) {
                // Fourteen days are 1,209,600,000 ms, so a timestamp exactly 14 days old still
                // counts as active and one a millisecond older does not.
                val inaktiv = neuesteNachrichtTimestamp +
                        TimeUnit.DAYS.toMillis(14) <
                        Clock.getInstance().currentTimeMillis()
                return !inaktiv
            } else {
                return true
            }
        }

    /**
     * Compares only key and name, ignoring the counters and the direct-message flag, and hashCode
     * uses the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as ChatRoom
        if (key != other.key) return false
        if (name != other.name) return false
        return true
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "ChatRoom(key=$key, name=$name, directMessages=$directMessages, zuletztGelesen=$zuletztGelesen, ungeleseneNachrichten=$ungeleseneNachrichten, neuesteNachrichtTimestamp=$neuesteNachrichtTimestamp)"
    }
}
