/*
 * Walks the catalogue under Robolectric from Contents through classes and subjects to modules,
 * both online and from Room offline. It checks breadcrumbs, empty states, licence-driven purchase
 * controls and cart contents. The class-level h1200dp qualifier makes the screen tall, so every
 * short list fits and titles sees all its rows as children. Tests seed data through TestCatalog or
 * the stores, and tearDown resets the catalogue after each test.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.AppUtils;
import app.storage.CartStore;
import app.storage.LicenseStore;
import app.storage.UserSession;

import in.norlavia.learningappofficial.AppRun;
import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.TestCatalog;
import in.norlavia.learningappofficial.activities.MainActivity;
import in.norlavia.learningappofficial.activities.ModuleDetailsActivity;
import in.norlavia.learningappofficial.activities.SplashScreen;
import in.norlavia.learningappofficial.activities.offline.OfflineDBActivity;
import in.norlavia.learningappofficial.models.LicenseModel;
import in.norlavia.learningappofficial.models.SyllabusModel;
import in.norlavia.learningappofficial.models.user.NewUserModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Contents → classes → subjects → modules, online and offline, with breadcrumbs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CatalogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestCatalog.reset();
    }

    /**
     * Orders deliberately differ from declaration order. Algebra 2, Biology 1 and Chemistry 3 must
     * list as Biology, Algebra, Chemistry, and c2 before c1, sub2 before sub1 and m2 before m1
     * must still come out by itemOrder. Chemistry gets no classes, for the empty-list case.
     */
    private static TestCatalog catalog() throws Exception {
        byte[] video = {1, 2, 3};
        return new TestCatalog()
                .syllabus("s1", "Algebra", 2).syllabus("s2", "Biology", 1).syllabus("s3", "Chemistry", 3)
                .classOf("s1", "c2", "Algebra II", 2, "6 months: #499")
                .classOf("s1", "c1", "Algebra I", 1, "6 months: #299", "12 months: #499")
                .classOf("s2", "c3", "Cells", 1, "6 months: #199")
                .subject("s1", "c1", "sub2", "Equations", 2).subject("s1", "c1", "sub1", "Numbers", 1)
                .subject("s1", "c2", "sub3", "Graphs", 1)
                .module("s1", "c1", "sub1", "m2", "Sums", 2, video).module("s1", "c1", "sub1", "m1", "Counting", 1, video)
                .module("s1", "c1", "sub2", "m3", "Linear", 1, video);
    }

    @Test
    public void listsComeFromFirestoreOnlineAndCrumbsGoBack() throws Exception {
        catalog().use();
        // Ends on the Numbers modules of Algebra I, with four crumbs shown.
        ModuleDetailsActivity details = walkToModules(AppRun.open(new Intent(app, MainActivity.class)));

        // A middle crumb drops the crumbs after it and shows that level's subjects, which can then
        // be entered again.
        tapCrumb(details, "Algebra I");
        assertEquals(Arrays.asList("Home", "Algebra", "Algebra I"), crumbs(details));
        assertEquals(Arrays.asList("Numbers", "Equations"), titles(details, R.id.rview_subjects_list_fragment, R.id.tview_title_subjects_list_item));
        tapRow(details, R.id.rview_subjects_list_fragment, "Equations");
        assertEquals(Arrays.asList("Linear"), titles(details, R.id.rview_modules_list_fragment, R.id.tview_title_module_details_list_item));

        tapCrumb(details, "Algebra");
        assertEquals(Arrays.asList("Home", "Algebra"), crumbs(details));
        assertEquals(Arrays.asList("Algebra I", "Algebra II"), titles(details, R.id.rview_classes_list_fragment, R.id.tview_title_classes_list_item));
        // Home has no list in this activity; tapping it finishes the details screen.
        tapCrumb(details, "Home");
        assertTrue(details.isFinishing());
    }

    @Test
    public void listsComeFromRoomOffline() throws Exception {
        catalog().use();
        // OfflineDBActivity runs to completion while the catalogue is still reachable. Then the
        // network is switched off and firestore.data is pointed at a missing file, so the walk
        // below cannot be served by the online source.
        Activity copy = AppRun.open(new Intent(app, OfflineDBActivity.class));
        AppRun.idleUntil(copy::isFinishing);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        // Confirms that the app's own network check now reports offline.
        assertFalse(AppUtils.INSTANCE.isNetworkAvailable(app));
        System.setProperty("firestore.data", new File("no-such-catalog.json").getAbsolutePath());
        // Offline at launch, the start skips the update check and goes straight to Contents.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        // Starting from SplashScreen exercises the launch path; three seconds of idle time let it
        // move on before AppRun.follow picks up MainActivity.
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        walkToModules((MainActivity) AppRun.follow(splash));
    }

    @Test
    public void contentsThatFailOnlineShowTheEmptyTextInsteadOfTheSpinner() {
        System.setProperty("firestore.data", new File("no-such-catalog.json").getAbsolutePath());
        MainActivity main = AppRun.open(new Intent(app, MainActivity.class));
        // With the data file missing, the Contents list fails to load, and the empty text must
        // replace the progress bar rather than leave it spinning.
        AppRun.idleUntil(() -> main.findViewById(R.id.tview_emptyview_contents_fragment).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.pBar_contents_fragment).getVisibility());
    }

    /** Contents → Algebra → Algebra I → Numbers, checking each list and the empty Chemistry. */
    private ModuleDetailsActivity walkToModules(MainActivity main) {
        // Biology, Algebra, Chemistry is itemOrder 1, 2, 3, not the declaration order.
        assertEquals(Arrays.asList("Biology", "Algebra", "Chemistry"), titles(main, R.id.rview_contents_fragment, R.id.tview_title_categories_list_item));

        tapRow(main, R.id.rview_contents_fragment, "Chemistry");
        // Each row tap starts a ModuleDetailsActivity, and follow returns that started activity.
        ModuleDetailsActivity empty = (ModuleDetailsActivity) AppRun.follow(main);
        // Chemistry has no classes, so the wait ends only when the empty view shows; the progress
        // bar must be gone as well.
        AppRun.idleUntil(() -> empty.findViewById(R.id.tview_emptyview_classes_list_fragment).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.pBar_classes_list_fragment).getVisibility());
        assertEquals(app.getString(R.string.no_data_available), ((TextView) empty.findViewById(R.id.tview_emptyview_classes_list_fragment)).getText().toString());

        // MainActivity stays open beneath the empty details screen, so its Contents list can be
        // tapped again.
        tapRow(main, R.id.rview_contents_fragment, "Algebra");
        ModuleDetailsActivity details = (ModuleDetailsActivity) AppRun.follow(main);
        assertEquals(Arrays.asList("Algebra I", "Algebra II"), titles(details, R.id.rview_classes_list_fragment, R.id.tview_title_classes_list_item));
        tapRow(details, R.id.rview_classes_list_fragment, "Algebra I");
        assertEquals(Arrays.asList("Numbers", "Equations"), titles(details, R.id.rview_subjects_list_fragment, R.id.tview_title_subjects_list_item));
        tapRow(details, R.id.rview_subjects_list_fragment, "Numbers");
        assertEquals(Arrays.asList("Counting", "Sums"), titles(details, R.id.rview_modules_list_fragment, R.id.tview_title_module_details_list_item));
        assertEquals(Arrays.asList("Home", "Algebra", "Algebra I", "Numbers"), crumbs(details));
        return details;
    }

    @Test
    public void classRowOffersPricesAndCartUnlessAValidLicenceIsStored() throws Exception {
        new TestCatalog().syllabus("s1", "Algebra", 1)
                .classOf("s1", "c1", "Expired", 1, "6 months: #299", "12 months: #499")
                .classOf("s1", "c2", "Valid", 2, "6 months: #299")
                .classOf("s1", "c3", "None", 3, "6 months: #299", "12 months: #499").use();
        // c1's licence expired a minute ago and c2's runs a minute ahead; c3 has none. Both
        // licences are stored under the same email that is saved as the user below.
        licence("c1", System.currentTimeMillis() - 60_000);
        licence("c2", System.currentTimeMillis() + 60_000);

        // The demo user (no email) is asked to log in.
        ModuleDetailsActivity details = openSyllabus();
        rowView(details, "None", R.id.tview_add_to_cart_classes_list_item).performClick();
        assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        assertTrue(CartStore.instance.getAll(app).isEmpty());

        NewUserModel user = new NewUserModel();
        user.setEmail("ann@example.com");
        UserSession.INSTANCE.saveUser(app, user);
        // The activity is opened again so the rows are bound with the saved user.
        details = openSyllabus();
        // An expired licence is treated like none: both rows offer Add to Cart and a spinner
        // listing both prices, with 12 months second.
        for (String row : new String[]{"Expired", "None"}) {
            assertEquals(app.getString(R.string.add_to_cart), text(details, row, R.id.tview_add_to_cart_classes_list_item));
            Spinner prices = (Spinner) rowView(details, row, R.id.spinner_pricing_classes_list_item);
            assertEquals(View.VISIBLE, prices.getVisibility());
            assertEquals("12 months: #499", prices.getAdapter().getItem(1));
        }
        // A current licence replaces the control with Purchased and hides the price spinner.
        assertEquals(app.getString(R.string.purchased), text(details, "Valid", R.id.tview_add_to_cart_classes_list_item));
        assertEquals(View.GONE, rowView(details, "Valid", R.id.spinner_pricing_classes_list_item).getVisibility());

        // The cart icon is identified by the resource it was created from: cart_4 before any item
        // is added, cart_5 after one.
        assertEquals(R.drawable.cart_4, cartIcon(details));
        ((Spinner) rowView(details, "None", R.id.spinner_pricing_classes_list_item)).setSelection(1);
        // Spinner index 1, "12 months: #499", is the option that gets added; the stored entry has
        // price 499 and duration 12.
        rowView(details, "None", R.id.tview_add_to_cart_classes_list_item).performClick();
        assertEquals(app.getString(R.string.added_to_cart), text(details, "None", R.id.tview_add_to_cart_classes_list_item));
        assertEquals("499", CartStore.instance.getAll(app).get(0).getPrice());
        assertEquals(12, CartStore.instance.getAll(app).get(0).getDuration());
        assertEquals(R.drawable.cart_5, cartIcon(details));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void scrolledClassRowsKeepTheirOwnPurchaseState() throws Exception {
        // Fourteen classes do not fit the 360 by 640 screen set on this test, so RecyclerView
        // reuses row views while scrolling. Only Class 1 and Class 2 hold a current licence.
        TestCatalog classes = new TestCatalog().syllabus("s1", "Algebra", 1);
        for (int i = 1; i <= 14; i++) {
            classes.classOf("s1", "c" + i, "Class " + i, i, "6 months: #299");
        }
        classes.use();
        NewUserModel user = new NewUserModel();
        user.setEmail("ann@example.com");
        UserSession.INSTANCE.saveUser(app, user);
        licence("c1", System.currentTimeMillis() + 60_000);
        licence("c2", System.currentTimeMillis() + 60_000);
        RecyclerView list = openSyllabus().findViewById(R.id.rview_classes_list_fragment);

        // Scrolls to the bottom in 150-pixel steps and checks the rows then on screen, then does
        // the same back at the top.
        for (int direction : new int[]{1, -1}) {
            while (list.canScrollVertically(direction)) {
                list.scrollBy(0, 150 * direction);
                // Idles after each step so that rows rebound for new positions are laid out before
                // the next check.
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                String title = ((TextView) row.findViewById(R.id.tview_title_classes_list_item)).getText().toString();
                boolean bought = title.equals("Class 1") || title.equals("Class 2");
                TextView addToCart = row.findViewById(R.id.tview_add_to_cart_classes_list_item);
                // The title is the assertion message, naming the row whose reused view kept the
                // wrong state.
                assertEquals(title, app.getString(bought ? R.string.purchased : R.string.add_to_cart), addToCart.getText().toString());
                assertEquals(title, bought ? View.GONE : View.VISIBLE, row.findViewById(R.id.spinner_pricing_classes_list_item).getVisibility());
                // Tapping Purchased must do nothing; the empty cart at the end checks that.
                if (bought) {
                    addToCart.performClick();
                }
            }
        }
        assertTrue(CartStore.instance.getAll(app).isEmpty());
    }

    private static int cartIcon(Activity screen) {
        // Identifies the drawable by the resource id it was created from, read through the
        // Robolectric shadow.
        return shadowOf(((ImageView) screen.findViewById(R.id.imgview_cart_state_change)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Stores a licence for the test user's email, with the expiry as epoch milliseconds in a
     * string.
     */
    private void licence(String classId, long expiry) throws Exception {
        LicenseModel licence = new LicenseModel();
        licence.setUserEmail("ann@example.com");
        licence.setClassId(classId);
        licence.setExpiryDate(String.valueOf(expiry));
        LicenseStore.instance.save(app, licence);
    }

    private ModuleDetailsActivity openSyllabus() {
        SyllabusModel syllabus = new SyllabusModel();
        syllabus.setId("s1");
        syllabus.setTitle("Algebra");
        // The syllabus travels as the DATA_MODEL extra; calling titles waits until the class list
        // has rows, and its result is not needed.
        ModuleDetailsActivity details = AppRun.open(new Intent(app, ModuleDetailsActivity.class).putExtra("DATA_MODEL", syllabus));
        titles(details, R.id.rview_classes_list_fragment, R.id.tview_title_classes_list_item);
        return details;
    }

    /** The row titles of the list, once it has loaded (progress bar gone). */
    static List<String> titles(Activity screen, int listId, int titleId) {
        // Waits until the list exists, is shown and has attached rows. Only attached rows are
        // read, so rows scrolled off screen are missed.
        AppRun.idleUntil(() -> {
            RecyclerView list = screen.findViewById(listId);
            return list != null && list.isShown() && list.getChildCount() > 0;
        });
        RecyclerView list = screen.findViewById(listId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    private static View row(Activity screen, int listId, String title) {
        RecyclerView list = screen.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches any text in the row, not only its title, and takes the first row that
            // matches.
            if (AppRun.texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        // Failing at once keeps a missing row from turning into a null click.
        throw new AssertionError("no row " + title);
    }

    static void tapRow(Activity screen, int listId, String title) {
        row(screen, listId, title).performClick();
        // Runs the work the click posted to the main looper before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View rowView(Activity screen, String title, int viewId) {
        return row(screen, R.id.rview_classes_list_fragment, title).findViewById(viewId);
    }

    private static String text(Activity screen, String title, int viewId) {
        return ((TextView) rowView(screen, title, viewId)).getText().toString();
    }

    private static List<String> crumbs(ModuleDetailsActivity details) {
        List<String> crumbs = AppRun.texts(details.getBreadcrumbsView());
        // Separator texts between crumbs are dropped, leaving only the crumb names.
        crumbs.removeIf(" > "::equals);
        return crumbs;
    }

    private static void tapCrumb(ModuleDetailsActivity details, String crumb) {
        ViewGroup view = details.getBreadcrumbsView();
        // Each child is cast to TextView, separators included, and only an exact text match is
        // clicked.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (crumb.equals(((TextView) view.getChildAt(i)).getText().toString())) {
                view.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no child's text equals the crumb.
        throw new AssertionError("no crumb " + crumb);
    }
}
