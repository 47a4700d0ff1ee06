/*
 * Opens the app's SQLite database through OrmLite and owns four tables: favorites, licenses, cart
 * items and usage history. Each table has a DAO that is created on its first request and then
 * cached in a field, so later callers get the same instance from this helper. onCreate builds all
 * four tables. onUpgrade drops them and calls onCreate again, so a version change throws away
 * stored rows instead of migrating them. clearAllTables empties the tables but keeps their schema.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import app.storage.AppUtils;

import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.models.CartModel;
import in.norlavia.learningappofficial.models.FavoritesModel;
import in.norlavia.learningappofficial.models.LicenseModel;
import in.norlavia.learningappofficial.models.UsageHistory;

import java.sql.SQLException;

public final class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Each cached DAO is null until its getter first runs, and all four are keyed by String ids.
     */
    private Dao<FavoritesModel, String> favoritesDao;
    private Dao<LicenseModel, String> licenseDao;
    private Dao<CartModel, String> cartDao;
    private Dao<UsageHistory, String> usageHistoryDao;

    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper compares version 2 with the stored version to decide whether onUpgrade
        // runs, and the raw resource gives OrmLite its table configuration.
        super(context, "norlavia.db", null, 2, R.raw.orm_config);
    }

    public Dao<FavoritesModel, String> getFavoritesDao() throws SQLException {
        if (favoritesDao == null) {
            favoritesDao = getDao(FavoritesModel.class);
        }
        return favoritesDao;
    }

    public Dao<UsageHistory, String> getUsageHistoryDao() throws SQLException {
        if (usageHistoryDao == null) {
            usageHistoryDao = getDao(UsageHistory.class);
        }
        return usageHistoryDao;
    }

    public Dao<LicenseModel, String> getLicenseDao() throws SQLException {
        if (licenseDao == null) {
            licenseDao = getDao(LicenseModel.class);
        }
        return licenseDao;
    }

    public Dao<CartModel, String> getCartDao() throws SQLException {
        if (cartDao == null) {
            cartDao = getDao(CartModel.class);
        }
        return cartDao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // If creating any table fails, the error is logged and swallowed, so the tables after the
        // failing one are not created.
        try {
            TableUtils.createTable(connectionSource, FavoritesModel.class);
            TableUtils.createTable(connectionSource, LicenseModel.class);
            TableUtils.createTable(connectionSource, CartModel.class);
            TableUtils.createTable(connectionSource, UsageHistory.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to create database", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors such as a missing table, so the drops still finish when
            // an earlier create failed part way.
            TableUtils.dropTable(connectionSource, FavoritesModel.class, true);
            TableUtils.dropTable(connectionSource, LicenseModel.class, true);
            TableUtils.dropTable(connectionSource, CartModel.class, true);
            TableUtils.dropTable(connectionSource, UsageHistory.class, true);
            // Recreating the tables after the drops gives a fresh, empty schema at the new
            // version, and every earlier row is lost.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to drop tables", e);
        }
    }

    public void clearAllTables(Context context) throws SQLException {
        // Rows are deleted through the connection source of the helper that AppUtils returns for
        // the given context. The tables themselves stay in place.
        ConnectionSource connectionSource = AppUtils.instance.getDatabaseHelper(context).getConnectionSource();
        TableUtils.clearTable(connectionSource, FavoritesModel.class);
        TableUtils.clearTable(connectionSource, LicenseModel.class);
        TableUtils.clearTable(connectionSource, CartModel.class);
        TableUtils.clearTable(connectionSource, UsageHistory.class);
    }
}
