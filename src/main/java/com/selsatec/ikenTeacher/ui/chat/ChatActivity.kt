/*
 * Shows one chat conversation with the partner passed in the "dataItem" extra, and draws messages
 * only from the local database. A server fetch is mapped to MessagesDataItem rows and inserted.
 * The offline observer then takes each stored list, fills the adapter and collects unseen incoming
 * messages into jsonArraySeenAt. That array is posted as seen receipts, and on success each entry
 * is written back locally. Outgoing messages are stored with message_id -1 and SyncService is
 * started, as it is on each connectivity change while the screen is started.
 */
package com.selsatec.ikenTeacher.ui.chat

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.ChildTeacherDataItem
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.MessagesDataItem
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.extra.CheckConnectivity
import com.selsatec.ikenTeacher.extra.Constants
import com.selsatec.ikenTeacher.extra.NotificationUtil
import com.selsatec.ikenTeacher.service.SyncService
import com.selsatec.ikenTeacher.ui.chat.adapter.ChatAdapter
import com.selsatec.ikenTeacher.viewmodel.ChatViewModel

import kotlinx.android.synthetic.main.activity_chat.*

import org.json.JSONArray
import org.json.JSONObject

class ChatActivity : BaseActivity(R.layout.activity_chat), CheckConnectivity.ConnectivityReceiverListener {

    /**
     * Holds the receipt payload last built by the offline observer; the seen-at observer reads it
     * again when the server answers, to update the same ids locally.
     */
    var jsonArraySeenAt = JSONArray()
    private lateinit var chatAdapter: ChatAdapter
    private lateinit var mChatViewModel: ChatViewModel
    private var item: ChildTeacherDataItem? = null
    private lateinit var checkConnectivity: CheckConnectivity
    /**
     * After each list, holds the message_id of that list's last row, cut to Int.
     */
    var messageId = 0
    /**
     * Time of the last receipt send in milliseconds, used to allow at most one send per 120000 ms.
     */
    private var firstCallMillis = 0L
    /**
     * Stays "0" unless the intent item supplies a conversation id.
     */
    private var mConversationId = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        checkConnectivity = CheckConnectivity()
        checkConnectivity.setConnectivityReceiverListener(this)

        // recycler
        val layoutManager = LinearLayoutManager(applicationContext)
        recyclerChat.layoutManager = layoutManager
        // Stacking from the end fills the list from the bottom, so a short conversation sits next
        // to the input box.
        layoutManager.stackFromEnd = true
        recyclerChat.setHasFixedSize(true)
        chatAdapter = ChatAdapter(applicationContext)
        recyclerChat.adapter = chatAdapter

        toolbarBack.setNavigationOnClickListener { onBackPressed() }

        // The partner record sets the title, the fetch and which side is sender or receiver.
        item = intent?.getSerializableExtra("dataItem") as ChildTeacherDataItem?
        item?.let {
            tvTitleBack.text = it.user_name
            mChatViewModel = ViewModelProvider(this).get(ChatViewModel::class.java)

            mConversationId = it.conversationId
            // user_one is the local side: messages marked mine use it as sender, both here and in
            // sendMessage.
            mChatViewModel.getMessage(it.user_one, it.user_two)
            // Marks this partner as the open chat; onBackPressed resets it to -1.
            Constants.OPEN_CHAT_ID = it.user_two
        }

        mChatViewModel.mMessageData.observe(this, { result ->
            hideLoading()
            when (result) {
                is Result.Success -> {
                    // A null message list becomes an empty array, so nothing is inserted.
                    mChatViewModel.insertMessages(*(result.data.messages ?: listOf()).map { item ->
                        val messageDataItem = MessagesDataItem()
                        messageDataItem.message_id = item.messageId.toLong()
                        messageDataItem.message = item.message
                        messageDataItem.created_at = item.timestamp
                        messageDataItem.is_mine = item.isMine
                        messageDataItem.seen_at = item.seenAt
                        this.item?.let { user ->

                            if (item.isMine) {
                                messageDataItem.receiver_id = user.user_two
                                messageDataItem.sender_id = user.user_one
                            } else {
                                messageDataItem.receiver_id = user.user_one
                                messageDataItem.sender_id = user.user_two
                            }
                            messageDataItem.conversion_id = user.conversationId
                        }
                        // Server messages reach the screen only through the database; the offline
                        // observer below re-emits once they are stored.
                        messageDataItem
                    }.toTypedArray())
                }
                is Result.Error -> {
                    makeException(result.code, result.message, mainView)
                }
                else -> {}
            }
        })

        mChatViewModel.getOfflineMessages(mConversationId).observe(this, { list ->
            list?.let {

                // An empty stored list shows the loader, which the fetch result hides again.
                if (it.isEmpty()) {
                    showLoading()
                } else {
                    chatAdapter.addData(it.toMutableList())
                    recyclerChat.scrollToPosition(it.size - 1)
                    // Built afresh from each list, so a message still unseen is listed once.
                    jsonArraySeenAt = JSONArray()
                    for (i in it.indices) {
                        messageId = it[i].message_id.toInt()
                        if (!it[i].is_mine && it[i].seen_at == null) {
                            val jsonObject = JSONObject()
                            // Receipt times are in milliseconds, while sendMessage stores
                            // created_at in seconds.
                            val dateTime = System.currentTimeMillis()

                            jsonObject.put("chat_id", it[i].message_id)
                            jsonObject.put("seen_at", dateTime.toString())

                            jsonArraySeenAt.put(jsonObject)
                        }
                    }
                    // Send seen receipts at most once every two minutes, and only when there
                    // is something to mark
                    if (jsonArraySeenAt.length() > 0 && System.currentTimeMillis() - firstCallMillis > 120000) {
                        // firstCallMillis starts at 0, so the first list with unseen messages
                        // sends receipts at once.
                        firstCallMillis = System.currentTimeMillis()
                        // Example: a list with unseen messages arriving 90 s after the last send
                        // is skipped, and one at 130 s sends.
                        mChatViewModel.seenAt(jsonArraySeenAt.toString())
                    }
                }
            }
        })

        mChatViewModel.mChatSeenAtData.observe(this, { result ->
            hideLoading()
            when (result) {
                is Result.Success -> {
                    // Success and SuccessWithMessage do the same thing: each entry's seen_at
                    // string is parsed back to Long and chat_id to Int for the local update.
                    for (i in 0 until jsonArraySeenAt.length()) {
                        val json = jsonArraySeenAt.getJSONObject(i)
                        val seenAt = json.getString("seen_at")
                        val chatId = json.getString("chat_id")
                        mChatViewModel.updateSeenAT(seenAt.toLong(), chatId.toInt())
                    }
                }
                is Result.SuccessWithMessage -> {
                    for (i in 0 until jsonArraySeenAt.length()) {
                        val json = jsonArraySeenAt.getJSONObject(i)
                        val seenAt = json.getString("seen_at")
                        val chatId = json.getString("chat_id")
                        mChatViewModel.updateSeenAT(seenAt.toLong(), chatId.toInt())
                    }
                }
                is Result.Error -> {
                    makeException(result.code, result.message, mainView)
                }
            }
        })

        send.setOnClickListener {
            // Only an empty box is skipped; text of spaces is still sent.
            if (!msgBox.text.isNullOrEmpty()) {
                sendMessage(msgBox.text.toString())
            }
        }
    }

    /**
     * created_at is in seconds; the id -1 marks a row not yet known to the server.
     */
    private fun sendMessage(message: String) {

        val dateTime = (System.currentTimeMillis() / 1000)
        val messageDataItem = MessagesDataItem()
        messageDataItem.message_id = -1
        messageDataItem.message = message
        messageDataItem.created_at = dateTime
        messageDataItem.is_mine = true
        messageDataItem.seen_at = null
        // Without a partner nothing is stored, but the box is still cleared and the service still
        // started.
        item?.let {
            messageDataItem.receiver_id = it.user_two
            messageDataItem.sender_id = it.user_one
            messageDataItem.conversion_id = it.conversationId
            mChatViewModel.insertMessages(messageDataItem)
            mChatViewModel.updateLastMessages(message, dateTime, it.conversationId)
        }

        msgBox.text = null

        NotificationUtil.startService(this, Intent(this, SyncService::class.java))

    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and removed in onStop, so connectivity changes are heard only
        // while the screen is started.
        registerReceiver(
            checkConnectivity,
            IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        )
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(checkConnectivity)
    }

    /**
     * isConnected is ignored: the service starts on losing the network as well as on regaining it.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        NotificationUtil.startService(this, Intent(this, SyncService::class.java))
    }

    override fun onBackPressed() {
        // The toolbar back button also comes here, so both ways out clear the open-chat marker and
        // return RESULT_OK.
        Constants.OPEN_CHAT_ID = -1L
        setResult(RESULT_OK)
        super.onBackPressed()
    }
}
