// Stand-in for com.google.firebase.database.OnDisconnect (firebase-database): not served; the in-memory database never disconnects, so the value is kept and written by FirebaseDatabase.goOffline().
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) { this.ref = ref; }

    public Task<Void> setValue(Object value) {
        ref.database.onDisconnect.put(ref.path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() { return setValue(null); }

    public Task<Void> cancel() {
        ref.database.onDisconnect.remove(ref.path);
        return Tasks.forResult(null);
    }
}
