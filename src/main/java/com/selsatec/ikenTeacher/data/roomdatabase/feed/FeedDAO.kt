/*
 * Reads and writes feed_item rows through Room with suspend calls.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.feed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FeedDAO {

    /**
     * Returns the row only when feedId, classId and teacherId all match, and null otherwise; a row
     * whose teacherId is NULL never matches.
     */
    @Query("SELECT * FROM feed_item WHERE feedId = :feedId AND classId = :classId AND teacherId = :teacherId")
    suspend fun feedExist(feedId:String, teacherId: Long, classId:Long):FeedItem?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFeed(feedItem: FeedItem)
}
