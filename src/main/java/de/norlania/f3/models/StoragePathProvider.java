/*
 * Adapts a Firebase Storage reference to PathProvider by returning the reference's path.
 */
package de.norlania.f3.models;

import com.google.firebase.storage.StorageReference;

public final class StoragePathProvider implements PathProvider {
    private final StorageReference storageReference;

    public StoragePathProvider(final StorageReference storageReference) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(storageReference, "storageReference");
        this.storageReference = storageReference;
    }

    @Override
    public String getPath() {
        final String path = this.storageReference.getPath();
        // The check ensures getPath never returns null; a null path from the reference throws here
        // instead.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(path, "storageReference.path");
        return path;
    }
}
