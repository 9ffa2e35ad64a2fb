/*
 * Small independent Android helpers: converting bitmaps to and from Base64 text, comparing
 * nullable Ints, measuring the navigation bar height, storing parcelable collections in a Bundle
 * and running work in the background. They share no state, and the JvmName annotation fixes the
 * class name Java callers use.
 */
@file:JvmName("ExtensionsKt")

package app.helpers

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.os.Bundle
import android.os.Parcelable
import android.util.Base64
import android.util.DisplayMetrics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream

fun decodeBase64Bitmap(base64: String): Bitmap {
    val decodedString = Base64.decode(base64, Base64.DEFAULT)

    val bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
    // Base64.decode rejects malformed text with IllegalArgumentException. If the bytes are no
    // image, decodeByteArray returns null and this line throws. copy with true yields a mutable
    // bitmap in the same config.
    return bitmap.copy(bitmap.config!!, true)
}

/**
 * Null, empty and whitespace-only strings are treated alike, so "  " becomes null.
 */
fun String?.nullIfBlank(): String? = if (isNullOrBlank()) null else this

/**
 * Definiere Vergleichsfunktion für Integer?:
 * - Zwei Nullwerte sind gleich.
 * - Ein Nullwert ist immer kleiner.
 * - ansonsten den normalen Vergleich.
 */
fun compareNullable(i1: Int?, i2: Int?) = when {
    i1 != null && i2 != null -> i1.compareTo(i2)
    i1 != null -> 1
    i2 != null -> -1
    else -> 0
}

/**
 * Real display height minus usable height, so 2400 real and 2280 usable give 120. Returns 0 when
 * no window manager or display is available.
 */
fun Activity.getNavigationBarHeight(): Int {
    val metrics = DisplayMetrics()
    windowManager?.defaultDisplay?.let {
        it.getRealMetrics(metrics)
        val realHeight = metrics.heightPixels

        @Suppress("DEPRECATION")
        val point = Point()
        it.getSize(point)

        return realHeight - point.y
    }
    return 0
}

fun Bundle.putParcelableList(key: String, list: Collection<Parcelable>) {
    // The values are copied into an ArrayList because putParcelableArrayList only accepts that
    // type.
    putParcelableArrayList(key, ArrayList(list))
}

fun runInCoroutine(runnable: Runnable) {
    // Each call creates a new scope on the Default dispatcher that nothing owns, so the caller
    // neither waits for the runnable nor cancels it.
    CoroutineScope(Dispatchers.Default).launch {
        runnable.run()
    }
}

fun Bitmap.encodeBitmapToBase64(format: Bitmap.CompressFormat, quality: Int): String? {
    val byteArrayOutputStream = ByteArrayOutputStream()
    // A failed compress gives null. Otherwise the bytes become Base64 text, which the DEFAULT flag
    // wraps into lines.
    val result = this.compress(format, quality, byteArrayOutputStream)
    return if (result) {
        Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
    } else {
        null
    }
}
