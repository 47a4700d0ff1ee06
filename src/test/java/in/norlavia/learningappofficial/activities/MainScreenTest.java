/*
 * Drives MainActivity under Robolectric the way a user would. It checks which fragment fills
 * content_view_main, how the drawer header and menu look, and what Back and the WhatsApp item do.
 * The two scenarios differ only in set-up. With no saved user the activity runs as a demo user.
 * With a user saved through UserSession and a com.whatsapp package installed in the shadow package
 * manager, the account items and a chat intent appear. tapDrawer opens the drawer, finds the row
 * by its visible text through clickable, clicks it and closes the drawer again. It idles the main
 * looper after each step, so fragment transactions and drawer state settle before the next
 * assertion.
 */
package in.norlavia.learningappofficial.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.fragments.AboutFragment;
import app.fragments.FavoritesFragment;
import app.fragments.HelpFragment;
import app.fragments.SyllabusFragment;
import app.fragments.UserProfileFragment;
import app.storage.UserSession;

import com.google.android.material.navigation.NavigationView;

import in.norlavia.learningappofficial.AppRun;
import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.models.user.NewUserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The main screen's drawer, header, demo notice, Back and WhatsApp chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MainScreenTest {
    /**
     * Application context used to build intents, read string resources and reach the shadow
     * package manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * No user is saved before opening, so the activity starts as the demo user: syllabus contents
     * shown, the demo notice visible, the email line hidden and the account section of the drawer
     * menu hidden.
     */
    @Test
    public void demoUserSeesContentsWithNoticeAndNoAccountItems() {
        MainActivity main = AppRun.open(new Intent(app, MainActivity.class));
        assertTrue(shown(main) instanceof SyllabusFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llayout_holder_demo_user_notice).getVisibility());
        assertEquals("Demo User", text(main, R.id.tveiew_profile_name_nav));
        assertEquals(View.GONE, main.findViewById(R.id.tveiew_profile_email_nav).getVisibility());
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertFalse(drawer.getMenu().findItem(R.id.nav_account_section).isVisible());

        tapDrawer(main, "About");
        assertTrue(shown(main) instanceof AboutFragment);
        // The looper is idled before checking, so any pending fragment transaction from Back has
        // run.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof SyllabusFragment);
        tapDrawer(main, "Help");
        assertTrue(shown(main) instanceof HelpFragment);
        tapDrawer(main, "Contents");
        // For the demo user My Account opens no fragment but starts UserLoginActivity.
        tapDrawer(main, "My Account");
        assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // No WhatsApp package is installed in this test, so the item shows a dialog with the
        // whatsapp_not_installed text and starts no activity.
        tapDrawer(main, "Chat on WhatsApp");
        assertTrue(AppRun.texts(AppRun.dialog().getWindow().getDecorView()).contains(app.getString(R.string.whatsapp_not_installed)));
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // From the contents screen Back finishes the activity instead of returning to Help or
        // About.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Saving a user before opening shows the account items. Installing a package named
     * com.whatsapp makes the chat item start an intent instead of showing the not-installed
     * dialog.
     */
    @Test
    public void userWithEmailGetsAccountItemsAndWhatsAppChat() {
        NewUserModel user = new NewUserModel();
        user.setName("Ann Lee");
        user.setEmail("Ann@Example.com");
        UserSession.INSTANCE.saveUser(app, user);
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);

        MainActivity main = AppRun.open(new Intent(app, MainActivity.class));
        assertEquals(View.GONE, main.findViewById(R.id.llayout_holder_demo_user_notice).getVisibility());
        assertEquals("Ann Lee", text(main, R.id.tveiew_profile_name_nav));
        assertEquals("ann@example.com", text(main, R.id.tveiew_profile_email_nav));

        tapDrawer(main, "My Account");
        assertTrue(shown(main) instanceof UserProfileFragment);
        tapDrawer(main, "Favorites");
        assertTrue(shown(main) instanceof FavoritesFragment);
        tapDrawer(main, "Logout");
        // Logout first asks for confirmation; the dialog is then dismissed without pressing either
        // button.
        assertTrue(AppRun.texts(AppRun.dialog().getWindow().getDecorView()).contains(app.getString(R.string.user_logout_request_message)));
        AppRun.dialog().dismiss();

        tapDrawer(main, "Chat on WhatsApp");
        // The chat intent targets the WhatsApp package and carries the prefilled message
        // form-encoded in the query, with the comma as %2C and the spaces as +.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=910000000000&text=Hello%2C+I+need+help+with+the+Learning+App.",
                chat.getDataString());
    }

    /**
     * Returns the fragment now in the content_view_main container, or null if it holds none.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_view_main);
    }

    /**
     * Casts the found view to TextView, so the id must name a text view.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens the drawer and taps the row with the title, as a user would. */
    private static void tapDrawer(MainActivity main, String title) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opens without animation so the rows are visible at once; clickable only matches views
        // for which isShown() is true.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        View row = clickable(main.findViewById(R.id.nav_view), title);
        // A missing row fails with its title in the message rather than with a
        // NullPointerException on performClick.
        if (row == null) {
            throw new AssertionError("no drawer row " + title);
        }
        row.performClick();
        // The app closes the drawer with an animation Robolectric does not run to its end.
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first view that has a click listener, is shown, and whose texts
     * from AppRun.texts are exactly the one title. A view whose subtree holds two texts is skipped
     * and its children are searched instead. Returns null when nothing matches.
     */
    private static View clickable(View view, String title) {
        if (view.hasOnClickListeners() && view.isShown()) {
            List<String> texts = AppRun.texts(view);
            if (texts.size() == 1 && texts.get(0).equals(title)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
