/*
 * One chat message row. message_id and conversion_id are plain columns, so the same message_id can
 * be stored more than once, unlike the generated id.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.childparentlist

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "child_parent_message_table")
data class MessagesDataItem(
    var conversion_id : String = "0",
    var message_id : Long = 0L,
    var message : String? = null,
    var sender_id : Long = 0L,
    var receiver_id : Long = 0L,
    var is_mine : Boolean = false,
    var send_status : Boolean = false,
    var seen_at : Long? = null,
    var created_at : Long? = null,
){
    /**
     * Left at 0 on insert, this lets SQLite assign the next id, so REPLACE inserts conflict only
     * on an id that was set explicitly.
     */
    @PrimaryKey(autoGenerate = true)
    var id : Int = 0
}
