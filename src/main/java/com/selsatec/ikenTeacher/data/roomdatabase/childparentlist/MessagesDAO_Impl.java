/*
 * Stores and reads chat message rows in the SQLite table chat_messages through Room, turning each
 * row into a MessagesDataItem and back. All four writes go through one insertion adapter or one of
 * two shared update statements built in the constructor, and each runs inside a transaction that
 * is closed in a finally block. Methods that take a Continuation suspend and run their work
 * through CoroutinesRoom.execute, while the others block the calling thread and first assert they
 * are not inside a suspending transaction. Reads bind their arguments into a pooled
 * RoomSQLiteQuery, walk a cursor by column index and rebuild each item with the nine-value
 * constructor plus setId. getMessages instead returns LiveData that runs its query again whenever
 * chat_messages is invalidated.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.childparentlist;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessagesDAO_Impl implements MessagesDAO {
  // The database every statement and query here runs against; it also supplies the transactions
  // and the invalidation tracker that getMessages relies on.
  private final RoomDatabase __db;

  // Turns one MessagesDataItem into a single INSERT; both insertMessages and insertServiceMessages
  // use it, so they always write the same ten columns.
  private final EntityInsertionAdapter<MessagesDataItem> __insertionAdapterOfMessagesDataItem;

  // Reusable UPDATE for updateMessageId; every acquire of it must be matched by a release, or
  // later callers cannot reuse the statement.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageId;

  // Reusable UPDATE for updateSeenAt, with the same acquire and release pairing as the statement
  // above.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSeenAt;

  // Only supplies the SQL text and bind logic here; the statements are acquired per call in the
  // methods below.
  public MessagesDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessagesDataItem = new EntityInsertionAdapter<MessagesDataItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, so an item that has not yet been given an id is
        // inserted without one, while any nonzero id is written as is; if the row breaks a table
        // constraint, OR ABORT undoes this statement and throws.
        return "INSERT OR ABORT INTO `chat_messages` (`id`,`conversion_id`,`message_id`,`message`,`sender_id`,`receiver_id`,`is_mine`,`send_status`,`seen_at`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessagesDataItem value) {
        // Bind positions must follow the column list above: id is 1, conversion_id 2, and so on up
        // to created_at at 10.
        stmt.bindLong(1, value.getId());
        // Nullable text fields are bound as SQL NULL rather than an empty string, so a read brings
        // back null again.
        if (value.getConversion_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getConversion_id());
        }
        stmt.bindLong(3, value.getMessage_id());
        if (value.getMessage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessage());
        }
        stmt.bindLong(5, value.getSender_id());
        stmt.bindLong(6, value.getReceiver_id());
        final int _tmp;
        // Booleans are stored as 1 or 0; the reads below treat any nonzero value as true.
        _tmp = value.is_mine() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getSend_status() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        // seen_at and created_at are nullable Longs, so an unset time is kept as NULL and stays
        // distinct from a stored 0.
        if (value.getSeen_at() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getSeen_at());
        }
        if (value.getCreated_at() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getCreated_at());
        }
      }
    };
    this.__preparedStmtOfUpdateMessageId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on the local id column; the first placeholder is the new message_id and the
        // second is that id.
        final String _query = "UPDATE chat_messages SET message_id = ? WHERE id = (?)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSeenAt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on message_id, not the local id, so every row sharing that message_id gets the
        // same seen_at.
        final String _query = "UPDATE chat_messages SET seen_at = ? WHERE message_id = (?)";
        return _query;
      }
    };
  }

  @Override
  public Object insertMessages(final MessagesDataItem messagesDataItem,
      Continuation<? super Unit> $completion) {
    // The true flag runs the block as a transaction, and the caller suspends until the insert
    // finishes or throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
        // block rolls the insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfMessagesDataItem.insert(messagesDataItem);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public void insertServiceMessages(final MessagesDataItem messagesDataItem) {
    // Blocking twin of insertMessages; the assertion stops it from running inside a transaction
    // opened by a suspending call.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessagesDataItem.insert(messagesDataItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateMessageId(final int id, final long messageId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands back the shared statement; the finally block below returns it even when the
    // update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageId.acquire();
    int _argIndex = 1;
    // messageId fills the SET value and id fills the WHERE, matching the placeholder order in the
    // SQL.
    _stmt.bindLong(_argIndex, messageId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Returns how many rows changed; for example, 1 when a row with that id exists and 0 when
      // none does.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction ends, so it is free again for the
      // next call.
      __preparedStmtOfUpdateMessageId.release(_stmt);
    }
  }

  @Override
  public Object updateSeenAt(final long seenAT, final int messageId,
      Continuation<? super Integer> $completion) {
    // Suspending update whose Integer result is the number of rows changed.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The statement is acquired inside the block, so it is bound and run on the same thread as
        // the transaction.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSeenAt.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, seenAT);
        _argIndex = 2;
        // The int messageId is widened to long to match how message_id is bound on insert.
        _stmt.bindLong(_argIndex, messageId);
        __db.beginTransaction();
        try {
          // If two rows share message_id 7, a call with 7 updates both and returns 2; if none
          // match, it returns 0.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateSeenAt.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object messageIdExists(final long messageID, final String conversionId,
      Continuation<? super MessagesDataItem> $completion) {
    // Returns the matching row itself rather than a flag, or null when no row matches.
    final String _sql = "SELECT * FROM chat_messages where message_id = (?) and conversion_id = (?)";
    // The query is taken from a pool with room for two arguments and is bound here on the caller's
    // thread, before the block runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageID);
    _argIndex = 2;
    // A null conversionId is bound as NULL, and in SQL conversion_id = NULL never matches, so the
    // result is then always null.
    if (conversionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversionId);
    }
    // false means the read runs without a transaction; the block still runs off the caller and
    // resumes it with the result.
    return CoroutinesRoom.execute(__db, false, new Callable<MessagesDataItem>() {
      @Override
      public MessagesDataItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name; a column missing from the result throws
          // here instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfConversionId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversion_id");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
          final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_id");
          final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "is_mine");
          final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "send_status");
          final int _cursorIndexOfSeenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "seen_at");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final MessagesDataItem _result;
          // Only the first row is used; with no ORDER BY, which of several matching rows comes
          // first is not fixed.
          if(_cursor.moveToFirst()) {
            final String _tmpConversion_id;
            _tmpConversion_id = _cursor.getString(_cursorIndexOfConversionId);
            final long _tmpMessage_id;
            _tmpMessage_id = _cursor.getLong(_cursorIndexOfMessageId);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            final long _tmpSender_id;
            _tmpSender_id = _cursor.getLong(_cursorIndexOfSenderId);
            final long _tmpReceiver_id;
            _tmpReceiver_id = _cursor.getLong(_cursorIndexOfReceiverId);
            final boolean _tmp_is_mine;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsMine);
            _tmp_is_mine = _tmp != 0;
            final boolean _tmp_send_status;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSendStatus);
            _tmp_send_status = _tmp_1 != 0;
            final Long _tmpSeen_at;
            // isNull is checked first so a NULL time becomes a null Long instead of a number.
            if (_cursor.isNull(_cursorIndexOfSeenAt)) {
              _tmpSeen_at = null;
            } else {
              _tmpSeen_at = _cursor.getLong(_cursorIndexOfSeenAt);
            }
            final Long _tmpCreated_at;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreated_at = null;
            } else {
              _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            // The constructor takes every field but id, so id is set right after from its own
            // column.
            _result = new MessagesDataItem(_tmpConversion_id,_tmpMessage_id,_tmpMessage,_tmpSender_id,_tmpReceiver_id,_tmp_is_mine,_tmp_send_status,_tmpSeen_at,_tmpCreated_at);
            // id is read with getInt, so the key is taken as a 32-bit value.
            _result.setId(_cursor.getInt(_cursorIndexOfId));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The cursor is closed before the query goes back to its pool, on both the found and the
          // not-found paths.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public MessagesDataItem messageServiceIdExists(final long messageServiceId) {
    // Blocking lookup by message_id alone, across all conversations; it returns the first matching
    // row or null.
    final String _sql = "SELECT * FROM chat_messages where message_id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageServiceId);
    // The assertion comes after binding but before any database access, so a misuse fails before
    // the query runs.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfConversionId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversion_id");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
      final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_id");
      final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "is_mine");
      final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "send_status");
      final int _cursorIndexOfSeenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "seen_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final MessagesDataItem _result;
      // Same first-row-only rule as messageIdExists; no row gives null.
      if(_cursor.moveToFirst()) {
        final String _tmpConversion_id;
        _tmpConversion_id = _cursor.getString(_cursorIndexOfConversionId);
        final long _tmpMessage_id;
        _tmpMessage_id = _cursor.getLong(_cursorIndexOfMessageId);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final long _tmpSender_id;
        _tmpSender_id = _cursor.getLong(_cursorIndexOfSenderId);
        final long _tmpReceiver_id;
        _tmpReceiver_id = _cursor.getLong(_cursorIndexOfReceiverId);
        final boolean _tmp_is_mine;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMine);
        _tmp_is_mine = _tmp != 0;
        final boolean _tmp_send_status;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSendStatus);
        _tmp_send_status = _tmp_1 != 0;
        final Long _tmpSeen_at;
        if (_cursor.isNull(_cursorIndexOfSeenAt)) {
          _tmpSeen_at = null;
        } else {
          _tmpSeen_at = _cursor.getLong(_cursorIndexOfSeenAt);
        }
        final Long _tmpCreated_at;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreated_at = null;
        } else {
          _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _result = new MessagesDataItem(_tmpConversion_id,_tmpMessage_id,_tmpMessage,_tmpSender_id,_tmpReceiver_id,_tmp_is_mine,_tmp_send_status,_tmpSeen_at,_tmpCreated_at);
        // As above, the key is set after construction because the constructor has no id parameter.
        _result.setId(_cursor.getInt(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<MessagesDataItem>> getMessages(final String cId) {
    // Rows come back oldest first by created_at; SQLite sorts NULL values before all numbers in
    // ascending order, so rows without a time lead the list.
    final String _sql = "SELECT * from chat_messages where conversion_id = (?) ORDER BY created_at ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in messageIdExists, a null cId matches no rows, which here gives an empty list rather
    // than null.
    if (cId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cId);
    }
    // The LiveData watches chat_messages and runs the block again after any write to that table
    // while it is observed; false means each run is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"chat_messages"}, false, new Callable<List<MessagesDataItem>>() {
      @Override
      public List<MessagesDataItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfConversionId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversion_id");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
          final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_id");
          final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "is_mine");
          final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "send_status");
          final int _cursorIndexOfSeenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "seen_at");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          // The list is sized from the row count up front so adding rows does not have to regrow
          // it.
          final List<MessagesDataItem> _result = new ArrayList<MessagesDataItem>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext reads every row in order; no
          // rows yields an empty list, never null.
          while(_cursor.moveToNext()) {
            final MessagesDataItem _item;
            final String _tmpConversion_id;
            _tmpConversion_id = _cursor.getString(_cursorIndexOfConversionId);
            final long _tmpMessage_id;
            _tmpMessage_id = _cursor.getLong(_cursorIndexOfMessageId);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            final long _tmpSender_id;
            _tmpSender_id = _cursor.getLong(_cursorIndexOfSenderId);
            final long _tmpReceiver_id;
            _tmpReceiver_id = _cursor.getLong(_cursorIndexOfReceiverId);
            final boolean _tmp_is_mine;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsMine);
            _tmp_is_mine = _tmp != 0;
            final boolean _tmp_send_status;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSendStatus);
            _tmp_send_status = _tmp_1 != 0;
            final Long _tmpSeen_at;
            if (_cursor.isNull(_cursorIndexOfSeenAt)) {
              _tmpSeen_at = null;
            } else {
              _tmpSeen_at = _cursor.getLong(_cursorIndexOfSeenAt);
            }
            final Long _tmpCreated_at;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreated_at = null;
            } else {
              _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _item = new MessagesDataItem(_tmpConversion_id,_tmpMessage_id,_tmpMessage,_tmpSender_id,_tmpReceiver_id,_tmp_is_mine,_tmp_send_status,_tmpSeen_at,_tmpCreated_at);
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query stays bound because each re-run of this
          // block uses it again.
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
  public List<MessagesDataItem> getSyncMessages(final boolean isMine, final int messageId) {
    // Returns every row, not just one, that has both the given is_mine value and the given
    // message_id.
    final String _sql = "SELECT * from chat_messages where is_mine = (?) and message_id=(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp;
    // The boolean is bound as 1 or 0, the same encoding the insert uses, so true matches rows
    // stored with 1.
    _tmp = isMine ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // messageId is an int here and is widened to match the long message_id column.
    _statement.bindLong(_argIndex, messageId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfConversionId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversion_id");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
      final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_id");
      final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "is_mine");
      final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "send_status");
      final int _cursorIndexOfSeenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "seen_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      // An empty match gives an empty list; each row becomes one item, in no set order.
      final List<MessagesDataItem> _result = new ArrayList<MessagesDataItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessagesDataItem _item;
        final String _tmpConversion_id;
        _tmpConversion_id = _cursor.getString(_cursorIndexOfConversionId);
        final long _tmpMessage_id;
        _tmpMessage_id = _cursor.getLong(_cursorIndexOfMessageId);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final long _tmpSender_id;
        _tmpSender_id = _cursor.getLong(_cursorIndexOfSenderId);
        final long _tmpReceiver_id;
        _tmpReceiver_id = _cursor.getLong(_cursorIndexOfReceiverId);
        final boolean _tmp_is_mine;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMine);
        _tmp_is_mine = _tmp_1 != 0;
        final boolean _tmp_send_status;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSendStatus);
        _tmp_send_status = _tmp_2 != 0;
        final Long _tmpSeen_at;
        if (_cursor.isNull(_cursorIndexOfSeenAt)) {
          _tmpSeen_at = null;
        } else {
          _tmpSeen_at = _cursor.getLong(_cursorIndexOfSeenAt);
        }
        final Long _tmpCreated_at;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreated_at = null;
        } else {
          _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _item = new MessagesDataItem(_tmpConversion_id,_tmpMessage_id,_tmpMessage,_tmpSender_id,_tmpReceiver_id,_tmp_is_mine,_tmp_send_status,_tmpSeen_at,_tmpCreated_at);
        // id is again set after construction from its own column.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MessagesDataItem> getSeenAtCount() {
    // Selects every row of the table with no filter and in no set order, so the returned list's
    // size is the total row count.
    final String _sql = "SELECT * from chat_messages";
    // The query has no placeholders, so it is acquired with zero arguments and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfConversionId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversion_id");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
      final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_id");
      final int _cursorIndexOfIsMine = CursorUtil.getColumnIndexOrThrow(_cursor, "is_mine");
      final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "send_status");
      final int _cursorIndexOfSeenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "seen_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final List<MessagesDataItem> _result = new ArrayList<MessagesDataItem>(_cursor.getCount());
      // Each row becomes one item in read order; an empty table gives an empty list.
      while(_cursor.moveToNext()) {
        final MessagesDataItem _item;
        final String _tmpConversion_id;
        _tmpConversion_id = _cursor.getString(_cursorIndexOfConversionId);
        final long _tmpMessage_id;
        _tmpMessage_id = _cursor.getLong(_cursorIndexOfMessageId);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final long _tmpSender_id;
        _tmpSender_id = _cursor.getLong(_cursorIndexOfSenderId);
        final long _tmpReceiver_id;
        _tmpReceiver_id = _cursor.getLong(_cursorIndexOfReceiverId);
        final boolean _tmp_is_mine;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMine);
        _tmp_is_mine = _tmp != 0;
        final boolean _tmp_send_status;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSendStatus);
        _tmp_send_status = _tmp_1 != 0;
        final Long _tmpSeen_at;
        if (_cursor.isNull(_cursorIndexOfSeenAt)) {
          _tmpSeen_at = null;
        } else {
          _tmpSeen_at = _cursor.getLong(_cursorIndexOfSeenAt);
        }
        final Long _tmpCreated_at;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreated_at = null;
        } else {
          _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _item = new MessagesDataItem(_tmpConversion_id,_tmpMessage_id,_tmpMessage,_tmpSender_id,_tmpReceiver_id,_tmp_is_mine,_tmp_send_status,_tmpSeen_at,_tmpCreated_at);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Both resources are freed in the finally block, so a failed column lookup or read still
      // closes the cursor and returns the query to its pool.
      _statement.release();
    }
  }
}
