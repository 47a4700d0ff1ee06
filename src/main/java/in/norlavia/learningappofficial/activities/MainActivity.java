/*
 * Runs the app's main screen: a toolbar with a navigation drawer whose items swap fragments in
 * through AppUtils.showFragment, open the login activity, show a logout dialog or start a WhatsApp
 * chat. onCreate wires the drawer toggle and this activity as the item listener, hides the account
 * section when the session has no email, then feeds the contents item through the same listener so
 * SyllabusFragment is shown first. updateNavHeader then fills the drawer header from UserSession
 * and stores the header's ImageView in profileImage, which loadProfilePicture draws into. Logout
 * clears the session only after AccountService reports success.
 */
package in.norlavia.learningappofficial.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.navigation.NavigationView;

import app.account.network.AccountService;
import app.fragments.AboutFragment;
import app.fragments.FavoritesFragment;
import app.fragments.HelpFragment;
import app.fragments.SyllabusFragment;
import app.fragments.UserProfileFragment;
import app.storage.UserSession;
import app.storage.AppUtils;

import in.norlavia.learningappofficial.R;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Registered as the NavigationView listener in onCreate, so every drawer tap arrives in
 * onNavigationItemSelected.
 */
public final class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    // ---------------------------------------------------------------------------------------------
    // PROPERTIES
    // ---------------------------------------------------------------------------------------------

    private Context context;
    /**
     * Found in onCreate and used by onBackPressed, onNavigationItemSelected and the profile
     * picture's click listener to close the start drawer.
     */
    private DrawerLayout drawerLayout;
    /**
     * Assigned in updateNavHeader from the drawer header; loadProfilePicture draws into it, so it
     * relies on the header having been wired first.
     */
    private ImageView profileImage;

    // ---------------------------------------------------------------------------------------------
    // METHODS
    // ---------------------------------------------------------------------------------------------

    private void openWhatsApp() {
        // Checked first because the intent below is pinned to the WhatsApp package; without it
        // installed the user gets an alert instead.
        if (AppUtils.INSTANCE.isWhatsAppInstalled(this)) {
            String mobileno = getString(R.string.contact_mobile);
            String message = getString(R.string.need_help_whatsapp_msg);
            try {
                Intent intent = new Intent();
                // The message is URL-encoded so spaces and symbols survive as a query parameter,
                // e.g. "Need help?" becomes "Need+help%3F"; the phone number is appended
                // unencoded.
                String txtDetails = "https://api.whatsapp.com/send?phone=" +
                        mobileno + "&text=" + URLEncoder.encode(message, "UTF-8");
                // Restricting the intent to the WhatsApp package keeps the api.whatsapp.com link
                // from resolving to a browser.
                intent.setPackage("com.whatsapp");
                intent.setData(Uri.parse(txtDetails));
                startActivity(intent);
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
                AppUtils.INSTANCE.showToastRes(this,
                        R.string.unknown_err_msg, false);
            }
        } else {
            AppUtils.INSTANCE.showAlertRes(this, R.string.whatsapp_not_installed);
        }
    }

    /**
     * Asks for confirmation before logging out; the "No" button has a null listener, so it only
     * dismisses the dialog.
     */
    public final void showLogoutDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Logout");
        dialog.setMessage(R.string.user_logout_request_message);
        dialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The email is read before anything is cleared because the logout request
                        // sends it to AccountService.
                        String email = UserSession.INSTANCE.getUserEmail(MainActivity.this);
                        AppUtils.INSTANCE.showToastRes(MainActivity.this,
                                R.string.processing, true);
                        // Only the success callback clears the session and moves to
                        // UserLoginActivity; on error the session is kept and a failure toast is
                        // shown, so the user stays logged in.
                        AccountService.INSTANCE.logout(MainActivity.this, email)
                                .subscribe(new Consumer<String>() {
                                    @Override
                                    public final void accept(String result) {
                                        UserSession.INSTANCE.clearSession(MainActivity.this);
                                        MainActivity.this.startActivity(
                                                new Intent(MainActivity.this,
                                                        UserLoginActivity.class)
                                        );
                                        // Finishing here means Back from the login screen does not
                                        // return to the logged-in main screen.
                                        MainActivity.this.finish();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public final void accept(Throwable throwable) {
                                        throwable.printStackTrace();
                                        AppUtils.INSTANCE.showToast(MainActivity.this,
                                                "Something went wrong. User logout failed.", true);
                                    }
                                });
                    }
                });
        dialog.setNegativeButton("No", null);
        dialog.show();
    }

    /**
     * The account icon serves as both placeholder and error image, so the header always shows
     * something while loading or if the file cannot be decoded.
     */
    public final void loadProfilePicture() {
        RequestOptions requestOptions =
                AppUtils.INSTANCE.noCacheRequestOptions()
                        .placeholder(R.drawable.ic_account).error(R.drawable.ic_account);
        // The session stores a file path for the picture; when nothing exists at that path the
        // bundled account icon is loaded instead.
        File imageFile =
                new File(UserSession.INSTANCE.getUserImage(context));
        if (imageFile.exists()) {
            Glide.with(context).load(imageFile).apply(requestOptions).into(profileImage);
        } else {
            Glide.with(context).load(R.drawable.ic_account)
                    .apply(requestOptions).into(profileImage);
        }
    }

    /**
     * An open drawer takes the Back press and is only closed; fragment handling happens only when
     * the drawer is shut.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragmentList = fragmentManager.getFragments();
            int size = fragmentList.size();
            // The contents screen closes the app; any other visible fragment goes back normally.
            for (int i = 0; i < size; i++) {
                // Fragments are checked in manager order: the first visible non-syllabus fragment
                // hands Back to the default handling and returns, while a SyllabusFragment ends
                // the task. With an empty fragment list nothing happens.
                if (fragmentList.get(i) != null) {
                    if (!(fragmentList.get(i) instanceof SyllabusFragment)) {
                        if (fragmentList.get(i).isVisible()) {
                            super.onBackPressed();
                            return;
                        }
                    } else {
                        // finishAndRemoveTask also drops the task from the recent-apps list,
                        // unlike a plain finish.
                        finishAndRemoveTask();
                    }
                }
            }
        }
    }

    /**
     * Order matters here: the toolbar becomes the action bar before the toggle is built, and the
     * toggle is added as a drawer listener before syncState sets the icon.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Stored before updateNavHeader runs because loadProfilePicture reads this field for
        // Glide.
        context = this;
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, this.drawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(toggle);
        }
        toggle.syncState();
        final NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }

        // No stored email counts as logged out, so the whole account section is hidden from the
        // drawer.
        if (!UserSession.INSTANCE.hasUserEmail(this)) {

            if (navigationView != null) {

                Menu navMenu = navigationView.getMenu();
                if (navMenu != null) {

                    MenuItem accountItem = navMenu.findItem(R.id.nav_account_section);
                    if (accountItem != null) {
                        accountItem.setVisible(false);
                    }
                }
            }
        }
        if (navigationView != null) {
            Menu navMenu = navigationView.getMenu();
            if (navMenu != null) {
                // Passing the contents item through the listener shows a new SyllabusFragment and
                // closes the drawer, the same path a tap takes; this runs on every onCreate.
                MenuItem defaultItem = navMenu.findItem(R.id.nav_contents);
                if (defaultItem != null) {
                    onNavigationItemSelected(defaultItem);
                }
            }
        }
        // Header setup is wrapped so any exception there is logged rather than ending onCreate
        // with a crash.
        try {
            updateNavHeader(navigationView);
        } catch (Exception err) {
            Log.e("MainActivity", "err " + err + ".message");
            err.printStackTrace();
        }
    }

    /**
     * Each lookup is guarded so a missing header or view only skips that part. The image view is
     * saved to profileImage before loadProfilePicture is called, since that method draws into the
     * field.
     */
    private void updateNavHeader(NavigationView navigationView) {
        ImageView profileImageView = null;
        TextView profileNameTextView = null;
        TextView profileEmailTextView = null;

        View headerView;
        if (navigationView != null) {
            headerView = navigationView.getHeaderView(0);
        } else {
            headerView = null;
        }
        if (headerView != null) {
            profileImageView = headerView.findViewById(R.id.imgview_profile_pic_nav);
        }
        profileImage = profileImageView;
        if (headerView != null) {
            profileNameTextView = headerView.findViewById(R.id.tveiew_profile_name_nav);
        }
        if (headerView != null) {
            profileEmailTextView = headerView.findViewById(R.id.tveiew_profile_email_nav);
        }

        String userName = UserSession.INSTANCE.getUserName(this);
        String userEmail = UserSession.INSTANCE.getUserEmail(this);
        if (profileNameTextView != null) {
            profileNameTextView.setText(userName);
        }
        // An empty email hides the email line with GONE so it takes no space; otherwise the stored
        // email is shown.
        if (userEmail.length() == 0) {
            if (profileEmailTextView != null) {
                profileEmailTextView.setVisibility(View.GONE);
            }
        } else {
            if (profileEmailTextView != null) {
                profileEmailTextView.setText(userEmail);
            }
        }
        loadProfilePicture();
        if (profileImage != null) {
            // Tapping the picture opens UserProfileFragment and closes the drawer; unlike the
            // account item it does not check the login state.
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AppUtils.INSTANCE.showFragment(MainActivity.this,
                            new UserProfileFragment());
                    DrawerLayout layout = MainActivity.this.drawerLayout;
                    if (layout != null) {
                        layout.closeDrawer(GravityCompat.START);
                    }
                }
            });
        }

    }


    /**
     * Login state is read from the session on each tap. Account and favorites need a logged-in
     * user and otherwise open UserLoginActivity, favorites showing a toast first; unmatched ids
     * only close the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isUserLoggedIn = UserSession.INSTANCE.hasUserEmail(this);

        if (id == R.id.nav_contents) {
            AppUtils.INSTANCE.showFragment(this, new SyllabusFragment());
        } else if (id == R.id.nav_account) {
            if (isUserLoggedIn) {
                AppUtils.INSTANCE.showFragment(this, new UserProfileFragment());
            } else {
                startActivity(new Intent(this, UserLoginActivity.class));
            }

        } else if (id == R.id.nav_about) {
            AppUtils.INSTANCE.showFragment(this, new AboutFragment());
        } else if (id == R.id.nav_favorites) {
            if (isUserLoggedIn) {
                AppUtils.INSTANCE.showFragment(this, new FavoritesFragment());
            } else {
                AppUtils.INSTANCE.showToast(this,
                        getResources().getString(R.string.please_login),
                        false);
                startActivity(new Intent(this, UserLoginActivity.class));
            }
        } else if (id == R.id.nav_user_logout) {
            showLogoutDialog();
        } else if (id == R.id.nav_help) {
            AppUtils.INSTANCE.showFragment(this, new HelpFragment());
        } else if (id == R.id.nav_chat) {
            openWhatsApp();
        }

        // Runs for every item, including those that start another activity or show the logout
        // dialog.
        this.drawerLayout.closeDrawer(GravityCompat.START);

        // Returning true tells the NavigationView to show the tapped item as selected.
        return true;
    }

}
