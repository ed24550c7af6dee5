/*
 * Writes feed rows to the `feeds` table and reads one back by its identifying fields, all through
 * suspending calls that finish through the supplied Continuation. The constructor builds a single
 * insertion adapter whose SQL and bind logic map a FeedItem's ten fields to ten placeholders in
 * column order. insertFeed runs that adapter inside a write transaction on Room's coroutine
 * executor. feedExist binds a feed id, teacher id and class id, runs a read-only query and maps
 * the first matching row back into a FeedItem, or yields null when nothing matches.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.feed;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FeedDAO_Impl implements FeedDAO {
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insertFeed call, so the SQL text and bind
  // logic are prepared a single time per DAO instance.
  private final EntityInsertionAdapter<FeedItem> __insertionAdapterOfFeedItem;

  public FeedDAO_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeedItem = new EntityInsertionAdapter<FeedItem>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a conflict on a unique or primary key replace the stored row
        // rather than fail. The column order here fixes the bind indices 1 to 10 used below, so
        // the two must change together.
        return "INSERT OR REPLACE INTO `feeds` (`feed_id`,`title`,`sub_title`,`is_teacher_feed`,`is_school_feed`,`description`,`time_stamp`,`class_id`,`teacher_id`,`feed_type`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final FeedItem entity) {
        // Nullable string fields are bound with bindNull so the column stores SQL NULL instead of
        // passing null to bindString.
        if (entity.getFeedId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getFeedId());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getSubTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSubTitle());
        }
        // Booleans are stored as 1 or 0 integers; feedExist turns them back into booleans by
        // testing for a non-zero value.
        final int _tmp = entity.isTeacherFeed() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = entity.isSchoolFeed() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        if (entity.getDescription() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDescription());
        }
        statement.bindLong(7, entity.getTimeStamp());
        statement.bindLong(8, entity.getClassId());
        // The teacher id is a boxed Long that may be null and is then stored as NULL. Such a row
        // can never match feedExist, because `teacher_id = ?` is not true for NULL in SQL.
        if (entity.getTeacherId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getTeacherId());
        }
        statement.bindLong(10, entity.getFeedType());
      }
    };
  }

  @Override
  public Object insertFeed(final FeedItem feedItem, final Continuation<? super Unit> continuation) {
    // Passing true tells Room the callable opens its own transaction, so it runs on Room's
    // transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The transaction makes the insert commit as one unit. If insert throws,
        // setTransactionSuccessful is skipped and endTransaction in the finally block rolls the
        // change back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfFeedItem.insert(feedItem);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object feedExist(final String feedId, final long teacherId, final long classId,
      final Continuation<? super FeedItem> continuation) {
    // All three filters must hold at once. A null feedId is bound as NULL, and `feed_id = NULL`
    // matches no row, so the result is then null.
    final String _sql = "SELECT * FROM feeds where feed_id = (?) and teacher_id = (?) and class_id = (?) ";
    // The statement comes from Room's shared pool with three argument slots and must be released,
    // which the finally block below does after the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (feedId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, feedId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, teacherId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, classId);
    // Passing false runs this read outside a transaction. The statement is bound here on the
    // caller's thread but only executed inside the callable.
    return CoroutinesRoom.execute(__db, false, new Callable<FeedItem>() {
      @Override
      public FeedItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow fails fast if `SELECT *` does not return one of the expected
          // columns, so schema drift shows up as an exception rather than wrong data.
          final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_title");
          final int _cursorIndexOfIsTeacherFeed = CursorUtil.getColumnIndexOrThrow(_cursor, "is_teacher_feed");
          final int _cursorIndexOfIsSchoolFeed = CursorUtil.getColumnIndexOrThrow(_cursor, "is_school_feed");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
          final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(_cursor, "class_id");
          final int _cursorIndexOfTeacherId = CursorUtil.getColumnIndexOrThrow(_cursor, "teacher_id");
          final int _cursorIndexOfFeedType = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_type");
          final FeedItem _result;
          // Only the first row is mapped. If several rows share the same feed, teacher and class
          // ids, the rest are ignored; an empty cursor gives null.
          if(_cursor.moveToFirst()) {
            final String _tmpFeedId;
            if (_cursor.isNull(_cursorIndexOfFeedId)) {
              _tmpFeedId = null;
            } else {
              _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpSubTitle;
            if (_cursor.isNull(_cursorIndexOfSubTitle)) {
              _tmpSubTitle = null;
            } else {
              _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
            }
            final boolean _tmpIsTeacherFeed;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsTeacherFeed);
            _tmpIsTeacherFeed = _tmp != 0;
            final boolean _tmpIsSchoolFeed;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSchoolFeed);
            _tmpIsSchoolFeed = _tmp_1 != 0;
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final long _tmpClassId;
            _tmpClassId = _cursor.getLong(_cursorIndexOfClassId);
            final Long _tmpTeacherId;
            if (_cursor.isNull(_cursorIndexOfTeacherId)) {
              _tmpTeacherId = null;
            } else {
              _tmpTeacherId = _cursor.getLong(_cursorIndexOfTeacherId);
            }
            final int _tmpFeedType;
            _tmpFeedType = _cursor.getInt(_cursorIndexOfFeedType);
            _result = new FeedItem(_tmpFeedId,_tmpTitle,_tmpSubTitle,_tmpIsTeacherFeed,_tmpIsSchoolFeed,_tmpDescription,_tmpTimeStamp,_tmpClassId,_tmpTeacherId,_tmpFeedType);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the statement happen on both the success and the
          // exception path; the pooled statement must not be touched after release.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
