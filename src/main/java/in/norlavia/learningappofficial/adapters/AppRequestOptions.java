package in.norlavia.learningappofficial.adapters;

import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.request.RequestOptions;

/**
 * These overrides only narrow return types, so chained option calls keep the AppRequestOptions
 * type. The parent's logic still runs unchanged.
 */
@SuppressWarnings("PMD")
public final class AppRequestOptions extends RequestOptions implements Cloneable {


    /**
     * Returns this whatever super.E() returns, so the caller always gets this same instance back.
     */
    @Override
    public AppRequestOptions E() {
        super.E();
        return this;
    }

    /**
     * Each cast below throws ClassCastException if the parent returns an options object of another
     * class.
     */
    @Override
    public AppRequestOptions F() {
        //noinspection ConstantConditions
        return (AppRequestOptions) super.F();
    }

    @Override
    public AppRequestOptions G() {
        //noinspection ConstantConditions
        return (AppRequestOptions) super.G();
    }

    @Override
    public AppRequestOptions H() {
        //noinspection ConstantConditions
        return (AppRequestOptions) super.H();
    }

    @Override
    public AppRequestOptions c(@DrawableRes int resourceId) {
        //noinspection ConstantConditions
        return (AppRequestOptions) super.c(resourceId);
    }

    @Override
    public AppRequestOptions d(@DrawableRes int resourceId) {
        //noinspection ConstantConditions
        return (AppRequestOptions) super.d(resourceId);
    }

    /**
     * This cast holds only if the parent's clone keeps this runtime class.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions b(boolean skip) {
        return (AppRequestOptions) super.b(skip);
    }

    @Override
    public AppRequestOptions b(int value) {
        return (AppRequestOptions) super.b(value);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions a(float sizeMultiplier) {
        return (AppRequestOptions) super.a(sizeMultiplier);
    }

    @Override
    public AppRequestOptions a(com.bumptech.glide.load.n.j_2 diskCacheStrategy) {
        return (AppRequestOptions) super.a(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions a(com.bumptech.glide.g_2 priority) {
        return (AppRequestOptions) super.a(priority);
    }

    @Override
    public AppRequestOptions a(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.a(resourceId);
    }

    @Override
    public AppRequestOptions a(boolean onlyRetainImageWithCacheKey) {
        return (AppRequestOptions) super.a(onlyRetainImageWithCacheKey);
    }


    @Override
    public AppRequestOptions a(int width, int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    @Override
    public AppRequestOptions a(com.bumptech.glide.load.g_2 format) {
        return (AppRequestOptions) super.a(format);
    }

    @Override
    public <Y> AppRequestOptions a(com.bumptech.glide.load.h_2<Y> key, Y value) {
        return (AppRequestOptions) super.a(key, value);
    }

    @Override
    public AppRequestOptions a(Class<?> resourceClass) {
        return (AppRequestOptions) super.a(resourceClass);
    }

    @Override
    public AppRequestOptions a(com.bumptech.glide.load.p.d.l_2 strategy) {
        return (AppRequestOptions) super.a(strategy);
    }

    @Override
    public AppRequestOptions a(com.bumptech.glide.load.m<Bitmap> transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    /**
     * The options merged in here may be of any subclass, but the result is still cast to
     * AppRequestOptions.
     */
    @Override
    public AppRequestOptions a(com.bumptech.glide.q.a<?> o) {
        return (AppRequestOptions) super.a(o);
    }


}
