/*
 * Starts an app update check as soon as it is constructed and reports the outcome once through a
 * PublishSubject. It emits true or false for whether the latest version is higher than 2.0.2, then
 * completes, or it emits an error if the check fails. A PublishSubject delivers only to observers
 * subscribed at the time, so callers must subscribe to getUpdateSubject before the listener
 * callback runs.
 */
package in.norlavia.learningappofficial.misc;

import android.content.Context;
import android.util.Log;

import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.objects.Update;

import io.github.g00fy2.versioncompare.Version;
import io.reactivex.subjects.PublishSubject;

public final class AppUpdateChecker implements AppUpdaterUtils.UpdateListener {
    @Override
    public void onSuccess(Update update, Boolean isUpdateAvailable) {
        checkVersion(update, isUpdateAvailable);
    }

    public final PublishSubject<Boolean> getUpdateSubject() {
        return this.updateSubject;
    }

    private PublishSubject<Boolean> updateSubject;
  private final String tag;

    public void checkVersion(Update update, boolean isUpdateAvailable) {
      String latestVersion = update.getLatestVersion();
      // A null latest version emits nothing and leaves the subject open.
      if(latestVersion != null) {
        Version version = new Version(latestVersion);
        // The library's isUpdateAvailable flag is ignored. For example, "2.1.0" gives true and
        // "2.0.2" gives false.
        boolean updateNeeded = version.isHigherThan("2.0.2");
        this.updateSubject.onNext(updateNeeded);
        this.updateSubject.onComplete();
      }
    }

    public AppUpdateChecker(Context context) {
      // Both fields are set before start so that the callbacks can use them.
      this.updateSubject = PublishSubject.create();
      this.tag = AppUpdateChecker.class.getSimpleName();
      AppUpdaterUtils checker = new AppUpdaterUtils(context);
      checker.withListener(this);
      checker.start();
    }

    @Override
    public void onFailed(AppUpdaterError error) {
      Log.e(this.tag, error.toString());
      this.updateSubject.onError(new Throwable(error.toString()));
      Log.d(this.tag, "App update check failed with message: " + error);
    }
}
