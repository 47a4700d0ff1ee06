/*
 * Finds the classes stored under one syllabus id. It is an RxJava Function over the Room database,
 * and the untyped apply casts its argument to AppDatabase before calling the typed query.
 */
package app.account.network;

import in.norlavia.learningappofficial.models.ClassModel;
import in.norlavia.learningappofficial.room.AppDatabase;

import io.reactivex.functions.Function;

import java.util.List;

final class ClassQuery implements Function {
  public final List<ClassModel> apply(AppDatabase db) {
    return db.getClassDao().findByParentId(syllabusId);
  }

  @Override
  public Object apply(Object o) {
    return apply((AppDatabase) o);
  }

  final String syllabusId;

  ClassQuery(String syllabusId) {
    this.syllabusId = syllabusId;
  }
}
