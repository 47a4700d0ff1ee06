/*
 * Keeps the purchase cart in an ORMLite table, keyed on classId for lookups and deletes. Each
 * method opens a DatabaseHelper from AppUtils, works through its cart DAO and closes the helper,
 * so no connection is held between calls. Every method throws NullPointerException on a null
 * context before touching the database.
 */
package app.storage;

import android.content.Context;

import app.database.DatabaseHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import in.norlavia.learningappofficial.models.CartModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class CartStore {
  private CartStore() {}

  public static final CartStore instance = new CartStore();

  /**
   * If the DAO is null the row is silently not written, but the helper is still closed.
   */
  public final void insert(Context context, CartModel model) throws SQLException {
    if (context == null) {
      throw new NullPointerException();
    }
    DatabaseHelper helper = AppUtils.instance.getDatabaseHelper(context);
    Dao<CartModel, String> cartDao = helper.getCartDao();
    if (cartDao != null) {
      cartDao.create(model);
    }
    helper.close();
  }

  /**
   * Returns a new empty list when the DAO is missing or the table has no rows, so callers can
   * iterate without a null check.
   */
  public final List<CartModel> getAll(Context context) throws SQLException {
    if (context == null) {
      throw new NullPointerException();
    }
    DatabaseHelper helper = AppUtils.instance.getDatabaseHelper(context);
    Dao<CartModel, String> cartDao = helper.getCartDao();
    List<CartModel> models = null;
    if (cartDao != null) {
      models = cartDao.queryForAll();
    }
    helper.close();
    if (models == null || models.isEmpty()) {
      return new ArrayList<>();
    } else {
      return models;
    }
  }

  /**
   * Builds a query with WHERE classId = the given id. Any cart row with that classId gives true,
   * for example two rows with the same classId. An empty result gives false.
   */
  public final boolean hasItem(Context context, String classId) throws SQLException {
    if (context == null) {
      throw new NullPointerException();
    }
    DatabaseHelper helper = AppUtils.instance.getDatabaseHelper(context);
    Dao<CartModel, String> cartDao = helper.getCartDao();
    Where<CartModel, String> classWhere = null;
    if (cartDao != null) {
      QueryBuilder<CartModel, String> builder = cartDao.queryBuilder();
      if (builder != null) {
        Where<CartModel, String> where = builder.where();
        if (where != null) {
          classWhere = where.eq("classId", classId);
        }
      }
    }
    // If the DAO, the builder or the Where is missing, there is nothing to run, so
    // NullPointerException is thrown instead of reporting false.
    if (classWhere == null) {
      throw new NullPointerException();
    }
    // close() comes after the query, so the lookup runs while the helper is open.
    List<CartModel> models = classWhere.query();
    helper.close();
    if (models == null || models.isEmpty()) {
      return false;
    } else {
      if (models.size() > 0) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Deletes every cart row whose classId matches the model's classId, not just one row. A null
   * model puts null into the classId condition.
   */
  public final void remove(Context context, CartModel model) throws SQLException {
    if (context == null) {
      throw new NullPointerException();
    }
    DatabaseHelper helper = AppUtils.instance.getDatabaseHelper(context);
    Dao<CartModel, String> cartDao = helper.getCartDao();
    DeleteBuilder<CartModel, String> deleteBuilder = null;
    if (cartDao != null) {
      deleteBuilder = cartDao.deleteBuilder();
    }
    if (deleteBuilder != null) {
      Where<CartModel, String> where = deleteBuilder.where();
      if (where != null) {
        where.eq("classId", (model != null) ? model.getClassId() : null);
      }
    }
    if (deleteBuilder != null) {
      deleteBuilder.delete();
    }
    helper.close();
  }

  /**
   * The raw DELETE has an always-true WHERE, so it empties the whole cart table in one statement.
   */
  public final void clear(Context context) throws SQLException {
    if (context == null) {
      throw new NullPointerException();
    }
    DatabaseHelper helper = AppUtils.instance.getDatabaseHelper(context);
    Dao dao = helper.getCartDao();
    if (dao != null) {
      dao.executeRaw("DELETE FROM " + dao.getTableName() + " WHERE 1");
    }
    helper.close();
  }
}
