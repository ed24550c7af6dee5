/*
 * Does two background jobs on creation, running in the foreground on Android O and newer. It reads
 * stored messages, posts each one to the server, and then writes back the server's message id and
 * the receiver's last message text and time. It also deletes the current teacher's download
 * records whose offline file is missing. Both jobs are asynchronous Rx chains that use the fields
 * set at the top of onCreate. stopSelf is called right after they are subscribed, so their work
 * runs on after the stop request.
 */
package com.selsatec.ikenTeacher.service

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.selsatec.ikenTeacher.base.BaseApplication
import com.selsatec.ikenTeacher.base.BaseViewModel
import com.selsatec.ikenTeacher.data.datamanager.DataManager
import com.selsatec.ikenTeacher.data.preferences.IPreference
import com.selsatec.ikenTeacher.data.remote.ApiResponse
import com.selsatec.ikenTeacher.data.remote.ApiService
import com.selsatec.ikenTeacher.data.roomdatabase.AppDatabase
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.MessagesDataItem
import com.selsatec.ikenTeacher.extra.Constants
import com.selsatec.ikenTeacher.extra.NotificationUtil
import com.selsatec.ikenTeacher.model.SendMessageModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SyncService : Service() {

    private lateinit var mPreference: IPreference
    private lateinit var mDatabase: AppDatabase
    private lateinit var mApiClient: ApiService

    /**
     * The lateinit fields are assigned here before any chain reads them; reading one earlier would
     * throw UninitializedPropertyAccessException.
     */
    override fun onCreate() {
        super.onCreate()
        mPreference = DataManager.instance.preference
        mApiClient = DataManager.instance.getRemote(Constants.TYPE_BASE)
        mDatabase = DataManager.instance.database

        // On API 26 and newer, the service goes to the foreground with a fixed notification id and
        // the notification from NotificationUtil.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForeground(
                1536860153,
                NotificationUtil.getServiceNotification(BaseApplication.SINGLETON_INSTANCE)
            )
        }

        // Resend messages that have not been synced yet
        Observable.fromCallable {
            mDatabase.messagesDao.getSyncMessages(true, -1)
        }
            .doOnNext {
                // map is used only for its side effects: each non-null message gets its own
                // sendMessage coroutine, so the sends run concurrently and in no set order.
                it?.filterNotNull()?.map {
                    sendMessage(it)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()

        // Drop download records whose offline file no longer exists
        Observable.fromCallable {
            // teacher_id is read as an Int and widened to Long, the same key deleteRecord uses, so
            // lookup and delete target the same teacher.
            mDatabase.downloadDataDao.getDownLoadFilesService(mPreference.getInt("teacher_id").toLong())
        }
            .doOnNext {
                it?.forEach {
                    // A record is dropped only when it is non-null and no file exists at its
                    // offlinePath.
                    if (it != null && !File(it.offlinePath).exists()) {
                        deleteRecord(it.downloadId)
                    }
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()

        // Stop is requested right after subscribing, not when the chains finish; they are not
        // disposed, so the queued work still runs.
        stopSelf()

    }

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Deletes by both download id and the current teacher id, so a row must match both to be
     * removed.
     */
    private fun deleteRecord(downloadId: Long) {
        Observable.fromCallable {
            mDatabase.downloadDataDao.deleteRecord(
                downloadId,
                mPreference.getInt("teacher_id").toLong()
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    private fun sendMessage(data: MessagesDataItem) {
        // The request runs in GlobalScope, so it is not tied to the service and continues after
        // stopSelf.
        GlobalScope.launch {
            val response = try {
                mApiClient.sendMessage(
                    jsonObject = BaseViewModel.getJsonProperty(
                        "message" to data.message,
                        "receiver_id" to data.receiver_id,
                        "sender_id" to data.sender_id
                    )
                )
            } catch (e: Exception) {
                // Any exception ends only this message's coroutine; other sends carry on.
                return@launch
            }
            // No network, a failed response, or a null body or data, leaves the local message row
            // untouched.
            if (response.isSuccessful) {
                val model: ApiResponse<SendMessageModel>? = response.body()
                if (model != null) {
                    model.data?.let { messageModel ->
                        Observable.fromCallable {
                            // Links the local row, by its id, to the message_id the server
                            // returned.
                            mDatabase.messagesDao.updateMessageId(
                                data.id,
                                messageModel.message_id
                            )
                        }.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe()

                        // This is a separate chain from the id update, so the two writes have no
                        // guaranteed order.
                        Observable.fromCallable {
                            // The time is taken when the update runs, not when the message was
                            // first written.
                            val timeStamp = System.currentTimeMillis()
                            mDatabase.childParentDao.updateLastServiceMessage(
                                data.message.toString(),
                                timeStamp,
                                data.receiver_id
                            )
                        }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe()
                    }
                }
            }
        }
    }
}
