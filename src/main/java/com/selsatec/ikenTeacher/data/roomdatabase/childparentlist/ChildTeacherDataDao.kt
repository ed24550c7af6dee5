/*
 * Room DAO for the conversation rows of ChildTeacherDataItem. Rows are matched by the user_one and
 * user_two pair, by conversationId or by user_two alone, and inserts replace any row with the same
 * conversationId. The non-suspend methods block the calling thread, and Room rejects them on the
 * main thread because the builder does not allow main-thread queries.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.childparentlist

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@kotlinx.coroutines.ObsoleteCoroutinesApi
@kotlinx.coroutines.ExperimentalCoroutinesApi

@Dao
interface ChildTeacherDataDao {
    @Query("Select * from conversation_list_table where user_one = :userId and user_two = :receiverId")
    fun getConversationID(userId: Long, receiverId: Long):  List<ChildTeacherDataItem>

    /**
     * Also resets new_message_count to 0, and returns the number of rows updated.
     */
    @Query("UPDATE conversation_list_table SET chat_status = :chatStatus, new_message_count = 0 where user_one = :userId and user_two = :receiverId")
    suspend fun updateChatStatus(chatStatus: String, userId: Int, receiverId: Int) : Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertConversations(childParentDataItem: ChildTeacherDataItem)

    @Query("UPDATE conversation_list_table SET last_message = :lastMessage, seen_at = :seenAt where conversationId = :conversationId")
    suspend fun updateLastMessage(lastMessage: String, seenAt : Long, conversationId: String) : Int

    /**
     * Matches only on user_two, so every conversation with that receiver gets the same last
     * message, whatever its user_one is.
     */
    @Query("UPDATE conversation_list_table SET last_message = :lastMessage, seen_at = :seenAt where  user_two = :receiverId")
    fun updateLastServiceMessage(lastMessage: String, seenAt : Long, receiverId: Long) : Int

    @Query("DELETE FROM conversation_list_table where user_one = :teacherId")
    suspend fun deleteEntry(teacherId : Long) : Int

    /**
     * Returns rows whose user_one equals either id, and a matching row appears only once even when
     * both ids are equal.
     */
    @Query("SELECT * from conversation_list_table where user_one = :teacherID or user_one = :userId")
    suspend fun getBothConversation(userId : Int, teacherID : Long):  List<ChildTeacherDataItem>

}
