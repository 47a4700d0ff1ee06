/*
 * Creates, stores and checks class licenses in an ORMLite table. createLicense builds a license
 * from a cart entry, with the expiry held as an epoch-millisecond string from addMonths.
 * isLicenseValid later parses that string and compares it with the current time for the current
 * session email. hasLicense decides module access from the module's order and its class license.
 * Each database method opens a DatabaseHelper from AppUtils and closes it.
 */
package app.storage;

import android.content.Context;

import app.database.DatabaseHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import in.norlavia.learningappofficial.models.CartModel;
import in.norlavia.learningappofficial.models.LicenseModel;
import in.norlavia.learningappofficial.models.ModuleModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class LicenseStore {
  private LicenseStore() {
  }

  public static final LicenseStore instance = new LicenseStore();

  /**
   * Only builds the model and never writes it, so callers pass the result to save. A null syllabus
   * title or price throws NullPointerException after some fields are already set. The duration is
   * stored as text, so 6 becomes "6".
   */
  public final LicenseModel createLicense(Context context, CartModel cartModel) {
    LicenseModel model = new LicenseModel();

    long expiryDate = addMonths(cartModel.getDuration());
    model.setClassId(cartModel.getClassId());
    model.setClassTitle(cartModel.getTitle());
    model.setThumbPath(cartModel.getThumbPath());
    String syllabusTitle = cartModel.getSyllabusTitle();
    if (syllabusTitle != null) {
      model.setSyllabusTitle(syllabusTitle);
    } else {
      throw new NullPointerException();
    }
    model.setExpiryDate(String.valueOf(expiryDate));
    UserSession userSession = UserSession.instance;
    model.setUserEmail(userSession.getUserEmail(context));
    String price = cartModel.getPrice();
    if (price != null) {
      model.setPriceAndDuration(price, String.valueOf(cartModel.getDuration()));
    } else {
      throw new NullPointerException();
    }

    return model;
  }

  /**
   * Returns a new empty list when the DAO is missing or there are no rows, so the result is never
   * null.
   */
  public final List<LicenseModel> getAll(Context context) throws SQLException {
    DatabaseHelper helper = AppUtils.instance.getDatabaseHelper(context);
    Dao<LicenseModel, String> dao = helper.getLicenseDao();
    List<LicenseModel> licenseModels = null;
    if (dao != null) {
      licenseModels = dao.queryForAll();
    }
    helper.close();
    if (licenseModels == null || licenseModels.isEmpty()) {
      return new ArrayList<>();
    } else {
      return licenseModels;
    }
  }

  /**
   * An item order of 1 returns true without any database access. Any other order, including a null
   * one, needs the module's classId; a null classId throws NullPointerException.
   */
  public final boolean hasLicense(Context context, ModuleModel model) throws SQLException {
    boolean valid = true;

    // The first module of a class is always available
    Long itemOrder = model.getItemOrder();
    if (itemOrder != null && itemOrder == 1L) {
      valid = true;
    } else {
      String courseId = model.getClassId();
      if (courseId != null) {
        valid = isLicenseValid(context, courseId);
      } else {
        throw new NullPointerException();
      }
    }

    return valid;
  }

  /**
   * Takes the first row matching both classId and the current session email, so a license saved
   * under another email is not found. No row gives false.
   */
  public final boolean isLicenseValid(Context context, String classId) throws SQLException {
    boolean valid = false;
    long now;
    DatabaseHelper helper = AppUtils.instance.getDatabaseHelper(context);
    Dao<LicenseModel, String> dao = helper.getLicenseDao();
    String email = UserSession.instance.getUserEmail(context);
    QueryBuilder<LicenseModel, String> builder = null;
    if (dao != null) {
      builder = dao.queryBuilder();
    }
    if (builder != null) {
      Where<LicenseModel, String> where = builder.where();
      if (where != null) {
        Where<LicenseModel, String> courseW = where.eq("classId", classId);
        if (courseW != null) {
          Where<LicenseModel, String> andW = courseW.and();
          if (andW != null) {
            andW.eq("userEmail", email);
          }
        }
      }
    }

    LicenseModel result = null;
    if (builder != null) {
      result = builder.queryForFirst();
    }

    if (result != null) {
      now = System.currentTimeMillis();
      String expiryDateStr = result.getExpiryDate();
      if (expiryDateStr != null) {
        // A non-numeric expiry string makes Long.parseLong throw NumberFormatException.
        long expiryTime = Long.parseLong(expiryDateStr);
        Date futureDate = new Date(expiryTime);
        Date currentDate = new Date(now);
        helper.close();
        // The comparison is inclusive: with an expiry of 1000 ms and a current time of 1000 ms,
        // compareTo returns 0 and the license is valid.
        if (currentDate.compareTo(futureDate) <= 0) {
          valid = true;
        }
      } else {
        throw new NullPointerException();
      }
    } else {
      // On this path no license row was found, so the helper is closed here instead of in the
      // branch above.
      helper.close();
    }

    return valid;
  }

  /**
   * A license without a classId is skipped without an error, because isLicenseValid looks licenses
   * up by classId.
   */
  public final void save(Context context, LicenseModel model) throws SQLException {
    if (model.getClassId() != null) {
      DatabaseHelper helper = AppUtils.instance.getDatabaseHelper(context);
      Dao<LicenseModel, String> dao = helper.getLicenseDao();
      if (dao != null) {
        dao.create(model);
      }
      helper.close();
    }
  }

  /**
   * Empties the whole license table with an always-true WHERE, for every user email.
   */
  public final void clear(Context context) throws SQLException {
    DatabaseHelper helper = AppUtils.instance.getDatabaseHelper(context);
    Dao dao = helper.getLicenseDao();
    if (dao != null) {
      dao.executeRaw("DELETE FROM " + dao.getTableName()
          + " WHERE 1");
    }
    helper.close();
  }


  /**
   * Only durations 6 and 12 add months to the current time. Any other value, for example 3,
   * returns the current moment unchanged, so that license is valid only until the clock moves past
   * its creation time.
   */
  private final long addMonths(int duration) {
    Calendar calendar = Calendar.getInstance();
    if (duration == 6) {
      calendar.add(Calendar.MONTH, 6);
    } else if (duration == 12) {
      calendar.add(Calendar.MONTH, 12);
    }
    return calendar.getTimeInMillis();
  }
}
