// Stand-in for com.google.firebase.storage.StorageReference (firebase-storage): not served; names one blob of the in-memory FirebaseStorage.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;

/**
 * Joins paths with empty segments dropped, and reads, writes and deletes copies of blob bytes in
 * the shared FirebaseStorage map at once, not asynchronously as in Firebase.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String child) {
        StringBuilder joined = new StringBuilder();
        for (String s : (path + "/" + child).split("/")) {
            if (!s.isEmpty()) joined.append('/').append(s);
        }
        return new StorageReference(storage, joined.toString());
    }

    /** "/a/b/c" for a reference to a/b/c, "/" for the root. */
    public String getPath() { return path.isEmpty() ? "/" : path; }

    public String getName() { return path.substring(path.lastIndexOf('/') + 1); }

    public FirebaseStorage getStorage() { return storage; }

    public UploadTask putBytes(byte[] bytes) {
        storage.blobs.put(getPath(), bytes.clone());
        UploadTask task = new UploadTask(null, null);
        return new UploadTask(task.new TaskSnapshot(new StorageMetadata(this, bytes.length)), null);
    }

    /** The blob's bytes; fails when there is none or it is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = storage.blobs.get(getPath());
        if (bytes == null) return Tasks.forException(new FileNotFoundException("Object does not exist at location " + getPath()));
        if (bytes.length > maxDownloadSizeBytes) return Tasks.forException(new IllegalStateException("Object is larger than " + maxDownloadSizeBytes));
        return Tasks.forResult(bytes.clone());
    }

    public Task<Void> delete() {
        storage.blobs.remove(getPath());
        return Tasks.forResult(null);
    }

    byte[] bytes() { return storage.blobs.get(getPath()); }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).storage == storage
                && ((StorageReference) other).getPath().equals(getPath());
    }

    @Override
    public int hashCode() { return getPath().hashCode(); }

    /**
     * The bucket is always local here, unlike Firebase, which names the real bucket.
     */
    @Override
    public String toString() { return "gs://local" + getPath(); }
}
