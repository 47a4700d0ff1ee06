// Stand-in for Firebase Storage's StorageReference: one stored object, read from its file under
// the storage root on a worker thread.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StorageReference {
    static final String ROOT_PROPERTY = "storage.root";
    static final String DEFAULT_ROOT = "stubs/data/storage";
    static final String NOT_FOUND = "Object does not exist at location.";

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "storage-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    /** Downloads the object into the given file, with progress; see FileDownloadTask. */
    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask(file(), destinationFile);
        WORKERS.execute(task::copy);
        return task;
    }

    /** The whole object in memory; fails when it is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        File file = file();
        WORKERS.execute(() -> {
            try {
                if (file == null) {
                    throw new StorageException(NOT_FOUND);
                }
                if (file.length() > maxDownloadSizeBytes) {
                    throw new StorageException("The object is larger than the "
                            + maxDownloadSizeBytes + " bytes allowed.");
                }
                source.setResult(Files.readAllBytes(file.toPath()));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /** The object's file, or null when there is no such file under the storage root. */
    private File file() {
        Path root = Paths.get(System.getProperty(ROOT_PROPERTY, DEFAULT_ROOT))
                .toAbsolutePath().normalize();
        Path file = root.resolve(path).normalize();
        return file.startsWith(root) && Files.isRegularFile(file) ? file.toFile() : null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference
                && bucket.equals(((StorageReference) other).bucket)
                && path.equals(((StorageReference) other).path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bucket, path);
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }
}
