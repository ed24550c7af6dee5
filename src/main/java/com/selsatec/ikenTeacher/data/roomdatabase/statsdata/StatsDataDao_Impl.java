// Written by hand in the style of Room's generated code (no Room annotation processor runs in this build).
package com.selsatec.ikenTeacher.data.roomdatabase.statsdata;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each UPDATE is kept as a SharedSQLiteStatement. __update acquires and releases it around one
 * run, so the compiled statement can be reused by the next call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StatsDataDao_Impl implements StatsDataDao {
  private final RoomDatabase __db;

  // Inserts one StatsDataItem per call inside insertStats' transaction. The SQL it builds replaces
  // any existing row that conflicts with the new one.
  private final EntityInsertionAdapter<StatsDataItem> __insertionAdapterOfStatsDataItem;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatsProgress;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatsPerformance;

  public StatsDataDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStatsDataItem = new EntityInsertionAdapter<StatsDataItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite picks a fresh rowid. An item with id
        // 0 adds a new row, while one with id 5 replaces row 5.
        return "INSERT OR REPLACE INTO `stats_table` (`id`,`student_id`,`progress`,`performance`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final StatsDataItem value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getStudent_id());
        // A null progress or performance is stored as SQL NULL; other values are bound as text.
        if (value.getProgress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProgress());
        }
        if (value.getPerformance() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPerformance());
        }
      }
    };
    this.__preparedStmtOfUpdateStatsProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE stats_table SET progress = ? WHERE student_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatsPerformance = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE stats_table SET performance = ? WHERE student_id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertStats(final StatsDataItem statsDataItem,
      final Continuation<? super Unit> continuation) {
    // Runs the insert away from the caller's thread and resumes the coroutine with Unit when done;
    // true marks the work as transactional.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfStatsDataItem.insert(statsDataItem);
          // Marking success before endTransaction commits the insert. If insert throws, this line
          // is skipped and endTransaction rolls the insert back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateStatsProgress(final String progress, final int studentId,
      final Continuation<? super Integer> continuation) {
    // Both update methods go through __update and differ only in which column their statement
    // sets.
    return __update(__preparedStmtOfUpdateStatsProgress, progress, studentId, continuation);
  }

  @Override
  public Object updateStatsPerformance(final String performance, final int studentId,
      final Continuation<? super Integer> continuation) {
    return __update(__preparedStmtOfUpdateStatsPerformance, performance, studentId, continuation);
  }

  // Binds the new value, with null as NULL, and the student id. It then runs the UPDATE in a
  // transaction and returns how many rows changed: 0 when the student has no row, 2 if two rows
  // share that student_id.
  private Object __update(final SharedSQLiteStatement __preparedStmt, final String value,
      final int studentId, final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmt.acquire();
        if (value == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, value);
        }
        _stmt.bindLong(2, studentId);
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // Releasing in finally, after endTransaction, hands the statement back for reuse even
          // when the update throws.
          __preparedStmt.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<StatsDataItem> getStats(final int studentId) {
    // Several rows may share a student_id. Ordering by id descending and reading only the first
    // row returns the newest one: ids 3 and 8 for the same student give row 8.
    final String _sql = "SELECT * FROM stats_table WHERE student_id = ? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, studentId);
    // The LiveData reruns the query whenever stats_table is invalidated, so it emits again after
    // inserts and updates made through this DAO. false means the query is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"stats_table"}, false, new Callable<StatsDataItem>() {
      @Override
      public StatsDataItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readFirst(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The same query object serves every rerun, so it is released only when the callable
        // itself is finalized rather than after each read.
        _statement.release();
      }
    });
  }

  @Override
  public Object isExist(final int studentId,
      final Continuation<? super StatsDataItem> continuation) {
    final String _sql = "SELECT * FROM stats_table WHERE student_id = ? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, studentId);
    // This is a one-shot read. The statement is released in finally after its single run, and the
    // coroutine receives the newest row, or null when the student has none.
    return CoroutinesRoom.execute(__db, false, new Callable<StatsDataItem>() {
      @Override
      public StatsDataItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readFirst(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Looks up each column index by name and throws if the result lacks one. It builds an item from
  // the first row only and returns null for an empty cursor. The id is set separately because the
  // constructor takes only student id, progress and performance.
  private StatsDataItem __readFirst(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfStudentId = CursorUtil.getColumnIndexOrThrow(_cursor, "student_id");
    final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
    final int _cursorIndexOfPerformance = CursorUtil.getColumnIndexOrThrow(_cursor, "performance");
    final StatsDataItem _result;
    if (_cursor.moveToFirst()) {
      _result = new StatsDataItem(_cursor.getInt(_cursorIndexOfStudentId),
          _cursor.getString(_cursorIndexOfProgress),
          _cursor.getString(_cursorIndexOfPerformance));
      _result.setId(_cursor.getInt(_cursorIndexOfId));
    } else {
      _result = null;
    }
    return _result;
  }
}
