/*
 * Acts as a property delegate that keeps a Fragment property in the fragment's arguments Bundle,
 * using the property's name as the key. Writing picks the Bundle put method that matches the
 * runtime type. Reading fetches the value from the Bundle on first access and caches it in the
 * delegate.
 */
package app.android

import android.os.Binder
import android.os.Bundle
import android.os.Parcelable
import androidx.core.app.BundleCompat
import androidx.fragment.app.Fragment
import java.io.Serializable
import kotlin.reflect.KProperty

class FragmentArgument<T : Any> {
    private var value: T? = null

    @Suppress("UNCHECKED_CAST", "ThrowableWneverThrown")
    operator fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        if (value == null) {
            // Read only while the cache is empty; this cast is unchecked, so a stored value of the
            // wrong type fails later, where the caller uses it.
            value = thisRef.arguments?.get(property.name) as T
        }
        // A missing key, or arguments that are null, end in this exception, which names the
        // property.
        return value ?: throw IllegalStateException("Property ${property.name} could not be read")
    }

    operator fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        // Creates the Bundle on the first write so the apply block below runs.
        if (thisRef.arguments == null) {
            thisRef.arguments = Bundle()
        }
        thisRef.arguments?.apply {
            val name = property.name
            // Order matters: String is matched before CharSequence and Bundle before Parcelable,
            // because both also fit the later, broader branch. Types not listed, such as Boolean
            // or Double, throw.
            when (value) {
                is String -> putString(name, value)
                is Int -> putInt(name, value)
                is Short -> putShort(name, value)
                is Long -> putLong(name, value)
                is Byte -> putByte(name, value)
                is ByteArray -> putByteArray(name, value)
                is Char -> putChar(name, value)
                is CharArray -> putCharArray(name, value)
                is CharSequence -> putCharSequence(name, value)
                is Float -> putFloat(name, value)
                is Bundle -> putBundle(name, value)
                is Binder -> BundleCompat.putBinder(this, name, value)
                is Parcelable -> putParcelable(name, value)
                is Serializable -> putSerializable(name, value)
                else -> throw IllegalStateException("Type ${value::class.java.canonicalName} of property $name is not supported")
            }
        }
    }
}
