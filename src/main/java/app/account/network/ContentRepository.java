/*
 * Serves the four content levels from the Room database: syllabi, then classes by syllabus id,
 * subjects by class id, and modules by subject id. Each getter takes the shared database
 * Observable from DatabaseProvider and maps it through one query Function. The result is delivered
 * on the Android main thread, so subscribers can update views directly.
 */
package app.account.network;

import android.content.Context;

import app.storage.DatabaseProvider;

import in.norlavia.learningappofficial.models.ClassModel;
import in.norlavia.learningappofficial.models.ModuleModel;
import in.norlavia.learningappofficial.models.SubjectModel;
import in.norlavia.learningappofficial.models.SyllabusModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * Loads syllabi, classes, subjects and modules from the offline database.
 */
public final class ContentRepository {
  private ContentRepository() {
  }

  public static final ContentRepository instance = new ContentRepository();

  public Observable<List<SyllabusModel>> getSyllabi(Context context) {
    // The map runs on the io scheduler that DatabaseProvider has already set, so the Room query
    // stays off the main thread. The observeOn that follows only moves the finished list to the
    // main thread; without it, subscribers would receive the list on an io thread.
    return DatabaseProvider.instance.getAppDatabase(context)
        .map(SyllabusQuery.instance)
        .observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<List<ModuleModel>> getModules(Context context, String subjectId) {
    return DatabaseProvider.instance.getAppDatabase(context)
        .map(new ModuleQuery(subjectId))
        .observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<List<SubjectModel>> getSubjects(Context context, String classId) {
    return DatabaseProvider.instance.getAppDatabase(context)
        .map(new SubjectQuery(classId))
        .observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<List<ClassModel>> getClasses(Context context, String syllabusId) {
    return DatabaseProvider.instance.getAppDatabase(context)
        .map(new ClassQuery(syllabusId))
        .observeOn(AndroidSchedulers.mainThread());
  }
}
