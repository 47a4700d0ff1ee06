package in.norlavia.learningappofficial.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * A request manager that hands out AppRequestBuilder instances and keeps its options as
 * AppRequestOptions.
 */
@SuppressWarnings("PMD")
public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, com.bumptech.glide.o.h_2 requestTracker, com.bumptech.glide.o.m lifecycle, Context context) {
        super(glide, requestTracker, lifecycle, context);
    }


    /**
     * Only AppRequestOptions reach super.b. Any other RequestOptions is first merged into a fresh
     * AppRequestOptions, so the option casts elsewhere hold.
     */
    @Override
    protected void b(RequestOptions toApply) {
        if (toApply instanceof AppRequestOptions) {
            super.b(toApply);
        } else {
            super.b(new AppRequestOptions().a(toApply));
        }
    }

    @Override
    public AppRequestBuilder<Bitmap> c() {
        return (AppRequestBuilder<Bitmap>) super.c();
    }

    @Override
    public AppRequestBuilder<Drawable> f() {
        return (AppRequestBuilder<Drawable>) super.f();
    }

    /**
     * Every typed builder is an AppRequestBuilder. The casts in c(), f() and the model overloads
     * hold only if the parent builds through this method.
     */
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> a(Class<ResourceType> transcodeClass) {
        return new AppRequestBuilder<>(b, this, transcodeClass, c);
    }

    /**
     * Returns this so the caller keeps the AppRequestManager type.
     */
    @Override
    public synchronized AppRequestManager a(RequestOptions requestOptions) {
        super.a(requestOptions);
        return this;
    }

    @Override
    public AppRequestBuilder<Drawable> a(@Nullable Drawable drawable) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<Drawable>) super.a(drawable);
    }

    @Override
    public AppRequestBuilder<Drawable> a(@Nullable Uri uri) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<Drawable>) super.a(uri);
    }

    @Override
    public AppRequestBuilder<Drawable> a(@Nullable File file) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<Drawable>) super.a(file);
    }

    @Override
    public AppRequestBuilder<Drawable> a(@Nullable @DrawableRes Integer resourceId) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<Drawable>) super.a(resourceId);
    }

    @Override
    public AppRequestBuilder<Drawable> a(@Nullable Object model) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<Drawable>) super.a(model);
    }


}
