/*
 * Reads and writes one key of a fragment's argument Bundle as a delegated property. getValue
 * returns the default only when the key is absent, so a stored null stays null. setValue creates
 * the Bundle if needed and picks the typed put method by the value's runtime type.
 */
package app.helpers;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import androidx.core.app.BundleCompat;
import androidx.fragment.app.Fragment;

import kotlin.reflect.KProperty;

import java.io.Serializable;

/**
 * Property delegate whose value is read from and stored in the Fragment arguments.
 *
 * @property argumentKey Key identifier of argument of Fragment
 * @property defaultValue Value which is used as default return value in case there is no argument
 */
public final class FragmentArgumentDelegate <T> {
    private final String argumentKey;
    private final T defaultValue;

    public FragmentArgumentDelegate(String key, T defaultValue) {
        this.argumentKey = key;
        this.defaultValue = defaultValue;
    }

    public T getValue(Fragment thisRef, KProperty<?> property) {
        // Fetch the arguments
        Bundle bundle = thisRef.getArguments();

        T element = null;
        // Whether the key is present decides the result, not whether its value is non-null: after
        // setValue(null) the key exists, so getValue returns null instead of the default.
        if (bundle != null && bundle.containsKey(argumentKey)) {
            Bundle arguments = thisRef.getArguments();
            Object nullableElement;
            if (arguments == null) {
                nullableElement = null;
            } else {
                nullableElement = arguments.get(argumentKey);
            }
            // The cast is unchecked, so a stored value of another type fails only where the caller
            // uses it as T.
            element = nullableElement != null ? (T) nullableElement : null;
        } else {
            element = defaultValue;
        }

        return element;
    }

    public void setValue(Fragment thisRef, KProperty<?> property, T value) {
        // Fetch the arguments
        if (thisRef.getArguments() == null) {
            thisRef.setArguments(new Bundle());
        }
        Bundle bundle = thisRef.getArguments();
        if (bundle == null) {
            return;
        }

        // Order matters: String is matched before CharSequence and Serializable, and Bundle before
        // Parcelable, since each also fits the broader later checks. A Double, which has no branch
        // of its own, ends up in putSerializable.
        if (value != null) {
            if (value instanceof Boolean) {
                bundle.putBoolean(argumentKey, (Boolean) value);
            } else if (value instanceof String) {
                bundle.putString(argumentKey, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(argumentKey, ((Number) value).intValue());
            } else if (value instanceof Short) {
                bundle.putShort(argumentKey, ((Number) value).shortValue());
            } else if (value instanceof Long) {
                bundle.putLong(argumentKey, ((Number) value).longValue());
            } else if (value instanceof Byte) {
                bundle.putByte(argumentKey, ((Number) value).byteValue());
            } else if (value instanceof byte[]) {
                bundle.putByteArray(argumentKey, (byte[]) value);
            } else if (value instanceof Character) {
                bundle.putChar(argumentKey, (Character) value);
            } else if (value instanceof char[]) {
                bundle.putCharArray(argumentKey, (char[]) value);
            } else if (value instanceof CharSequence) {
                bundle.putCharSequence(argumentKey, (CharSequence) value);
            } else if (value instanceof Float) {
                bundle.putFloat(argumentKey, ((Number) value).floatValue());
            } else if (value instanceof Bundle) {
                bundle.putBundle(argumentKey, (Bundle) value);
            } else if (value instanceof Binder) {
                BundleCompat.putBinder(bundle, argumentKey, (IBinder) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(argumentKey, (Parcelable) value);
            } else if (value instanceof Serializable) {
                bundle.putSerializable(argumentKey, (Serializable) value);
            } else {
                // Values that are neither a listed type, Parcelable nor Serializable are rejected
                // here.
                throw new IllegalStateException("Type for key '" + argumentKey + "' is not supported");
            }
        } else {
            // A null is stored as a null Parcelable so the key still exists and overrides the
            // default.
            bundle.putParcelable(argumentKey, null);
        }
    }
}
