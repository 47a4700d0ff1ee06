/*
 * A Glide RequestManager subclass that keeps its stored options as AppRequestOptions and hands out
 * AppRequestBuilder for each typed request, so calls like load(...) return the app's builder type.
 * GlideHelper.with casts Glide's manager for a view to this class, and the builder casts below
 * depend on as() creating AppRequestBuilder.
 */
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

@SuppressWarnings("PMD")
public class AppRequestManager extends RequestManager {

    /**
     * Passes its arguments straight to the parent. The lifecycle and tree node let Glide pause or
     * clear requests along with their host.
     */
    public AppRequestManager(Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }


    /**
     * Only AppRequestOptions reach super.setRequestOptions. Any other RequestOptions is first merged into a fresh
     * AppRequestOptions, so the option casts elsewhere hold.
     */
    @Override
    protected void setRequestOptions(RequestOptions toApply) {
        if (toApply instanceof AppRequestOptions) {
            super.setRequestOptions(toApply);
        } else {
            // apply() copies the settings of toApply onto the new instance, so the caller's own
            // options object is left unchanged.
            super.setRequestOptions(new AppRequestOptions().apply(toApply));
        }
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        // The parent builds this through as(Bitmap.class), so the result is an AppRequestBuilder
        // with bitmap decoding set on it.
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * Every typed builder is an AppRequestBuilder. The casts in asBitmap(), asDrawable() and the model overloads
     * hold only if the parent builds through this method.
     */
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> transcodeClass) {
        return new AppRequestBuilder<>(glide, this, transcodeClass, context);
    }

    @Override
    public synchronized AppRequestManager applyDefaultRequestOptions(RequestOptions requestOptions) {
        // The parent's return value is dropped and this is returned instead, so callers keep the
        // AppRequestManager type. The synchronized modifier keeps the override under the same lock
        // as the parent.
        super.applyDefaultRequestOptions(requestOptions);
        return this;
    }

    @Override
    public AppRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<Drawable>) super.load(drawable);
    }

    @Override
    public AppRequestBuilder<Drawable> load(@Nullable Uri uri) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public AppRequestBuilder<Drawable> load(@Nullable File file) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<Drawable>) super.load(file);
    }

    @Override
    public AppRequestBuilder<Drawable> load(@Nullable @DrawableRes Integer resourceId) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<Drawable>) super.load(resourceId);
    }

    /**
     * The parent goes through asDrawable() and then load(model), so the builder's type is always
     * Drawable, whatever the model is.
     */
    @Override
    public AppRequestBuilder<Drawable> load(@Nullable Object model) {
        //noinspection ConstantConditions
        return (AppRequestBuilder<Drawable>) super.load(model);
    }


}
