package app.storage;

import in.norlavia.learningappofficial.room.AppDatabase;

import io.reactivex.functions.Function;

/**
 * Tells whether the offline database already holds the content.
 */
final class ReadyCheck<T, R> implements Function {
  /**
   * Counts must be strictly above each threshold: more than 2 syllabi, 10 classes, 10 subjects and
   * 100 modules. Exactly 100 modules therefore still counts as not ready.
   */
  public final boolean check(AppDatabase it) {
    boolean syllabusReady = it.getSyllabusDao()
        .count() > 2;
    boolean classReady = it.getClassDao()
        .count() > 10;
    boolean subjectReady = it.getSubjectDao()
        .count() > 10;
    boolean moduleReady = it.getModuleDao().
        count() > 100;

    if (syllabusReady && classReady && subjectReady && moduleReady) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public Object apply(Object o) {
    return check((AppDatabase) o);
  }

  public static final ReadyCheck instance = new ReadyCheck();
}
