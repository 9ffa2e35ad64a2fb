// Stand-in for com.google.firebase.storage.UploadTask (firebase-storage): not served.
// The in-memory store finishes the upload at once; listeners added later are called right away.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Holds a finished snapshot or failure; listeners run at once on the calling thread, unlike
 * Firebase, which calls them later on the main thread.
 */
public class UploadTask {
    private final TaskSnapshot snapshot;
    private final Exception failure;

    UploadTask(TaskSnapshot snapshot, Exception failure) {
        this.snapshot = snapshot;
        this.failure = failure;
    }

    public boolean isSuccessful() { return failure == null; }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        if (failure == null) listener.onSuccess(snapshot);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        if (failure != null) listener.onFailure(failure);
        return this;
    }

    public class TaskSnapshot {
        private final StorageMetadata metadata;

        TaskSnapshot(StorageMetadata metadata) { this.metadata = metadata; }

        public StorageMetadata getMetadata() { return metadata; }

        public long getBytesTransferred() { return metadata.getSizeBytes(); }
    }
}
