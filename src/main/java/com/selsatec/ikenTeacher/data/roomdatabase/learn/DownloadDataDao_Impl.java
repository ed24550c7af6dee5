// Written by hand in the style of Room's generated code (no Room annotation processor runs in this build).
package com.selsatec.ikenTeacher.data.roomdatabase.learn;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Accesses download_table with blocking calls on the caller's thread, except getDownLoadFiles,
 * whose LiveData runs its query again whenever the table changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadDataDao_Impl implements DownloadDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DownloadItem> __insertionAdapterOfDownloadItem;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRecord;

  public DownloadDataDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadItem = new EntityInsertionAdapter<DownloadItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new id: an item with id 0 is
        // added as a new row, while an item with id 5 replaces the row whose id is 5.
        return "INSERT OR REPLACE INTO `download_table` (`id`,`parent`,`topic_name`,`topic_id`,`type`,`url`,`final_name`,`offline_path`,`download_id`,`is_download`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final DownloadItem value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getParentId());
        if (value.getTopicName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTopicName());
        }
        if (value.getTopicId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTopicId());
        }
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrl());
        }
        if (value.getFinalName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFinalName());
        }
        if (value.getOfflinePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getOfflinePath());
        }
        stmt.bindLong(9, value.getDownloadId());
        // The boolean is stored as 1 or 0 in the INTEGER is_download column, and __readList turns
        // any nonzero value back into true.
        final int _tmp = value.isDownload() ? 1 : 0;
        stmt.bindLong(10, _tmp);
      }
    };
    this.__preparedStmtOfUpdateDownloadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE download_table SET is_download = ? WHERE download_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM download_table WHERE download_id = ? and parent = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DownloadItem downloadItem) {
    // Throws if called inside a suspending Room transaction, where a blocking call is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownloadItem.insert(downloadItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateDownloadStatus(final long id, final boolean isDownload) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadStatus.acquire();
    final int _tmp = isDownload ? 1 : 0;
    _stmt.bindLong(1, _tmp);
    _stmt.bindLong(2, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadStatus.release(_stmt);
    }
  }

  @Override
  public int deleteRecord(final long id, final long parentId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecord.acquire();
    _stmt.bindLong(1, id);
    _stmt.bindLong(2, parentId);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRecord.release(_stmt);
    }
  }

  @Override
  public LiveData<List<DownloadItem>> getDownLoadFiles(final long parentId) {
    final String _sql = "SELECT * FROM download_table WHERE parent = ? ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, parentId);
    // false means each rerun of the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"download_table"}, false, new Callable<List<DownloadItem>>() {
      @Override
      public List<DownloadItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readList(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<DownloadItem> getDownLoadFilesService(final long parentId) {
    final String _sql = "SELECT * FROM download_table WHERE parent = ? ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, parentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readList(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Maps each cursor row, in the query's ascending id order, to a DownloadItem; an empty cursor
  // gives an empty list, never null.
  private List<DownloadItem> __readList(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
    final int _cursorIndexOfTopicName = CursorUtil.getColumnIndexOrThrow(_cursor, "topic_name");
    final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topic_id");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
    final int _cursorIndexOfFinalName = CursorUtil.getColumnIndexOrThrow(_cursor, "final_name");
    final int _cursorIndexOfOfflinePath = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_path");
    final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
    final int _cursorIndexOfIsDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "is_download");
    // Sizing the list by the row count avoids regrowing it while rows are added.
    final List<DownloadItem> _result = new ArrayList<DownloadItem>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final DownloadItem _item = new DownloadItem(_cursor.getLong(_cursorIndexOfParentId),
          _cursor.getString(_cursorIndexOfTopicName),
          _cursor.getString(_cursorIndexOfTopicId),
          _cursor.getString(_cursorIndexOfType),
          _cursor.getString(_cursorIndexOfUrl),
          _cursor.getString(_cursorIndexOfFinalName),
          _cursor.getString(_cursorIndexOfOfflinePath),
          _cursor.getLong(_cursorIndexOfDownloadId),
          _cursor.getInt(_cursorIndexOfIsDownload) != 0);
      // The constructor takes no id, so the primary key is set afterwards and read with getInt
      // from the INTEGER id column.
      _item.setId(_cursor.getInt(_cursorIndexOfId));
      _result.add(_item);
    }
    return _result;
  }
}
