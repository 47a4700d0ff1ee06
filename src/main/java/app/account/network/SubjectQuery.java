/*
 * Finds the subjects stored under one class id. It is an RxJava Function over the Room database,
 * and the untyped apply casts its argument to AppDatabase before calling the typed query.
 */
package app.account.network;

import in.norlavia.learningappofficial.models.SubjectModel;
import in.norlavia.learningappofficial.room.AppDatabase;

import io.reactivex.functions.Function;

import java.util.List;

final class SubjectQuery implements Function {
  public final List<SubjectModel> apply(AppDatabase db) {
    return db.getSubjectDao().findByParentId(classId);
  }

  @Override
  public Object apply(Object o) {
    return apply((AppDatabase) o);
  }

  final String classId;

  SubjectQuery(String classId) {
    this.classId = classId;
  }
}
