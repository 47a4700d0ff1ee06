/*
 * Startup screen. After a 3-second delay it checks three runtime permissions. When the network was
 * available at creation, it then runs an update check whose result, after an anonymous sign-in if
 * needed, leads to an update dialog, the offline database screen, or mainTask. mainTask opens the
 * database, falls back to a demo user, refreshes licenses when it can and moves on to
 * MainActivity. Without a network the check is skipped and mainTask runs directly. A failed check
 * offers Retry, which starts the whole check again.
 */
package in.norlavia.learningappofficial.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.account.network.AccountService;
import app.database.DatabaseHelper;
import app.storage.AppUtils;
import app.storage.DatabaseProvider;
import app.storage.FileStore;
import app.storage.LicenseStore;
import app.storage.UserSession;

import com.google.firebase.auth.FirebaseUser;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import kotlin.collections.CollectionsKt;

import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.activities.offline.OfflineDBActivity;
import in.norlavia.learningappofficial.misc.AppUpdateChecker;
import in.norlavia.learningappofficial.models.LicenseModel;
import in.norlavia.learningappofficial.models.user.NewUserModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class SplashScreen extends Activity {
    private static final String TAG = "SplashScreen";
    public static final Companion Companion = new Companion();
    /**
     * Read once in onCreate; checkAppUpdates and mainTask both branch on this snapshot, so
     * connectivity gained or lost later is not seen, not even by Retry.
     */
    private boolean networkAvailable;
    /**
     * Created on the main thread, so the delayed start posted in onCreate runs there.
     */
    private final Handler handler = new Handler();
    /** The running update check, disposed when this screen is destroyed. */
    private Disposable updateCheck;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash_screen);
        AppUtils appUtils = AppUtils.INSTANCE;
        Context applicationContext = getApplicationContext();
        this.networkAvailable = appUtils.isNetworkAvailable(applicationContext);
        new kit.core.ActivityLifecycleTracker(this);
        // Waits 3000 ms before any permission or update work, so the splash layout stays up at
        // least that long.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (checkPermissions()) {
                    try {
                        checkAppUpdates();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Request code 100 is the one onRequestPermissionsResult handles; the user's
                    // answer arrives there, not here.
                    ActivityCompat.requestPermissions(SplashScreen.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                }
            }
        }, 3000L);
    }

    // Looks for a newer app version; either asks the user to update or continues the startup.
    private final void checkAppUpdates() {
        if (this.networkAvailable) {
            // The update subject is read keeping only the latest value. The mapping runs on an io
            // thread because AuthStateMapper blocks on sign-in. The result comes back to the main
            // thread before any dialog or activity is started. Each emitted value passes through
            // the whole chain.
            updateCheck = Observable.fromPublisher(new AppUpdateChecker(this).getUpdateSubject().toFlowable(BackpressureStrategy.LATEST))
                    .observeOn(Schedulers.io())
                    .map(AuthStateMapper.INSTANCE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Function<Companion.UpdateResult, Object>() {
                        @Override
                        public final Object apply(Companion.UpdateResult it) {
                            // No update: if DatabaseProvider reports the database not ready, the
                            // offline database screen comes first; only otherwise does startup
                            // continue in mainTask.
                            if (!it.getUpdateAvailable()) {
                                if (!DatabaseProvider.instance.isDatabaseReady(SplashScreen.this)) {
                                    // This branch does not call finish, so the splash screen stays
                                    // on the back stack beneath OfflineDBActivity.
                                    Intent i = new Intent(SplashScreen.this, OfflineDBActivity.class);
                                    i.setFlags(0);
                                    startActivity(i);
                                    // Returning Unit.INSTANCE here, or the shown dialog below,
                                    // keeps the map result non-null, which RxJava 2 requires of
                                    // map.
                                    return Unit.INSTANCE;
                                }
                                mainTask();
                                return Unit.INSTANCE;
                            }
                            // Update found: the dialog cannot be dismissed by Back or an outside
                            // touch, so the user must either open the store or quit.
                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
                            builder.setTitle("Update Available");
                            builder.setCancelable(false);
                            builder.setMessage("A new version is available for the app. Please update the app to continue.");
                            builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The store is opened first, then this screen finishes behind
                                    // it.
                                    launchPlayStore();
                                    finish();
                                }
                            });
                            builder.setNegativeButton("Quit App", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            return builder.show();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(NoOpConsumer.INSTANCE, new Consumer<Throwable>() {
                        @Override
                        public final void accept(Throwable it) {
                            it.printStackTrace();
                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
                            builder.setTitle("Verification failed");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Retry builds a fresh subscription and stores it in
                                    // updateCheck in place of the ended one.
                                    checkAppUpdates();
                                }
                            });
                            builder.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            // The error text is compared with the library's NETWORK_NOT_AVAILABLE
                            // name to choose the connectivity message; any other error gets the
                            // generic one, and both show the raw message.
                            if (Intrinsics.areEqual(it.getLocalizedMessage(),
                                    com.github.javiersantos.appupdater.enums.AppUpdaterError.NETWORK_NOT_AVAILABLE.toString())) {
                                builder.setMessage("Please make sure you're connected to internet and try again.\nError: " + it.getLocalizedMessage());
                            } else {
                                builder.setMessage("Unable to check for App Update.\nError: " + it.getLocalizedMessage());
                            }
                            builder.show();
                        }
                    });
            return;
        }
        mainTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left early neither asks for permissions nor carries on the start.
        handler.removeCallbacksAndMessages(null);
        if (updateCheck != null) {
            updateCheck.dispose();
        }
    }

    /**
     * Runs after the update check passes, or directly when offline. The database is opened first,
     * then the session is fixed up, then licenses are requested. After that file storage is
     * initialised and MainActivity starts, with this screen finished.
     */
    private final void mainTask() {
        initDatabase();
        // Both flags are read before setupDemoUser can run. Example: email stored but data not
        // migrated, so the demo user replaces the session. hasEmail stays true, though, so when
        // online the license fetch still runs.
        boolean migrated = UserSession.INSTANCE.isDataMigrated(this);
        boolean hasEmail = UserSession.INSTANCE.hasUserEmail(this);

        if (!hasEmail || !migrated) {
            setupDemoUser();
        }
        if (this.networkAvailable && hasEmail) {
            // The fetch is not awaited: MainActivity starts and this screen finishes while
            // licenses may still be arriving.
            fetchNewLicenses();
        }
        FileStore.instance.init(this);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private final void setupDemoUser() {
        // Called when no email is stored or data is not migrated; the session is cleared before
        // the demo user is saved in its place.
        UserSession.INSTANCE.clearSession(this);
        NewUserModel user = new NewUserModel();
        user.setId("DEMO");
        user.setName("Demo Account");
        UserSession.INSTANCE.saveUser(this, user);
    }

    private final void fetchNewLicenses() {
        AccountService.INSTANCE.fetchLicenses(this).subscribe(new Consumer<List<LicenseModel>>() {
            @Override
            public final void accept(List<LicenseModel> licenses) throws Exception {
                // The store is emptied only once a list arrives, so a failed fetch, which only
                // prints its error, keeps the old licenses. Null entries and entries without a
                // class id are skipped. Example: [A with a class id, null, B without one] leaves
                // only A stored.
                LicenseStore.instance.clear(SplashScreen.this);
                for (LicenseModel license : CollectionsKt.filterNotNull(licenses)) {
                    if (license.getClassId() != null) {
                        LicenseStore.instance.save(SplashScreen.this, license);
                    }
                }
            }
        }, StackTracePrinter.INSTANCE);
    }

    private final void initDatabase() {
        // Opens the database for writing and closes it straight away, so this opening happens
        // before mainTask goes on to the session, license and file stores.
        DatabaseHelper db = AppUtils.INSTANCE.getDatabaseHelper(this);
        db.getWritableDatabase();
        db.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100 from the delayed start is handled; any other code is ignored.
        switch (requestCode) {
            case 100:
                // An empty result array, as when the request is interrupted, counts as a refusal.
                // Otherwise all three permissions are checked again instead of reading
                // grantResults, so any single refusal leads to showDialog.
                if (!(grantResults.length == 0) && checkPermissions()) {
                    try {
                        checkAppUpdates();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    showDialog();
                    return;
                }
            default:
                return;
        }
    }


    /**
     * A refusal ends the app: the dialog cannot be cancelled and its only button finishes this
     * screen.
     */
    private final void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.need_permissions);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private final boolean checkPermissions() {
        // Below Android 6.0 (API 23) permissions are granted at install, so the check passes; from
        // there on all three must be granted at runtime.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Tries a market: link first and falls back to the web page for the same package when no app
     * can open that link.
     */
    private final void launchPlayStore() {
        String appId = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Carries the update flag from AuthStateMapper, on the io thread, to the main-thread step
         * that acts on it.
         */
        static final class UpdateResult {
            public boolean getUpdateAvailable() {
                return this.updateAvailable;
            }

            public void setUpdateAvailable(boolean value) {
                this.updateAvailable = value;
            }

            public void setUser(FirebaseUser user) {
            }

            private boolean updateAvailable;

            public UpdateResult() {
            }
        }
    }
}
