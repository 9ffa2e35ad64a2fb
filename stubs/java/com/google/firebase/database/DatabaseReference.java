// Stand-in for com.google.firebase.database.DatabaseReference (firebase-database): not served; reads and writes the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    /** The last path segment; null for the root. */
    public String getKey() {
        if (path.isEmpty()) return null;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference getParent() {
        if (path.isEmpty()) return null;
        int i = path.lastIndexOf('/');
        return new DatabaseReference(database, i < 0 ? "" : path.substring(0, i));
    }

    public DatabaseReference getRoot() { return new DatabaseReference(database, ""); }

    /**
     * No check of the path; the real client throws DatabaseException for characters such as . # $
     * [ ].
     */
    public DatabaseReference child(String child) {
        String joined = String.join("/", FirebaseDatabase.split(path + "/" + child));
        return new DatabaseReference(database, joined);
    }

    /** A new child under a key that sorts by creation time. */
    public DatabaseReference push() { return child(database.nextPushKey()); }

    /**
     * The write is done before the call returns, and the task is already complete; the real task
     * completes when the server confirms it.
     */
    public Task<Void> setValue(Object value) {
        database.set(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() { return setValue(null); }

    public Task<Void> updateChildren(Map<String, Object> update) {
        database.update(path, update);
        return Tasks.forResult(null);
    }

    public OnDisconnect onDisconnect() { return new OnDisconnect(this); }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).database == database
                && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() { return path.hashCode(); }

    @Override
    public String toString() { return "/" + path; }
}
