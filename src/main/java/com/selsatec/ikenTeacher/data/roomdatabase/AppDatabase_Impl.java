// Written by hand in the style of Room's generated code (no Room annotation processor runs in this build).
package com.selsatec.ikenTeacher.data.roomdatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.ChildTeacherDataDao;
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.ChildTeacherDataDao_Impl;
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.MessagesDAO;
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.MessagesDAO_Impl;
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedDAO;
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedDAO_Impl;
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedsAndFilesDAO;
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedsAndFilesDAO_Impl;
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FilesDAO;
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FilesDAO_Impl;
import com.selsatec.ikenTeacher.data.roomdatabase.learn.DownloadDataDao;
import com.selsatec.ikenTeacher.data.roomdatabase.learn.DownloadDataDao_Impl;
import com.selsatec.ikenTeacher.data.roomdatabase.statsdata.StatsDataDao;
import com.selsatec.ikenTeacher.data.roomdatabase.statsdata.StatsDataDao_Impl;
import com.selsatec.ikenTeacher.data.roomdatabase.userdata.UserDataDao;
import com.selsatec.ikenTeacher.data.roomdatabase.userdata.UserDataDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backs AppDatabase with eight SQLite tables, builds the open helper that creates or drops them,
 * registers the same tables for change tracking, and hands out one lazily built instance per DAO
 * getter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field is volatile so that an instance assigned inside its getter's synchronized block
  // is fully visible to threads that read the field without the lock.
  private volatile FeedDAO _feedDAO;

  private volatile FilesDAO _filesDAO;

  private volatile FeedsAndFilesDAO _feedsAndFilesDAO;

  private volatile DownloadDataDao _downloadDataDao;

  private volatile UserDataDao _userDetailDao;

  private volatile ChildTeacherDataDao _childParentDao;

  private volatile MessagesDAO _messagesDao;

  private volatile StatsDataDao _statsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper drives creation, migration and opening through this delegate; the two
    // identity strings passed after it equal the one createAllTables writes into
    // room_master_table, so a database created here passes the identity check on later opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1232) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Declares that each feed's class_id refers to a child_class row, with deletes cascading
        // from a class to its feeds.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `feeds` (`feed_id` TEXT NOT NULL, `title` TEXT, `sub_title` TEXT, `is_teacher_feed` INTEGER NOT NULL, `is_school_feed` INTEGER NOT NULL, `description` TEXT, `time_stamp` INTEGER NOT NULL, `class_id` INTEGER NOT NULL, `teacher_id` INTEGER, `feed_type` INTEGER NOT NULL, PRIMARY KEY(`feed_id`), FOREIGN KEY(`class_id`) REFERENCES `child_class`(`class_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // feed_files points to feeds only through the nullable feed_id text, with no foreign key,
        // and is keyed by feed_file_id, which the INSERT OR REPLACE in FilesDAO_Impl uses to
        // overwrite an existing row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `feed_files` (`feed_id` TEXT, `file_type` TEXT, `file_name` TEXT, `file_icon` TEXT, `file_url` TEXT, `internal_path` TEXT, `file_size` INTEGER NOT NULL, `file_uuid` TEXT, `download_request_id` INTEGER NOT NULL, `feed_file_id` TEXT NOT NULL, PRIMARY KEY(`feed_file_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `child_class` (`class_id` INTEGER NOT NULL, PRIMARY KEY(`class_id`))");
        // AUTOINCREMENT makes SQLite hand out ids above any ever used, so an id freed by a delete
        // is not given out again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `download_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parent` INTEGER NOT NULL, `topic_name` TEXT, `topic_id` TEXT, `type` TEXT, `url` TEXT, `final_name` TEXT, `offline_path` TEXT, `download_id` INTEGER NOT NULL, `is_download` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_data` (`user_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `teacher_id` INTEGER NOT NULL, `mobile_no` TEXT, `password` INTEGER NOT NULL, `email` TEXT, `first_name` TEXT, `last_name` TEXT, `address` TEXT, `sex` TEXT, `dob` TEXT, `avatar` TEXT, `access_token` TEXT, `profile_completion` INTEGER NOT NULL, `device_token_id` TEXT, `last_login_at` TEXT, `classes_info` TEXT, `school_info` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `child_teacher_list` (`conversation_id` TEXT NOT NULL, `user_one` INTEGER NOT NULL, `user_two` INTEGER NOT NULL, `user_name` TEXT, `last_message` TEXT, `avatar` TEXT, `user_type` TEXT, `seen_at` INTEGER NOT NULL, `new_message_count` INTEGER NOT NULL, `chat_status` TEXT, `created_at` INTEGER NOT NULL, `teacher_id` INTEGER NOT NULL, `class_id` INTEGER NOT NULL, PRIMARY KEY(`conversation_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `conversion_id` TEXT, `message_id` INTEGER NOT NULL, `message` TEXT, `sender_id` INTEGER NOT NULL, `receiver_id` INTEGER NOT NULL, `is_mine` INTEGER NOT NULL, `send_status` INTEGER NOT NULL, `seen_at` INTEGER, `created_at` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stats_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `student_id` INTEGER NOT NULL, `progress` TEXT, `performance` TEXT)");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        // RoomOpenHelper reads this identity string back on each open; INSERT OR REPLACE on a
        // fixed id keeps a single row even if creation runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5372b7c9ad80aa67b3f481be12dcb081')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS lets a database that lacks some tables still be cleared; on a destructive
        // fallback RoomOpenHelper follows this with createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `feeds`");
        _db.execSQL("DROP TABLE IF EXISTS `feed_files`");
        _db.execSQL("DROP TABLE IF EXISTS `child_class`");
        _db.execSQL("DROP TABLE IF EXISTS `download_table`");
        _db.execSQL("DROP TABLE IF EXISTS `user_data`");
        _db.execSQL("DROP TABLE IF EXISTS `child_teacher_list`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_messages`");
        _db.execSQL("DROP TABLE IF EXISTS `stats_table`");
        // Callbacks learn of the destructive reset only after every table is gone; mCallbacks is
        // null when none were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new database, so registered callbacks find the tables
      // already in place.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the callbacks run, so a callback
        // that queries or observes tables works against the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes FTS content sync triggers before a migration runs; none of the tables created
      // above is an FTS table.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Reports the on-disk schema as valid without inspecting any table, so a difference between
      // these CREATE statements and an existing file is not caught here.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5372b7c9ad80aa67b3f481be12dcb081", "5372b7c9ad80aa67b3f481be12dcb081");
    // Combines the Room configuration's context and database name with the callback above; the
    // factory from the same configuration builds the helper, and the file is opened only when a
    // database is first requested from it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps start empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // A DAO can observe only tables named here, because createLiveData rejects unknown names, so a
    // new table must be added both here and in createAllTables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "feeds","feed_files","child_class","download_table","user_data","child_teacher_list","chat_messages","stats_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread; all work below uses the writable database.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eight deletes share one transaction, so a failure partway through rolls back and
      // leaves every table as it was.
      super.beginTransaction();
      // feeds is emptied before child_class, so the cascade declared on feeds has no rows left to
      // act on when the classes are deleted.
      _db.execSQL("DELETE FROM `feeds`");
      _db.execSQL("DELETE FROM `feed_files`");
      _db.execSQL("DELETE FROM `child_class`");
      _db.execSQL("DELETE FROM `download_table`");
      _db.execSQL("DELETE FROM `user_data`");
      _db.execSQL("DELETE FROM `child_teacher_list`");
      _db.execSQL("DELETE FROM `chat_messages`");
      _db.execSQL("DELETE FROM `stats_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM sit in the finally block and run even after a failed delete; the
      // checkpoint first folds any write-ahead log content into the main file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller holds an outer
      // one; otherwise it rebuilds the file without the freed pages.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // No DAO declares a required type converter, so the map stays empty.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No auto-migration is declared, so both the spec set and this migration list are empty.
  @Override
  public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Double-checked locking: the unlocked read returns an existing DAO without blocking, and the
  // second null check inside synchronized(this) stops two threads that both saw null from creating
  // two instances. Each getter below follows the same pattern.
  @Override
  public FeedDAO getFeedDAO() {
    if (_feedDAO != null) {
      return _feedDAO;
    } else {
      synchronized(this) {
        if(_feedDAO == null) {
          _feedDAO = new FeedDAO_Impl(this);
        }
        return _feedDAO;
      }
    }
  }

  @Override
  public FilesDAO getFilesDAO() {
    if (_filesDAO != null) {
      return _filesDAO;
    } else {
      synchronized(this) {
        if(_filesDAO == null) {
          _filesDAO = new FilesDAO_Impl(this);
        }
        return _filesDAO;
      }
    }
  }

  @Override
  public FeedsAndFilesDAO getFeedsAndFilesDAO() {
    if (_feedsAndFilesDAO != null) {
      return _feedsAndFilesDAO;
    } else {
      synchronized(this) {
        if(_feedsAndFilesDAO == null) {
          _feedsAndFilesDAO = new FeedsAndFilesDAO_Impl(this);
        }
        return _feedsAndFilesDAO;
      }
    }
  }

  @Override
  public DownloadDataDao getDownloadDataDao() {
    if (_downloadDataDao != null) {
      return _downloadDataDao;
    } else {
      synchronized(this) {
        if(_downloadDataDao == null) {
          _downloadDataDao = new DownloadDataDao_Impl(this);
        }
        return _downloadDataDao;
      }
    }
  }

  @Override
  public UserDataDao getUserDetailDao() {
    if (_userDetailDao != null) {
      return _userDetailDao;
    } else {
      synchronized(this) {
        if(_userDetailDao == null) {
          _userDetailDao = new UserDataDao_Impl(this);
        }
        return _userDetailDao;
      }
    }
  }

  @Override
  public ChildTeacherDataDao getChildParentDao() {
    if (_childParentDao != null) {
      return _childParentDao;
    } else {
      synchronized(this) {
        if(_childParentDao == null) {
          _childParentDao = new ChildTeacherDataDao_Impl(this);
        }
        return _childParentDao;
      }
    }
  }

  @Override
  public MessagesDAO getMessagesDao() {
    if (_messagesDao != null) {
      return _messagesDao;
    } else {
      synchronized(this) {
        if(_messagesDao == null) {
          _messagesDao = new MessagesDAO_Impl(this);
        }
        return _messagesDao;
      }
    }
  }

  @Override
  public StatsDataDao getStatsDao() {
    if (_statsDao != null) {
      return _statsDao;
    } else {
      synchronized(this) {
        if(_statsDao == null) {
          _statsDao = new StatsDataDao_Impl(this);
        }
        return _statsDao;
      }
    }
  }
}
