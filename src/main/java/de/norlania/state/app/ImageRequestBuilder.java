/*
 * Narrows the return type of Glide's RequestBuilder chain methods to ImageRequestBuilder, so a
 * chain such as load(...).override(...).priority(...) keeps this type from its first call to its
 * last. Each override only calls the same method of RequestBuilder and casts the result, and the
 * class keeps no state of its own. The constructor is package-private, so code outside the package
 * gets builders from a factory inside it.
 */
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
     * example by ImageRequestManager.as.
     */
    ImageRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        // All four arguments pass through unchanged: the builder belongs to requestManager and
        // produces results of transcodeClass.
        super(glide, requestManager, transcodeClass, context);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> addListener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        // The cast succeeds only while super returns this builder or a copy of it. A plain
        // RequestBuilder coming back would fail at run time with ClassCastException, not at
        // compile time. The same holds for every cast in this class.
        return (ImageRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> o) {
        return (ImageRequestBuilder<TranscodeType>) super.apply(o);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        // The copy starts from Object.clone, which keeps the runtime class, so the result is again
        // an ImageRequestBuilder and the cast holds.
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }
    @Override
    public ImageRequestBuilder<TranscodeType> decode(Class<?> clazz) {
        return (ImageRequestBuilder<TranscodeType>) super.decode(clazz);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (ImageRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (ImageRequestBuilder<TranscodeType>) super.downsample(strategy);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.listener(requestListener);
    }
    /**
     * The three load overloads keep the narrowed type for every argument kind. Java picks the most
     * specific overload at compile time, so load(bytes) with a byte[] binds to load(byte[]) and
     * not to load(Object).
     */
    @Override
    public ImageRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (ImageRequestBuilder<TranscodeType>) super.load(bitmap);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> load(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> load(byte[] model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }
    @Override
    public ImageRequestBuilder<TranscodeType> optionalCenterInside() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }
    @Override
    public ImageRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }
    @Override
    public ImageRequestBuilder<TranscodeType> optionalFitCenter() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }
    @Override
    public ImageRequestBuilder<TranscodeType> override(int width, int height) {
        return (ImageRequestBuilder<TranscodeType>) super.override(width, height);
    }
    @Override
    public ImageRequestBuilder<TranscodeType> priority(com.bumptech.glide.Priority priority) {
        return (ImageRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * T ties the option to its value, so a value of the wrong type does not compile.
     */
    @Override
    public <T> ImageRequestBuilder<TranscodeType> set(com.bumptech.glide.load.Option<T> option, T value) {
        return (ImageRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key signature) {
        return (ImageRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (ImageRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    /**
     * This overload and the next two mirror Glide's thumbnail overloads, so any way of passing
     * thumbnail requests keeps the narrowed type.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> thumbnail(com.bumptech.glide.RequestBuilder<TranscodeType> thumbRequest) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(thumbRequest);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> thumbnail(List<com.bumptech.glide.RequestBuilder<TranscodeType>> requests) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(requests);
    }

    @Override @SafeVarargs
    public final ImageRequestBuilder<TranscodeType> thumbnail(com.bumptech.glide.RequestBuilder<TranscodeType>... requests) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(requests);
    }

    /**
     * The transformation always works on Bitmap, whatever TranscodeType is.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * The bound ? super TranscodeType accepts transition options written for a supertype of the
     * loaded resource.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> transition(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean isLenient) {
        // The cast rules above apply here too.
        return (ImageRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(isLenient);
    }

}
