/*
 * Room DAO for chat messages in child_parent_message_table. getMessages returns LiveData that Room
 * queries again whenever the table changes, so inserts and updates made through the other methods
 * reach its observers. Suspend and blocking variants run the same kind of statement, and the
 * blocking ones must be called off the main thread.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.childparentlist

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@kotlinx.coroutines.ObsoleteCoroutinesApi
@kotlinx.coroutines.ExperimentalCoroutinesApi

@Dao
interface MessagesDAO {
    @Query("SELECT * FROM child_parent_message_table WHERE conversion_id = :conversionId")
    fun getMessages(conversionId: String): LiveData<List<MessagesDataItem>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessages(messagesDataItem: MessagesDataItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertServiceMessages(messagesDataItem: MessagesDataItem)

    @Query("SELECT * FROM child_parent_message_table WHERE message_id = :messageId AND conversion_id = :conversionId")
    suspend fun messageIdExists(messageId: Long, conversionId: String) : MessagesDataItem?

    @Query("SELECT * FROM child_parent_message_table WHERE message_id = :messageId")
    fun messageServiceIdExists(messageId: Long) : MessagesDataItem?

    @Query("UPDATE child_parent_message_table SET message_id = :messageId WHERE Id = :id")
    fun updateMessageId(id: Int, messageId: Long) : Int

    /**
     * Returns rows with the given is_mine flag whose message_id differs from the argument; for
     * example, isMine true with messageId 0 yields own messages whose message_id is nonzero.
     */
    @Query("SELECT * FROM child_parent_message_table WHERE is_mine = :isMine AND message_id != :messageId")
    fun getSyncMessages(isMine: Boolean, messageId: Int) : List<MessagesDataItem?>

    /**
     * Matches only where seen_at equals 0, so rows whose seen_at is null are not returned, because
     * null = 0 is not true in SQL.
     */
    @Query("SELECT * FROM child_parent_message_table WHERE seen_at = 0")
    fun getSeenAtCount() : List<MessagesDataItem?>

    /**
     * Despite its name, messageId is compared with the Id primary key, not with the message_id
     * column.
     */
    @Query("UPDATE child_parent_message_table SET seen_at = :seenAT WHERE Id = :messageId")
    suspend fun updateSeenAt(seenAT: Long, messageId: Int) : Int
}
