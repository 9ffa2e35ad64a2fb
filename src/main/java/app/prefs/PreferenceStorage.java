/*
 * Stores key/value settings in a private Android SharedPreferences file and serves them as a
 * config source through getValue, setValue and invalidate. Typed reads pass straight to the
 * preferences. Each typed write first checks an optional allow-list of keys and silently drops any
 * key outside it; an empty allow-list admits every key. Writes and removals use commit, so they
 * are persisted synchronously before returning.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import de.norlania.core.app.ConfigSource;

import java.util.HashSet;
import java.util.Set;

public class PreferenceStorage implements ConfigSource {
    private final SharedPreferences prefs;
    /**
     * Keys that writes may touch, where empty means unrestricted. The set is kept as passed, not
     * copied.
     */
    private final Set<String> allowedKeys;

    public PreferenceStorage(Context context, String name) {
        // An empty allow-list disables filtering, so this storage accepts writes to any key.
        this(context, name, new HashSet<String>());
    }

    public PreferenceStorage(Context context, String name, Set<String> allowedKeys) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.allowedKeys = allowedKeys;
    }

    /**
     * True when a write must be skipped, meaning the list is non-empty and lacks the key. With
     * allowedKeys {"volume"}, writeInt("volume", 3) is stored but writeInt("theme", 1) is ignored.
     */
    private boolean isFiltered(String key) {
        return !(allowedKeys.isEmpty() || allowedKeys.contains(key));
    }

    @Override
    public String getName() {
        return "SimpleStorage";
    }

    @Override
    public String getValue(String pk) {
        // Returns null when the key is absent; reads are never filtered.
        return readString(pk, null);
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void invalidate(String pk) {
        // Removal bypasses the allow-list, so any key can be invalidated.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(pk);
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void setValue(String pk, String value) {
        // Goes through writeString, so the allow-list applies and a filtered key keeps its stored
        // value.
        writeString(pk, value);
    }

    /**
     * Has no body because every read in this class queries the preferences directly and nothing is
     * cached here.
     */
    @Override
    public void reload() {

    }

    @SuppressLint("CommitPrefEdits")
    public void clear() {
        // Clears every key, including ones outside the allow-list.
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public boolean containsKey(String key) {
        return prefs.contains(key);
    }

    public int readInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long readLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String readString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public Set<String> readStringSet(String key, Set<String> defaultValue) {
        return prefs.getStringSet(key, defaultValue);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @SuppressLint("CommitPrefEdits")
    public void writeInt(String key, int value) {
        if (isFiltered(key)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void writeLong(String key, long value) {
        if (isFiltered(key)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void writeString(String key, String value) {
        if (isFiltered(key)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void writeStringSet(String key, Set<String> value) {
        if (isFiltered(key)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void writeBoolean(String key, boolean value) {
        if (isFiltered(key)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

}
