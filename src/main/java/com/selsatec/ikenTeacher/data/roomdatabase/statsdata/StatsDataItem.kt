/*
 * Each insert adds a stats_table row; progress and performance may stay null, and id is generated
 * on insert.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.statsdata

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "stats_table")
data class StatsDataItem(var student_id: Int, var progress: String? = null, var performance: String? = null) {

    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
