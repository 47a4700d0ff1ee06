package app.account.network;

import in.norlavia.learningappofficial.models.ClassModel;
import in.norlavia.learningappofficial.room.AppDatabase;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * Holds the syllabus id, so each getClasses call needs a new instance.
 */
final class ClassQuery<T, R> implements Function {
  public final List<ClassModel> apply(AppDatabase it) {
    return it.getClassDao().findByParentId(syllabusId);
  }

  /**
   * The bridge Rx calls casts its input to AppDatabase.
   */
  @Override
  public Object apply(Object o) {
    return apply((AppDatabase) o);
  }

  final String syllabusId;

  ClassQuery(String str) {
    this.syllabusId = str;
  }
}
