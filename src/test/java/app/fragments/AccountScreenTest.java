/*
 * Drives MainActivity's account screen under Robolectric, along with About and Help from the same
 * drawer. setUp seeds a one-class catalogue through TestCatalog, sets the device id, saves a
 * logged-in user and starts MainActivity. Each test then opens a screen from the drawer and waits
 * with AppRun.idleUntil until the expected fragment or rows appear. tearDown resets TestCatalog so
 * that a test's catalogue is gone before the next test runs.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import app.storage.AppUtils;
import app.storage.FavoritesStore;
import app.storage.LicenseStore;
import app.storage.UsageHistoryTasks;
import app.storage.UserSession;
import in.norlavia.learningappofficial.AppRun;
import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.TestCatalog;
import in.norlavia.learningappofficial.activities.MainActivity;
import in.norlavia.learningappofficial.activities.ModuleDetailsActivity;
import in.norlavia.learningappofficial.activities.PasswordResetActivity;
import in.norlavia.learningappofficial.activities.SubscriptionsActivity;
import in.norlavia.learningappofficial.models.CartModel;
import in.norlavia.learningappofficial.models.ModuleModel;
import in.norlavia.learningappofficial.models.SubjectModel;
import in.norlavia.learningappofficial.models.user.NewUserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The account screen and its actions, About and Help, reached from MainActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private NavigationView drawer;

    @Before
    public void setUp() throws Exception {
        // One syllabus and one class with a single price, then one subject and two modules in
        // order 1 and 2, each module given a 64-byte array as content.
        new TestCatalog().syllabus("s1", "Science", 1).classOf("s1", "c1", "Class 8", 1, "6 months: #499")
                .subject("s1", "c1", "sub1", "Maths", 1)
                .module("s1", "c1", "sub1", "m1", "Numbers", 1, new byte[64])
                .module("s1", "c1", "sub1", "m2", "Fractions", 2, new byte[64]).use();
        // The device id is set to the same value saved with the user on the next line, and both
        // are in place before MainActivity starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        UserSession.INSTANCE.saveUser(app, new NewUserModel("7", "Asha Rao", "Asha@Example.com", "99", "device-1"));
        // setup() takes the activity through create, start and resume, so the drawer exists when
        // it is looked up below.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        drawer = main.findViewById(R.id.nav_view);
    }

    @After
    public void tearDown() {
        TestCatalog.reset();
    }

    /**
     * Fires a drawer item by id and waits until the content container holds an instance of the
     * given class. Inside this method the parameter named screen hides the field of the same name.
     */
    private Fragment open(int drawerItem, Class<? extends Fragment> screen) {
        drawer.getMenu().performIdentifierAction(drawerItem, 0);
        AppRun.idleUntil(() -> screen.isInstance(shown()));
        return shown();
    }

    /**
     * Returns whatever fragment currently sits in the main content container, or null if there is
     * none.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_view_main);
    }

    private void tapAction(int position) {
        // Cleared first so that getTextOfLatestToast reports only a toast raised by this tap.
        ShadowToast.reset();
        ListView list = main.findViewById(R.id.lview_profile_actions_account_fragment);
        // performItemClick needs a row view, so one is built from the adapter for that position
        // instead of finding an on-screen child.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        // Runs the work the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a module under s1, c1 and sub1 whose description is its title plus " notes"; the
     * favourites check depends on that description.
     */
    private static ModuleModel module(String id, String title, long order) {
        ModuleModel module = new ModuleModel();
        module.setId(id);
        module.setTitle(title);
        module.setDescr(title + " notes");
        module.setItemOrder(order);
        module.setSyllabusId("s1");
        module.setClassId("c1");
        module.setSubjectId("sub1");
        return module;
    }

    @Test
    public void actionsWithoutRecordsSayNoRecordsFound() {
        Fragment account = open(R.id.nav_account, UserProfileFragment.class);
        // The first text is the user's name, so list positions 0 to 3 are the four actions after
        // it; position 4 is the row that follows them.
        assertEquals(Arrays.asList("Asha Rao", "Subscriptions", "Usage History", "Favorites", "Reset Password"),
                AppRun.texts(account.getView()).subList(0, 5));
        // Positions 0 to 2 are Subscriptions, Usage History and Favorites. With nothing stored,
        // each shows the same toast, starts nothing and leaves the account fragment in place.
        for (int position = 0; position < 3; position++) {
            tapAction(position);
            assertEquals("No records found.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
            assertTrue(shown() instanceof UserProfileFragment);
        }
        tapAction(3);
        assertEquals(PasswordResetActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Position 4 opens a dialog instead of starting an activity.
        tapAction(4);
        assertTrue(AppRun.texts(AppRun.dialog().getWindow().getDecorView()).contains("Logout"));
    }

    @Test
    public void actionsWithRecordsOpenSubscriptionsHistoryAndFavourites() throws Exception {
        // Seeds one licence made from a cart entry, two usage records for the same subject and one
        // favourite, so that each action has records.
        CartModel cart = new CartModel();
        cart.setClassId("c1");
        cart.setTitle("Class 8");
        cart.setSyllabusTitle("Science");
        cart.setThumbPath(TestCatalog.BUCKET + "thumbs/c1.png");
        cart.setPriceAndDuration("6 months: #499");
        LicenseStore.instance.save(app, LicenseStore.instance.createLicense(app, cart));
        SubjectModel maths = new SubjectModel();
        maths.setId("sub1");
        maths.setTitle("Maths");
        String today = AppUtils.INSTANCE.formatDate(System.currentTimeMillis());
        // call() runs each returned task on the test thread, so both records exist before the
        // screen opens.
        UsageHistoryTasks.instance.recordUsage(app, maths, module("m1", "Numbers", 1)).call();
        UsageHistoryTasks.instance.recordUsage(app, maths, module("m2", "Fractions", 2)).call();
        FavoritesStore.instance.add(app, module("m2", "Fractions", 2));
        open(R.id.nav_account, UserProfileFragment.class);

        tapAction(0);
        Activity subscriptions = AppRun.open(shadowOf(main).getNextStartedActivity());
        assertTrue(subscriptions instanceof SubscriptionsActivity);
        // The expiry is read back from the stored licence and formatted with the same AppUtils
        // call, rather than recomputed.
        String expiry = AppUtils.INSTANCE.formatDate(Long.parseLong(LicenseStore.instance.getAll(app).get(0).getExpiryDate()));
        assertEquals(Arrays.asList("Class 8", "Syllabus: Science", "Expires on: " + expiry),
                AppRun.texts(subscriptions.findViewById(R.id.rview_subscriptions_activity)));

        tapAction(1);
        // A header pair comes first, then one numbered row per record: index, date, and the module
        // title with its subject in brackets.
        List<String> table = Arrays.asList("Date", "Module Name", "1", today, "Numbers (Maths)", "2", today, "Fractions (Maths)");
        // More than two texts means rows beyond the header have been drawn.
        AppRun.idleUntil(() -> shown() instanceof UsageDetailsFragment && AppRun.texts(shown().getView()).size() > 2);
        assertEquals(table, AppRun.texts(shown().getView()));
        // Leaving for About and popping back rebuilds the table view; the same eight texts
        // afterwards show that rows are neither lost nor added twice.
        open(R.id.nav_about, AboutFragment.class);
        main.getSupportFragmentManager().popBackStackImmediate(); // the table's view is made again
        AppRun.idleUntil(() -> AppRun.texts(shown().getView()).size() > 2);
        assertEquals(table, AppRun.texts(shown().getView()));

        // Goes back to the account screen so its action list can be tapped again.
        main.getSupportFragmentManager().popBackStackImmediate();
        tapAction(2);
        AppRun.idleUntil(() -> shown() instanceof FavoritesFragment);
        RecyclerView favourites = main.findViewById(R.id.rview_favorites_fragment);
        AppRun.idleUntil(() -> favourites.getChildCount() == 1);
        // Only the favourited module is listed, with the description set by module().
        assertEquals(Arrays.asList("Fractions", "Fractions notes"), AppRun.texts(favourites));
        favourites.getChildAt(0).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        // The click carries the favourite's item order, which is 2 for the Fractions module.
        assertEquals(2L, details.getLongExtra("DATA_MODULE_ORDER", -1));
        Activity modules = AppRun.open(details);
        assertTrue(modules instanceof ModuleDetailsActivity);
        // The details screen counts as loaded once the Numbers module's text appears in it.
        AppRun.idleUntil(() -> AppRun.texts(modules.getWindow().getDecorView()).contains("Numbers"));
    }

    private static boolean isRed(ImageView view) {
        Drawable picture = view.getDrawable();
        // Anything other than a bitmap counts as not red, so the waits that use this keep polling.
        if (!(picture instanceof BitmapDrawable)) {
            return false;
        }
        int pixel = ((BitmapDrawable) picture).getBitmap().getPixel(5, 5); // uCrop saves a JPEG
        // Pure red is 255, 0, 0; the margins accept small colour shifts.
        return Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16;
    }

    /**
     * Native graphics mode gives real pixel data, which the written PNG, uCrop's output and isRed
     * all need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPictureIsCroppedIntoTheUserImagePathAndShown() throws Exception {
        ((View) drawer.getHeaderView(0).findViewById(R.id.imgview_profile_pic_nav)).performClick();
        AppRun.idleUntil(() -> shown() instanceof UserProfileFragment);
        main.findViewById(R.id.imgview_change_profile_pic_account_fragment).performClick();
        // The change-picture tap starts a picker for a result; its intent is reused below to send
        // the result back.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picked = new File(app.getCacheDir(), "picked.png");
        // A solid red image, 60 by 40, saved as PNG; because it is wider than tall, the later
        // square check shows that cropping happened.
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the picked file makes the app start uCrop with that file as its input.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.fromFile(picked), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        String stored = UserSession.INSTANCE.getUserImage(app);
        // The path is fixed before cropping: the app directory plus the saved email, lower-cased
        // and cut after its @.
        assertEquals(AppUtils.INSTANCE.getAppDirectory(app) + "/asha@", stored);

        // the user crops on uCrop's own screen, then the account screen is back with its result
        screen.pause().stop();
        // MainActivity was paused and stopped just above, as a covering activity would leave it;
        // the crop screen now runs on the intent the app built.
        UCropActivity cropper = (UCropActivity) AppRun.open(crop);
        // Waits for uCrop to load the picture before its crop menu item is pressed.
        AppRun.idleUntil(() -> ((ImageView) cropper.findViewById(com.yalantis.ucrop.R.id.image_view_crop)).getDrawable() != null);
        shadowOf(cropper).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        AppRun.idleUntil(cropper::isFinishing);
        // The cropper's result code and data go back to MainActivity under the original crop
        // intent.
        shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Bitmap cropped = BitmapFactory.decodeFile(stored);
        // The 60 by 40 source came out square, so the crop keeps a one-to-one aspect.
        assertEquals(cropped.getWidth(), cropped.getHeight());
        screen.restart().resume();
        // Idling for 500 ms covers the picture delay that the next test cuts short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ImageView header = drawer.getHeaderView(0).findViewById(R.id.imgview_profile_pic_nav);
        ImageView account = main.findViewById(R.id.imgview_profile_pic_account_fragment);
        // The drawer header and the account fragment must both end up showing the red crop.
        AppRun.idleUntil(() -> isRed(header) && isRed(account));
    }

    @Test
    public void leavingTheAccountScreenAtOnceIsSafe() {
        open(R.id.nav_account, UserProfileFragment.class);
        screen.pause().stop().destroy(); // before the picture's 500 ms delay ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aboutOpensEmailDialerAndWebsite() {
        Fragment about = open(R.id.nav_about, AboutFragment.class);
        assertTrue(AppRun.texts(about.getView()).contains("App Version: 2.0.2"));

        main.findViewById(R.id.tview_email_about_fragment).performClick();
        // Email and phone taps start a chooser, so the real intent is pulled out of its
        // EXTRA_INTENT; the website tap starts its VIEW intent directly.
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        main.findViewById(R.id.tview_mobile_account_fragment).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:910000000000", dial.getDataString());

        main.findViewById(R.id.tview_website_about_fragment).performClick();
        Intent website = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://www.example.com", website.getDataString());
    }

    @Test
    public void helpShowsScrollToTopButtonFromSixHundredPixels() {
        open(R.id.nav_help, HelpFragment.class);
        WebView page = main.findViewById(R.id.webview_help_fragment);
        View button = main.findViewById(R.id.fab_scroll_help_fragment);
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(button.getVisibility() != View.VISIBLE);
        // 599 checks that the threshold is inclusive at 600 and that the button hides again below
        // it; 900 shows the button once more.
        List<Integer> steps = Arrays.asList(600, 599, 900);
        for (int top : steps) {
            page.scrollTo(0, top);
            // A second of idle time lets any posted visibility change land before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(top >= 600, button.getVisibility() == View.VISIBLE);
        }
        // Tapping the button scrolls back to the top, which also hides the button.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, page.getScrollY());
        assertTrue(button.getVisibility() != View.VISIBLE);
    }
}
