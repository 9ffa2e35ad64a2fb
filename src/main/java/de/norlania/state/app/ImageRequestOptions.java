package de.norlania.state.app;

import android.graphics.Bitmap;

/**
 * Request options whose builder methods return this type.
 */
public final class ImageRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    /**
     * Every override here only narrows the return type by casting the superclass result, so
     * chained calls keep this type. The casts rely on the superclass returning this object or a
     * clone of it. clone keeps the runtime class, so a copy is still an ImageRequestOptions.
     */
    @Override
    public ImageRequestOptions m(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (ImageRequestOptions) super.m(strategy);
    }

    @Override
    public ImageRequestOptions S() {
        return (ImageRequestOptions) super.S();
    }

    @Override
    public ImageRequestOptions T() {
        return (ImageRequestOptions) super.T();
    }

    @Override
    public ImageRequestOptions U() {
        return (ImageRequestOptions) super.U();
    }

    @Override
    public ImageRequestOptions V() {
        return (ImageRequestOptions) super.V();
    }

    @Override
    public ImageRequestOptions Y(int width, int height) {
        return (ImageRequestOptions) super.Y(width, height);
    }

    @Override
    public ImageRequestOptions Z(com.bumptech.glide.Priority priority) {
        return (ImageRequestOptions) super.Z(priority);
    }

    @Override
    public <T> ImageRequestOptions e0(com.bumptech.glide.load.Option<T> option, T value) {
        return (ImageRequestOptions) super.e0(option, value);
    }

    @Override
    public ImageRequestOptions f0(com.bumptech.glide.load.Key signature) {
        return (ImageRequestOptions) super.f0(signature);
    }

    @Override
    public ImageRequestOptions g0(float sizeMultiplier) {
        return (ImageRequestOptions) super.g0(sizeMultiplier);
    }

    @Override
    public ImageRequestOptions h0(boolean skipMemoryCache) {
        return (ImageRequestOptions) super.h0(skipMemoryCache);
    }

    @Override
    public ImageRequestOptions i0(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.i0(transformation);
    }

    @Override
    public ImageRequestOptions m0(boolean isLenient) {
        return (ImageRequestOptions) super.m0(isLenient);
    }

    @Override
    public ImageRequestOptions b(com.bumptech.glide.request.BaseRequestOptions<?> o) {
        return (ImageRequestOptions) super.b(o);
    }

    @Override
    public ImageRequestOptions d() {
        return (ImageRequestOptions) super.d();
    }

    @Override
    public ImageRequestOptions e() {
        return (ImageRequestOptions) super.e();
    }

    @Override
    public ImageRequestOptions f() {
        return (ImageRequestOptions) super.f();
    }

    @Override
    public ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }

    @Override
    public ImageRequestOptions i(Class<?> clazz) {
        return (ImageRequestOptions) super.i(clazz);
    }

    @Override
    public ImageRequestOptions j(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (ImageRequestOptions) super.j(strategy);
    }
}
