/*
 * Runs the app's start path under Robolectric. SplashScreen asks for three permissions, checks for
 * an update and signs in. It then goes either to OfflineDBActivity, which copies a catalog into
 * Room, or straight to MainActivity when Room is already filled. Catalog data and the update
 * answer are supplied through system properties and TestCatalog, which tearDown resets after every
 * test. Helpers start the splash with permissions granted, idle the main looper until a dialog or
 * an activity start appears, press dialog buttons and count Room rows per table. Each launch idles
 * the looper for three simulated seconds before checking, so the splash's delayed steps have run.
 */
package in.norlavia.learningappofficial.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.storage.DatabaseProvider;

import com.google.firebase.auth.FirebaseAuth;

import in.norlavia.learningappofficial.AppRun;
import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.TestCatalog;
import in.norlavia.learningappofficial.activities.offline.OfflineDBActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The start (permissions, update check, sign-in, Room ready?) and the offline copy. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * The three permissions the splash requests, in the order it requests them. startGranted
     * grants them before launch, so the tests that use it never answer a permission request.
     */
    private static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    /**
     * Resets TestCatalog after every test, so a catalog installed with use() in one test does not
     * carry into the next.
     */
    @After
    public void tearDown() {
        TestCatalog.reset();
    }

    @Test
    public void firstStartCopiesCatalogIntoRoomAndSecondStartSkipsTheCopy() throws Exception {
        // Large enough for ReadyCheck: more than 2 syllabi, 10 classes, 10 subjects, 100 modules.
        TestCatalog catalog = new TestCatalog();
        // Orders 3, 2 and 1 (4 - s) put Syllabus 3 first in the contents list, which is checked
        // after MainActivity opens.
        for (int s = 1; s <= 3; s++) {
            catalog.syllabus("s" + s, "Syllabus " + s, 4 - s);
        }
        // Eleven classes, each with one subject, all under syllabus s1.
        for (int c = 1; c <= 11; c++) {
            catalog.classOf("s1", "c" + c, "Class " + c, c, "6 months: #499");
            catalog.subject("s1", "c" + c, "sub" + c, "Subject " + c, 1);
        }
        // 101 modules under c1/sub1, each with a one-byte payload equal to its index.
        for (int m = 1; m <= 101; m++) {
            catalog.module("s1", "c1", "sub1", "m" + m, "Module " + m, m, new byte[]{(byte) m});
        }
        catalog.use();

        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertArrayEquals(PERMISSIONS, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // Discards the next recorded activity start, if there is one, so AppRun.follow later reads
        // the start that follows the permission answer.
        shadowOf(splash).getNextStartedActivity();
        shadowOf(splash.getApplication()).grantPermissions(PERMISSIONS);
        // The grant is set in the shadow first, then request code 100 is delivered with all three
        // results 0, which is PERMISSION_GRANTED.
        splash.onRequestPermissionsResult(100, PERMISSIONS, new int[]{0, 0, 0});

        // With Room still empty on the first start, the splash goes on to the copy activity.
        Activity copy = AppRun.follow(splash);
        assertTrue(copy instanceof OfflineDBActivity);
        Intent next = waitForStart(copy);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only NEW_TASK and CLEAR_TASK are set, so MainActivity replaces the whole task, and the
        // copy activity finishes itself.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(copy.isFinishing());
        // One row per catalog entry: 3 syllabi, 11 classes, 11 subjects, 101 modules.
        assertArrayEquals(new int[]{3, 11, 11, 101}, roomCounts());
        // The provider returns the same database instance whether it is given the activity or the
        // application.
        assertSame(DatabaseProvider.instance.getAppDatabase(copy).blockingFirst(),
                DatabaseProvider.instance.getAppDatabase(RuntimeEnvironment.getApplication()).blockingFirst());
        Activity main = AppRun.open(next);
        List<String> shown = AppRun.texts(main.findViewById(R.id.rview_contents_fragment));
        assertEquals("Syllabus 3", shown.get(0));
        assertTrue(shown.indexOf("Syllabus 2") > 0 && shown.indexOf("Syllabus 1") > shown.indexOf("Syllabus 2"));

        // The second start finds Room ready: set-up (demo user) and straight on to MainActivity.
        Activity again = startGranted();
        Activity second = AppRun.follow(again);
        assertTrue(second instanceof MainActivity);
        assertTrue(again.isFinishing());
        // The header names the demo account set up on this start.
        assertEquals("Demo Account", ((TextView) second.findViewById(R.id.tveiew_profile_name_nav)).getText().toString());
    }

    @Test
    public void copyFailureIsShownAndRetried() throws Exception {
        // Points the catalog source at a file that does not exist, so the copy fails. The activity
        // then shows offline_copy_failed as the first text on screen, hides the progress bar and
        // shows the retry button.
        System.setProperty("firestore.data", new File("no-such-catalog.json").getAbsolutePath());
        Activity copy = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), OfflineDBActivity.class));
        View retry = copy.findViewById(R.id.btn_retry_offline_db_activity);
        AppRun.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(copy.getString(R.string.offline_copy_failed), AppRun.texts(copy.findViewById(android.R.id.content)).get(0));
        assertEquals(View.GONE, copy.findViewById(R.id.pBar_offline_db_activity).getVisibility());

        // A one-syllabus catalog is installed before retrying. Although it is far below the
        // ReadyCheck sizes, once copied the retry still goes on to MainActivity, with counts 1, 0,
        // 0, 0.
        new TestCatalog().syllabus("s1", "Only", 1).use();
        retry.performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(copy).getComponent().getClassName());
        assertArrayEquals(new int[]{1, 0, 0, 0}, roomCounts());
    }

    @Test
    public void updateAvailableAsksToUpdate() {
        // A reported latest version of 2.1.0 brings the update dialog. Its positive button opens
        // the store listing for this package and finishes the splash.
        System.setProperty("appupdater.latest", "2.1.0");
        Activity splash = startGranted();
        AlertDialog dialog = waitForDialog();
        List<String> texts = AppRun.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.contains("Update Available"));
        assertTrue(texts.contains("A new version is available for the app. Please update the app to continue."));

        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=" + splash.getPackageName(), store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void updateCheckFailureExplainsOfflineAndOnlineCauses() {
        // The store answers, but with no version to compare.
        System.setProperty("appupdater.latest", "Varies with device");
        Activity quit = startGranted();
        AlertDialog dialog = waitForDialog();
        List<String> texts = AppRun.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.contains("Verification failed"));
        assertTrue(texts.contains("Unable to check for App Update.\nError: UPDATE_VARIES_BY_DEVICE"));
        // The negative button quits the splash without starting anything.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(quit.isFinishing());
        assertNull(shadowOf(quit).getNextStartedActivity());

        // Online at launch, then the store cannot be reached.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the connected network so it can be restored before the retry.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // Cleared so the version answer from the previous case does not apply to this launch.
        System.clearProperty("appupdater.latest");
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The network is cut after setup but before the three-second idle, so the splash starts
        // online and the update check then meets a disconnected network.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        dialog = waitForDialog();
        texts = AppRun.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.contains("Verification failed"));
        assertTrue(texts.contains("Please make sure you're connected to internet and try again.\nError: NETWORK_NOT_AVAILABLE"));

        // Retry once the network is back carries on the start.
        shadowOf(manager).setActiveNetworkInfo(connected);
        // The positive button retries, and with the network restored the start carries on to
        // OfflineDBActivity.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppRun.follow(splash) instanceof OfflineDBActivity);
    }

    @Test
    public void leavingDuringTheUpdateCheckEndsTheStart() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        synchronized (FirebaseAuth.getInstance()) { // holds the sign-in, so the check is still running
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // While the monitor is held, the splash is paused, stopped and destroyed before its
            // check can complete.
            controller.pause().stop().destroy();
        }
        // After the monitor is released, the looper runs for another wall-clock second so any
        // resumed work has run; neither an activity start nor a dialog may follow.
        long end = System.currentTimeMillis() + 1000;
        AppRun.idleUntil(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertNull(AppRun.dialog());
    }

    @Test
    public void refusedPermissionsEndInADialog() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(splash).getNextStartedActivity();
        // Results of -1 (PERMISSION_DENIED) lead to the need_permissions dialog, whose positive
        // button finishes the splash without starting anything.
        splash.onRequestPermissionsResult(100, PERMISSIONS, new int[]{-1, -1, -1});
        AlertDialog dialog = waitForDialog();
        assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains(splash.getString(R.string.need_permissions)));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static Activity startGranted() {
        // The grant is set on the application before launch, then the looper idles three seconds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    private static AlertDialog waitForDialog() {
        // Runs the main looper until AppRun.dialog returns a dialog.
        AppRun.idleUntil(() -> AppRun.dialog() != null);
        return AppRun.dialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // Clicks, then idles so the button's handler and anything it posts have run before the
        // assertions.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent waitForStart(Activity from) {
        Intent[] next = new Intent[1];
        // The lambda stores the intent in a one-element array because it cannot assign a local.
        // getNextStartedActivity removes the start it returns, so the caller gets each start once.
        AppRun.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static int[] roomCounts() {
        // Counts syllabus, class, subject and module rows, in that order, blocking on the first
        // database emission.
        return DatabaseProvider.instance.getAppDatabase(RuntimeEnvironment.getApplication())
                .map(db -> new int[]{db.getSyllabusDao().count(), db.getClassDao().count(),
                        db.getSubjectDao().count(), db.getModuleDao().count()})
                .blockingFirst();
    }
}
