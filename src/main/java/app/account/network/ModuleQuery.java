/*
 * Finds the modules stored under one subject id. It is an RxJava Function over the Room database,
 * and the untyped apply casts its argument to AppDatabase before calling the typed query.
 */
package app.account.network;

import in.norlavia.learningappofficial.models.ModuleModel;
import in.norlavia.learningappofficial.room.AppDatabase;

import io.reactivex.functions.Function;

import java.util.List;

final class ModuleQuery implements Function {
  public final List<ModuleModel> apply(AppDatabase db) {
    return db.getModuleDao().findByParentId(subjectId);
  }

  @Override
  public Object apply(Object o) {
    return apply((AppDatabase) o);
  }

  final String subjectId;

  ModuleQuery(String subjectId) {
    this.subjectId = subjectId;
  }
}
