/*
 * Receives Firebase Cloud Messaging pushes and turns them into local notifications and stored chat
 * messages. onMessageReceived first makes sure the notification channel exists, then hands the
 * data map to sendPushNotification, which reads it as JSON. A chat push (key "chat") looks up the
 * local conversation between receiver and sender on an io thread. It creates the conversation row
 * when none is found, raises a notification that opens ChatActivity, and inserts the message
 * unless its message ID is already stored. A push with no key shows a plain title and body
 * notification that opens HomeActivity.
 */
package com.selsatec.ikenTeacher.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.data.datamanager.DataManager
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.ChildTeacherDataItem
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.MessagesDataItem
import com.selsatec.ikenTeacher.extra.Constants
import com.selsatec.ikenTeacher.ui.chat.ChatActivity
import com.selsatec.ikenTeacher.ui.home.HomeActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

class FirebaseService : FirebaseMessagingService() {
    val TAG = "FCM"

    // Logs a failed database step of a chat push as onMessageReceived logs a failed parse; the push
    // is then dropped.
    private val logException = Consumer<Throwable> { Log.e(TAG, "Exception: " + it.message) }

    companion object {

        var iken_group = "iKen_teacher"
        /**
         * Channel ID that createNotificationChannel registers. It sits in the companion, so code
         * outside this service can name the same channel.
         */
        var CHANNEL_ID = "fcm_default_channel_teacher"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Runs on every message, so the channel exists before any notification below is posted,
        // even on the first push after install.
        createNotificationChannel()

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.e(TAG, "Notification Body: ${remoteMessage.notification!!.body}")
        }


        // Check if message contains a data payload.
        if (remoteMessage.data != null) {
            Log.e(TAG, "Data Payload: " + remoteMessage.data.toString())

            // Catches only synchronous failures while the payload is read. Examples are a
            // JSONException for a missing field and a NumberFormatException from toLong. Database
            // work starts later on other threads and reports its errors through logException.
            try {
                sendPushNotification(remoteMessage.data)
            } catch (e: Exception) {
                Log.e(TAG, "Exception: " + e.message)
            }

        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult ->
            instanceIdResult.token
        }
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance lets the system show these pushes as heads-up notifications on API
            // 26 and later.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel =
                NotificationChannel(
                    CHANNEL_ID,
                    resources.getString(R.string.app_name),
                    importance
                )
            channel.description = "iKen Teacher"
            channel.enableVibration(true)
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager =
                getSystemService(NotificationManager::class.java)
            // Creating a channel whose ID already exists does not add a second channel. That keeps
            // the per-message call from piling up channels.
            notificationManager?.createNotificationChannel(channel)
        }
    }

    private fun sendPushNotification(payload: MutableMap<String, String>) {
        // The FCM data map holds only strings. Each typed getter below must convert its value or
        // throw a JSONException.
        val data = JSONObject(payload.toMap())

        if (data.has("key")) {
            if (data.getString("key") == "chat") {

                val title = data.getString("title")
                // The IDs come as strings such as "55" and become 55L. Non-numeric text throws
                // NumberFormatException here, before any database work starts.
                val messageId = data.getString("message_id").toLong()
                val message = data.getString("message")
                val sender_id = data.getString("sender_id").toLong()
                val receiver_id = data.getString("receiver_id").toLong()
                // getLong and getBoolean convert string values. "1700000000" becomes a long, and
                // "true" or "false" in any case becomes a boolean; any other text throws.
                val created_at = data.getLong("timestamp")
                val is_mine = data.getBoolean("is_mine")
                // "0" marks that no conversation has been found yet. doOnNext overwrites it with
                // each row's ID, and doOnComplete checks it afterwards.
                var conv_id = "0"
                val db= DataManager.instance.database



                // fromCallable runs the conversation lookup once on an io thread and then
                // completes. doOnNext and doOnComplete therefore run in that order on that thread,
                // before anything is observed on the main thread. If the lookup fails, the error
                // goes to logException and doOnComplete does not run.
                @Suppress("UNCHECKED_CAST")
                Observable.fromCallable {db.childParentDao.getConversationID(receiver_id, sender_id) }
                    .doOnNext { list ->
                        if (list != null) {
                            // Each returned conversation row gets its own message item, its own
                            // possible notification and its own insert attempt.
                            list.forEach {

                                // A null conversationId throws here. That ends the stream with an
                                // error that logException records.
                                conv_id = it.conversationId!!

                                val messageDataItem = MessagesDataItem()
                                messageDataItem.conversion_id = conv_id
                                messageDataItem.message_id = messageId
                                messageDataItem.message = message
                                messageDataItem.sender_id = sender_id
                                messageDataItem.receiver_id = receiver_id
                                messageDataItem.is_mine = is_mine
                                messageDataItem.send_status = true
                                messageDataItem.seen_at = null
                                messageDataItem.created_at = created_at

                                // Show notification if user is not inside the particular chat
                                if (Constants.OPEN_CHAT_ID != sender_id) {
                                    // This item travels as the intent extra so ChatActivity can
                                    // open the conversation. Teacher and class are copied from the
                                    // stored row, and fields the push does not carry get zero or
                                    // empty values.
                                    val dataItem = ChildTeacherDataItem()
                                    dataItem.conversationId = conv_id
                                    dataItem.user_one = receiver_id
                                    dataItem.user_two = sender_id
                                    dataItem.user_name = title
                                    dataItem.user_type = ""
                                    dataItem.seen_at = 0
                                    dataItem.chat_status = ""
                                    dataItem.created_at = 0
                                    dataItem.teacherId = it.teacherId
                                    dataItem.classId = it.classId

                                    val notificationManager = MyNotificationManager(applicationContext)
                                    val intent = Intent(applicationContext, ChatActivity::class.java)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                                    intent.putExtra("dataItem", dataItem)
                                    // A unique action makes each intent unequal under
                                    // Intent.filterEquals, which ignores extras. Two chat
                                    // notifications therefore do not compare as the same intent.
                                    intent.action = "action_${System.currentTimeMillis()}"
                                    notificationManager.showSmallNotification(
                                        title,
                                        message,
                                        "New Notification",
                                        intent
                                    )
                                }
                                // Insert the message only if it is not stored yet
                                Observable.fromCallable {
                                    // A null result means no message with this ID is stored yet. A
                                    // second push with message_id 55 finds the first row and is
                                    // skipped.
                                    if (db.messagesDao.messageServiceIdExists(messageId) == null) {
                                        // The insert runs as its own io task after the existence
                                        // check. Its failures go to logException.
                                        Observable.fromCallable {
                                            db.messagesDao.insertServiceMessages(messageDataItem)
                                        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({}, logException)
                                    }
                                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({}, logException)
                            }
                        }
                    }.doOnComplete {

                        // The check is true when doOnNext saw no rows, or when every row's
                        // conversationId was empty.
                        if (conv_id.equals("0", true) || conv_id.isEmpty()) {

                            // The new ID joins the two numbers as text. For example, receiver 12
                            // and sender 345 give "12345".
                            conv_id = receiver_id.toString() + sender_id.toString()

                            val dataItem = ChildTeacherDataItem()
                            dataItem.conversationId = conv_id
                            dataItem.user_one = receiver_id
                            dataItem.user_two = sender_id
                            dataItem.user_name = title
                            dataItem.last_message = message
                            dataItem.avatar = ""
                            dataItem.user_type = ""
                            dataItem.seen_at = 0
                            dataItem.new_message_count = 0
                            dataItem.chat_status = ""
                            dataItem.created_at = 0
                            // No stored row exists to copy teacher and class from, so they come
                            // from the saved preferences.
                            dataItem.teacherId = DataManager.instance.preference.getInt("teacher_id").toLong()
                            dataItem.classId = DataManager.instance.preference.getInt("classId").toLong()

                            val messageDataItem = MessagesDataItem()
                            messageDataItem.conversion_id = conv_id
                            messageDataItem.message_id = messageId
                            messageDataItem.message = message
                            messageDataItem.sender_id = sender_id
                            messageDataItem.receiver_id = receiver_id
                            messageDataItem.is_mine = is_mine
                            messageDataItem.send_status = true
                            messageDataItem.seen_at = null
                            messageDataItem.created_at = created_at
                            // doOnComplete runs on the io thread, so the conversation row is stored
                            // here before the message insert below is queued.
                            runBlocking {
                                db.childParentDao.insertConversations(dataItem)
                            }

                            // This branch raises the notification whatever Constants.OPEN_CHAT_ID
                            // holds.
                            val notificationManager = MyNotificationManager(applicationContext)
                            val intent = Intent(applicationContext, ChatActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                            intent.putExtra("dataItem", dataItem)
                            intent.action = "action_${System.currentTimeMillis()}"
                            notificationManager.showSmallNotification(
                                title,
                                message,
                                "New Notification",
                                intent
                            )

                            // Insert the message only if it is not stored yet
                            Observable.fromCallable {
                                // The same existence check as above guards this insert, so a push
                                // delivered twice stores its message once.
                                if (db.messagesDao.messageServiceIdExists(messageId) == null) {
                                    Observable.fromCallable {
                                        db.messagesDao.insertServiceMessages(messageDataItem)
                                    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({}, logException)
                                }
                            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe({}, logException)

                        }

                    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, logException)


            }
        } else {
            // This branch runs only when the payload has no key field. Both title and body are
            // required, and a missing one throws a JSONException that onMessageReceived logs.
            val title = data.getString("title")
            val message = data.getString("body")

            val notificationManager = MyNotificationManager(applicationContext)
            // This intent carries no extras, so HomeActivity opens in its usual state.
            val intent = Intent(applicationContext, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
            notificationManager.showSmallNotification(
                title,
                message,
                "New Notification",
                intent
            )
        }
    }

}
