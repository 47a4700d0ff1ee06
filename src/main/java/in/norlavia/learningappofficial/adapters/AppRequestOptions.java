/*
 * A final RequestOptions subclass whose overrides call the parent method and cast the result to
 * AppRequestOptions, so chained option calls keep this type. AppRequestManager stores only this
 * type, wrapping any other options in a fresh instance first. Its methods mirror the option
 * setters of AppRequestBuilder. The casts rely on the parent returning this instance or a clone of
 * it, and Object.clone keeps the runtime class.
 */
package in.norlavia.learningappofficial.adapters;

import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.request.RequestOptions;

@SuppressWarnings("PMD")
public final class AppRequestOptions extends RequestOptions implements Cloneable {


    /**
     * Returns this whatever super.lock() returns, so the caller always gets this same instance back.
     */
    @Override
    public AppRequestOptions lock() {
        super.lock();
        return this;
    }

    /**
     * Applies centre crop only to resource types Glide can transform, and skips the others without
     * an error.
     */
    @Override
    public AppRequestOptions optionalCenterCrop() {
        //noinspection ConstantConditions
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public AppRequestOptions optionalCenterInside() {
        //noinspection ConstantConditions
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    public AppRequestOptions optionalFitCenter() {
        //noinspection ConstantConditions
        return (AppRequestOptions) super.optionalFitCenter();
    }

    /**
     * The fallback drawable is shown when a request's model is null.
     */
    @Override
    public AppRequestOptions fallback(@DrawableRes int resourceId) {
        //noinspection ConstantConditions
        return (AppRequestOptions) super.fallback(resourceId);
    }

    @Override
    public AppRequestOptions timeout(int timeoutMs) {
        //noinspection ConstantConditions
        return (AppRequestOptions) super.timeout(timeoutMs);
    }

    @Override
    public AppRequestOptions clone() {
        // Returns an unlocked copy whose changes do not reach this instance, which is why the cast
        // to this final class holds.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean skip) {
        // With skip set to true, results for requests using these options are kept out of the
        // in-memory cache.
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    public AppRequestOptions placeholder(int value) {
        return (AppRequestOptions) super.placeholder(value);
    }

    @Override
    public AppRequestOptions autoClone() {
        // After this call, changing these options once they are locked works on a copy instead of
        // throwing. The copy is returned, so callers must use the return value.
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        // Glide takes only values from 0 to 1. For example, 0.25 on a 400x400 target decodes at
        // 100x100.
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions priority(com.bumptech.glide.Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public AppRequestOptions error(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    @Override
    public AppRequestOptions onlyRetrieveFromCache(boolean flag) {
        // When true, requests fail on a cache miss instead of going to the source.
        return (AppRequestOptions) super.onlyRetrieveFromCache(flag);
    }


    @Override
    public AppRequestOptions override(int width, int height) {
        // Decodes at this fixed width and height in pixels, ignoring the size of the target.
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions format(com.bumptech.glide.load.DecodeFormat format) {
        return (AppRequestOptions) super.format(format);
    }

    @Override
    public <Y> AppRequestOptions set(com.bumptech.glide.load.Option<Y> key, Y value) {
        // The shared Y type makes the compiler reject a value that does not match the option's
        // key.
        return (AppRequestOptions) super.set(key, value);
    }

    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @Override
    public AppRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @Override
    public AppRequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        // Sets this as the request's Bitmap transformation, replacing one set earlier in the
        // chain.
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    public AppRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> o) {
        // Merges the options set in o into these. Values set in o take precedence, and the cast
        // holds because the parent returns this or a copy of it.
        return (AppRequestOptions) super.apply(o);
    }


}
