// Written by hand in the style of Room's generated code (no Room annotation processor runs in this build).
package com.selsatec.ikenTeacher.data.roomdatabase.feed;

import android.database.Cursor;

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
 * Reads and writes feed_files rows through suspend functions: each operation is a Callable handed
 * to CoroutinesRoom.execute, which resumes the caller's continuation with the Callable's result.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FilesDAO_Impl implements FilesDAO {
  private final RoomDatabase __db;

  // Compiles the INSERT OR REPLACE statement once and binds each FeedFilesItem into it in column
  // order.
  private final EntityInsertionAdapter<FeedFilesItem> __insertionAdapterOfFeedFilesItem;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFiles;

  // Both request-id statements hold the same SQL, and each SharedSQLiteStatement caches its own
  // compiled copy.
  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadRequestId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateImageDownloadRequestId;

  public FilesDAO_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeedFilesItem = new EntityInsertionAdapter<FeedFilesItem>(__db) {
      @Override
      public String createQuery() {
        // Rows are keyed by feed_file_id, so inserting an item whose id already exists replaces
        // the whole row, including internal_path and download_request_id, with the new item's
        // values.
        return "INSERT OR REPLACE INTO `feed_files` (`feed_id`,`file_type`,`file_name`,`file_icon`,`file_url`,`internal_path`,`file_size`,`file_uuid`,`download_request_id`,`feed_file_id`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final FeedFilesItem entity) {
        // Nullable text columns bind NULL when the getter returns null; file_size and
        // download_request_id are primitives and are always bound as numbers.
        if (entity.getFeedId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getFeedId());
        }
        if (entity.getFileType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFileType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFileName());
        }
        if (entity.getFileIcon() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFileIcon());
        }
        if (entity.getFileUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getFileUrl());
        }
        if (entity.getInternalPath() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getInternalPath());
        }
        statement.bindLong(7, entity.getFileSize());
        if (entity.getFileUuid() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getFileUuid());
        }
        statement.bindLong(9, entity.getDownloadRequestId());
        // feed_file_id is the NOT NULL primary key, so a null id here makes the insert fail with a
        // constraint error instead of adding a row.
        if (entity.getFeedFileId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getFeedFileId());
        }
      }
    };
    this.__preparedStmtOfUpdateFiles = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE feed_files SET internal_path = ?, file_type = ? WHERE download_request_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadRequestId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE feed_files SET download_request_id = ? WHERE file_name = ? and feed_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateImageDownloadRequestId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE feed_files SET download_request_id = ? WHERE file_name = ? and feed_id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertFiles(final FeedFilesItem feedFilesItem,
      final Continuation<? super Unit> continuation) {
    // The true flag runs the block on Room's transaction executor; the explicit transaction makes
    // the insert atomic, and ending it lets observers of feed_files see the change.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfFeedFilesItem.insert(feedFilesItem);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Sets internal_path and file_type on every row whose download_request_id equals the given id
  // and returns how many rows changed; for example, the result is 0 when no row carries that id.
  @Override
  public Object updateFiles(final String feedId, final String internal_path,
      final String file_type, final long download_request_id,
      final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The shared compiled statement is acquired, bound in placeholder order, and released in
        // the finally block so the next call can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFiles.acquire();
        if (internal_path == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, internal_path);
        }
        if (file_type == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, file_type);
        }
        _stmt.bindLong(3, download_request_id);
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateFiles.release(_stmt);
        }
      }
    }, continuation);
  }

  // Both request-id methods pass their own cached statement and the same arguments to
  // __updateRequestId, so they change rows in the same way.
  @Override
  public Object updateDownloadRequestId(final String feedId, final long download_request_id,
      final String file_name, final Continuation<? super Integer> continuation) {
    return __updateRequestId(__preparedStmtOfUpdateDownloadRequestId, feedId, download_request_id, file_name, continuation);
  }

  @Override
  public Object updateImageDownloadRequestId(final String feedId, final long download_request_id,
      final String file_name, final Continuation<? super Integer> continuation) {
    return __updateRequestId(__preparedStmtOfUpdateImageDownloadRequestId, feedId, download_request_id, file_name, continuation);
  }

  // Sets download_request_id on the rows that match both file_name and feedId; the binding order
  // of request id, then file name, then feed id follows the placeholders of the shared SQL.
  private Object __updateRequestId(final SharedSQLiteStatement __preparedStmt, final String feedId,
      final long download_request_id, final String file_name,
      final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmt.acquire();
        _stmt.bindLong(1, download_request_id);
        // A null file_name or feedId binds NULL, and because = NULL is never true in SQL, the
        // update then changes no rows and returns 0.
        if (file_name == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, file_name);
        }
        if (feedId == null) {
          _stmt.bindNull(3);
        } else {
          _stmt.bindString(3, feedId);
        }
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmt.release(_stmt);
        }
      }
    }, continuation);
  }

  // Looks up a single file by its primary key; a null result means no stored row has that id,
  // including when feedFileId itself is null.
  @Override
  public Object fileExist(final String feedFileId,
      final Continuation<? super FeedFilesItem> continuation) {
    final String _sql = "SELECT * FROM feed_files WHERE feed_file_id = ?";
    // The query is acquired and bound before execution and released only after the cursor closes
    // in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (feedFileId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, feedFileId);
    }
    // false runs this read without a transaction, on the query executor.
    return CoroutinesRoom.execute(__db, false, new Callable<FeedFilesItem>() {
      @Override
      public FeedFilesItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are resolved by name, and getColumnIndexOrThrow throws if a column is
          // missing from the result, so this read depends on the feed_files column names.
          final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_id");
          final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfFileIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "file_icon");
          final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
          final int _cursorIndexOfInternalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_path");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfFileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uuid");
          final int _cursorIndexOfDownloadRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_request_id");
          final int _cursorIndexOfFeedFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_file_id");
          final FeedFilesItem _result;
          // feed_file_id is unique, so at most one row can match and only the first is read.
          if (_cursor.moveToFirst()) {
            _result = new FeedFilesItem(_cursor.getString(_cursorIndexOfFeedId),
                _cursor.getString(_cursorIndexOfFileType),
                _cursor.getString(_cursorIndexOfFileName),
                _cursor.getString(_cursorIndexOfFileIcon),
                _cursor.getString(_cursorIndexOfFileUrl),
                _cursor.getString(_cursorIndexOfInternalPath),
                _cursor.getLong(_cursorIndexOfFileSize),
                _cursor.getString(_cursorIndexOfFileUuid),
                _cursor.getLong(_cursorIndexOfDownloadRequestId),
                _cursor.getString(_cursorIndexOfFeedFileId));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
