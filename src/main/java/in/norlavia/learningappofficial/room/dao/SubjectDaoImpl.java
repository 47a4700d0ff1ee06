/*
 * Backs SubjectDao with explicit SQL over eight columns: syllabusId and classId link a subject to
 * its ancestors, followed by id, title, descr, thumbPath, itemOrder and dbId. insertAll writes a
 * list inside one transaction through an adapter prepared in the constructor. count and
 * findByParentId each borrow a pooled query and read the cursor, then close and release both in
 * finally. findByParentId filters on classId and sorts by itemOrder.
 */
package in.norlavia.learningappofficial.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import in.norlavia.learningappofficial.models.SubjectModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Written by hand in the form Room 2.2.5's annotation processor generates for SubjectDao.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SubjectDaoImpl implements SubjectDao {
    // The database that every statement and transaction here runs on.
    private final RoomDatabase __db;

    // Built once and shared by all insertAll calls.
    private final EntityInsertionAdapter<SubjectModel> __insertionAdapterOfSubjectModel;

    public SubjectDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSubjectModel = new EntityInsertionAdapter<SubjectModel>(__db) {
            @Override
            public String createQuery() {
                // Slots 1 to 8 follow this column list. nullif(?, 0) swaps a dbId of 0 for NULL
                // and leaves other values as they are. OR ABORT turns a constraint clash into an
                // exception.
                return "INSERT OR ABORT INTO `tbl_subjects_list` (`syllabusId`,`classId`,`id`,`title`,`descr`,`thumbPath`,`itemOrder`,`dbId`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SubjectModel value) {
                // Null fields bind NULL, so they stay absent in the stored row.
                if (value.getSyllabusId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getSyllabusId());
                }
                // classId is the column findByParentId matches on; a subject saved with it null is
                // never returned by that query.
                if (value.getClassId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getClassId());
                }
                if (value.getId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getId());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getTitle());
                }
                if (value.getDescr() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDescr());
                }
                if (value.getThumbPath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getThumbPath());
                }
                // itemOrder is unboxed for bindLong only once it is known not to be null.
                if (value.getItemOrder() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getItemOrder());
                }
                // dbId has no null case and is always bound.
                stmt.bindLong(8, value.getDbId());
            }
        };
    }

    @Override
    public void insertAll(final List<SubjectModel> items) {
        __db.assertNotSuspendingTransaction();
        // One transaction per call: with five subjects where the fourth aborts, none of the five
        // remain after endTransaction.
        __db.beginTransaction();
        try {
            __insertionAdapterOfSubjectModel.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            // Always ends the transaction, committing only if setTransactionSuccessful was
            // reached.
            __db.endTransaction();
        }
    }

    @Override
    public int count() {
        final String _sql = "SELECT COUNT(*) FROM tbl_subjects_list";
        // No arguments; the query comes from Room's pool and goes back in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) yields one row; the 0 branch covers only an empty cursor.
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
    public List<SubjectModel> findByParentId(final String classId) {
        final String _sql = "SELECT * FROM tbl_subjects_list WHERE classId = ? ORDER BY itemOrder ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id travels as a bound argument, so its text is matched literally.
        if (classId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, classId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Positions are resolved by name before the loop; a missing column throws.
            final int _cursorIndexOfSyllabusId = CursorUtil.getColumnIndexOrThrow(_cursor, "syllabusId");
            final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(_cursor, "classId");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescr = CursorUtil.getColumnIndexOrThrow(_cursor, "descr");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
            final int _cursorIndexOfItemOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "itemOrder");
            final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
            // Pre-sized to the number of rows.
            final List<SubjectModel> _result = new ArrayList<SubjectModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SubjectModel _item;
                _item = new SubjectModel();
                final String _tmpSyllabusId;
                _tmpSyllabusId = _cursor.getString(_cursorIndexOfSyllabusId);
                _item.setSyllabusId(_tmpSyllabusId);
                final String _tmpClassId;
                _tmpClassId = _cursor.getString(_cursorIndexOfClassId);
                _item.setClassId(_tmpClassId);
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
                // isNull keeps a NULL itemOrder as null instead of a number.
                if (_cursor.isNull(_cursorIndexOfItemOrder)) {
                    _tmpItemOrder = null;
                } else {
                    _tmpItemOrder = _cursor.getLong(_cursorIndexOfItemOrder);
                }
                _item.setItemOrder(_tmpItemOrder);
                final int _tmpDbId;
                // dbId is read back as an int.
                _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
                _item.setDbId(_tmpDbId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both are released on every path, including an exception while building models.
            _cursor.close();
            _statement.release();
        }
    }
}
