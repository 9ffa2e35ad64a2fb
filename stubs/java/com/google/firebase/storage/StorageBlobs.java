// Stand-in helper for firebase-storage (not served): lets the FirebaseImageLoader stand-in read a blob of the in-memory store.
package com.google.firebase.storage;

public final class StorageBlobs {
    private StorageBlobs() {
    }

    public static byte[] read(StorageReference reference) { return reference.bytes(); }
}
