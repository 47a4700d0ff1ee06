// Stand-in for FirebaseUI's FirebaseImageLoader: a Glide ModelLoader that loads the bytes of a
// StorageReference (read on the storage worker thread) as an InputStream.
package com.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FirebaseImageLoader implements ModelLoader<StorageReference, InputStream> {
    private static final long MAX_IMAGE_BYTES = 32L * 1024 * 1024;

    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {
        @Override
        public ModelLoader<StorageReference, InputStream> build(MultiModelLoaderFactory factory) {
            return new FirebaseImageLoader();
        }

        @Override
        public void teardown() {
        }
    }

    @Override
    public LoadData<InputStream> buildLoadData(StorageReference reference, int width, int height,
                                               Options options) {
        return new LoadData<>(new ObjectKey(reference), new StorageFetcher(reference));
    }

    @Override
    public boolean handles(StorageReference reference) {
        return true;
    }

    private static class StorageFetcher implements DataFetcher<InputStream> {
        private final StorageReference reference;

        StorageFetcher(StorageReference reference) {
            this.reference = reference;
        }

        /** The callback runs on the thread that finishes the read, as Glide allows. */
        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            reference.getBytes(MAX_IMAGE_BYTES)
                    .addOnSuccessListener(Runnable::run,
                            bytes -> callback.onDataReady(new ByteArrayInputStream(bytes)))
                    .addOnFailureListener(Runnable::run, callback::onLoadFailed);
        }

        @Override
        public void cleanup() {
        }

        /** The read is small and cannot be stopped; Glide drops a result that comes late. */
        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
