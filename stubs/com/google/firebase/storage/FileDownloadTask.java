// Stand-in for Firebase Storage's FileDownloadTask: copies a stored file to a local file on a
// worker thread, in chunks, with progress listeners and cancel. It is a real gms Task: every
// Task method goes to the task of an internal TaskCompletionSource, so listeners run on the
// main thread unless given an executor.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Offers no pause, resume or getSnapshot, which the real class gets from StorageTask. Progress is
 * reported only after each chunk of up to 64 KiB is written. Only the methods overridden here
 * reach the inner task. continueWith, onSuccessTask, addOnCanceledListener and the executor and
 * activity forms of addOnCompleteListener fall through to the gms Task defaults, which throw
 * UnsupportedOperationException, while the real task supports them. A cancel that lands between
 * chunks leaves whatever part of the target file has already been written.
 */
public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {
    static final String CANCELLED = "The operation was cancelled.";
    private static final int CHUNK_SIZE = 64 * 1024;

    /** How far a download has got. */
    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = source.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners =
            new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final File from;
    private final File to;
    private volatile boolean canceled;

    /** A null source file means the object does not exist. */
    FileDownloadTask(File from, File to) {
        this.from = from;
        this.to = to;
    }

    /** Runs on a worker thread. Each write happens under the lock, so none follows a cancel. */
    void copy() {
        try {
            if (from == null) {
                throw new StorageException(StorageReference.NOT_FOUND);
            }
            long total = from.length();
            long done = 0;
            byte[] buffer = new byte[CHUNK_SIZE];
            try (InputStream in = new FileInputStream(from)) {
                OutputStream out = null;
                try {
                    synchronized (this) {
                        if (canceled) {
                            return;
                        }
                        out = new FileOutputStream(to);
                    }
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        synchronized (this) {
                            if (canceled) {
                                return;
                            }
                            out.write(buffer, 0, count);
                        }
                        done += count;
                        TaskSnapshot progress = new TaskSnapshot(done, total);
                        mainHandler.post(() -> {
                            if (!canceled) {
                                for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                                    listener.onProgress(progress);
                                }
                            }
                        });
                    }
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            }
            synchronized (this) {
                source.trySetResult(new TaskSnapshot(done, total));
            }
        } catch (Exception e) {
            synchronized (this) {
                source.trySetException(e);
            }
        }
    }

    /** Progress listeners are called on the main thread after each chunk. */
    public FileDownloadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    /**
     * Stops the copy and fails the task with "The operation was cancelled."; false when the task
     * had already completed.
     */
    public synchronized boolean cancel() {
        if (task.isComplete()) {
            return false;
        }
        canceled = true;
        source.trySetException(new StorageException(CANCELLED));
        return true;
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnSuccessListener(Executor executor,
                                                 OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnSuccessListener(Activity activity,
                                                 OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    // Completion listeners are handed this task, so they see isCanceled().

    @Override
    public FileDownloadTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
        task.addOnCompleteListener(done -> listener.onComplete(this));
        return this;
    }
}
