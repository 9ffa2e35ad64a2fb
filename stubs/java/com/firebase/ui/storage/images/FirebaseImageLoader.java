// Stand-in for com.firebase.ui.storage.images.FirebaseImageLoader (firebase-ui-storage): unusable, it needs
// firebase-storage, which is not served. Lets Glide load a StorageReference from the in-memory FirebaseStorage.
package com.firebase.ui.storage.images;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.google.firebase.storage.StorageBlobs;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FirebaseImageLoader implements ModelLoader<StorageReference, InputStream> {

    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {
        @NonNull
        @Override
        public ModelLoader<StorageReference, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            return new FirebaseImageLoader();
        }

        @Override
        public void teardown() {
        }
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull StorageReference reference, int width, int height, @NonNull Options options) {
        return new LoadData<>(new FirebaseStorageKey(reference), new FirebaseStorageFetcher(reference));
    }

    @Override
    public boolean handles(@NonNull StorageReference reference) {
        return true;
    }

    private static class FirebaseStorageKey implements Key {
        private final StorageReference ref;

        FirebaseStorageKey(StorageReference ref) { this.ref = ref; }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest digest) {
            digest.update(ref.getPath().getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof FirebaseStorageKey && ((FirebaseStorageKey) o).ref.equals(ref);
        }

        @Override
        public int hashCode() { return ref.hashCode(); }
    }

    private static class FirebaseStorageFetcher implements DataFetcher<InputStream> {
        private final StorageReference ref;

        FirebaseStorageFetcher(StorageReference ref) { this.ref = ref; }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            // Reads the bytes held in this process at once and calls back before returning; the
            // real fetcher downloads them through a stream task.
            byte[] bytes = StorageBlobs.read(ref);
            if (bytes == null) {
                callback.onLoadFailed(new FileNotFoundException("Object does not exist at location " + ref.getPath()));
            } else {
                callback.onDataReady(new ByteArrayInputStream(bytes));
            }
        }

        /**
         * Empty here, where the real fetcher closes the download stream.
         */
        @Override
        public void cleanup() {
        }

        /**
         * Empty here, where the real fetcher cancels a running download.
         */
        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() { return InputStream.class; }

        @NonNull
        @Override
        public DataSource getDataSource() { return DataSource.REMOTE; }
    }
}
