/*
 * Robolectric tests open ModuleDetailsActivity and tap the buttons in the rows of its modules
 * RecyclerView to check download, playback, deletion, favourites and back navigation. setUp builds
 * a TestCatalog with a free module and a paid module, sets a device ID and registers free space
 * for the app directory, and tearDown resets the catalog. A tap only queues the download service;
 * it runs when a test calls runService, which builds ModuleDownloaderService from the queued
 * intent, so a test can check the screen before, during and after the transfer. tap idles the main
 * looper after each click, while step and the lock on the main queue expose states between two
 * progress reports.
 */
package app.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import app.database.DatabaseHelper;
import app.storage.AppUtils;
import app.storage.FavoritesStore;
import app.storage.FileStore;
import app.storage.LicenseStore;
import app.storage.UserSession;
import in.norlavia.learningappofficial.AppRun;
import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.TestCatalog;
import in.norlavia.learningappofficial.activities.ModuleDetailsActivity;
import in.norlavia.learningappofficial.activities.VideoPlayerActivity;
import in.norlavia.learningappofficial.misc.ModuleDownloaderService;
import in.norlavia.learningappofficial.models.LicenseModel;
import in.norlavia.learningappofficial.models.SubjectModel;
import in.norlavia.learningappofficial.models.SyllabusModel;
import in.norlavia.learningappofficial.models.UsageHistory;
import in.norlavia.learningappofficial.models.user.NewUserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A subject's modules, their download, play, delete and favourite actions. */
@RunWith(RobolectricTestRunner.class)
public class ModulesListFragmentTest {
    /**
     * The row's action button: its label, read by action(), is Download, Downloading or Play, and
     * the same tap either queues a download or opens the player.
     */
    private static final int DOWNLOAD = R.id.imgview_download_modules_list_item;
    private final Application app = RuntimeEnvironment.getApplication();
    private TestCatalog catalog;
    /**
     * screen and list are set by open() or by the back-navigation test, and row, action and tap
     * read list, so calling them first throws NullPointerException.
     */
    private ModuleDetailsActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // m1 is an 8.75 s WAV (three 64 KB download chunks), free as the first module; m2 is paid
        catalog = new TestCatalog().syllabus("s", "CBSE", 1).classOf("s", "c", "Class 9", 1, "6 months: #499")
                .subject("s", "c", "sub", "Physics", 1)
                .module("s", "c", "sub", "m1", "Motion", 1, wav(70_000))
                .module("s", "c", "sub", "m2", "Force", 2, wav(800)).use();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1"); // as a device has
        // ShadowStatFs gives the app directory 100,000 blocks in total, free and available, so a
        // free-space query on it reports room instead of zero.
        ShadowStatFs.registerStats(AppUtils.instance.getAppDirectory(app), 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        TestCatalog.reset();
    }

    @Test
    public void freeModuleDownloadsWithProgressThenPlaysAndDeletes() throws Exception {
        open();
        assertEquals("Download", action(0));
        // The tap only queues the service start, so the row already reads Downloading while no
        // byte has been fetched.
        tap(0, DOWNLOAD);
        assertEquals("Downloading", action(0));
        TextView title = screen.findViewById(R.id.tview_title_download_progress_module_fragment);
        ProgressBar bar = screen.findViewById(R.id.pBar_download_progress_module_fragment);
        assertEquals("Initialising: Motion", title.getText().toString());
        // The lock is released as soon as runService returns, and from then on step lets the
        // blocked reports through one looper task at a time.
        synchronized (mainQueue()) {
            runService(); // its reports wait for the lock, so none is handled before the steps below
        }
        step(() -> bar.getProgress() > 0); // the bar is still indeterminate at the first report
        File stored = catalog.storedFile("modules/m1");
        assertEquals("Downloading: Motion", title.getText().toString());
        assertFalse(bar.isIndeterminate());
        // The bar's maximum is the length of the catalog's stored copy, so progress counts bytes
        // of that file; the source WAV is 44 + 2 × 70,000 = 140,044 bytes.
        assertEquals(stored.length(), bar.getMax());
        // The first report leaves the bar indeterminate, so the first non-zero progress comes from
        // a later report and is already past one 65,536-byte chunk.
        assertTrue(bar.getProgress() > 64 * 1024);

        // awaitAlert idles until the success dialog shows, which lets every remaining report be
        // handled first.
        AlertDialog done = awaitAlert("Download Successful.");
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "No"
        idle();
        // The local copy must equal the stored file byte for byte; the player then decrypts it as
        // it reads.
        File local = new File(FileStore.instance.getFilePath(app, "m1"));
        assertArrayEquals(Files.readAllBytes(stored.toPath()), Files.readAllBytes(local.toPath()));
        assertEquals("Play", action(0));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.imgview_delete_video_modules_list_item).getVisibility());

        // Now that the file is present, the same button opens the player with DATA_PATH and
        // records exactly one UsageHistory row for m1 under the subject title.
        tap(0, DOWNLOAD);
        Activity player = AppRun.follow(screen);
        assertEquals(local.getPath(), player.getIntent().getStringExtra("DATA_PATH"));
        DatabaseHelper db = AppUtils.instance.getDatabaseHelper(app);
        List<UsageHistory> usage = db.getUsageHistoryDao().queryForAll();
        // The helper is closed once its rows are read and before the assertions run.
        db.close();
        assertEquals(1, usage.size());
        assertEquals("m1", usage.get(0).getModuleId());
        assertEquals("Physics", usage.get(0).getSubjectTitle());
        // the player reads the encrypted file through AesCtrDataSource and finds the 8.75 s track
        Player exo = ((PlayerView) player.findViewById(R.id.pview_video_player_activity)).getPlayer();
        // ExoPlayer prepares on its own thread, so this loop advances the main looper 10 ms per
        // turn for up to 10 s of wall time until it is ready; 70,000 samples at 8,000 Hz give the
        // expected 8,750 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (exo.getPlaybackState() != Player.STATE_READY && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(Player.STATE_READY, exo.getPlaybackState());
        assertEquals(8750, exo.getDuration());
        // The absence of a dialog shows that playback raised no error.
        assertNull(AppRun.dialog());
        player.onBackPressed();

        // Deleting asks first; after "Yes" the file is gone and the row returns to Download.
        tap(0, R.id.imgview_delete_video_modules_list_item);
        awaitAlert("Confirm Delete").getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Yes"
        idle();
        assertFalse(local.exists());
        assertEquals("Download", action(0));
    }

    @Test
    public void stopCancelsTheDownloadAndDeletesThePartialFile() {
        open();
        tap(0, DOWNLOAD);
        // A second tap while m1 is queued is refused with a toast.
        tap(1, DOWNLOAD);
        assertEquals(app.getString(R.string.video_single_downloads_only), ShadowToast.getTextOfLatestToast());
        File local = new File(FileStore.instance.getFilePath(app, "m1"));
        // While this block holds the queue lock, the service stops after writing one chunk, so the
        // file is non-empty but shorter than the stored copy.
        synchronized (mainQueue()) {
            ServiceController<ModuleDownloaderService> service = runService();
            AppRun.idleUntil(() -> local.length() > 0);
            assertTrue(local.length() < catalog.storedFile("modules/m1").length());
            // Stop makes the app call stopService, and destroying the controller finishes the
            // service as the system would.
            screen.findViewById(R.id.tview_stop_download_progress_module_fragment).performClick();
            assertNotNull(shadowOf(app).getNextStoppedService());
            service.destroy();
        }
        // Once the lock is released, idling handles the held report and the cleanup: the partial
        // file is deleted, no dialog appears, the progress holder is hidden and the cart works
        // again.
        idle();
        assertFalse(local.exists());
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // neither success nor failure
        assertEquals("Download", action(0));
        assertEquals(View.GONE, screen.findViewById(R.id.rlayout_holder_download_progress_module_fragment).getVisibility());
        assertTrue(screen.isCartEnabled());
    }

    @Test
    public void paidModuleAsksToLogInThenToPurchaseAndDownloadsWithALicence() throws Exception {
        open();
        // Without a saved user, the paid module only shows a login toast.
        tap(1, DOWNLOAD);
        assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        logIn();
        tap(1, DOWNLOAD);
        TextView message = AppRun.dialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.need_to_purchase), message.getText().toString());
        // After login but with no licence, a purchase dialog shows and no service is queued.
        assertNull(shadowOf(app).getNextStartedService());

        LicenseModel licence = new LicenseModel();
        licence.setUserEmail("ann@example.com");
        licence.setClassId("c");
        // The licence matches the logged-in email and class c, and its expiry is an
        // epoch-millisecond string one day (86,400,000 ms) ahead.
        licence.setExpiryDate(String.valueOf(System.currentTimeMillis() + 86_400_000L));
        LicenseStore.instance.save(app, licence);
        tap(1, DOWNLOAD);
        runService();
        awaitAlert("Download Successful.").getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // "Watch Now"
        Activity player = AppRun.follow(screen);
        assertEquals(FileStore.instance.getFilePath(app, "m2"), player.getIntent().getStringExtra("DATA_PATH"));
        player.onBackPressed();
    }

    @Test
    public void onlyAFileWithTheStoredMd5Plays() throws Exception {
        // Both files are written before open(), so the rows are bound to this disk state: m1's
        // three bytes fail the MD5 check and show Download with no delete button, while m2, an
        // exact copy, shows Play.
        File m1 = new File(FileStore.instance.getFilePath(app, "m1"));
        Files.write(m1.toPath(), new byte[]{1, 2, 3}); // a stale or partial copy
        Files.copy(catalog.storedFile("modules/m2").toPath(), new File(FileStore.instance.getFilePath(app, "m2")).toPath());
        open();
        assertEquals("Download", action(0));
        assertEquals(View.GONE, row(0).findViewById(R.id.imgview_delete_video_modules_list_item).getVisibility());
        assertEquals("Play", action(1));

        // With the catalog's copy gone, the fetch fails and the failure dialog has an empty title.
        assertTrue(catalog.storedFile("modules/m1").delete()); // the download then fails
        tap(0, DOWNLOAD);
        runService();
        // awaitAlert compares String.valueOf(title), so the title must be exactly empty; a null
        // title would read "null".
        AlertDialog failed = awaitAlert("");
        assertEquals("Unable to download Motion.", String.valueOf(shadowOf(failed).getMessage()));
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Download", action(0));
    }

    @Test
    public void favouriteNeedsLoginThenTogglesOnAndOff() {
        open();
        // With no user, tapping the favourite button shows a login dialog and stores nothing.
        tap(0, R.id.imgview_favorites_modules_list_item);
        TextView message = AppRun.dialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.please_login), message.getText().toString());
        assertFalse(FavoritesStore.instance.isFavorite(app, "m1"));
        logIn();
        tap(0, R.id.imgview_favorites_modules_list_item);
        assertTrue(FavoritesStore.instance.isFavorite(app, "m1"));
        tap(0, R.id.imgview_favorites_modules_list_item);
        assertFalse(FavoritesStore.instance.isFavorite(app, "m1"));
    }

    @Test
    public void backAsksWhileTheModuleDownloadsAndOtherwiseGoesBackAStep() {
        // Opening on a syllabus starts at the classes list, so the test taps down through the
        // classes and subjects before it reaches the modules list.
        SyllabusModel syllabus = new SyllabusModel();
        syllabus.setId("s");
        syllabus.setTitle("CBSE");
        screen = AppRun.open(new Intent(app, ModuleDetailsActivity.class).putExtra("DATA_MODEL", syllabus));
        CatalogTest.titles(screen, R.id.rview_classes_list_fragment, R.id.tview_title_classes_list_item);
        CatalogTest.tapRow(screen, R.id.rview_classes_list_fragment, "Class 9");
        CatalogTest.titles(screen, R.id.rview_subjects_list_fragment, R.id.tview_title_subjects_list_item);
        CatalogTest.tapRow(screen, R.id.rview_subjects_list_fragment, "Physics");
        list = screen.findViewById(R.id.rview_modules_list_fragment);
        AppRun.idleUntil(() -> list.getChildCount() == 2);
        tap(0, DOWNLOAD);

        // While m1 downloads, both Back and Up show a confirmation dialog, and the neutral "No"
        // keeps the modules list on screen.
        screen.onBackPressed();
        androidx.appcompat.app.AlertDialog ask = AppRun.dialog();
        TextView message = ask.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Motion is currently being downloaded"));
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // "No"
        idle();
        assertTrue(list.isShown());
        shadowOf(screen).clickMenuItem(android.R.id.home); // the action bar's Up asks too
        AppRun.dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(list.isShown());
        runService();
        awaitAlert("Download Successful.").getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "No"
        idle();

        // With the download finished, each Back goes up one level, modules to subjects to classes,
        // and the third one finishes the activity.
        screen.onBackPressed();
        assertEquals(Arrays.asList("Physics"), CatalogTest.titles(screen, R.id.rview_subjects_list_fragment, R.id.tview_title_subjects_list_item));
        screen.onBackPressed();
        assertEquals(Arrays.asList("Class 9"), CatalogTest.titles(screen, R.id.rview_classes_list_fragment, R.id.tview_title_classes_list_item));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closingAVideoThatFailsReleasesThePlayer() throws Exception {
        File broken = new File(app.getCacheDir(), "broken");
        // An encrypted copy of 4,096 zero bytes.
        Files.write(broken.toPath(), TestCatalog.encrypt(new byte[4096])); // decrypts, but is no video
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra("DATA_PATH", broken.getPath())).setup();
        // The playback thread is taken before closing so the test can check afterwards that it
        // ended.
        Thread playback = ((ExoPlayer) ((PlayerView) player.get().findViewById(R.id.pview_video_player_activity)).getPlayer())
                .getPlaybackLooper().getThread();
        long end = System.currentTimeMillis() + 10_000;
        while (AppRun.dialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // the player's clock
        }
        assertEquals("Unable to play selected video.", ((TextView) AppRun.dialog().findViewById(android.R.id.message)).getText().toString());
        AppRun.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Close"
        idle();
        assertTrue(player.get().isFinishing());
        // Running the lifecycle through destroy must release the player: its playback thread exits
        // within the 5 s join.
        player.pause().stop().destroy();
        playback.join(5000);
        assertFalse(playback.isAlive());
    }

    /**
     * Opening on a subject goes straight to the modules list, and open() waits until both rows are
     * laid out so that row() finds them.
     */
    private void open() {
        SubjectModel subject = new SubjectModel();
        subject.setId("sub");
        subject.setTitle("Physics");
        screen = AppRun.open(new Intent(app, ModuleDetailsActivity.class).putExtra("DATA_MODEL", subject));
        list = screen.findViewById(R.id.rview_modules_list_fragment);
        AppRun.idleUntil(() -> list.getChildCount() == 2);
    }

    /** What a successful login stores. */
    private void logIn() {
        // The email matches the licence in the paid-module test.
        NewUserModel user = new NewUserModel();
        user.setEmail("ann@example.com");
        UserSession.instance.saveUser(app, user);
    }

    /**
     * findViewByPosition returns null for a row that is not laid out, and both rows here fit on
     * screen.
     */
    private View row(int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String action(int position) {
        return ((TextView) row(position).findViewById(R.id.tview_download_modules_list_item)).getText().toString();
    }

    /**
     * Idling after the click runs the work it posted before the caller asserts anything.
     */
    private void tap(int position, int id) {
        row(position).findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the download service the app asked for, as the system would. */
    private ServiceController<ModuleDownloaderService> runService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no download started", intent);
        // Flags 0 and start ID 1, as for a first start.
        return Robolectric.buildService(ModuleDownloaderService.class, intent).create().startCommand(0, 1);
    }

    /**
     * The main thread's message queue. The Storage stand-in writes a chunk, then posts its report
     * to the main thread: while a test holds this queue's lock, a download stops after one chunk.
     */
    private static Object mainQueue() {
        return Looper.getMainLooper().getQueue();
    }

    /** Runs the main looper one task at a time, so a state between two reports can be seen. */
    private static void step(BooleanSupplier condition) {
        // The 10-second limit is wall time; each turn runs a single queued task, so the condition
        // is checked between any two tasks.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting on the app", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /**
     * Waits until the latest AlertDialog is showing, then checks its title.
     */
    private static AlertDialog awaitAlert(String title) {
        AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        return dialog;
    }

    /** A mono 16-bit 8 kHz WAV file of the given number of samples. */
    private static byte[] wav(int samples) {
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields: RIFF size of 36 plus data bytes, a 16-byte fmt block, PCM format 1, one
        // channel, 8,000 Hz, 16,000 bytes per second (8,000 × 2), block align 2, 16 bits per
        // sample, then the data length.
        wav.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            // i × 97, cut to 16 bits, gives a non-silent repeating ramp.
            wav.putShort((short) (i * 97));
        }
        return wav.array();
    }
}
