/*
 * A Glide app module that registers a loader turning StorageReference models into InputStreams
 * through FirebaseUI. This is what lets the adapters pass getStorageReference(...) results
 * straight to load(). Because it is appended, the loader comes after the ones already registered
 * for that model type.
 */
package in.norlavia.learningappofficial.adapters;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

@GlideModule
public final class FirebaseGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        registry.append(StorageReference.class, InputStream.class, new FirebaseImageLoader.Factory());
    }
}
