/*
 * Stores and reads teacher user records in the Room table user_data, covering inserting a row,
 * rewriting a whole row, changing only the password column and looking a row up by user_id. Each
 * public method hands a Callable to CoroutinesRoom.execute, which runs it off the caller's thread
 * and resumes the given continuation with its result. Writes pass true for the transaction flag
 * and also wrap their work in begin/setSuccessful/end, while the two lookups pass false. The two
 * adapters and the shared statement are built once in the constructor and reused by every call.
 * Booleans go to the database as 1 or 0, and null strings are written as SQL NULL.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.userdata;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDataDao_Impl implements UserDataDao {
  // Database handle that every method uses to open transactions and run queries; the adapters and
  // shared statement hold it as well.
  private final RoomDatabase db;

  // Builds and binds the INSERT for a whole UserDataItem; insertUserDetail is its only user.
  private final EntityInsertionAdapter<UserDataItem> __insertionAdapterOfUserDataItem;

  // Builds and binds the full-row UPDATE keyed on user_id; updateUserDetail is its only user.
  private final EntityDeletionOrUpdateAdapter<UserDataItem> __updateAdapterOfUserDataItem;

  // One cached UPDATE statement for the password column; each acquire must be matched by a
  // release, or later calls have to compile a fresh statement.
  private final SharedSQLiteStatement __preparedStmtOfUpdatePassword;

  // All three helpers capture the same database, so they share its connection and transactions.
  public UserDataDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfUserDataItem = new EntityInsertionAdapter<UserDataItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a user_id of 0 into NULL before insertion, so 0 never reaches the
        // table as a literal key. OR ABORT makes a constraint conflict fail the statement with an
        // exception, which then propagates out of insertUserDetail.
        return "INSERT OR ABORT INTO `user_data` (`user_id`,`teacher_id`,`mobile_no`,`password`,`email`,`first_name`,`last_name`,`address`,`sex`,`dob`,`avatar`,`access_token`,`profile_completion`,`device_token_id`,`last_login_at`,`classes_info`,`school_info`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserDataItem value) {
        // Placeholder numbers 1 to 17 follow the column order in createQuery, so adding or
        // reordering a column means renumbering every bind after it.
        stmt.bindLong(1, value.getUser_id());
        stmt.bindLong(2, value.getTeacher_id());
        // Each nullable string is checked first so that a null field is stored as SQL NULL rather
        // than handed to bindString.
        if (value.getMobile_no() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMobile_no());
        }
        final int _tmp;
        // The boolean is stored as an integer, true as 1 and false as 0; the readers turn it back
        // with a non-zero test.
        _tmp = value.getPassword() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getEmail() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEmail());
        }
        if (value.getFirst_name() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFirst_name());
        }
        if (value.getLast_name() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLast_name());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAddress());
        }
        if (value.getSex() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSex());
        }
        if (value.getDob() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDob());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAvatar());
        }
        if (value.getAccess_token() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAccess_token());
        }
        // Bound with no null check, so unlike the string fields this column always gets a number.
        stmt.bindLong(13, value.getProfile_completion());
        if (value.getDevice_token_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDevice_token_id());
        }
        if (value.getLast_login_at() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLast_login_at());
        }
        if (value.getClassesInfo() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getClassesInfo());
        }
        if (value.getSchoolInfo() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSchoolInfo());
        }
      }
    };
    this.__updateAdapterOfUserDataItem = new EntityDeletionOrUpdateAdapter<UserDataItem>(__db) {
      @Override
      public String createQuery() {
        // Rewrites all 17 columns of the row whose user_id equals the 18th placeholder. If no row
        // matches, nothing changes and no error is raised.
        return "UPDATE OR ABORT `user_data` SET `user_id` = ?,`teacher_id` = ?,`mobile_no` = ?,`password` = ?,`email` = ?,`first_name` = ?,`last_name` = ?,`address` = ?,`sex` = ?,`dob` = ?,`avatar` = ?,`access_token` = ?,`profile_completion` = ?,`device_token_id` = ?,`last_login_at` = ?,`classes_info` = ?,`school_info` = ? WHERE `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserDataItem value) {
        // Binding order matches the SET list of the update query and mirrors the insert binder,
        // except for the extra key bound at the end.
        stmt.bindLong(1, value.getUser_id());
        stmt.bindLong(2, value.getTeacher_id());
        if (value.getMobile_no() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMobile_no());
        }
        final int _tmp;
        _tmp = value.getPassword() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getEmail() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEmail());
        }
        if (value.getFirst_name() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFirst_name());
        }
        if (value.getLast_name() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLast_name());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAddress());
        }
        if (value.getSex() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSex());
        }
        if (value.getDob() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDob());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAvatar());
        }
        if (value.getAccess_token() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAccess_token());
        }
        stmt.bindLong(13, value.getProfile_completion());
        if (value.getDevice_token_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDevice_token_id());
        }
        if (value.getLast_login_at() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLast_login_at());
        }
        if (value.getClassesInfo() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getClassesInfo());
        }
        if (value.getSchoolInfo() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSchoolInfo());
        }
        // The WHERE key is bound from the same getter as placeholder 1, so the row's user_id is
        // written back unchanged; this update cannot move a row to a new key.
        stmt.bindLong(18, value.getUser_id());
      }
    };
    this.__preparedStmtOfUpdatePassword = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only the password column changes; every other column keeps its stored value.
        final String _query = "UPDATE user_data SET password = ? WHERE user_id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertUserDetail(final UserDataItem userDataItem,
      Continuation<? super Unit> continuation) {
    // Passing true asks Room to run the Callable for a write transaction; the Object returned is
    // how a suspending function looks from Java.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
        // block rolls the insert back.
        db.beginTransaction();
        try {
          __insertionAdapterOfUserDataItem.insert(userDataItem);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateUserDetail(final UserDataItem userDataItem,
      Continuation<? super Unit> continuation) {
    // Same transaction pattern as insertUserDetail, but for the full-row update.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // handle returns the count of rows changed, but it is discarded here, so a missing
          // user_id goes unnoticed by the caller.
          __updateAdapterOfUserDataItem.handle(userDataItem);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  // Sets only the password flag and resumes with the number of rows whose user_id matched, so 0
  // means no such user.
  @Override
  public Object updatePassword(final boolean password, final int userId,
      Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Takes the cached compiled statement if it is free; the finally block below returns it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePassword.acquire();
        int _argIndex = 1;
        final int _tmp;
        // Same boolean encoding as the adapters, e.g. true binds 1.
        _tmp = password ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, userId);
        // Values are bound before the transaction starts; only the execution runs inside it.
        db.beginTransaction();
        try {
          // executeUpdateDelete returns the affected row count, which becomes the coroutine's
          // result.
          final Integer _result = _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return _result;
        } finally {
          // The transaction ends before the statement is released, and both run in finally so the
          // statement goes back even when execution throws.
          db.endTransaction();
          __preparedStmtOfUpdatePassword.release(_stmt);
        }
      }
    }, continuation);
  }

  // Resumes with the first row for userId turned into a UserDataItem, or with null when no row
  // matches.
  @Override
  public Object getAllSavedUserDetail(final int userId,
      Continuation<? super UserDataItem> continuation) {
    final String _sql = "SELECT * FROM user_data where user_id = (?)";
    // Takes a pooled query object with one argument slot; it is bound here on the caller's thread
    // and released inside the Callable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    // false means this read is not wrapped in a transaction.
    return CoroutinesRoom.execute(db, false, new Callable<UserDataItem>() {
      @Override
      public UserDataItem call() throws Exception {
        // The query runs without copying the cursor and without a cancellation signal.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // SELECT * gives no fixed column order, so each column index is looked up by name; a
          // missing column throws here instead of yielding misplaced values.
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfTeacherId = CursorUtil.getColumnIndexOrThrow(_cursor, "teacher_id");
          final int _cursorIndexOfMobileNo = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_no");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
          final int _cursorIndexOfDob = CursorUtil.getColumnIndexOrThrow(_cursor, "dob");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
          final int _cursorIndexOfProfileCompletion = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_completion");
          final int _cursorIndexOfDeviceTokenId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_token_id");
          final int _cursorIndexOfLastLoginAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_login_at");
          final int _cursorIndexOfClassesInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "classes_info");
          final int _cursorIndexOfSchoolInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "school_info");
          final UserDataItem _result;
          // Only the first row is read; any further rows with the same user_id are ignored.
          if (_cursor.moveToFirst()) {
            final int _tmpUser_id;
            _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
            final int _tmpTeacher_id;
            _tmpTeacher_id = _cursor.getInt(_cursorIndexOfTeacherId);
            final String _tmpMobile_no;
            // getString yields null for a NULL column, matching the null checks the binders use
            // when writing.
            _tmpMobile_no = _cursor.getString(_cursorIndexOfMobileNo);
            final boolean _tmpPassword;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPassword);
            // Any non-zero stored value reads back as true, e.g. 1 gives true and 0 gives false.
            _tmpPassword = _tmp != 0;
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpFirst_name;
            _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
            final String _tmpLast_name;
            _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final String _tmpSex;
            _tmpSex = _cursor.getString(_cursorIndexOfSex);
            final String _tmpDob;
            _tmpDob = _cursor.getString(_cursorIndexOfDob);
            final String _tmpAvatar;
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            final String _tmpAccess_token;
            _tmpAccess_token = _cursor.getString(_cursorIndexOfAccessToken);
            final int _tmpProfile_completion;
            _tmpProfile_completion = _cursor.getInt(_cursorIndexOfProfileCompletion);
            final String _tmpDevice_token_id;
            _tmpDevice_token_id = _cursor.getString(_cursorIndexOfDeviceTokenId);
            final String _tmpLast_login_at;
            _tmpLast_login_at = _cursor.getString(_cursorIndexOfLastLoginAt);
            final String _tmpClassesInfo;
            _tmpClassesInfo = _cursor.getString(_cursorIndexOfClassesInfo);
            final String _tmpSchoolInfo;
            _tmpSchoolInfo = _cursor.getString(_cursorIndexOfSchoolInfo);
            // Arguments are passed by position, so they must follow UserDataItem's constructor
            // order; swapping two String values would compile and silently exchange fields.
            _result = new UserDataItem(_tmpUser_id,_tmpTeacher_id,_tmpMobile_no,_tmpPassword,_tmpEmail,_tmpFirst_name,_tmpLast_name,_tmpAddress,_tmpSex,_tmpDob,_tmpAvatar,_tmpAccess_token,_tmpProfile_completion,_tmpDevice_token_id,_tmpLast_login_at,_tmpClassesInfo,_tmpSchoolInfo);
          } else {
            // No matching row gives a null result rather than an exception.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the query object returned to its pool even on failure;
          // _statement must not be reused after this.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Runs the same user_id lookup and mapping as getAllSavedUserDetail, so a non-null result means
  // a row with this id exists and null means none does.
  @Override
  public Object isUserNameExist(final int userId,
      Continuation<? super UserDataItem> continuation) {
    // The doubled space does not change the query; it selects the same rows as the other lookup.
    final String _sql = "SELECT * FROM  user_data where user_id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    return CoroutinesRoom.execute(db, false, new Callable<UserDataItem>() {
      @Override
      public UserDataItem call() throws Exception {
        // Same read as the other lookup: no transaction, no cursor copy, no cancellation signal.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfTeacherId = CursorUtil.getColumnIndexOrThrow(_cursor, "teacher_id");
          final int _cursorIndexOfMobileNo = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_no");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
          final int _cursorIndexOfDob = CursorUtil.getColumnIndexOrThrow(_cursor, "dob");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
          final int _cursorIndexOfProfileCompletion = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_completion");
          final int _cursorIndexOfDeviceTokenId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_token_id");
          final int _cursorIndexOfLastLoginAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_login_at");
          final int _cursorIndexOfClassesInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "classes_info");
          final int _cursorIndexOfSchoolInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "school_info");
          final UserDataItem _result;
          // As in getAllSavedUserDetail, only the first matching row is turned into a
          // UserDataItem.
          if (_cursor.moveToFirst()) {
            final int _tmpUser_id;
            _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
            final int _tmpTeacher_id;
            _tmpTeacher_id = _cursor.getInt(_cursorIndexOfTeacherId);
            final String _tmpMobile_no;
            _tmpMobile_no = _cursor.getString(_cursorIndexOfMobileNo);
            final boolean _tmpPassword;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPassword);
            _tmpPassword = _tmp != 0;
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpFirst_name;
            _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
            final String _tmpLast_name;
            _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final String _tmpSex;
            _tmpSex = _cursor.getString(_cursorIndexOfSex);
            final String _tmpDob;
            _tmpDob = _cursor.getString(_cursorIndexOfDob);
            final String _tmpAvatar;
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            final String _tmpAccess_token;
            _tmpAccess_token = _cursor.getString(_cursorIndexOfAccessToken);
            final int _tmpProfile_completion;
            _tmpProfile_completion = _cursor.getInt(_cursorIndexOfProfileCompletion);
            final String _tmpDevice_token_id;
            _tmpDevice_token_id = _cursor.getString(_cursorIndexOfDeviceTokenId);
            final String _tmpLast_login_at;
            _tmpLast_login_at = _cursor.getString(_cursorIndexOfLastLoginAt);
            final String _tmpClassesInfo;
            _tmpClassesInfo = _cursor.getString(_cursorIndexOfClassesInfo);
            final String _tmpSchoolInfo;
            _tmpSchoolInfo = _cursor.getString(_cursorIndexOfSchoolInfo);
            // Argument order must match UserDataItem's constructor, exactly as in the other
            // lookup.
            _result = new UserDataItem(_tmpUser_id,_tmpTeacher_id,_tmpMobile_no,_tmpPassword,_tmpEmail,_tmpFirst_name,_tmpLast_name,_tmpAddress,_tmpSex,_tmpDob,_tmpAvatar,_tmpAccess_token,_tmpProfile_completion,_tmpDevice_token_id,_tmpLast_login_at,_tmpClassesInfo,_tmpSchoolInfo);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Cursor and pooled query are released on every path, including when column lookup
          // throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
