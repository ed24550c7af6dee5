package com.selsatec.ikenTeacher.data.roomdatabase.feed

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

/**
 * This is the interface where the dsl for relational query is going to written
 */
@Dao
interface FeedsAndFilesDAO {

    /**
     * The @Transaction is used to query the room sql in a single transaction
     */
    @Transaction
        @Query("SELECT * FROM feed_item WHERE feedType = 0 AND classId = :classId OR teacherId = :teacherId AND feedType=1")
    suspend fun getSchoolTeacherFeedFile(classId:Long, teacherId:Long): List<FeedsFilesRelation>

}
