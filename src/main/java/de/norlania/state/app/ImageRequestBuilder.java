package de.norlania.state.app;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * Request builder whose builder methods return this type.
 * @param <TranscodeType> type of the loaded resource
 */
public class ImageRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * The constructor is package-private, so builders are created only inside this package, for
     * example by ImageRequestManager.c.
     */
    ImageRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
    /**
     * Every override here only narrows the return type by casting the superclass result, so
     * chained calls keep this type. The casts rely on the superclass returning this builder or a
     * clone of it, and clone keeps the runtime class. A new override must follow the same pattern,
     * or chaining falls back to the base builder type.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> n0(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.n0(requestListener);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> b(com.bumptech.glide.request.BaseRequestOptions<?> o) {
        return (ImageRequestBuilder<TranscodeType>) super.b(o);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }
    @Override
    public ImageRequestBuilder<TranscodeType> i(Class<?> clazz) {
        return (ImageRequestBuilder<TranscodeType>) super.i(clazz);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> j(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (ImageRequestBuilder<TranscodeType>) super.j(strategy);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> m(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (ImageRequestBuilder<TranscodeType>) super.m(strategy);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> A0(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.A0(requestListener);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> B0(Bitmap bitmap) {
        return (ImageRequestBuilder<TranscodeType>) super.B0(bitmap);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> C0(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.C0(model);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> D0(byte[] model) {
        return (ImageRequestBuilder<TranscodeType>) super.D0(model);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> S() {
        return (ImageRequestBuilder<TranscodeType>) super.S();
    }
    @Override
    public ImageRequestBuilder<TranscodeType> T() {
        return (ImageRequestBuilder<TranscodeType>) super.T();
    }
    @Override
    public ImageRequestBuilder<TranscodeType> U() {
        return (ImageRequestBuilder<TranscodeType>) super.U();
    }
    @Override
    public ImageRequestBuilder<TranscodeType> V() {
        return (ImageRequestBuilder<TranscodeType>) super.V();
    }
    @Override
    public ImageRequestBuilder<TranscodeType> Y(int width, int height) {
        return (ImageRequestBuilder<TranscodeType>) super.Y(width, height);
    }
    @Override
    public ImageRequestBuilder<TranscodeType>Z(com.bumptech.glide.Priority priority) {
        return (ImageRequestBuilder<TranscodeType>) super.Z(priority);
    }

    @Override
    public <T> ImageRequestBuilder<TranscodeType> e0(com.bumptech.glide.load.Option<T> option, T value) {
        return (ImageRequestBuilder<TranscodeType>) super.e0(option, value);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> f0(com.bumptech.glide.load.Key signature) {
        return (ImageRequestBuilder<TranscodeType>) super.f0(signature);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> g0(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.g0(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> h0(boolean skipMemoryCache) {
        return (ImageRequestBuilder<TranscodeType>) super.h0(skipMemoryCache);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> G0(com.bumptech.glide.RequestBuilder<TranscodeType> thumbRequest) {
        return (ImageRequestBuilder<TranscodeType>) super.G0(thumbRequest);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> H0(List<com.bumptech.glide.RequestBuilder<TranscodeType>> requests) {
        return (ImageRequestBuilder<TranscodeType>) super.H0(requests);
    }

    @Override @SafeVarargs
    public final ImageRequestBuilder<TranscodeType> I0(com.bumptech.glide.RequestBuilder<TranscodeType>... requests) {
        return (ImageRequestBuilder<TranscodeType>) super.I0(requests);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> i0(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.i0(transformation);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> J0(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.J0(transitionOptions);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> m0(boolean isLenient) {
        return (ImageRequestBuilder<TranscodeType>) super.m0(isLenient);
    }

}
