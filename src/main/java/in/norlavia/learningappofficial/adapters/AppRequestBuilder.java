/*
 * A Glide RequestBuilder subclass whose overrides each call the parent method and cast the result
 * back to AppRequestBuilder. This lets a chain such as load(...).placeholder(...).override(...)
 * keep this type to its end. The constructor is package-private, and in this package
 * AppRequestManager.as() is what creates instances. Each cast relies on the parent returning this
 * builder or a copy made through clone(). Object.clone keeps the runtime class, so such a copy is
 * still an AppRequestBuilder.
 */
package in.norlavia.learningappofficial.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

/**
 * The class-level PMD suppression covers every override below, since they all share the same
 * call-and-cast shape.
 */
@SuppressWarnings("PMD")
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType>
        implements Cloneable {

    /**
     * Takes the transcode class that AppRequestManager.as() receives, for example Bitmap.class
     * from asBitmap(). TranscodeType is the type handed to the target in the end.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The optional variant applies centre crop only to resource types Glide knows how to
     * transform, and skips the others instead of failing.
     */
    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * The fallback drawable is what Glide shows when the model passed to load() is null.
     */
    @Override
    public AppRequestBuilder<TranscodeType> fallback(@DrawableRes int resourceId) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.fallback(resourceId);
    }

    /**
     * The value is taken as milliseconds and passed on unchanged.
     */
    @Override
    public AppRequestBuilder<TranscodeType> timeout(int timeoutMs) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.timeout(timeoutMs);
    }

    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(int value) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.placeholder(value);
    }

    /**
     * The copy can be changed without touching this builder, and the cast holds because the clone
     * has this same runtime class.
     */
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Glide accepts only values from 0 to 1 here. For example, 0.5 against a 200x100 target loads
     * the image at 100x50.
     */
    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(com.bumptech.glide.Priority priority) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * Shown when the load fails. When the model is null and no fallback is set, Glide also uses
     * it.
     */
    @Override
    public AppRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    /**
     * When true, a request that misses both the memory and disk caches fails instead of fetching
     * from the source.
     */
    @Override
    public AppRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }


    /**
     * Fixes the decoded size in pixels, whatever the target's own size. For example, override(100,
     * 100) decodes at 100x100 for any ImageView.
     */
    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> format(com.bumptech.glide.load.DecodeFormat format) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.format(format);
    }

    /**
     * The generic Y ties the value's type to the option key, so a mismatched pair fails to
     * compile.
     */
    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(com.bumptech.glide.load.Option<Y> key, Y value) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.set(key, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    /**
     * Sets this Bitmap transformation for the request, replacing a transformation set earlier in
     * the chain.
     */
    @Override
    public AppRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * Copies the options set in o onto this builder. Where both set the same option, the value
     * from o wins.
     */
    @Override
    public AppRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> o) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.apply(o);
    }

    /**
     * This override and the ones below return the parent's result cast, which need not be this
     * instance, so a change made on a copy is kept.
     */
    @Override
    public AppRequestBuilder<TranscodeType> transition(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        // Replaces any listener registered earlier rather than adding to it.
        return (AppRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    /**
     * The model is not checked here.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * A null drawable is accepted, and Glide then shows the fallback or error drawable.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        // Like the other nullable overloads, a null Uri leads to the fallback or error drawable
        // instead of an exception here.
        return (AppRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (AppRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable @DrawableRes Integer resourceId) {
        // The Integer is read as a drawable resource id. A null value is handled like any other
        // null model.
        return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
    }
}
