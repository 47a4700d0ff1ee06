/*
 * Implements SyllabusDao over a RoomDatabase with plain SQL. insertAll binds each SyllabusModel's
 * seven fields into one prepared INSERT OR ABORT statement inside a transaction. count and getAll
 * acquire a pooled RoomSQLiteQuery, run it through DBUtil and read the cursor. They close the
 * cursor and release the query in finally blocks, so both are returned even when reading throws.
 * Every method first asserts that the database is not inside a suspending transaction.
 */
package in.norlavia.learningappofficial.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import in.norlavia.learningappofficial.models.SyllabusModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Written by hand in the form Room 2.2.5's annotation processor generates for SyllabusDao.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SyllabusDaoImpl implements SyllabusDao {
    private final RoomDatabase __db;

    // Built once in the constructor around the insert SQL and the binding below; insertAll is its
    // only user here.
    private final EntityInsertionAdapter<SyllabusModel> __insertionAdapterOfSyllabusModel;

    public SyllabusDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSyllabusModel = new EntityInsertionAdapter<SyllabusModel>(__db) {
            @Override
            public String createQuery() {
                // The column list fixes the bind indexes 1 to 7 used in bind. nullif(?, 0) stores
                // NULL when dbId is 0, so SQLite assigns the key; any other dbId is inserted as
                // given, and a clash aborts the statement.
                return "INSERT OR ABORT INTO `tbl_syllabus_list` (`classes`,`id`,`title`,`descr`,`thumbPath`,`itemOrder`,`dbId`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SyllabusModel value) {
                // Each nullable text field binds SQL NULL explicitly rather than handing null to
                // bindString.
                if (value.getClasses() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getClasses());
                }
                if (value.getId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getId());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
                if (value.getDescr() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDescr());
                }
                if (value.getThumbPath() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getThumbPath());
                }
                // itemOrder is a boxed Long and a null value stays NULL; SQLite sorts NULLs first,
                // so such rows lead getAll's ascending list.
                if (value.getItemOrder() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.getItemOrder());
                }
                // dbId is a primitive and is always bound; the 0 case is handled in the SQL
                // through nullif.
                stmt.bindLong(7, value.getDbId());
            }
        };
    }

    @Override
    public void insertAll(final List<SyllabusModel> items) {
        __db.assertNotSuspendingTransaction();
        // One transaction wraps the whole list. If any row aborts, insert throws before
        // setTransactionSuccessful, and endTransaction then rolls back the rows already written,
        // so the batch is all or nothing.
        __db.beginTransaction();
        try {
            __insertionAdapterOfSyllabusModel.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int count() {
        final String _sql = "SELECT COUNT(*) FROM tbl_syllabus_list";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false and null mean the cursor is not copied and no cancellation signal is used.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) yields exactly one row, even for an empty table; the else branch only
            // guards an empty cursor and returns 0.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<SyllabusModel> getAll() {
        final String _sql = "SELECT * FROM tbl_syllabus_list ORDER BY itemOrder ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name once, before the loop, because SELECT * gives no fixed
            // order here; a missing column throws rather than reading the wrong one.
            final int _cursorIndexOfClasses = CursorUtil.getColumnIndexOrThrow(_cursor, "classes");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescr = CursorUtil.getColumnIndexOrThrow(_cursor, "descr");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
            final int _cursorIndexOfItemOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "itemOrder");
            final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
            // Sized to the row count so the list does not regrow while it fills.
            final List<SyllabusModel> _result = new ArrayList<SyllabusModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SyllabusModel _item;
                _item = new SyllabusModel();
                final String _tmpClasses;
                _tmpClasses = _cursor.getString(_cursorIndexOfClasses);
                _item.setClasses(_tmpClasses);
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpDescr;
                _tmpDescr = _cursor.getString(_cursorIndexOfDescr);
                _item.setDescr(_tmpDescr);
                final String _tmpThumbPath;
                _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                _item.setThumbPath(_tmpThumbPath);
                final Long _tmpItemOrder;
                // getLong has no way to return null, so the null check keeps an absent order as
                // null in the model instead of turning it into a number.
                if (_cursor.isNull(_cursorIndexOfItemOrder)) {
                    _tmpItemOrder = null;
                } else {
                    _tmpItemOrder = _cursor.getLong(_cursorIndexOfItemOrder);
                }
                _item.setItemOrder(_tmpItemOrder);
                final int _tmpDbId;
                _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
                _item.setDbId(_tmpDbId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
