package in.norlavia.learningappofficial.misc;

import android.content.Context;
import android.util.Log;

import io.reactivex.subjects.PublishSubject;

/**
 * Emits one Boolean and completes, or errors. PublishSubject does not replay, so subscribe right
 * after construction.
 */
public final class AppUpdateChecker implements e.e.a.a.a.c_2 {
    @Override
    public void a(e.e.a.a.j.b_2 update, Boolean isUpdateAvailable) {
        checkVersion(update, isUpdateAvailable.booleanValue());
    }

    public final PublishSubject<Boolean> getUpdateSubject() {
        return this.updateSubject;
    }

    private PublishSubject<Boolean> updateSubject;
  private final String tag;

    public void checkVersion(e.e.a.a.j.b_2 update, boolean isUpdateAvailable) {
      // A null latest version emits nothing and leaves the subject open.
      String latestVersion = update.a();
      if(latestVersion != null) {
        e.d.a.a version = new e.d.a.a(latestVersion);
        boolean updateNeeded = version.a("2.0.2");
        this.updateSubject.onNext(Boolean.valueOf(updateNeeded));
        this.updateSubject.onComplete();
      }
    }

    public AppUpdateChecker(Context context) {
      // Created before the check starts, since the callbacks write to it.
      PublishSubject<Boolean> subject = PublishSubject.create();
      this.updateSubject = subject;
      String simpleName = AppUpdateChecker.class.getSimpleName();
      this.tag = simpleName;
      e.e.a.a.a checker = new e.e.a.a.a(context);
      checker.a(this);
      checker.a();
    }

    @Override
    public void a(e.e.a.a.h.a error) {
      Log.e(this.tag, error.toString());
      // onError ends the subject; later values are dropped.
      this.updateSubject.onError(new Throwable(error.toString()));
      Log.d(this.tag, "App update check failed with message: " + error);
    }
}
