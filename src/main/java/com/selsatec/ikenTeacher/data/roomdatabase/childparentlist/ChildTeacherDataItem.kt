/*
 * One row of conversation_list_table, keyed by conversationId. Every field has a default, so an
 * empty instance can be built.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.childparentlist

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * Apart from conversationId, columns take their property names, which the DAO queries use
 * directly.
 */
@Entity(tableName = "conversation_list_table" )
data class ChildTeacherDataItem(

    @PrimaryKey
    @ColumnInfo(name = "conversationId")
    var conversationId : String = "",
    var user_one : Long = 0L,
    var user_two : Long = 0L,
    var user_name : String? = null,
    var last_message : String? = null,
    var avatar : String? = null,
    var user_type : String = "",
    var seen_at: Long = 0L,
    var new_message_count: Long = 0L,
    var chat_status: String? = null,
    var created_at: Long = 0L,
    var teacherId : Long = 0L,
    var classId : Long = 0L,
) : Serializable
