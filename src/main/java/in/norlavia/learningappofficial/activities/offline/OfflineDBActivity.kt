/*
 * Fetches the syllabus, class, subject and module collections from Firestore in parallel, zips
 * them into a Catalog, writes that into the Room database and then opens MainActivity in a fresh
 * task. copyCatalog drives the whole chain. Its subscription is kept in copyTask so onDestroy can
 * dispose it. The retry button is made visible only by showFailure and runs copyCatalog again.
 */
package `in`.norlavia.learningappofficial.activities.offline

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.rx.FirestoreObservables
import app.storage.DatabaseProvider
import com.google.firebase.firestore.FirebaseFirestore
import `in`.norlavia.learningappofficial.R
import `in`.norlavia.learningappofficial.activities.MainActivity
import `in`.norlavia.learningappofficial.models.ClassModel
import `in`.norlavia.learningappofficial.models.ModuleModel
import `in`.norlavia.learningappofficial.models.SubjectModel
import `in`.norlavia.learningappofficial.models.SyllabusModel
import `in`.norlavia.learningappofficial.room.AppDatabase
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function4

/**
 * First-start copy of the online catalog into the offline database. SplashScreen opens it while
 * the Room copy is not ready; once the four collections are stored it goes on to MainActivity.
 */
class OfflineDBActivity : AppCompatActivity() {

    private var statusView: TextView? = null
    private var progressBar: ProgressBar? = null
    private var retryButton: Button? = null
    /**
     * Latest copy subscription; copyCatalog overwrites it on each run.
     */
    private var copyTask: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_db)

        statusView = findViewById(R.id.tview_status_offline_db_activity)
        progressBar = findViewById(R.id.pBar_offline_db_activity)
        retryButton = findViewById(R.id.btn_retry_offline_db_activity)
        // Retry restarts at the four fetches, not at the step that failed.
        retryButton?.setOnClickListener { copyCatalog() }

        copyCatalog()
    }

    override fun onDestroy() {
        copyTask?.dispose()
        super.onDestroy()
    }

    private fun copyCatalog() {
        // Resets the screen to the in-progress state, which matters on a retry after showFailure
        // has hidden the bar.
        statusView?.setText(R.string.offline_copy_progress)
        progressBar?.visibility = View.VISIBLE
        retryButton?.visibility = View.GONE

        // zip emits one Catalog only after all four fetches succeed, so if any fetch fails nothing
        // is stored. That failure, or one from getAppDatabase or store, goes to showFailure.
        // firstOrError takes the first database emission and fails if none comes. observeOn moves
        // both callbacks to the main thread because they touch views.
        copyTask = Single.zip(
            fetch("syllabusList", SyllabusModel::class.java),
            fetch("classesList", ClassModel::class.java),
            fetch("subjectsList", SubjectModel::class.java),
            fetch("modulesList", ModuleModel::class.java),
            Function4<List<SyllabusModel>, List<ClassModel>, List<SubjectModel>, List<ModuleModel>, Catalog>
            { syllabi, classes, subjects, modules -> Catalog(syllabi, classes, subjects, modules) })
            .flatMap { catalog ->
                // Room refuses the main thread; DatabaseProvider hands the database over on io.
                DatabaseProvider.instance.getAppDatabase(this)
                    .map { database -> store(database, catalog) }
                    .firstOrError()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ openMain() }, { showFailure(it) })
    }

    /**
     * An empty collection completes without a snapshot and is stored as an empty list.
     */
    private fun <T> fetch(collection: String, type: Class<T>): Single<List<T>> =
        FirestoreObservables.fetchCollection(FirebaseFirestore.getInstance().collection(collection))
            .map { snapshot -> snapshot.toObjects(type) }
            .toSingle(emptyList())

    /**
     * Replaces the whole copy, so a repeated copy leaves no duplicates behind.
     */
    private fun store(database: AppDatabase, catalog: Catalog): Catalog {
        // Tables are emptied first and then filled one by one. Each insertAll commits on its own,
        // so an exception in a later insert leaves the earlier tables filled until a retry clears
        // them again.
        database.clearAllTables()
        database.syllabusDao.insertAll(catalog.syllabi)
        database.classDao.insertAll(catalog.classes)
        database.subjectDao.insertAll(catalog.subjects)
        database.moduleDao.insertAll(catalog.modules)
        return catalog
    }

    private fun openMain() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes this activity and everything under it from the stack,
        // so Back from MainActivity cannot return to the copy screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    private fun showFailure(error: Throwable) {
        error.printStackTrace()
        statusView?.setText(R.string.offline_copy_failed)
        progressBar?.visibility = View.GONE
        retryButton?.visibility = View.VISIBLE
    }

    /**
     * Carries the four zipped lists from zip to store as one value.
     */
    private class Catalog(
        val syllabi: List<SyllabusModel>,
        val classes: List<ClassModel>,
        val subjects: List<SubjectModel>,
        val modules: List<ModuleModel>
    )
}
