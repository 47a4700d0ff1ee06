/*
 * Returns every syllabus row, with no parent filter. It holds no state, so the one static instance
 * is reused for every call, and the untyped apply casts to AppDatabase.
 */
package app.account.network;

import in.norlavia.learningappofficial.models.SyllabusModel;
import in.norlavia.learningappofficial.room.AppDatabase;

import io.reactivex.functions.Function;

import java.util.List;

final class SyllabusQuery implements Function {
  public final List<SyllabusModel> apply(AppDatabase db) {
    return db.getSyllabusDao().getAll();
  }

  @Override
  public Object apply(Object o) {
    return apply((AppDatabase) o);
  }

  public static final SyllabusQuery instance = new SyllabusQuery();
}
