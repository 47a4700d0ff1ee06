/*
 * Lets callers observe activity lifecycle events across the whole application by subclassing
 * ActivityListener. Each registered listener is wrapped in its own
 * Application.ActivityLifecycleCallbacks adapter. The adapter is registered with the Application
 * and kept in a set, so unregisterAll can later remove every adapter. On API levels below 14 no
 * registry is created: registration then returns false and unregisterAll does nothing.
 */
package kit.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ActivityLifecycleTracker {

    private final Application application;
    /**
     * Stays null below API 14, and every public method checks that before use.
     */
    private ActivityLifecycleTracker.CallbackRegistry registry;

    public ActivityLifecycleTracker(Context context) {
        // Throws ClassCastException if the application context is not an Application instance.
        this.application = (Application) context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.registry = new ActivityLifecycleTracker.CallbackRegistry(this.application);
        }

    }

    /**
     * Returns true only when an adapter was actually registered.
     */
    public boolean registerListener(ActivityLifecycleTracker.ActivityListener listener) {
        return this.registry != null && this.registry.register(listener);
    }

    public void unregisterAll() {
        if (this.registry != null) {
            this.registry.unregisterAll();
        }

    }

    /**
     * Subclasses must implement onCreated, onStarted and onResumed; the other four events default
     * to doing nothing.
     */
    public abstract static class ActivityListener {
        public ActivityListener() {
        }

        public abstract void onCreated(Activity activity, Bundle bundle);

        public void onSaveInstanceState(Activity activity, Bundle bundle) {
        }

        public abstract void onStarted(Activity activity);

        public abstract void onResumed(Activity activity);

        public void onPaused(Activity activity) {
        }

        public void onStopped(Activity activity) {
        }

        public void onDestroyed(Activity activity) {
        }
    }

    private static class CallbackRegistry {
        private final Application application;
        /**
         * Holds the adapter objects, not the listeners, so registering the same listener twice
         * adds two adapters and it receives every event twice.
         */
        private final Set<Application.ActivityLifecycleCallbacks> callbacks = new HashSet<>();

        CallbackRegistry(Application application) {
            this.application = application;
        }

        /**
         * Each adapter in the set is handed back to the Application for removal.
         */
        private void unregisterAll() {
            Iterator<Application.ActivityLifecycleCallbacks> iterator = this.callbacks.iterator();

            while (iterator.hasNext()) {
                Application.ActivityLifecycleCallbacks callback = iterator.next();
                this.application.unregisterActivityLifecycleCallbacks(callback);
            }
        }

        private boolean register(final ActivityLifecycleTracker.ActivityListener listener) {
            // The application comes from the constructor, so this check guards only against a null
            // there.
            if (this.application != null) {
                // Each lifecycle method forwards unchanged to the listener method of the same
                // event.
                Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        listener.onCreated(activity, savedInstanceState);
                    }

                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        listener.onSaveInstanceState(activity, outState);
                    }

                    public void onActivityDestroyed(Activity activity) {
                        listener.onDestroyed(activity);
                    }

                    public void onActivityStarted(Activity activity) {
                        listener.onStarted(activity);
                    }

                    public void onActivityResumed(Activity activity) {
                        listener.onResumed(activity);
                    }

                    public void onActivityPaused(Activity activity) {
                        listener.onPaused(activity);
                    }

                    public void onActivityStopped(Activity activity) {
                        listener.onStopped(activity);
                    }
                };
                this.application.registerActivityLifecycleCallbacks(callback);
                // Kept only so unregisterAll can find it later, because the Application offers no
                // way to list registered callbacks.
                this.callbacks.add(callback);
                return true;
            } else {
                return false;
            }
        }
    }
}
