// Stand-in for com.google.firebase.database.DataSnapshot (firebase-database): not served; an immutable copy of one node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() { return ref.getKey(); }

    public DatabaseReference getRef() { return ref; }

    /** Maps, Strings, Longs, Doubles and Booleans, as the real client gives them; null where nothing is. */
    public Object getValue() { return value; }

    /**
     * An unchecked cast of the stored value; the real client maps the data onto the class, beans
     * included.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) { return (T) value; }

    public boolean exists() { return value != null; }

    public boolean hasChildren() { return value instanceof Map && !((Map<?, ?>) value).isEmpty(); }

    public boolean hasChild(String path) { return child(path).exists(); }

    public long getChildrenCount() { return value instanceof Map ? ((Map<?, ?>) value).size() : 0; }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.read(value, FirebaseDatabase.split(path)));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child(String.valueOf(e.getKey())), e.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() { return "DataSnapshot { key = " + getKey() + ", value = " + value + " }"; }
}
