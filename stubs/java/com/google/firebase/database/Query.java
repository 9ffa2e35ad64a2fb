// Stand-in for com.google.firebase.database.Query (firebase-database): not served; a view on the in-memory tree, filtered by orderByChild/startAt/equalTo.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each builder call returns a copy with the filter set; snapshot filters the stored map only when
 * orderByChild was given, and returns null if no entry passes.
 */
public class Query {
    final FirebaseDatabase database;
    final String path;
    String orderChild;
    Object startAt;
    Object equalTo;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(database, path);
        q.orderChild = orderChild;
        q.startAt = startAt;
        q.equalTo = equalTo;
        return q;
    }

    public Query orderByChild(String child) {
        Query q = copy();
        q.orderChild = child;
        return q;
    }

    public Query startAt(String value) { Query q = copy(); q.startAt = value; return q; }

    public Query startAt(double value) { Query q = copy(); q.startAt = value; return q; }

    public Query startAt(boolean value) { Query q = copy(); q.startAt = value; return q; }

    public Query equalTo(String value) { Query q = copy(); q.equalTo = value; return q; }

    public Query equalTo(double value) { Query q = copy(); q.equalTo = value; return q; }

    public Query equalTo(boolean value) { Query q = copy(); q.equalTo = value; return q; }

    public DatabaseReference getRef() { return new DatabaseReference(database, path); }

    /** Everything is held in memory, so it is always in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }

    DataSnapshot snapshot() {
        Object value = database.get(path);
        if (orderChild != null && value instanceof Map) {
            Map<String, Object> filtered = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = FirebaseDatabase.read(e.getValue(), FirebaseDatabase.split(orderChild));
                if (equalTo != null && !same(v, equalTo)) continue;
                if (startAt != null && (v == null || compare(v, startAt) < 0)) continue;
                filtered.put(String.valueOf(e.getKey()), e.getValue());
            }
            // Kept entries stay in the stored map's order, unlike Firebase, which sorts children
            // by the ordered child's value.
            value = filtered.isEmpty() ? null : filtered;
        }
        return new DataSnapshot(getRef(), value);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return a.equals(b);
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
