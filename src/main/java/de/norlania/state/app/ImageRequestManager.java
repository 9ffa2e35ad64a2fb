package de.norlania.state.app;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Request manager that creates {@link ImageRequestBuilder}s and wraps foreign options in {@link ImageRequestOptions}.
 */
public class ImageRequestManager extends com.bumptech.glide.RequestManager {

    public ImageRequestManager(com.bumptech.glide.Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, com.bumptech.glide.manager.RequestManagerTreeNode requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    /**
     * This cast holds only when super.asBitmap() creates its builder through as below.
     */
    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }
    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions toSet) {
        // Foreign options are copied into an ImageRequestOptions, so the stored options always
        // have this type.
        super.setRequestOptions(toSet instanceof ImageRequestOptions ? toSet : new ImageRequestOptions().apply(toSet));
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }
}
