/*
 * Defines one feed post as a feed_item row, keyed by feedId and tied to a ChildClass row through
 * classId.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.feed

import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * Each classId must refer to an existing ChildClass row, and deleting that class deletes its feed
 * rows.
 */
@Entity(tableName = "feed_item",
    primaryKeys = ["feedId"],
    foreignKeys = [
    ForeignKey(
        entity = ChildClass::class,
        parentColumns = arrayOf("classId"),
        childColumns = arrayOf("classId"),
        onDelete = ForeignKey.CASCADE)
]
)
/**
 * FeedsAndFilesDAO selects feedType 0 rows by classId and feedType 1 rows by teacherId.
 */
data class FeedItem(
    var feedId: String = "",
    var title: String = "",
    var subTitle: String = "",
    var isTeacherFeed: Boolean = false,
    var isSchoolFeed: Boolean = false,
    var description: String = "",
    var timeStamp: Long = 0,
    var classId:Long=0,
    var teacherId: Long? = null,
    var feedType:Int= 0
)
