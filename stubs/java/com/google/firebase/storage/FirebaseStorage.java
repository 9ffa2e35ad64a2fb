// Stand-in for com.google.firebase.storage.FirebaseStorage (firebase-storage): not served.
// An in-memory blob store in this process: path -> bytes.
package com.google.firebase.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final Map<String, byte[]> blobs = new ConcurrentHashMap<>();

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() { return new StorageReference(this, ""); }

    public StorageReference getReference(String location) { return getReference().child(location); }
}
