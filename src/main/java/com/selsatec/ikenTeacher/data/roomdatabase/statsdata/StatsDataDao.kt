/*
 * Keeps per-student progress and performance text in stats_table; reads return the newest row by
 * id, and each of the two setters overwrites one column on every row of that student.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.statsdata

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface StatsDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStats(statsDataItem: StatsDataItem)

    /**
     * LiveData gives the first row, which is the highest id, and emits again when the table
     * changes.
     */
    @Query("SELECT * FROM stats_table WHERE student_id= :studentId order By id desc")
    fun getStats(studentId:Int):LiveData<StatsDataItem>

    @Query("SELECT * FROM stats_table WHERE student_id= :studentId order By id desc")
   suspend fun isExist(studentId:Int):StatsDataItem

    @Query("Update stats_table SET progress = :progress WHERE student_id=:studentId")
    suspend fun updateStatsProgress(progress:String, studentId: Int):Int

    @Query("Update stats_table SET performance = :performance WHERE student_id=:studentId")
    suspend fun updateStatsPerformance(performance:String, studentId: Int):Int


}
