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
     * This cast holds only when super.g() creates its builder through c below.
     */
    @Override
    public ImageRequestBuilder<Bitmap> g() {
        return (ImageRequestBuilder<Bitmap>) super.g();
    }
    @Override
    protected void v(com.bumptech.glide.request.RequestOptions toSet) {
        // Foreign options are copied into an ImageRequestOptions, so the stored options always
        // have this type.
        super.v(toSet instanceof ImageRequestOptions ? toSet : new ImageRequestOptions().b(toSet));
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> c(Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }
}
