/*
 * Holds small Android and coroutine helpers that other code calls as extensions or plain
 * functions. The two coroutine helpers launch into a scope the caller supplies and return the Job,
 * so cancelling either one drops work that has not run yet. The TypedArray helper recycles the
 * array as soon as the caller's block returns, so the block must not keep the array.
 */
package app.android

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.annotation.StyleableRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
fun TextView.setTextAppearanceCompat(@StyleRes resId: Int) {
    // API 23 and later use the overload without a Context; older releases need the deprecated
    // overload that takes a Context, which is why the deprecation warning is suppressed.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        setTextAppearance(resId)
    } else {
        setTextAppearance(context, resId)
    }
}

/**
 * Copies the items by index from 0 to count minus 1, using getItem for each position.
 */
fun <T> ArrayAdapter<T>.toList() = List(count, this::getItem)

/**
 * Kotlin names of ViewUtilsKt.setVisible / isVisible (VISIBLE or GONE), as extension and as plain
 * function.
 */
fun View.setVisible(visible: Boolean) = ViewUtilsKt.setVisible(this, visible)

@JvmName("setVisibleOf")
fun setVisible(view: View, visible: Boolean) = ViewUtilsKt.setVisible(view, visible)

fun isVisible(view: View): Boolean = ViewUtilsKt.isVisible(view)

/** Kotlin name of ViewUtilsKt.setBottomMargin (pixels). */
fun View.setBottomMargin(px: Int) = ViewUtilsKt.setBottomMargin(this, px)

// Checks the condition every frequency interval until it holds or the duration runs out.
fun (() -> Unit).invokeAsSoonAs(
    condition: () -> Boolean,
    frequencyMilliseconds: Long,
    durationMilliseconds: Long,
    scope: CoroutineScope
): Job = scope.launch {
    var durationLeft = durationMilliseconds
    // A duration of zero or less ends the job without checking the condition even once.
    if (durationMilliseconds <= 0) {
        cancel()
    } else {
        // The first check comes only after one interval has passed, not at once.
        delay(frequencyMilliseconds)
        while (true) {
            if (condition()) {
                this@invokeAsSoonAs.invoke()
                // Cancelling here makes the next delay throw CancellationException, which ends the
                // loop after a single invocation.
                cancel()
            } else {
                // Example: with frequency 100 and duration 250, failed checks at 100, 200 and 300
                // leave 150, 50 and then -50, so the job stops after three checks.
                durationLeft -= frequencyMilliseconds
            }
            if (durationLeft <= 0) {
                cancel()
                break
            } else {
                delay(frequencyMilliseconds)
            }
        }
    }
}

fun (() -> Unit).invokeWithDelay(
    delayMilliseconds: Long,
    scope: CoroutineScope
): Job = scope.launch {
    // If the scope is cancelled during the delay, the lambda never runs.
    delay(delayMilliseconds)
    this@invokeWithDelay.invoke()

}

inline fun obtainTypedArray(
    context: Context,
    attributeSet: AttributeSet?,
    @StyleableRes defStyleAttr: IntArray,
    crossinline typedArrayLambda: TypedArray.() -> Unit
) {
    // The IntArray passed as defStyleAttr is the list of attributes to resolve, and both
    // default-style arguments are 0, so values come only from the attribute set and the theme.
    context.theme.obtainStyledAttributes(
        attributeSet,
        defStyleAttr,
        0,
        0
    ).apply {
        typedArrayLambda()
        recycle()
    }
}
