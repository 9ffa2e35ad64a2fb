// Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database): not served.
// An in-memory JSON tree (nested maps) in this process; value listeners are told of every change
// under, at or above their path, on the main thread when there is one.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Registration> listeners = new ArrayList<>();
    final Map<String, Object> onDisconnect = new LinkedHashMap<>();
    private long lastPushTime;
    private int pushCounter;

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() { return new DatabaseReference(this, ""); }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, String.join("/", split(path)));
    }

    /**
     * Ignored here; the real client keeps data on disk, and throws if this is called after first
     * use.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /**
     * Does nothing here, unlike the real client, which reconnects.
     */
    public void goOnline() {
    }

    /** Writes what OnDisconnect.setValue left, as the server does when a client goes away. */
    public void goOffline() {
        Map<String, Object> pending;
        synchronized (this) {
            pending = new LinkedHashMap<>(onDisconnect);
            onDisconnect.clear();
        }
        for (Map.Entry<String, Object> e : pending.entrySet()) set(e.getKey(), e.getValue());
    }

    static String[] split(String path) {
        if (path == null) return new String[0];
        return Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    static Object read(Object node, String[] segments) {
        for (String s : segments) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    synchronized Object get(String path) {
        return copy(read(root, split(path)));
    }

    synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
        lastPushTime = now;
        return String.format("-%013d%04d", now, pushCounter);
    }

    void set(String path, Object value) {
        synchronized (this) {
            write(split(path), normalize(value));
        }
        changed(path);
    }

    void update(String path, Map<String, Object> update) {
        synchronized (this) {
            for (Map.Entry<String, Object> e : update.entrySet()) {
                write(split(path + "/" + e.getKey()), normalize(e.getValue()));
            }
        }
        changed(path);
    }

    @SuppressWarnings("unchecked")
    private void write(String[] segments, Object value) {
        Map<String, Object> node = root;
        for (int i = 0; i < segments.length - 1; i++) {
            Object next = node.get(segments[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new LinkedHashMap<String, Object>();
                node.put(segments[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (segments.length == 0) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
        } else if (value == null) {
            node.remove(segments[segments.length - 1]);
        } else {
            node.put(segments[segments.length - 1], value);
        }
        prune(root);
    }

    /** Empty maps do not exist in the tree. */
    private static boolean prune(Map<?, ?> node) {
        node.values().removeIf(v -> v instanceof Map && prune((Map<?, ?>) v));
        return node.isEmpty();
    }

    /** Plain values as the real client stores them: ints become Longs, floats Doubles, TIMESTAMP the time. */
    private static Object normalize(Object value) {
        if (value == null) return null;
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return System.currentTimeMillis();
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) result.put(String.valueOf(e.getKey()), v);
            }
            return result.isEmpty() ? null : result;
        }
        if (value instanceof List) {
            Map<String, Object> result = new LinkedHashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object v = normalize(list.get(i));
                if (v != null) result.put(String.valueOf(i), v);
            }
            return result.isEmpty() ? null : result;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        // Other objects are stored as they are; the real client turns beans into maps and rejects
        // unsupported types.
        return value;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) result.put(String.valueOf(e.getKey()), copy(e.getValue()));
        return result;
    }

    void addListener(Query query, ValueEventListener listener, boolean single) {
        if (!single) {
            synchronized (this) {
                listeners.add(new Registration(query, listener));
            }
        }
        deliver(query, listener);
    }

    synchronized void removeListener(ValueEventListener listener) {
        listeners.removeIf(r -> r.listener == listener);
    }

    /**
     * Listeners fire on every write along their path, even when their value is unchanged; the real
     * client reports only real changes.
     */
    private void changed(String path) {
        String changed = String.join("/", split(path));
        List<Registration> affected = new ArrayList<>();
        synchronized (this) {
            for (Registration r : listeners) {
                if (related(r.query.path, changed)) affected.add(r);
            }
        }
        for (Registration r : affected) deliver(r.query, r.listener);
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private void deliver(Query query, ValueEventListener listener) {
        Looper main = Looper.getMainLooper();
        // On the main thread the listener runs before the call returns; the real client always
        // posts events.
        if (main == null || main.getThread() == Thread.currentThread()) {
            listener.onDataChange(query.snapshot());
        } else {
            new Handler(main).post(() -> listener.onDataChange(query.snapshot()));
        }
    }
}
