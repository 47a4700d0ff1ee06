/*
 * Stores favorite modules in an ORMLite table, linked to each module by modelId. Each method opens
 * a DatabaseHelper from AppUtils, uses its favorites DAO and closes the helper. add copies the
 * module's fields into a new row, remove deletes by modelId, and isFavorite counts the matches.
 */
package app.storage;

import android.content.Context;

import app.database.DatabaseHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import in.norlavia.learningappofficial.models.FavoritesModel;
import in.norlavia.learningappofficial.models.ModuleModel;

import java.sql.SQLException;
import java.util.List;

public final class FavoritesStore {
  private FavoritesStore() {
  }

  public static final FavoritesStore instance = new FavoritesStore();

  /**
   * Looks up the rows whose modelId equals itemId. Only exactly one match counts as a favorite:
   * zero rows, or two rows for the same module, both give false. A SQLException is printed and
   * also gives false.
   */
  public final boolean isFavorite(Context context, String itemId) {
    try {
      if (context == null) {
        throw new NullPointerException();
      }
      DatabaseHelper helper = AppUtils.instance.getDatabaseHelper(context);
      Dao<FavoritesModel, String> favoritesDao = helper.getFavoritesDao();
      // A missing DAO is turned into NullPointerException. The catch block only handles
      // SQLException, so this exception reaches the caller.
      if (favoritesDao == null) {
        throw new NullPointerException();
      }
      List<FavoritesModel> list = favoritesDao.queryForEq("modelId", itemId);
      helper.close();
      if (list.size() == 1) {
        return true;
      } else {
        return false;
      }
    } catch (SQLException e) {
      e.printStackTrace();
      return false;
    }
  }


  /**
   * Deletes every favorite row whose modelId equals the module id. A null model throws
   * NullPointerException when its id is read, and so does a missing DAO, builder or Where.
   */
  public final void remove(Context context, ModuleModel model) throws SQLException {
    DatabaseHelper helper = AppUtils.instance.getDatabaseHelper(context);
    Dao<FavoritesModel, String> favoritesDao = helper.getFavoritesDao();
    DeleteBuilder<FavoritesModel, String> deleteBuilder = null;
    if (favoritesDao != null) {
      deleteBuilder = favoritesDao.deleteBuilder();
    }
    Where<FavoritesModel, String> where = null;
    if (deleteBuilder != null) {
      where = deleteBuilder.where();
    }
    if (where != null) {
      where.eq("modelId", model.getId());
    } else {
      throw new NullPointerException();
    }
    deleteBuilder.delete();
    helper.close();
  }

  /**
   * Copies the module's id, subject, title, description and order into a new FavoritesModel. It
   * does not look for an existing row first, and isFavorite treats only a single matching row as a
   * favorite.
   */
  public final void add(Context context, ModuleModel model) throws SQLException {
    DatabaseHelper helper = AppUtils.instance.getDatabaseHelper(context);
    Dao<FavoritesModel, String> favoritesDao = helper.getFavoritesDao();
    FavoritesModel fav = new FavoritesModel();
    fav.setModelId(model.getId());
    fav.setSubjectId(model.getSubjectId());
    fav.setModelTitle(model.getTitle());
    fav.setModelDescr(model.getDescr());
    fav.setItemOrder(model.getItemOrder());
    if (favoritesDao != null) {
      favoritesDao.create(fav);
    }

    helper.close();
  }
}
