/*
 * Narrows the return type of Glide's RequestOptions chain methods to ImageRequestOptions, so
 * chained option calls keep this type. Each override only calls the same RequestOptions method and
 * casts the result. The class is final and has no fields.
 */
package de.norlania.state.app;

import android.graphics.Bitmap;

/**
 * Request options whose builder methods return this type.
 */
public final class ImageRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    /**
     * The cast holds only while super returns this object or a copy of it. Otherwise the call
     * fails with ClassCastException at run time. The same holds for every override below.
     */
    @Override
    public ImageRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (ImageRequestOptions) super.downsample(strategy);
    }

    @Override
    public ImageRequestOptions optionalCenterCrop() {
        return (ImageRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public ImageRequestOptions optionalCenterInside() {
        return (ImageRequestOptions) super.optionalCenterInside();
    }

    @Override
    public ImageRequestOptions optionalCircleCrop() {
        return (ImageRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public ImageRequestOptions optionalFitCenter() {
        return (ImageRequestOptions) super.optionalFitCenter();
    }

    @Override
    public ImageRequestOptions override(int width, int height) {
        return (ImageRequestOptions) super.override(width, height);
    }

    @Override
    public ImageRequestOptions priority(com.bumptech.glide.Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    /**
     * T ties the option to its value, so a value of the wrong type does not compile.
     */
    @Override
    public <T> ImageRequestOptions set(com.bumptech.glide.load.Option<T> option, T value) {
        return (ImageRequestOptions) super.set(option, value);
    }

    @Override
    public ImageRequestOptions signature(com.bumptech.glide.load.Key signature) {
        return (ImageRequestOptions) super.signature(signature);
    }

    @Override
    public ImageRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (ImageRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public ImageRequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.transform(transformation);
    }

    @Override
    public ImageRequestOptions useUnlimitedSourceGeneratorsPool(boolean isLenient) {
        return (ImageRequestOptions) super.useUnlimitedSourceGeneratorsPool(isLenient);
    }

    /**
     * Copies the settings of another options object into this one.
     * ImageRequestManager.setRequestOptions uses this to wrap options of another class, as in new
     * ImageRequestOptions().apply(toSet).
     */
    @Override
    public ImageRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> o) {
        return (ImageRequestOptions) super.apply(o);
    }

    @Override
    public ImageRequestOptions centerCrop() {
        return (ImageRequestOptions) super.centerCrop();
    }

    @Override
    public ImageRequestOptions centerInside() {
        return (ImageRequestOptions) super.centerInside();
    }

    @Override
    public ImageRequestOptions circleCrop() {
        return (ImageRequestOptions) super.circleCrop();
    }

    /**
     * Object.clone keeps the runtime class, so the copy is again an ImageRequestOptions and the
     * cast holds.
     */
    @Override
    public ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }

    @Override
    public ImageRequestOptions decode(Class<?> clazz) {
        return (ImageRequestOptions) super.decode(clazz);
    }

    @Override
    public ImageRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        // The strategy is stored as given; no check happens here.
        return (ImageRequestOptions) super.diskCacheStrategy(strategy);
    }
}
