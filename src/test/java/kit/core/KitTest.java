/*
 * Exercises kit.core through its public surface in four tests. The first sorts kits by their
 * @KitAnnotation dependencies. The second runs kits on an executor and delivers results or
 * failures to an InitCallback. The others check that ActivityLifecycleTracker forwards activity
 * callbacks and that DefaultLogger keeps to its threshold. The nested NamedKit subclasses share
 * one implementation whose identifier is the simple class name, so behaviour changes by class
 * alone. Each kit records its onPostExecute and onCancelled calls in seen and the thread
 * doInBackground ran on in worker.
 */
package kit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import in.norlavia.learningappofficial.AppRun;
import kit.core.services.dependency.KitAnnotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** kit.core as a caller uses it: kit order, kit runs, the lifecycle tracker and the logger. */
@RunWith(RobolectricTestRunner.class)
public class KitTest {

    static class NamedKit extends Kit<String> {
        /**
         * Lifecycle callbacks in the order they arrived, as "post <result>" or "cancelled
         * <result>".
         */
        final List<String> seen = new ArrayList<>();
        /**
         * Set in doInBackground; the test compares it with the main looper's thread to show the
         * work ran elsewhere.
         */
        Thread worker;

        @Override
        public String getVersion() {
            return "1.0";
        }

        @Override
        public String getIdentifier() {
            return getClass().getSimpleName();
        }

        @Override
        protected String doInBackground() {
            worker = Thread.currentThread();
            // The failure is chosen by name: only a kit whose simple name is Broken throws; the
            // others return "<name> ready".
            if (getIdentifier().equals("Broken")) {
                throw new IllegalStateException("no network");
            }
            return getIdentifier() + " ready";
        }

        @Override
        protected void onPostExecute(String result) {
            seen.add("post " + result);
        }

        @Override
        protected void onCancelled(String result) {
            seen.add("cancelled " + result);
        }
    }

    static class Plain extends NamedKit {
    }

    @KitAnnotation({})
    static class Base extends NamedKit {
    }

    /**
     * BaseChild carries no annotation of its own; the test expects Analytics, which depends on
     * Base, to sort after it.
     */
    static class BaseChild extends Base {
    }

    @KitAnnotation(Base.class)
    static class Analytics extends NamedKit {
    }

    @KitAnnotation({Analytics.class, Plain.class})
    static class Reports extends NamedKit {
    }

    static class Broken extends NamedKit {
    }

    @Test
    public void kitsSortAfterTheirDependenciesAndAnnotatedAfterPlain() {
        // Given in reverse dependency order: Reports needs Analytics and Plain, and Analytics
        // needs Base. Sorting yields Plain, Base, Analytics, Reports.
        List<Kit> kits = new ArrayList<>(Arrays.asList(new Reports(), new Analytics(), new Base(), new Plain()));
        Collections.sort(kits);
        List<String> order = new ArrayList<>();
        for (Kit kit : kits) {
            order.add(kit.getIdentifier());
        }
        assertEquals(Arrays.asList("Plain", "Base", "Analytics", "Reports"), order);
        // a dependency on a class covers its subclasses too; two plain kits are equal
        assertEquals(1, new Analytics().compareTo(new BaseChild()));
        assertEquals(-1, new BaseChild().compareTo(new Analytics()));
        assertEquals(0, new Plain().compareTo(new Broken()));
    }

    @Test
    public void executeRunsInBackgroundAndDeliversResultOrFailure() {
        Application app = RuntimeEnvironment.getApplication();
        // A single-thread executor is handed to KitInitializer and shut down in finally, so its
        // thread does not outlive the test.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        List<Object> delivered = new ArrayList<>();
        InitCallback<String> callback = new InitCallback<String>() {
            @Override
            public void success(String result) {
                delivered.add(result);
            }

            @Override
            public void failure(Exception exception) {
                delivered.add(exception);
            }
        };
        try {
            NamedKit kit = new Analytics();
            KitInitializer initializer = new KitInitializer(executor);
            // initialize runs before execute and gives the kit its context, initializer and
            // callback; the last argument is null here.
            kit.initialize(app, initializer, callback, null);
            assertSame(app, kit.getContext().getApplicationContext());
            kit.execute();
            // The result arrives after the background work, so the main looper is idled until the
            // callback has seen it.
            AppRun.idleUntil(() -> delivered.size() == 1);
            assertEquals("Analytics ready", delivered.get(0));
            assertEquals(Arrays.asList("post Analytics ready"), kit.seen);
            assertNotSame(Looper.getMainLooper().getThread(), kit.worker);

            // The same initializer and callback serve a second kit. Its thrown exception reaches
            // failure with its message, and onCancelled runs with a null result instead of
            // onPostExecute.
            NamedKit broken = new Broken();
            broken.initialize(app, initializer, callback, null);
            broken.execute();
            AppRun.idleUntil(() -> delivered.size() == 2);
            assertEquals("no network", ((Exception) delivered.get(1)).getMessage());
            assertEquals(Arrays.asList("cancelled null"), broken.seen);
        } finally {
            executor.shutdownNow();
        }
    }

    @Test
    public void trackerForwardsLifecycleUntilUnregistered() {
        List<String> events = new ArrayList<>();
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker(RuntimeEnvironment.getApplication());
        // Registration returns true, and one activity's full lifecycle reaches the listener as all
        // six callbacks in order.
        assertTrue(tracker.registerListener(new ActivityLifecycleTracker.ActivityListener() {
            @Override
            public void onCreated(Activity activity, Bundle bundle) {
                events.add("created");
            }

            @Override
            public void onStarted(Activity activity) {
                events.add("started");
            }

            @Override
            public void onResumed(Activity activity) {
                events.add("resumed");
            }

            @Override
            public void onPaused(Activity activity) {
                events.add("paused");
            }

            @Override
            public void onStopped(Activity activity) {
                events.add("stopped");
            }

            @Override
            public void onDestroyed(Activity activity) {
                events.add("destroyed");
            }
        }));
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        assertEquals(Arrays.asList("created", "started", "resumed", "paused", "stopped", "destroyed"), events);

        // After unregisterAll a new activity adds no events, so the list stays at six.
        tracker.unregisterAll();
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(6, events.size());
    }

    @Test
    public void loggerLogsFromItsThreshold() {
        // ASSERT keeps the platform from enabling the tag below that level, so only each logger's
        // threshold decides what is written.
        ShadowLog.setLoggable("Kit", Log.ASSERT);
        // With threshold WARN, debug and info are dropped while warn and error are logged.
        // logIfEnabled with true still forces the VERBOSE line through.
        DefaultLogger warnAndUp = new DefaultLogger(Log.WARN);
        warnAndUp.debug("Kit", "d");
        warnAndUp.info("Kit", "i");
        warnAndUp.warn("Kit", "w");
        warnAndUp.error("Kit", "e", new RuntimeException("x"));
        warnAndUp.logIfEnabled(Log.VERBOSE, "Kit", "forced", true);
        // The no-argument logger writes info but not verbose or debug, which places its default
        // threshold at INFO.
        DefaultLogger byDefault = new DefaultLogger();
        byDefault.verbose("Kit", "v");
        byDefault.info("Kit", "i2");
        byDefault.log(Log.DEBUG, "Kit", "d2");
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Kit")) {
            logged.add(item.type + " " + item.msg);
        }
        // Priorities are recorded as numbers: VERBOSE 2, INFO 4, WARN 5, ERROR 6.
        assertEquals(Arrays.asList("5 w", "6 e", "2 forced", "4 i2"), logged);
        // a tag the platform enables logs below the threshold
        ShadowLog.setLoggable("Kit", Log.DEBUG);
        // Once the platform enables DEBUG for the tag, isLoggable is true for DEBUG while VERBOSE
        // stays false.
        assertTrue(byDefault.isLoggable("Kit", Log.DEBUG));
        assertFalse(byDefault.isLoggable("Kit", Log.VERBOSE));
    }
}
