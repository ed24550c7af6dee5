/*
 * Stores one class id per row of child_class, the table that the feeds foreign key references.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.feed

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "child_class")
data class ChildClass(
    @PrimaryKey
    @ColumnInfo(name = "class_id")
    var classId: Long = 0
)
