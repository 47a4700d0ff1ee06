package in.norlavia.learningappofficial.adapters;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

public final class FirebaseGlideModule extends com.bumptech.glide.module.a {

    @Override
    public void a(Context context, Glide glide, Registry registry) {
        super.a(context, glide, registry);
        // Pairs StorageReference with InputStream, since the adapters pass the StorageReference
        // from getStorageReference straight into each request.
        registry.a(StorageReference.class, InputStream.class, new e.c.a.a.a.a.a_2());
    }
}
