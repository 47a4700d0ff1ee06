/*
 * Implements AppDatabase on Room for four tables, tbl_syllabus_list, tbl_classes_list,
 * tbl_subjects_list and tbl_modules_list, whose columns mirror SyllabusModel, ClassModel,
 * SubjectModel and ModuleModel together with BaseModel's fields. Room calls createOpenHelper to
 * get the SQLite helper; its delegate creates, drops and validates the tables and forwards create,
 * open and destructive-migration events to registered callbacks. The four DAO getters share one
 * lock on this object and each builds its DAO lazily against this database. clearAllTables empties
 * all four tables in one transaction, and createInvalidationTracker lists the same four names so
 * observers learn of writes to them.
 */
package in.norlavia.learningappofficial.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import in.norlavia.learningappofficial.room.dao.ClassDao;
import in.norlavia.learningappofficial.room.dao.ClassDaoImpl;
import in.norlavia.learningappofficial.room.dao.ModuleDao;
import in.norlavia.learningappofficial.room.dao.ModuleDaoImpl;
import in.norlavia.learningappofficial.room.dao.SubjectDao;
import in.norlavia.learningappofficial.room.dao.SubjectDaoImpl;
import in.norlavia.learningappofficial.room.dao.SyllabusDao;
import in.norlavia.learningappofficial.room.dao.SyllabusDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class AppDatabase_Impl extends AppDatabase {
   /**
    * Volatile so a DAO published by one thread under the lock is seen fully built by other threads
    * on the unlocked fast path.
    */
   private volatile SyllabusDao syllabusDao;
   private volatile ClassDao classDao;
   private volatile SubjectDao subjectDao;
   private volatile ModuleDao moduleDao;

   @Override
   public ClassDao getClassDao() {
      // Double-checked locking: the unlocked read returns the cached DAO in the common case, and
      // only the first callers take the lock.
      if(this.classDao != null) {
         return this.classDao;
      } else {
         synchronized(this) {
            // Re-checked under the lock: if two threads both saw null, the first creates the DAO
            // and the second finds it set here, so both get the same instance.
            if(this.classDao == null) {
               this.classDao = new ClassDaoImpl(this);
            }

            return this.classDao;
         }
      }
   }

   @Override
   public ModuleDao getModuleDao() {
      if(this.moduleDao != null) {
         return this.moduleDao;
      } else {
         synchronized(this) {
            // Same pattern as getClassDao; the lock is this database object, shared by all four
            // getters, so creating one DAO briefly blocks first calls to the others.
            if(this.moduleDao == null) {
               this.moduleDao = new ModuleDaoImpl(this);
            }

            return this.moduleDao;
         }
      }
   }

   @Override
   public SubjectDao getSubjectDao() {
      if(this.subjectDao != null) {
         return this.subjectDao;
      } else {
         synchronized(this) {
            if(this.subjectDao == null) {
               this.subjectDao = new SubjectDaoImpl(this);
            }

            return this.subjectDao;
         }
      }
   }

   @Override
   public SyllabusDao getSyllabusDao() {
      if(this.syllabusDao != null) {
         return this.syllabusDao;
      } else {
         synchronized(this) {
            if(this.syllabusDao == null) {
               this.syllabusDao = new SyllabusDaoImpl(this);
            }

            return this.syllabusDao;
         }
      }
   }

   @Override
   protected InvalidationTracker createInvalidationTracker() {
      // No shadow tables or views are mapped, so tracking covers only the four plain table names
      // below.
      HashMap shadowTablesMap = new HashMap(0);
      HashMap viewTables = new HashMap(0);
      // Only these names are observed; a new table has to be listed here as well, or queries
      // watching it are not told of changes.
      return new InvalidationTracker(this, shadowTablesMap, viewTables, new String[]{"tbl_syllabus_list", "tbl_classes_list", "tbl_subjects_list", "tbl_modules_list"});
   }

   @Override
   public void clearAllTables() {
      // Throws when called on the main thread; the deletes and VACUUM below block the caller.
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
         // The four deletes commit together: if one throws, setTransactionSuccessful is skipped
         // and endTransaction rolls all of them back.
         super.beginTransaction();
         // DELETE keeps the tables and, with AUTOINCREMENT keys, their sequence counters: if dbId
         // reached 50 before clearing, the next inserted row gets 51, not 1.
         _db.execSQL("DELETE FROM `tbl_syllabus_list`");
         _db.execSQL("DELETE FROM `tbl_classes_list`");
         _db.execSQL("DELETE FROM `tbl_subjects_list`");
         _db.execSQL("DELETE FROM `tbl_modules_list`");
         super.setTransactionSuccessful();
      } finally {
         super.endTransaction();
         // Flushes the WAL and compacts the file; VACUUM cannot run inside an outer transaction.
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         // If an outer transaction is still open, compaction is simply skipped and no error is
         // raised.
         if(!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }
      }
   }

   @Override
   protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
      // Schema version 1; the two hash literals at the end identify this schema, and the first
      // equals the one createAllTables writes into room_master_table.
      RoomOpenHelper openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
         @Override
         public void createAllTables(SupportSQLiteDatabase db) {
            // IF NOT EXISTS leaves an existing table untouched. Columns follow field names,
            // subclass fields before BaseModel's; Long fields become nullable INTEGER, and dbId,
            // the autoincrementing key, is the only NOT NULL column.
            db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_syllabus_list` (`classes` TEXT, `id` TEXT, `title` TEXT, `descr` TEXT, `thumbPath` TEXT, `itemOrder` INTEGER, `dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
            // pricing is an ArrayList in ClassModel but a single TEXT column here, so the whole
            // list is held as text in one column.
            db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_classes_list` (`syllabusId` TEXT, `pricing` TEXT, `id` TEXT, `title` TEXT, `descr` TEXT, `thumbPath` TEXT, `itemOrder` INTEGER, `dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_subjects_list` (`syllabusId` TEXT, `classId` TEXT, `id` TEXT, `title` TEXT, `descr` TEXT, `thumbPath` TEXT, `itemOrder` INTEGER, `dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_modules_list` (`syllabusId` TEXT, `classId` TEXT, `subjectId` TEXT, `videoLink` TEXT, `md5Hash` TEXT, `fileSize` INTEGER, `id` TEXT, `title` TEXT, `descr` TEXT, `thumbPath` TEXT, `itemOrder` INTEGER, `dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
            // Room keeps its identity hash in row 42 of this table and compares it on each open;
            // INSERT OR REPLACE rewrites that one row instead of adding another.
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3634a4d5d701b1bdd8ae75d7c0186136')");
         }

         @Override
         public void dropAllTables(SupportSQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS `tbl_syllabus_list`");
            db.execSQL("DROP TABLE IF EXISTS `tbl_classes_list`");
            db.execSQL("DROP TABLE IF EXISTS `tbl_subjects_list`");
            db.execSQL("DROP TABLE IF EXISTS `tbl_modules_list`");
            // mCallbacks is null when no callback was registered, so it is checked before the
            // loop.
            if(AppDatabase_Impl.this.mCallbacks != null) {
               int size = AppDatabase_Impl.this.mCallbacks.size();

               for(int i = 0; i < size; ++i) {
                  // Each registered callback is told the tables were dropped, in registration
                  // order.
                  AppDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
               }
            }

         }

         @Override
         protected void onCreate(SupportSQLiteDatabase db) {
            if(AppDatabase_Impl.this.mCallbacks != null) {
               int size = AppDatabase_Impl.this.mCallbacks.size();

               for(int i = 0; i < size; ++i) {
                  // Tells each callback the database file was just created.
                  AppDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
               }
            }

         }

         @Override
         public void onOpen(SupportSQLiteDatabase db) {
            // mDatabase and the invalidation tracker are set up before any callback runs, so a
            // callback that queries or writes does so on a fully prepared database.
            AppDatabase_Impl.this.mDatabase = db;
            AppDatabase_Impl.this.internalInitInvalidationTracker(db);
            if(AppDatabase_Impl.this.mCallbacks != null) {
               int size = AppDatabase_Impl.this.mCallbacks.size();

               for(int i = 0; i < size; ++i) {
                  AppDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
               }
            }

         }

         @Override
         public void onPostMigrate(SupportSQLiteDatabase db) {
         }

         @Override
         public void onPreMigrate(SupportSQLiteDatabase db) {
            // Removes Room's FTS content-sync triggers before migrations run; none of the four
            // tables is an FTS table.
            DBUtil.dropFtsSyncTriggers(db);
         }

         // Compares each table on disk with the expected schema
         @Override
         protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
            // Capacity 7 matches the seven expected columns of tbl_syllabus_list; later maps use
            // 8, 8 and 12 for the other tables.
            HashMap columns = new HashMap(7);
            columns.put("classes", new TableInfo.Column("classes", "TEXT", false, 0, (String)null, 1));
            columns.put("id", new TableInfo.Column("id", "TEXT", false, 0, (String)null, 1));
            columns.put("title", new TableInfo.Column("title", "TEXT", false, 0, (String)null, 1));
            columns.put("descr", new TableInfo.Column("descr", "TEXT", false, 0, (String)null, 1));
            columns.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, (String)null, 1));
            columns.put("itemOrder", new TableInfo.Column("itemOrder", "INTEGER", false, 0, (String)null, 1));
            // Column arguments are name, SQL type, not-null flag, primary-key position, default
            // value and creation source; dbId is the only not-null column and position 1 of the
            // key, while the rest are nullable with 0 meaning outside the key.
            columns.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, (String)null, 1));
            // No foreign keys are expected, so foreign keys present on disk make the comparison
            // fail.
            HashSet foreignKeys = new HashSet(0);
            HashSet indices = new HashSet(0);
            TableInfo expected = new TableInfo("tbl_syllabus_list", columns, foreignKeys, indices);
            // Reads the live table's columns and keys from SQLite; a missing table reads back with
            // no columns and compares as unequal.
            TableInfo existing = TableInfo.read(db, "tbl_syllabus_list");
            // The first mismatching table ends validation; its result names the table, the model
            // class and both descriptions, and later tables are not checked.
            if(!expected.equals(existing)) {
               return new RoomOpenHelper.ValidationResult(false, "tbl_syllabus_list(in.norlavia.learningappofficial.models.SyllabusModel).\n Expected:\n" + expected + "\n" + " Found:\n" + existing);
            } else {
               // Same check for tbl_classes_list, now eight columns with syllabusId and pricing.
               columns = new HashMap(8);
               columns.put("syllabusId", new TableInfo.Column("syllabusId", "TEXT", false, 0, (String)null, 1));
               columns.put("pricing", new TableInfo.Column("pricing", "TEXT", false, 0, (String)null, 1));
               columns.put("id", new TableInfo.Column("id", "TEXT", false, 0, (String)null, 1));
               columns.put("title", new TableInfo.Column("title", "TEXT", false, 0, (String)null, 1));
               columns.put("descr", new TableInfo.Column("descr", "TEXT", false, 0, (String)null, 1));
               columns.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, (String)null, 1));
               columns.put("itemOrder", new TableInfo.Column("itemOrder", "INTEGER", false, 0, (String)null, 1));
               columns.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, (String)null, 1));
               foreignKeys = new HashSet(0);
               indices = new HashSet(0);
               expected = new TableInfo("tbl_classes_list", columns, foreignKeys, indices);
               existing = TableInfo.read(db, "tbl_classes_list");
               if(!expected.equals(existing)) {
                  return new RoomOpenHelper.ValidationResult(false, "tbl_classes_list(in.norlavia.learningappofficial.models.ClassModel).\n Expected:\n" + expected + "\n" + " Found:\n" + existing);
               } else {
                  // tbl_subjects_list: eight columns, with syllabusId and classId ahead of
                  // BaseModel's six.
                  columns = new HashMap(8);
                  columns.put("syllabusId", new TableInfo.Column("syllabusId", "TEXT", false, 0, (String)null, 1));
                  columns.put("classId", new TableInfo.Column("classId", "TEXT", false, 0, (String)null, 1));
                  columns.put("id", new TableInfo.Column("id", "TEXT", false, 0, (String)null, 1));
                  columns.put("title", new TableInfo.Column("title", "TEXT", false, 0, (String)null, 1));
                  columns.put("descr", new TableInfo.Column("descr", "TEXT", false, 0, (String)null, 1));
                  columns.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, (String)null, 1));
                  columns.put("itemOrder", new TableInfo.Column("itemOrder", "INTEGER", false, 0, (String)null, 1));
                  columns.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, (String)null, 1));
                  foreignKeys = new HashSet(0);
                  indices = new HashSet(0);
                  expected = new TableInfo("tbl_subjects_list", columns, foreignKeys, indices);
                  existing = TableInfo.read(db, "tbl_subjects_list");
                  if(!expected.equals(existing)) {
                     return new RoomOpenHelper.ValidationResult(false, "tbl_subjects_list(in.norlavia.learningappofficial.models.SubjectModel).\n Expected:\n" + expected + "\n" + " Found:\n" + existing);
                  } else {
                     // tbl_modules_list: twelve columns, the six module fields plus BaseModel's
                     // six.
                     columns = new HashMap(12);
                     columns.put("syllabusId", new TableInfo.Column("syllabusId", "TEXT", false, 0, (String)null, 1));
                     columns.put("classId", new TableInfo.Column("classId", "TEXT", false, 0, (String)null, 1));
                     columns.put("subjectId", new TableInfo.Column("subjectId", "TEXT", false, 0, (String)null, 1));
                     columns.put("videoLink", new TableInfo.Column("videoLink", "TEXT", false, 0, (String)null, 1));
                     columns.put("md5Hash", new TableInfo.Column("md5Hash", "TEXT", false, 0, (String)null, 1));
                     columns.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", false, 0, (String)null, 1));
                     columns.put("id", new TableInfo.Column("id", "TEXT", false, 0, (String)null, 1));
                     columns.put("title", new TableInfo.Column("title", "TEXT", false, 0, (String)null, 1));
                     columns.put("descr", new TableInfo.Column("descr", "TEXT", false, 0, (String)null, 1));
                     columns.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, (String)null, 1));
                     columns.put("itemOrder", new TableInfo.Column("itemOrder", "INTEGER", false, 0, (String)null, 1));
                     columns.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, (String)null, 1));
                     foreignKeys = new HashSet(0);
                     indices = new HashSet(0);
                     expected = new TableInfo("tbl_modules_list", columns, foreignKeys, indices);
                     existing = TableInfo.read(db, "tbl_modules_list");
                     // Only when all four tables match does validation succeed, with a null
                     // message.
                     return !expected.equals(existing)?new RoomOpenHelper.ValidationResult(false, "tbl_modules_list(in.norlavia.learningappofficial.models.ModuleModel).\n Expected:\n" + expected + "\n" + " Found:\n" + existing):new RoomOpenHelper.ValidationResult(true, (String)null);
                  }
               }
            }
         }
      }, "3634a4d5d701b1bdd8ae75d7c0186136", "15bbb46d6975897513e6c09f9cc85729");
      // Wraps the delegate in a SQLite helper configuration for the given context and file name; a
      // null name gives an in-memory database.
      SupportSQLiteOpenHelper.Configuration.Builder configBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
      configBuilder.name(configuration.name);
      configBuilder.callback(openCallback);
      SupportSQLiteOpenHelper.Configuration sqliteConfig = configBuilder.build();
      // The configured factory builds the actual helper; the file opens when the helper's database
      // is first requested.
      return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
   }
}
