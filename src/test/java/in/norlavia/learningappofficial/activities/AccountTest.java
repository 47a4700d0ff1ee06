/*
 * Drives the login, registration and password reset screens and the drawer logout the way a user
 * would, against a StandInServer started fresh for each test, with the device's ANDROID_ID set to
 * device-1. Assertions check the app side: which activity starts, field errors, dialogs, toasts,
 * the saved UserSession and the database tables. They also check the server side: the device bound
 * to an account, stored passwords and the ordered list of request paths.
 */
package in.norlavia.learningappofficial.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.android.material.navigation.NavigationView;

import in.norlavia.learningappofficial.AppRun;
import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.models.CartModel;
import in.norlavia.learningappofficial.models.ModuleModel;
import in.norlavia.learningappofficial.models.SubjectModel;
import in.norlavia.learningappofficial.models.user.NewUserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.database.DatabaseHelper;
import app.storage.AppUtils;
import app.storage.CartStore;
import app.storage.FavoritesStore;
import app.storage.LicenseStore;
import app.storage.UsageHistoryTasks;
import app.storage.UserSession;
import standin.StandInServer;

/** Register, log in with device binding, password reset and logout against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppRun.startServer();
        // The app sends this ANDROID_ID when binding an account, so server.deviceIdOf reports
        // device-1 after a bind.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void tearDown() {
        // Stopping the server each time frees its port for the next test's server.
        server.stop();
    }

    @Test
    public void registerThenLogInOnTheSameDeviceReachesMainWithTheUserSaved() {
        Activity register = open(UserRegisterActivity.class);
        fillRegisterForm(register, "Asha Rao", "9876543210", "Asha@Example.com", "secret123", "secret123");
        register.findViewById(R.id.btn_create_register_activity).performClick();
        assertTrue(AppRun.follow(register) instanceof MainActivity);
        // The email was typed with capitals; the server and session both hold it in lower case.
        assertEquals("device-1", server.deviceIdOf("asha@example.com"));
        assertTrue(server.passwordMatches("asha@example.com", "secret123"));
        assertEquals("asha@example.com", UserSession.INSTANCE.getUserEmail(app));

        // Clearing the loginDetails preferences empties the saved user, so the name and email
        // asserted below come from the login itself.
        app.getSharedPreferences("loginDetails", 0).edit().clear().commit();
        Activity login = logIn("asha@example.com", "secret123");
        assertTrue(AppRun.follow(login) instanceof MainActivity);
        assertEquals("Asha Rao", UserSession.INSTANCE.getUserName(app));
        assertEquals("asha@example.com", UserSession.INSTANCE.getUserEmail(app));
        assertTrue(server.requests().contains("/dtls/getLicenses"));
        // The account is already bound to device-1, so login skips the device update call.
        assertFalse(server.requests().contains("/dtls/updateDevId"));
    }

    @Test
    public void firstLoginBindsTheNewDevice() {
        // An account whose device field is NEW is unbound, and its first login should bind it to
        // this device.
        server.addUser("Ravi Kumar", "ravi@example.com", "9000000000", "password1", "NEW");
        Activity login = logIn("Ravi@example.com", "password1");
        // Right after the click the latest dialog is the wait dialog; it must close once
        // MainActivity is reached.
        android.app.Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(AppRun.follow(login) instanceof MainActivity);
        assertFalse(wait.isShowing());
        assertEquals("device-1", server.deviceIdOf("ravi@example.com"));
        assertEquals("ravi@example.com", UserSession.INSTANCE.getUserEmail(app));
        // The exact list fixes the order: login, then the device bind, then the licence fetch.
        assertEquals(Arrays.asList("/dtls/login", "/dtls/updateDevId", "/dtls/getLicenses"), server.requests());
        // the three calls share one request queue: one set of dispatcher threads
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void loginChecksRefusalsAndLinks() {
        server.addUser("Mira", "mira@example.com", "9000000001", "password1", "device-2");
        Activity login = logIn("a@b.c", "password1");
        assertEquals(app.getString(R.string.err_email), error(login, R.id.edt_email_login_activity));
        // The static overload reuses the same screen; a five-character password fails the password
        // check.
        logIn(login, "mira@example.com", "short");
        assertEquals(app.getString(R.string.err_pwd), error(login, R.id.edt_password_login_activity));
        settle();
        // Neither refusal may reach the server; settle gives a stray request time to arrive first.
        assertTrue(server.requests().isEmpty());

        logIn(login, "mira@example.com", "wrongpass");
        // A wrong password is refused by the server and reported as a toast.
        AppRun.idleUntil(() -> app.getString(R.string.invalid_email_pwd).equals(ShadowToast.getTextOfLatestToast()));

        logIn(login, "mira@example.com", "password1");
        AppRun.idleUntil(() -> AppRun.dialog() != null);
        // The account is bound to device-2, so the right password still ends in the single-device
        // dialog with the binding, session and screen unchanged.
        assertEquals(app.getString(R.string.single_device_only), message(AppRun.dialog()));
        assertEquals("device-2", server.deviceIdOf("mira@example.com"));
        assertFalse(UserSession.INSTANCE.hasUserEmail(app));
        assertNull(shadowOf(login).getNextStartedActivity());

        login.findViewById(R.id.tview_forgot_pwd_user_login_activity).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the start
        // from the click just before it.
        assertEquals(PasswordResetActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.btn_sign_up_login_activity).performClick();
        assertEquals(UserRegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.btn_demo_login_activity).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The demo link also finishes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerFormChecks() {
        String[][] cases = {
                // name, mobile, email, password, confirmation, the field that shows the error, its message
                {"Asha Rao", "98765", "asha@example.com", "secret123", "secret123", "mobile", "invalid_mobile_no"},
                {"Asha Rao", "9876543210", "asha.example.com", "secret123", "secret123", "email", "err_email"},
                {"Asha Rao", "9876543210", "asha@example.com", "short", "short", "password1", "err_pwd"},
                {"Asha Rao", "9876543210", "asha@example.com", "secret123", "secret124", "password2", "password_not_match"},
        };
        for (String[] c : cases) {
            // A fresh screen per case keeps an error from an earlier case off the fields.
            Activity register = open(UserRegisterActivity.class);
            fillRegisterForm(register, c[0], c[1], c[2], c[3], c[4]);
            register.findViewById(R.id.btn_create_register_activity).performClick();
            // The field id name is built from the case, e.g. mobile gives
            // edt_mobile_register_activity; the string is looked up by its name in the same way.
            int field = app.getResources().getIdentifier("edt_" + c[5] + "_register_activity", "id", app.getPackageName());
            int text = app.getResources().getIdentifier(c[6], "string", app.getPackageName());
            // The field name labels a failing assertion.
            assertEquals(c[5], app.getString(text), error(register, field));
            assertNull(shadowOf(register).getNextStartedActivity());
        }
        // One settle after all four cases covers any request a refused form might have sent.
        settle();
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void resetWithTheStoredEmailThenWithAnUnknownTypedEmail() {
        server.addUser("Asha Rao", "asha@example.com", "9876543210", "oldpass12", "device-1");
        // With a user saved, the reset screen hides the email field and shows the stored address
        // instead.
        saveUser("asha@example.com");
        Activity reset = open(PasswordResetActivity.class);
        assertEquals(View.GONE, reset.findViewById(R.id.edt_email_reset_pwd_activity).getVisibility());
        assertEquals("Email address: asha@example.com",
                ((TextView) reset.findViewById(R.id.tview_email_reset_pwd_activity)).getText().toString());
        // Mismatched passwords show their dialog at once, without idling the looper.
        resetTo(reset, "newpass12", "newpass13");
        assertEquals("The given passwords do not match. Please try again.", message(AppRun.dialog()));
        resetTo(reset, "newpass12", "newpass12");
        AppRun.idleUntil(() -> "Password reset completed successfully.".equals(message(AppRun.dialog())));
        assertTrue(server.passwordMatches("asha@example.com", "newpass12"));

        // Without a saved user the email field is shown and the typed address is used.
        UserSession.INSTANCE.clearSession(app);
        reset = open(PasswordResetActivity.class);
        EditText email = reset.findViewById(R.id.edt_email_reset_pwd_activity);
        assertEquals(View.VISIBLE, email.getVisibility());
        email.setText("nobody@example.com");
        resetTo(reset, "newpass12", "newpass12");
        // The server knows no such account, so the app reports it in a dialog.
        AppRun.idleUntil(() -> "Unable to locate user account for specified email address.".equals(message(AppRun.dialog())));
    }

    @Test
    public void logoutFromTheDrawerClearsTheSessionAndEveryTable() throws Exception {
        server.addUser("Asha Rao", "asha@example.com", "9876543210", "secret123", "device-1");
        // Saving the user and filling every table below gives logout something to clear in each
        // place it reaches.
        saveUser("asha@example.com");
        CartModel item = new CartModel();
        item.setClassId("c9");
        item.setSyllabusTitle("CBSE");
        item.setPriceAndDuration("6 months: #499");
        CartStore.instance.insert(app, item);
        LicenseStore.instance.save(app, LicenseStore.instance.createLicense(app, item));
        ModuleModel module = new ModuleModel();
        module.setId("m1");
        FavoritesStore.instance.add(app, module);
        // recordUsage returns a task; calling it here writes the history row on this thread.
        UsageHistoryTasks.instance.recordUsage(app, new SubjectModel(), module).call();

        MainActivity main = (MainActivity) open(MainActivity.class);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Fires the drawer's logout item as a tap would; the confirmation dialog then needs its
        // positive button.
        drawer.getMenu().performIdentifierAction(R.id.nav_user_logout, 0);
        AppRun.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.follow(main) instanceof UserLoginActivity);
        assertTrue(main.isFinishing());
        // Logout resets the account's device to NEW on the server, unbinding it.
        assertEquals("NEW", server.deviceIdOf("asha@example.com"));
        assertFalse(UserSession.INSTANCE.hasUserEmail(app));
        // After logout the session falls back to the Demo User name.
        assertEquals("Demo User", UserSession.INSTANCE.getUserName(app));
        DatabaseHelper db = AppUtils.INSTANCE.getDatabaseHelper(app);
        // Counts are read before the helper is closed; each of the four tables must be empty.
        List<Long> rows = Arrays.asList(db.getCartDao().countOf(), db.getLicenseDao().countOf(),
                db.getFavoritesDao().countOf(), db.getUsageHistoryDao().countOf());
        db.close();
        assertEquals(Arrays.asList(0L, 0L, 0L, 0L), rows);
    }

    /** Gives a request the app might have sent time to reach the server. */
    private static void settle() {
        // Idles the looper for 1.5 seconds of wall time; idleUntil's ten-second limit leaves room.
        long end = System.currentTimeMillis() + 1500;
        AppRun.idleUntil(() -> System.currentTimeMillis() > end);
    }

    private Activity open(Class<? extends Activity> type) {
        return AppRun.open(new Intent(app, type));
    }

    private void saveUser(String email) {
        NewUserModel user = new NewUserModel();
        user.setName("Asha Rao");
        user.setEmail(email);
        // The name is always Asha Rao; only the email varies.
        UserSession.INSTANCE.saveUser(app, user);
    }

    private Activity logIn(String email, String password) {
        // Opens a new login screen and submits it; the static overload retries on the same screen.
        Activity login = open(UserLoginActivity.class);
        logIn(login, email, password);
        return login;
    }

    private static void logIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.edt_email_login_activity)).setText(email);
        ((EditText) login.findViewById(R.id.edt_password_login_activity)).setText(password);
        login.findViewById(R.id.btn_sign_in_login_activity).performClick();
    }

    private static void fillRegisterForm(Activity register, String... values) {
        // The values fill name, mobile, email, password and confirmation in that order; fewer than
        // five runs past the array.
        int[] fields = {R.id.edt_name_register_activity, R.id.edt_mobile_register_activity,
                R.id.edt_email_register_activity, R.id.edt_password1_register_activity,
                R.id.edt_password2_register_activity};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) register.findViewById(fields[i])).setText(values[i]);
        }
    }

    private static void resetTo(Activity reset, String password, String confirmation) {
        ((EditText) reset.findViewById(R.id.edt_pwd1_reset_pwd_activity)).setText(password);
        ((EditText) reset.findViewById(R.id.edt_pwd2_reset_pwd_activity)).setText(confirmation);
        reset.findViewById(R.id.btn_reset_pwd_activity).performClick();
    }

    private static String error(Activity screen, int field) {
        CharSequence error = ((EditText) screen.findViewById(field)).getError();
        // Null when the field shows no error.
        return error == null ? null : error.toString();
    }

    private static String message(androidx.appcompat.app.AlertDialog dialog) {
        // Null when no AlertDialog is showing.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
