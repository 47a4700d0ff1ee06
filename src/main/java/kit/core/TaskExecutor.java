/*
 * Holds one kit and a list of its dependencies, and runs the kit's work once per run call. run
 * hands doInBackground to the caller's executor. deliver posts the outcome to a Handler on the
 * main looper, so the kit's callbacks and its InitCallback run on the main thread. The callback is
 * read from the kit when the post runs, not when run is called.
 */
package kit.core;

import android.os.Handler;
import android.os.Looper;

import kit.core.services.dependency.Dependency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executor;

/**
 * Runs a kit's doInBackground on the given executor, then hands the outcome over on the main
 * thread: onPostExecute and the callback's success, or, when the work threw, onCancelled and the
 * callback's failure.
 */
class TaskExecutor<Result> {
    private final Kit<Result> kit;
    private final Collection<Dependency> dependencies = new ArrayList<>();

    TaskExecutor(Kit<Result> kit) {
        this.kit = kit;
    }

    Collection<Dependency> getDependencies() {
        return this.dependencies;
    }

    void run(Executor executor, Void... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only Exception is caught; an Error from doInBackground reaches the executor, and
                // nothing is delivered.
                try {
                    deliver(kit.doInBackground(), null);
                } catch (Exception e) {
                    deliver(null, e);
                }
            }
        });
    }

    private void deliver(final Result result, final Exception error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InitCallback<Result> callback = kit.callback;
                if (error == null) {
                    kit.onPostExecute(result);
                    if (callback != null) {
                        callback.success(result);
                    }
                } else {
                    // On failure the result passed is null, because the catch in run supplies
                    // none.
                    kit.onCancelled(result);
                    if (callback != null) {
                        callback.failure(error);
                    }
                }
            }
        });
    }
}
