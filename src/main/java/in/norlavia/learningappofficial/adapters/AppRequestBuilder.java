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
 * The overrides narrow return types to AppRequestBuilder so chains keep that type. Each call still
 * runs the parent's logic.
 */
@SuppressWarnings("PMD")
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType>
        implements Cloneable {

    /**
     * Package-private, so only code in this package, such as AppRequestManager, can create one.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Casts here throw ClassCastException if the parent returns a builder of another class.
     */
    @Override
    public AppRequestBuilder<TranscodeType> F() {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.F();
    }

    @Override
    public AppRequestBuilder<TranscodeType> G() {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.G();
    }

    @Override
    public AppRequestBuilder<TranscodeType> H() {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.H();
    }

    @Override
    public AppRequestBuilder<TranscodeType> c(@DrawableRes int resourceId) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.c(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> d(@DrawableRes int resourceId) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.d(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> b(boolean skip) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.b(skip);
    }

    @Override
    public AppRequestBuilder<TranscodeType> b(int value) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.b(value);
    }

    /**
     * This cast holds only if the parent's clone keeps this runtime class.
     */
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(float sizeMultiplier) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.a (sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.load.n.j_2 diskCacheStrategy) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.g_2 priority) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.a(priority);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(@DrawableRes int resourceId) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(boolean onlyRetainImageWithCacheKey) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.a(onlyRetainImageWithCacheKey);
    }


    @Override
    public AppRequestBuilder<TranscodeType> a(int width, int height) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.a(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.load.g_2 format) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.a(format);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> a(com.bumptech.glide.load.h_2<Y> key, Y value) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.a(key, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(Class<?> resourceClass) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.a(resourceClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.load.p.d.l_2 strategy) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.load.m<Bitmap> transformation) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.q.a<?> o) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.a(o);
    }

    /**
     * This override and the next four that call super without returning its result return this
     * instead, so the chain always continues on the same builder.
     */
    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.l_2<?, ? super TranscodeType> transitionOptions) {
        super.a(transitionOptions);
        return (AppRequestBuilder<TranscodeType>) this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.q.e_2<TranscodeType> requestListener) {
        super.a(requestListener);
        return (AppRequestBuilder<TranscodeType>) this;
    }

    /**
     * Returns this, like the two overrides above. The model is not checked here.
     */
    @Override
    public AppRequestBuilder<TranscodeType> a(Object model) {
        super.a(model);
        return (AppRequestBuilder<TranscodeType>) this;
    }

    /**
     * Unlike the Uri and File overloads, this returns the parent's result cast, which need not be
     * this instance.
     */
    @Override
    public AppRequestBuilder<TranscodeType> a(@Nullable Drawable drawable) {
        // noinspection ConstantConditions
        return (AppRequestBuilder<TranscodeType>) super.a(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(@Nullable Uri bitmap) {
        super.a(bitmap);
        return (AppRequestBuilder<TranscodeType>) this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(@Nullable File file) {
        super.a(file);
        return (AppRequestBuilder<TranscodeType>) this;
    }

    /**
     * Like the Drawable overload, this casts the parent's result rather than returning this.
     */
    @Override
    public AppRequestBuilder<TranscodeType> a(@Nullable @DrawableRes Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.a(resourceId);
    }
}
