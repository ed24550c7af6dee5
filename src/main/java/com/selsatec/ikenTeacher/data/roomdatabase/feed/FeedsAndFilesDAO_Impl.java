/*
 * Loads every feed for one class and teacher, newest first, each paired with its attached file
 * rows as a FeedsFilesRelation. getSchoolTeacherFeedFile reads the feed cursor twice inside one
 * transaction. The first pass gathers distinct feed ids as keys of an ArrayMap holding empty
 * lists. The private fetch helper then fills those lists in place from `feed_files` with an IN
 * query. After a rewind, the second pass builds each FeedItem and attaches the list found under
 * its feed id. The map is the only state the two methods share, so the helper must run after the
 * first pass and before the second for any files to appear.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.feed;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FeedsAndFilesDAO_Impl implements FeedsAndFilesDAO {
  private final RoomDatabase __db;

  public FeedsAndFilesDAO_Impl(final RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public Object getSchoolTeacherFeedFile(final long classId, final long teacherId,
      final Continuation<? super List<FeedsFilesRelation>> continuation) {
    // Each `in (?)` has a single placeholder, so it behaves as an equality test on class_id and
    // teacher_id. Rows are sorted by time_stamp with the largest value first.
    final String _sql = "SELECT * from feeds where class_id in (?) and teacher_id in (?) ORDER BY time_stamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, classId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, teacherId);
    // Passing true makes Room run the callable on its transaction executor, because the callable
    // opens its own transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<List<FeedsFilesRelation>>() {
      @Override
      public List<FeedsFilesRelation> call() throws Exception {
        // Both the feeds query and the later feed_files query run inside this transaction, so each
        // feed's files are read from the same database state as the feed itself.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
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
            // Keys are feed ids and values are the file lists to be filled. Feeds with the same id
            // share one list, so a repeated id costs only one bind parameter.
            final ArrayMap<String, ArrayList<FeedFilesItem>> _collectionFeedFiles = new ArrayMap<String, ArrayList<FeedFilesItem>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              if (_cursor.isNull(_cursorIndexOfFeedId)) {
                _tmpKey = null;
              } else {
                _tmpKey = _cursor.getString(_cursorIndexOfFeedId);
              }
              // The null check keeps the first list for an id that appears on several rows. A NULL
              // feed_id becomes a null key; the helper binds it as NULL, which IN never matches,
              // so that feed ends with an empty list.
              if (_collectionFeedFiles.get(_tmpKey) == null) {
                _collectionFeedFiles.put(_tmpKey, new ArrayList<FeedFilesItem>());
              }
            }
            // Rewinds to before the first row so the next moveToNext loop starts again at row 0.
            // Without it, the second pass would find the cursor already at its end and return an
            // empty list.
            _cursor.moveToPosition(-1);
            // Fills the lists stored in the map in place; nothing is returned, so the second pass
            // reads the results straight from the map.
            __fetchRelationshipfeedFilesAscomSelsatecIkenTeacherDataRoomdatabaseFeedFeedFilesItem(_collectionFeedFiles);
            final List<FeedsFilesRelation> _result = new ArrayList<FeedsFilesRelation>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final FeedItem _tmpFeeds;
              // A FeedItem is left null only when every selected column of the row is NULL;
              // otherwise the row is mapped field by field as in the single-feed lookup.
              if (! (_cursor.isNull(_cursorIndexOfFeedId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfSubTitle) && _cursor.isNull(_cursorIndexOfIsTeacherFeed) && _cursor.isNull(_cursorIndexOfIsSchoolFeed) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfTimeStamp) && _cursor.isNull(_cursorIndexOfClassId) && _cursor.isNull(_cursorIndexOfTeacherId) && _cursor.isNull(_cursorIndexOfFeedType))) {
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
                _tmpFeeds = new FeedItem(_tmpFeedId,_tmpTitle,_tmpSubTitle,_tmpIsTeacherFeed,_tmpIsSchoolFeed,_tmpDescription,_tmpTimeStamp,_tmpClassId,_tmpTeacherId,_tmpFeedType);
              }  else  {
                _tmpFeeds = null;
              }
              ArrayList<FeedFilesItem> _tmpFeedFilesCollection;
              final String _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfFeedId)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getString(_cursorIndexOfFeedId);
              }
              // Every key was added during the first pass. The fallback still ensures each
              // relation gets a non-null, possibly empty, file list.
              _tmpFeedFilesCollection = _collectionFeedFiles.get(_tmpKey_1);
              if (_tmpFeedFilesCollection == null) {
                _tmpFeedFilesCollection = new ArrayList<FeedFilesItem>();
              }
              _result.add(new FeedsFilesRelation(_tmpFeeds,_tmpFeedFilesCollection));
            }
            // Marked successful only after every relation is built. An exception before this point
            // makes endTransaction roll back, which for these reads only ends the transaction.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Appends FeedFilesItem rows to the list mapped under each row's feed_id, changing the caller's
  // map values in place. An empty map returns at once without running a query.
  private void __fetchRelationshipfeedFilesAscomSelsatecIkenTeacherDataRoomdatabaseFeedFeedFilesItem(
      final ArrayMap<String, ArrayList<FeedFilesItem>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // split into chunks that fit the bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // For example, if the limit were 999, a map with 2,100 keys would be queried as batches of
      // 999, 999 and 102 through recursive calls, each small enough to take the plain path below.
      ArrayMap<String, ArrayList<FeedFilesItem>> _tmpInnerMap = new ArrayMap<String, ArrayList<FeedFilesItem>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Each batch map holds the same list objects as the original map, so rows added during a
        // recursive call land in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipfeedFilesAscomSelsatecIkenTeacherDataRoomdatabaseFeedFeedFilesItem(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<FeedFilesItem>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the last, partly filled batch; when the key count is an exact multiple of the limit,
      // nothing is left over and this is skipped.
      if (_tmpIndex > 0) {
        __fetchRelationshipfeedFilesAscomSelsatecIkenTeacherDataRoomdatabaseFeedFeedFilesItem(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `feed_id`,`file_type`,`file_name`,`file_icon`,`file_url`,`internal_path`,`file_size`,`file_uuid`,`download_request_id`,`feed_file_id` FROM `feed_files` WHERE `feed_id` IN (");
    final int _inputSize = __mapKeySet.size();
    // Appends one `?` per key, so the statement's argument count always equals the number of keys
    // bound in the loop below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the key set's iteration order. A null key is bound as NULL, which `IN
    // (...)` never matches.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // No transaction is opened here; when called from getSchoolTeacherFeedFile, the query runs
    // inside that method's transaction.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing. Without a feed_id column no row can be
      // matched to a list, so the method returns and the finally block still closes the cursor.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "feed_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndex(_cursor, "feed_id");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndex(_cursor, "file_type");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndex(_cursor, "file_name");
      final int _cursorIndexOfFileIcon = CursorUtil.getColumnIndex(_cursor, "file_icon");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndex(_cursor, "file_url");
      final int _cursorIndexOfInternalPath = CursorUtil.getColumnIndex(_cursor, "internal_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndex(_cursor, "file_size");
      final int _cursorIndexOfFileUuid = CursorUtil.getColumnIndex(_cursor, "file_uuid");
      final int _cursorIndexOfDownloadRequestId = CursorUtil.getColumnIndex(_cursor, "download_request_id");
      final int _cursorIndexOfFeedFileId = CursorUtil.getColumnIndex(_cursor, "feed_file_id");
      while(_cursor.moveToNext()) {
        // Rows are matched back to their list by feed_id; a row whose id is not a key in this map
        // is skipped.
        final ArrayList<FeedFilesItem> _tmpRelation = _map.get(_cursor.getString(_itemKeyIndex));
        if (_tmpRelation != null) {
          final FeedFilesItem _item_1;
          final String _tmpFeedId;
          // Each column index is checked for -1, so an absent column gives null for strings and 0L
          // for the two long fields instead of an error.
          if (_cursorIndexOfFeedId == -1) {
            _tmpFeedId = null;
          } else {
            if (_cursor.isNull(_cursorIndexOfFeedId)) {
              _tmpFeedId = null;
            } else {
              _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
            }
          }
          final String _tmpFileType;
          if (_cursorIndexOfFileType == -1) {
            _tmpFileType = null;
          } else {
            if (_cursor.isNull(_cursorIndexOfFileType)) {
              _tmpFileType = null;
            } else {
              _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
            }
          }
          final String _tmpFileName;
          if (_cursorIndexOfFileName == -1) {
            _tmpFileName = null;
          } else {
            if (_cursor.isNull(_cursorIndexOfFileName)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            }
          }
          final String _tmpFileIcon;
          if (_cursorIndexOfFileIcon == -1) {
            _tmpFileIcon = null;
          } else {
            if (_cursor.isNull(_cursorIndexOfFileIcon)) {
              _tmpFileIcon = null;
            } else {
              _tmpFileIcon = _cursor.getString(_cursorIndexOfFileIcon);
            }
          }
          final String _tmpFileUrl;
          if (_cursorIndexOfFileUrl == -1) {
            _tmpFileUrl = null;
          } else {
            if (_cursor.isNull(_cursorIndexOfFileUrl)) {
              _tmpFileUrl = null;
            } else {
              _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
            }
          }
          final String _tmpInternalPath;
          if (_cursorIndexOfInternalPath == -1) {
            _tmpInternalPath = null;
          } else {
            if (_cursor.isNull(_cursorIndexOfInternalPath)) {
              _tmpInternalPath = null;
            } else {
              _tmpInternalPath = _cursor.getString(_cursorIndexOfInternalPath);
            }
          }
          final long _tmpFileSize;
          if (_cursorIndexOfFileSize == -1) {
            _tmpFileSize = 0L;
          } else {
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          }
          final String _tmpFileUuid;
          if (_cursorIndexOfFileUuid == -1) {
            _tmpFileUuid = null;
          } else {
            if (_cursor.isNull(_cursorIndexOfFileUuid)) {
              _tmpFileUuid = null;
            } else {
              _tmpFileUuid = _cursor.getString(_cursorIndexOfFileUuid);
            }
          }
          final long _tmpDownloadRequestId;
          if (_cursorIndexOfDownloadRequestId == -1) {
            _tmpDownloadRequestId = 0L;
          } else {
            _tmpDownloadRequestId = _cursor.getLong(_cursorIndexOfDownloadRequestId);
          }
          final String _tmpFeedFileId;
          if (_cursorIndexOfFeedFileId == -1) {
            _tmpFeedFileId = null;
          } else {
            if (_cursor.isNull(_cursorIndexOfFeedFileId)) {
              _tmpFeedFileId = null;
            } else {
              _tmpFeedFileId = _cursor.getString(_cursorIndexOfFeedFileId);
            }
          }
          _item_1 = new FeedFilesItem(_tmpFeedId,_tmpFileType,_tmpFileName,_tmpFileIcon,_tmpFileUrl,_tmpInternalPath,_tmpFileSize,_tmpFileUuid,_tmpDownloadRequestId,_tmpFeedFileId);
          // The list belongs to the caller's map, so this add is how the results reach
          // getSchoolTeacherFeedFile.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
