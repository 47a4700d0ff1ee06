/*
 * Builds Callables that write and read usage-history rows through an ORMLite DAO, so the caller
 * chooses the thread they run on. Nothing touches the database until call() is invoked.
 * RecordUsage copies ids and titles from a module and its subject into a new row stamped with the
 * device id and the current time. HistoryQuery returns up to 20 rows for one device. The two
 * Callables differ in timing: recording looks up the device id and database helper inside call(),
 * while loading resolves both when the Callable is created.
 */
package app.storage;

import android.content.Context;

import app.database.DatabaseHelper;

import com.j256.ormlite.dao.Dao;

import in.norlavia.learningappofficial.models.ModuleModel;
import in.norlavia.learningappofficial.models.SubjectModel;
import in.norlavia.learningappofficial.models.UsageHistory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class UsageHistoryTasks {


    /**
     * Single shared instance; the private constructor below keeps it the only one.
     */
    public static final UsageHistoryTasks instance = new UsageHistoryTasks();

    private UsageHistoryTasks() {

    }

    public final Callable<Integer> recordUsage(Context context, SubjectModel subModel, ModuleModel model) {

        return new RecordUsage(context, model, subModel);

    }

    static final class RecordUsage implements Callable<Integer> {
        /**
         * Runs on whatever thread executes the Callable, and returns ORMLite's count of rows
         * created, normally 1. A SQLException propagates to the caller.
         */
        public Integer call() throws SQLException {
            UsageHistory usageHistory = new UsageHistory();
            usageHistory.setDeviceId(UserSession.instance.getAndroidId(context));
            usageHistory.setSyllabusId(module.getSyllabusId());
            usageHistory.setClassId(module.getClassId());
            usageHistory.setSubjectId(subject.getId());
            usageHistory.setModuleId(module.getId());
            // The date is stored as epoch milliseconds in decimal text, so string ordering matches
            // time ordering only while the digit count stays the same.
            usageHistory.setDate(String.valueOf(System.currentTimeMillis()));
            usageHistory.setSubjectTitle(subject.getTitle());
            usageHistory.setModuleTitle(module.getTitle());

            DatabaseHelper database = AppUtils.instance.getDatabaseHelper(context);
            Dao<UsageHistory, String> dao = database.getUsageHistoryDao();
            return dao.create(usageHistory);
        }

        RecordUsage(Context context, ModuleModel model, SubjectModel subModel) {
            this.context = context;
            this.module = model;
            this.subject = subModel;
        }

        final Context context;
        final ModuleModel module;
        final SubjectModel subject;
    }

    public final Callable<List<UsageHistory>> loadUsageHistory(Context context) {
        // Resolved now, on the caller's thread, and captured, so a later change to the id is not
        // seen by this query.
        String deviceId = UserSession.instance.getAndroidId(context);
        DatabaseHelper database = AppUtils.instance.getDatabaseHelper(context);
        return new HistoryQuery(database, deviceId);
    }

    static final class HistoryQuery implements Callable<List<UsageHistory>> {
        public final List<UsageHistory> call() throws SQLException {
            Dao<UsageHistory, String> dao = database.getUsageHistoryDao();
            // A null DAO yields an empty mutable list instead of a failure.
            if (dao != null) {
                // No ordering is set, so when a device has more than 20 rows, which 20 come back
                // is left to the database.
                return dao.queryBuilder()
                        .limit(20L)
                        .where()
                        .eq("deviceId", deviceId)
                        .query();
            } else {
                return new ArrayList<>();
            }
        }

        HistoryQuery(DatabaseHelper database, String deviceId) {
            this.database = database;
            this.deviceId = deviceId;
        }

        final DatabaseHelper database;
        final String deviceId;
    }

}
