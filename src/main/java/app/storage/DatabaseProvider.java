package app.storage;

import android.content.Context;

import androidx.room.Room;

import in.norlavia.learningappofficial.room.AppDatabase;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public final class DatabaseProvider {
  private DatabaseProvider() {

  }

  public static final DatabaseProvider instance = new DatabaseProvider();

  private Context appContext;
  private AppDatabase db;

  /**
   * Builds the Room handle on the "offline-data" file once for the application and hands out the
   * same one after that. Downstream operators then run on the io scheduler, because Room rejects
   * queries on the main thread by default.
   */
  public final synchronized Observable<AppDatabase> getAppDatabase(Context context) {
    if (db == null || appContext != context.getApplicationContext()) {
      appContext = context.getApplicationContext();
      db = Room.databaseBuilder(
          appContext,
          AppDatabase.class,
          "offline-data")
          .build();
    }

    return Observable.just(db)
        .observeOn(Schedulers.io());
  }

  /**
   * Blocks the caller until the count check has run on the io scheduler.
   */
  public final boolean isDatabaseReady(Context context) {
    return (Boolean) getAppDatabase(context)
        .map(ReadyCheck.instance)
        .blockingFirst();
  }
}
