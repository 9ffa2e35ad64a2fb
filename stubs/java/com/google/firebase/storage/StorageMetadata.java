// Stand-in for com.google.firebase.storage.StorageMetadata (firebase-storage): not served.
package com.google.firebase.storage;

/**
 * Holds the reference and the byte size fixed at upload.
 */
public class StorageMetadata {
    private final StorageReference reference;
    private final long size;

    StorageMetadata(StorageReference reference, long size) {
        this.reference = reference;
        this.size = size;
    }

    public StorageReference getReference() { return reference; }

    public String getPath() { return reference.getPath(); }

    public String getName() { return reference.getName(); }

    public long getSizeBytes() { return size; }
}
