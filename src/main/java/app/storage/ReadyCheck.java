/*
 * Decides whether the content tables are filled enough by counting rows in each Room DAO.
 * DatabaseProvider.isDatabaseReady maps the database through the shared instance and casts the
 * boxed result to Boolean.
 */
package app.storage;

import in.norlavia.learningappofficial.room.AppDatabase;

import io.reactivex.functions.Function;

/**
 * Tells whether the offline database already holds the content.
 */
final class ReadyCheck implements Function {
  /**
   * All four counts must exceed their thresholds: syllabi above 2, classes and subjects above 10,
   * modules above 100. For example, 3, 11 and 11 with exactly 100 modules gives false.
   */
  public final boolean check(AppDatabase db) {
    boolean syllabusReady = db.getSyllabusDao()
        .count() > 2;
    boolean classReady = db.getClassDao()
        .count() > 10;
    boolean subjectReady = db.getSubjectDao()
        .count() > 10;
    boolean moduleReady = db.getModuleDao().
        count() > 100;

    if (syllabusReady && classReady && subjectReady && moduleReady) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The raw Function bridge casts its input to AppDatabase and autoboxes the boolean result.
   */
  @Override
  public Object apply(Object o) {
    return check((AppDatabase) o);
  }

  public static final ReadyCheck instance = new ReadyCheck();
}
