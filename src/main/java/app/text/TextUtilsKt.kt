/*
 * String display helpers: highlight returns a spannable copy with each case-insensitive match of a
 * substring in bold, and truncate cuts text to a length with an optional ellipsis.
 */
package app.text

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import java.util.Locale

fun String.highlight(substring: String): Spanned {
    // todo optimize
    val string = this

    val builder = SpannableStringBuilder(string)

    // Every start index is tested, so overlapping matches each get their own span, and
    // "Aspirin".highlight("pir") yields the range 2..5, whose last value serves as the exclusive
    // span end.
    val occurrences = string.withIndex().mapNotNull {
        val index = it.index

        if (index + substring.length - 1 < string.length &&
            string.lowercase(Locale.getDefault()).substring(
                index,
                index + substring.length) == (substring.lowercase(Locale.getDefault()))
        ) {
            index .. index + substring.length
        } else {
            null
        }
    }

    occurrences.forEach {
        val range = it
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            range.first,
            range.last,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return builder
}

fun String.truncate(length: Int, elipsis: Boolean = false) = truncateFrom(0, length, elipsis)

/**
 * "Ibuprofen".truncate(3, true) gives "Ibu…", while text no longer than start plus length is
 * returned unchanged from start and never gets an ellipsis.
 */
fun String.truncateFrom(start: Int, length: Int, elipsis: Boolean = false) =
    if (this.length > start + length) {
        substring(start until start + length) + if (elipsis) "…" else ""
    } else {
        substring(start)
    }
