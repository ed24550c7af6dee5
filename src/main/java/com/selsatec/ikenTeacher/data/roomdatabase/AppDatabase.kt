/*
 * Declares the Room database holding the feed, file, download, user, conversation, message and
 * stats tables, and hands out one shared instance of it. Callers get the database through
 * getDatabase, then reach each table through the abstract DAO properties, which Room implements.
 * The instance is built on the first call, using the application object held by BaseApplication as
 * its context, and every later call reuses it.
 */
package com.selsatec.ikenTeacher.data.roomdatabase

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.selsatec.ikenTeacher.base.BaseApplication
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.ChildTeacherDataDao
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.ChildTeacherDataItem
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.MessagesDAO
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.MessagesDataItem
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedDAO
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedItem
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedsAndFilesDAO
import com.selsatec.ikenTeacher.data.roomdatabase.feed.ChildClass
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedFilesItem
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FilesDAO
import com.selsatec.ikenTeacher.data.roomdatabase.learn.DownloadDataDao
import com.selsatec.ikenTeacher.data.roomdatabase.learn.DownloadItem
import com.selsatec.ikenTeacher.data.roomdatabase.statsdata.StatsDataItem
import com.selsatec.ikenTeacher.data.roomdatabase.statsdata.StatsDataDao
import com.selsatec.ikenTeacher.data.roomdatabase.userdata.UserDataDao
import com.selsatec.ikenTeacher.data.roomdatabase.userdata.UserDataItem

/**
 * Because no migrations are added and fallbackToDestructiveMigration is set below, any change to
 * this version number drops and recreates all listed tables, so stored rows are lost. exportSchema
 * false means no schema file is written.
 */
@Database(
    entities = [FeedItem::class,
        FeedFilesItem::class, ChildClass::class, DownloadItem::class, UserDataItem::class, ChildTeacherDataItem::class, MessagesDataItem::class, StatsDataItem::class], version = 1232, exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract val feedDAO: FeedDAO
    abstract val filesDAO: FilesDAO
    abstract val feedsAndFilesDAO: FeedsAndFilesDAO
    abstract val downloadDataDao : DownloadDataDao
    abstract val userDetailDao : UserDataDao
    abstract val childParentDao : ChildTeacherDataDao
    abstract val messagesDao : MessagesDAO
    abstract val statsDao : StatsDataDao

    companion object {

        /**
         * The Room Database that we only initialize once.
         */
        private var SINGLETON_INSTANCE: AppDatabase? = null

        /**
         * function to retrieve the singleton instance of the database.
         */
        fun getDatabase(): AppDatabase {
            // The null check and the build both run under the lock on the class object, so
            // concurrent first callers create only one instance.
            synchronized(AppDatabase::class.java) {

                if (SINGLETON_INSTANCE == null) {
                    // The database file name is fixed, so every build opens the same file; Room
                    // opens or creates it on the first query, not here.
                    SINGLETON_INSTANCE = Room.databaseBuilder(
                        BaseApplication.SINGLETON_INSTANCE,
                        AppDatabase::class.java,
                        "iken_teacher_database"
                    )
                        .fallbackToDestructiveMigration()
                        .build()

                }
            }
            // It is non-null here because the block above assigns it whenever it was null.
            return SINGLETON_INSTANCE!!
        }

    }
}
