// Stand-in for javiersantos AppUpdater's AppUpdaterUtils: a "store" check that answers later on the
// main thread, with the system property appupdater.latest as the store's latest version (default:
// the installed versionName). A latest "version" without a digit (a store listing that reads
// "Varies with device") fails with UPDATE_VARIES_BY_DEVICE.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.objects.Update;

import io.github.g00fy2.versioncompare.Version;

public class AppUpdaterUtils {
    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }

    private final Context context;
    private UpdateListener listener;

    public AppUpdaterUtils(Context context) {
        this.context = context;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    /** Checks on a later main-looper turn; never calls the listener from inside start(). */
    public void start() {
        new Handler(Looper.getMainLooper()).post(this::check);
    }

    private void check() {
        if (listener == null) {
            return;
        }
        if (!isNetworkConnected()) {
            listener.onFailed(AppUpdaterError.NETWORK_NOT_AVAILABLE);
            return;
        }
        String installed = installedVersion();
        String latest = System.getProperty("appupdater.latest", installed);
        if (latest == null || !latest.matches(".*\\d+.*")) {
            listener.onFailed(AppUpdaterError.UPDATE_VARIES_BY_DEVICE);
            return;
        }
        boolean available = installed != null
                && new Version(latest).isHigherThan(installed);
        listener.onSuccess(new Update(latest), Boolean.valueOf(available));
    }

    @SuppressWarnings("deprecation")
    private boolean isNetworkConnected() {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    private String installedVersion() {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
