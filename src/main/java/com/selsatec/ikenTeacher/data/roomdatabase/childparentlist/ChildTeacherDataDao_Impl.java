/*
 * Persists chat list rows in the child_teacher_list table and reads them back as
 * ChildTeacherDataItem objects. The constructor builds one insertion adapter and four reusable
 * write statements against the same database. Each write acquires its statement, binds values,
 * runs it inside a transaction and releases it in a finally block. Most methods suspend through
 * CoroutinesRoom.execute. updateLastServiceMessage and getConversationID instead block the calling
 * thread, and they first assert that no suspending transaction is open.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.childparentlist;

import android.database.Cursor;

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

public final class ChildTeacherDataDao_Impl implements ChildTeacherDataDao {
   /**
    * Database that owns the adapter and every shared statement below; all transactions in this
    * class begin and end on it.
    */
   private final RoomDatabase __db;
   /**
    * Writes whole rows; because its SQL is INSERT OR REPLACE, a row that collides with an existing
    * key or unique constraint replaces the stored row instead of failing.
    */
   private final EntityInsertionAdapter<ChildTeacherDataItem> __insertionAdapterOfChildTeacherDataItem;
   /**
    * The four shared statements are compiled once and reused; every acquire must be matched by a
    * release, or later calls cannot get the reused statement back.
    */
   private final SharedSQLiteStatement __preparedStmtOfUpdateLastMessage;
   private final SharedSQLiteStatement __preparedStmtOfUpdateLastServiceMessage;
   private final SharedSQLiteStatement __preparedStmtOfUpdateChatStatus;
   private final SharedSQLiteStatement __preparedStmtOfDeleteEntry;

   public ChildTeacherDataDao_Impl(RoomDatabase __db) {
      this.__db = __db;
      // Placeholder positions in createQuery must stay in the same order as the column list,
      // because bind addresses them by index 1 to 13.
      this.__insertionAdapterOfChildTeacherDataItem = new EntityInsertionAdapter<ChildTeacherDataItem>(__db) {
         public String createQuery() {
            return "INSERT OR REPLACE INTO `child_teacher_list` (`conversation_id`,`user_one`,`user_two`,`user_name`,`last_message`,`avatar`,`user_type`,`seen_at`,`new_message_count`,`chat_status`,`created_at`,`teacher_id`,`class_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         // String fields that are null are bound as SQL NULL; the numeric fields are primitives
         // and are always bound as longs.
         public void bind(SupportSQLiteStatement stmt, ChildTeacherDataItem value) {
            if (value.getConversationId() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getConversationId());
            }

            stmt.bindLong(2, value.getUser_one());
            stmt.bindLong(3, value.getUser_two());
            if (value.getUser_name() == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, value.getUser_name());
            }

            if (value.getLast_message() == null) {
               stmt.bindNull(5);
            } else {
               stmt.bindString(5, value.getLast_message());
            }

            if (value.getAvatar() == null) {
               stmt.bindNull(6);
            } else {
               stmt.bindString(6, value.getAvatar());
            }

            if (value.getUser_type() == null) {
               stmt.bindNull(7);
            } else {
               stmt.bindString(7, value.getUser_type());
            }

            stmt.bindLong(8, value.getSeen_at());
            stmt.bindLong(9, value.getNew_message_count());
            if (value.getChat_status() == null) {
               stmt.bindNull(10);
            } else {
               stmt.bindString(10, value.getChat_status());
            }

            // Positions 11 to 13 fill created_at, teacher_id and class_id, the last three columns
            // named in the INSERT.
            stmt.bindLong(11, value.getCreated_at());
            stmt.bindLong(12, value.getTeacherId());
            stmt.bindLong(13, value.getClassId());
         }
      };
      // Keyed by conversation_id, so it touches at most the rows for that one conversation id.
      this.__preparedStmtOfUpdateLastMessage = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            String _query = "UPDATE child_teacher_list SET last_message = ?,seen_at = ? WHERE conversation_id = (?)";
            return _query;
         }
      };
      // Keyed only by user_two, so one call rewrites last_message and seen_at on every row with
      // that counterpart, whatever user_one is.
      this.__preparedStmtOfUpdateLastServiceMessage = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            String _query = "UPDATE child_teacher_list SET last_message = ?,seen_at = ? WHERE user_two = (?)";
            return _query;
         }
      };
      // Both user_one and user_two must match, so the pair is directional: a row stored as (7, 5)
      // is not changed by a call for (5, 7).
      this.__preparedStmtOfUpdateChatStatus = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            String _query = "UPDATE child_teacher_list SET chat_status = ? WHERE user_one = (?) and user_two = (?)";
            return _query;
         }
      };
      // Removes every row carrying the given teacher_id, not a single conversation.
      this.__preparedStmtOfDeleteEntry = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            String _query = "delete from child_teacher_list where teacher_id =  (?)";
            return _query;
         }
      };
   }

   /**
    * Runs on Room's write path with a transaction. setTransactionSuccessful is reached only if
    * insert returns, so an exception makes endTransaction roll the insert back.
    */
   public Object insertConversations(final ChildTeacherDataItem childParentDataItem, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
         public Unit call() throws Exception {
            ChildTeacherDataDao_Impl.this.__db.beginTransaction();

            try {
               ChildTeacherDataDao_Impl.this.__insertionAdapterOfChildTeacherDataItem.insert(childParentDataItem);
               ChildTeacherDataDao_Impl.this.__db.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               ChildTeacherDataDao_Impl.this.__db.endTransaction();
            }
         }
      }, $completion);
   }

   /**
    * Resolves to the number of rows changed. A null conversationId binds NULL, and because "=
    * NULL" never matches in SQL, the update then changes 0 rows.
    */
   public Object updateLastMessage(final String lastMessage, final long seenAt, final String conversationId, Continuation<? super Integer> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
         public Integer call() throws Exception {
            SupportSQLiteStatement _stmt = ChildTeacherDataDao_Impl.this.__preparedStmtOfUpdateLastMessage.acquire();
            if (lastMessage == null) {
               _stmt.bindNull(1);
            } else {
               _stmt.bindString(1, lastMessage);
            }

            _stmt.bindLong(2, seenAt);
            if (conversationId == null) {
               _stmt.bindNull(3);
            } else {
               _stmt.bindString(3, conversationId);
            }

            // Values are bound before the transaction opens. The finally block both ends the
            // transaction and releases the statement, so a failing executeUpdateDelete still
            // returns the statement for reuse.
            ChildTeacherDataDao_Impl.this.__db.beginTransaction();

            Integer updatedRows;
            try {
               updatedRows = _stmt.executeUpdateDelete();
               ChildTeacherDataDao_Impl.this.__db.setTransactionSuccessful();
            } finally {
               ChildTeacherDataDao_Impl.this.__db.endTransaction();
               ChildTeacherDataDao_Impl.this.__preparedStmtOfUpdateLastMessage.release(_stmt);
            }

            return updatedRows;
         }
      }, $completion);
   }

   /**
    * Blocking counterpart of updateLastMessage that runs on the caller's thread and returns the
    * changed-row count directly. For example, lastMessage "hi", seenAt 100 and senderId 7 update
    * every row whose user_two is 7.
    */
   public int updateLastServiceMessage(String lastMessage, long seenAt, long senderId) {
      // Checked before any statement is acquired, so a disallowed call fails without leaving a
      // statement acquired or a transaction open.
      this.__db.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateLastServiceMessage.acquire();
      if (lastMessage == null) {
         _stmt.bindNull(1);
      } else {
         _stmt.bindString(1, lastMessage);
      }

      _stmt.bindLong(2, seenAt);
      // senderId fills the third placeholder and is compared against user_two, not user_one.
      _stmt.bindLong(3, senderId);
      this.__db.beginTransaction();

      int updatedRows;
      try {
         updatedRows = _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfUpdateLastServiceMessage.release(_stmt);
      }

      return updatedRows;
   }

   /**
    * userId and receiverId arrive as int and are widened to long when bound. The result is the
    * count of rows whose chat_status was set.
    */
   public Object updateChatStatus(final String chatStatus, final int userId, final int receiverId, Continuation<? super Integer> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
         public Integer call() throws Exception {
            SupportSQLiteStatement _stmt = ChildTeacherDataDao_Impl.this.__preparedStmtOfUpdateChatStatus.acquire();
            if (chatStatus == null) {
               _stmt.bindNull(1);
            } else {
               _stmt.bindString(1, chatStatus);
            }

            // userId matches user_one and receiverId matches user_two; swapping them targets a
            // different row set.
            _stmt.bindLong(2, userId);
            _stmt.bindLong(3, receiverId);
            ChildTeacherDataDao_Impl.this.__db.beginTransaction();

            Integer updatedRows;
            try {
               updatedRows = _stmt.executeUpdateDelete();
               ChildTeacherDataDao_Impl.this.__db.setTransactionSuccessful();
            } finally {
               ChildTeacherDataDao_Impl.this.__db.endTransaction();
               ChildTeacherDataDao_Impl.this.__preparedStmtOfUpdateChatStatus.release(_stmt);
            }

            return updatedRows;
         }
      }, $completion);
   }

   /**
    * Resolves to how many rows were deleted; 0 when no row has this teacher_id.
    */
   public Object deleteEntry(final long teacherId, Continuation<? super Integer> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
         public Integer call() throws Exception {
            SupportSQLiteStatement _stmt = ChildTeacherDataDao_Impl.this.__preparedStmtOfDeleteEntry.acquire();
            _stmt.bindLong(1, teacherId);
            ChildTeacherDataDao_Impl.this.__db.beginTransaction();

            Integer deletedRows;
            try {
               deletedRows = _stmt.executeUpdateDelete();
               ChildTeacherDataDao_Impl.this.__db.setTransactionSuccessful();
            } finally {
               ChildTeacherDataDao_Impl.this.__db.endTransaction();
               ChildTeacherDataDao_Impl.this.__preparedStmtOfDeleteEntry.release(_stmt);
            }

            return deletedRows;
         }
      }, $completion);
   }

   /**
    * Read without a transaction (the false flag). The query is bound on the calling thread before
    * the callable runs. Example: userOne 5 with teacherId 9 returns every row with user_one 5 and
    * teacher_id 9, or an empty list when none match.
    */
   public Object getBothConversation(final int userOne, final long teacherId, Continuation<? super List<ChildTeacherDataItem>> $completion) {
      String _sql = "SELECT * from child_teacher_list where user_one = (?) and teacher_id = (?)";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
      _statement.bindLong(1, userOne);
      _statement.bindLong(2, teacherId);
      return CoroutinesRoom.execute(this.__db, false, new Callable<List<ChildTeacherDataItem>>() {
         public List<ChildTeacherDataItem> call() throws Exception {
            // The false argument means the cursor is not wrapped for cancellation; the query is
            // run as is.
            Cursor _cursor = DBUtil.query(ChildTeacherDataDao_Impl.this.__db, _statement, false, null);

            try {
               // Each lookup throws if the column is absent from the result, so the table must
               // still contain all thirteen columns that the mapping below reads.
               int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversation_id");
               int _cursorIndexOfUserOne = CursorUtil.getColumnIndexOrThrow(_cursor, "user_one");
               int _cursorIndexOfUserTwo = CursorUtil.getColumnIndexOrThrow(_cursor, "user_two");
               int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
               int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message");
               int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
               int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "user_type");
               int _cursorIndexOfSeenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "seen_at");
               int _cursorIndexOfNewMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "new_message_count");
               int _cursorIndexOfChatStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_status");
               int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
               int _cursorIndexOfTeacherId = CursorUtil.getColumnIndexOrThrow(_cursor, "teacher_id");
               int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(_cursor, "class_id");
               // Sized to the cursor's row count, so the list does not grow while rows are added.
               List<ChildTeacherDataItem> _result = new ArrayList<>(_cursor.getCount());

               while(_cursor.moveToNext()) {
                  // String columns keep SQL NULL as a Java null, which passes straight into the
                  // item.
                  String _item = _cursor.getString(_cursorIndexOfConversationId);
                  long _item_1 = _cursor.getLong(_cursorIndexOfUserOne);
                  long _item_2 = _cursor.getLong(_cursorIndexOfUserTwo);
                  String _item_3 = _cursor.getString(_cursorIndexOfUserName);
                  String _item_4 = _cursor.getString(_cursorIndexOfLastMessage);
                  String _item_5 = _cursor.getString(_cursorIndexOfAvatar);
                  String _item_6 = _cursor.getString(_cursorIndexOfUserType);
                  long _item_7 = _cursor.getLong(_cursorIndexOfSeenAt);
                  long _item_8 = _cursor.getLong(_cursorIndexOfNewMessageCount);
                  String _item_9 = _cursor.getString(_cursorIndexOfChatStatus);
                  long _item_10 = _cursor.getLong(_cursorIndexOfCreatedAt);
                  long _item_11 = _cursor.getLong(_cursorIndexOfTeacherId);
                  long _item_12 = _cursor.getLong(_cursorIndexOfClassId);
                  // Constructor arguments follow the same column order as the INSERT, from
                  // conversation_id through class_id.
                  ChildTeacherDataItem _item_13 = new ChildTeacherDataItem(_item, _item_1, _item_2, _item_3, _item_4, _item_5, _item_6, _item_7, _item_8, _item_9, _item_10, _item_11, _item_12);
                  _result.add(_item_13);
               }

               return _result;
            } finally {
               // The cursor is closed and the pooled query released even when mapping throws, so
               // the query object can be reused.
               _cursor.close();
               _statement.release();
            }
         }
      }, $completion);
   }

   /**
    * Blocking lookup by the directional pair (user_one, user_two). It returns whole rows rather
    * than only the id, and an empty list when no row matches.
    */
   public List<ChildTeacherDataItem> getConversationID(long userOne, long userTwo) {
      String _sql = "SELECT * from child_teacher_list where user_one = (?) and user_two=(?)";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
      _statement.bindLong(1, userOne);
      _statement.bindLong(2, userTwo);
      // Placed after binding but before the query runs, so a disallowed call throws before the
      // database is read.
      this.__db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      List<ChildTeacherDataItem> result;
      try {
         int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversation_id");
         int _cursorIndexOfUserOne = CursorUtil.getColumnIndexOrThrow(_cursor, "user_one");
         int _cursorIndexOfUserTwo = CursorUtil.getColumnIndexOrThrow(_cursor, "user_two");
         int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
         int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message");
         int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
         int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "user_type");
         int _cursorIndexOfSeenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "seen_at");
         int _cursorIndexOfNewMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "new_message_count");
         int _cursorIndexOfChatStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_status");
         int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
         int _cursorIndexOfTeacherId = CursorUtil.getColumnIndexOrThrow(_cursor, "teacher_id");
         int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(_cursor, "class_id");
         List<ChildTeacherDataItem> _result = new ArrayList<>(_cursor.getCount());

         // Each row becomes one ChildTeacherDataItem, mapped the same way as in
         // getBothConversation.
         while(_cursor.moveToNext()) {
            String _item = _cursor.getString(_cursorIndexOfConversationId);
            long _item_1 = _cursor.getLong(_cursorIndexOfUserOne);
            long _item_2 = _cursor.getLong(_cursorIndexOfUserTwo);
            String _item_3 = _cursor.getString(_cursorIndexOfUserName);
            String _item_4 = _cursor.getString(_cursorIndexOfLastMessage);
            String _item_5 = _cursor.getString(_cursorIndexOfAvatar);
            String _item_6 = _cursor.getString(_cursorIndexOfUserType);
            long _item_7 = _cursor.getLong(_cursorIndexOfSeenAt);
            long _item_8 = _cursor.getLong(_cursorIndexOfNewMessageCount);
            String _item_9 = _cursor.getString(_cursorIndexOfChatStatus);
            long _item_10 = _cursor.getLong(_cursorIndexOfCreatedAt);
            long _item_11 = _cursor.getLong(_cursorIndexOfTeacherId);
            long _item_12 = _cursor.getLong(_cursorIndexOfClassId);
            ChildTeacherDataItem _item_13 = new ChildTeacherDataItem(_item, _item_1, _item_2, _item_3, _item_4, _item_5, _item_6, _item_7, _item_8, _item_9, _item_10, _item_11, _item_12);
            _result.add(_item_13);
         }

         result = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return result;
   }
}
