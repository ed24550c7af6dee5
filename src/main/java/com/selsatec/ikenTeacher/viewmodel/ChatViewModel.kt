/*
 * ChatViewModel loads chat contacts, chat requests, conversations and messages from the remote
 * API, and it reads and writes chat data in the local Room database. Each network method starts a
 * coroutine in viewModelScope and passes the response or the caught exception through
 * ApiResponseHandle. The resulting Result goes to that method's own LiveData, so an observer gets
 * one value per call, whether it succeeded or failed. Local methods call the DAOs directly.
 * insertMessages writes its batch in a single transaction, and deleteTeacherStudentEntry calls
 * onDeleteClick only after its delete has returned.
 */
package com.selsatec.ikenTeacher.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.room.withTransaction
import com.selsatec.ikenTeacher.base.BaseViewModel
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.remote.ApiResponseHandle
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.ChildTeacherDataItem
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.MessagesDataItem
import com.selsatec.ikenTeacher.model.ChatContactsModel
import com.selsatec.ikenTeacher.model.ChatConversationsModel
import com.selsatec.ikenTeacher.model.ChatRequestModel
import com.selsatec.ikenTeacher.model.MessageListResponse
import kotlinx.coroutines.launch

class ChatViewModel : BaseViewModel() {
    /**
     * Called by deleteTeacherStudentEntry after the local delete finishes. When it is null, nobody
     * is notified.
     */
    var onDeleteClick: (() -> Unit)? = null
    var mContactsData: MutableLiveData<Result<ChatContactsModel>> = MutableLiveData()
    var mRequestData: MutableLiveData<Result<ChatRequestModel>> = MutableLiveData()
    /**
     * Typed as Result<Any> because the accept/reject response is not read into a specific model.
     * mChatSeenAtData below works the same way.
     */
    var mChatRequestData: MutableLiveData<Result<Any>> = MutableLiveData()
    var mChatSeenAtData: MutableLiveData<Result<Any>> = MutableLiveData()
    var mChatConversationsData: MutableLiveData<Result<ChatConversationsModel>> = MutableLiveData()
    /**
     * Holds a plain list rather than a Result because it is filled from the local database and has
     * no error value.
     */
    var mChatDataData: MutableLiveData<List<ChildTeacherDataItem>> = MutableLiveData()
    var mMessageData: MutableLiveData<Result<MessageListResponse>> = MutableLiveData()

    fun getContacts() {
        viewModelScope.launch {
            try {
                val model = getRemote().getChatContactsList(
                    classId = classId
                )
                // viewModelScope runs on the main dispatcher, so it is fine to set value directly
                // instead of calling postValue.
                mContactsData.value = ApiResponseHandle().responseHttp<ChatContactsModel>(model)
            } catch (e: Exception) {
                // Any exception raised in the try block ends up here as an error Result, including
                // one thrown inside responseHttp.
                mContactsData.value = ApiResponseHandle().internetServerError<ChatContactsModel>(e)
            }
        }
    }

    fun getRequest() {
        viewModelScope.launch {
            try {
                val model = getRemote().getChatRequestList(
                    classId = classId
                )
                mRequestData.value = ApiResponseHandle().responseHttp<ChatRequestModel>(model)
            } catch (e: Exception) {
                mRequestData.value = ApiResponseHandle().internetServerError<ChatRequestModel>(e)
            }
        }
    }

    fun chatRequestAcceptReject(chatRequestId: Int, accepted: Boolean) {
        viewModelScope.launch {
            try {
                // The request body holds the accepted flag under the key "accepted", and
                // chatRequestId picks which request it applies to.
                val model = getRemote().chatRequestAcceptReject(
                    chatRequestId = chatRequestId,
                    jsonObject = getJsonProperty(
                        "accepted" to accepted,
                    )
                )
                mChatRequestData.value = ApiResponseHandle().responseHttp<Any>(model)
            } catch (e: Exception) {
                mChatRequestData.value = ApiResponseHandle().internetServerError<Any>(e)
            }
        }
    }

    fun seenAt(seenAT: String) {
        viewModelScope.launch {
            try {
                // The caller's seenAT string is sent unchanged under the key "chats_seen".
                val model = getRemote().seenAt(
                    jsonObject = getJsonProperty(
                        "chats_seen" to seenAT,
                    )
                )
                mChatSeenAtData.value = ApiResponseHandle().responseHttp<Any>(model)
            } catch (e: Exception) {
                mChatSeenAtData.value = ApiResponseHandle().internetServerError<Any>(e)
            }
        }
    }

    fun getConversations() {
        viewModelScope.launch {
            try {
                val model = getRemote().getChatConversationsList(
                    classId = classId
                )
                mChatConversationsData.value =
                    ApiResponseHandle().responseHttp<ChatConversationsModel>(model)
            } catch (e: Exception) {
                mChatConversationsData.value =
                    ApiResponseHandle().internetServerError<ChatConversationsModel>(e)
            }
        }
    }

    fun insertChildTeacher(childTeacherDataItem: ChildTeacherDataItem) {
        viewModelScope.launch {
            database.childParentDao.insertConversations(childTeacherDataItem)
        }
    }

    fun deleteTeacherStudentEntry() {
        viewModelScope.launch {
            // The callback fires only after this suspend call returns, so the observer runs once
            // the row has been removed.
            database.childParentDao.deleteEntry(teacherId.toLong())
            onDeleteClick?.invoke()
        }
    }

    fun getChildTeacherListOffline() {
        viewModelScope.launch {
            // The ids come from preferences ("user_id" and "teacher_id") rather than from the
            // teacherId property that the delete uses. The teacher id is widened to Long for the
            // query.
            mChatDataData.value = database.childParentDao.getBothConversation(
                preference.getInt("user_id"),
                preference.getInt("teacher_id").toLong()
            )
        }
    }

    /**
     * Stores the messages in one transaction, so the conversation's LiveData emits them together.
     */
    fun insertMessages(vararg messagesDataItems: MessagesDataItem) {
        viewModelScope.launch {
            database.withTransaction {
                messagesDataItems.forEach { messagesDataItem ->
                    // A message_id of -1 is stored without checking for an existing copy
                    if (messagesDataItem.message_id != -1L) {
                        // The lookup matches on both message_id and conversion_id. A message with
                        // id 42 that is stored under another conversation therefore does not block
                        // inserting id 42 here.
                        val existingMessage =
                            database.messagesDao.messageIdExists(
                                messagesDataItem.message_id,
                                messagesDataItem.conversion_id
                            )
                        // Rows inserted earlier in the same transaction are visible to this check,
                        // so if the batch repeats an id, only its first copy is stored.
                        if (existingMessage == null) {
                            database.messagesDao.insertMessages(messagesDataItem)
                        }

                    } else {
                        database.messagesDao.insertMessages(messagesDataItem)
                    }
                }
            }
        }
    }

    fun updateLastMessages(
        message: String,
        updatedAT: Long,
        conversationId: String
    ) {
        viewModelScope.launch {
            // Updates the last-message text and its timestamp on the conversation row whose id is
            // conversationId.
            database.childParentDao.updateLastMessage(message, updatedAT, conversationId)
        }
    }

    fun getOfflineMessages(conversationId: String): LiveData<List<MessagesDataItem>> {
        // Returns the DAO's LiveData directly, without a coroutine. Room runs the query again each
        // time the messages table changes, so messages added through insertMessages show up here.
        return database.messagesDao.getMessages(conversationId)
    }

    fun getMessage(userId: Long, otherUserId: Long) {
        viewModelScope.launch {
            try {
                // userId is sent as the sender and otherUserId as the receiver.
                val model = getRemote().getChatMessageInitial(senderId = userId, receiverId = otherUserId)
                mMessageData.value = ApiResponseHandle().responseHttp<MessageListResponse>(model)
            } catch (e: Exception) {
                mMessageData.value =
                    ApiResponseHandle().internetServerError<MessageListResponse>(e)
            }
        }
    }

    fun updateSeenAT(seenAT: Long, messageId: Int) {
        viewModelScope.launch {
            // Sets seenAT on the message with id messageId.
            database.messagesDao.updateSeenAt(seenAT, messageId)
        }
    }

    fun getSeenAtCount(): List<MessagesDataItem> {
        // Runs on the caller's thread, not in a coroutine. filterNotNull removes null entries from
        // the DAO's result, so callers get a list of non-null items only.
        return database.messagesDao.getSeenAtCount().filterNotNull()
    }
}
