/*
 * Reacts to a DownloadManager broadcast by looking up the download named in the intent and logging
 * its current status. When the status is successful, it flags the matching row in the local
 * database as completed on the IO scheduler, and the receiver does not wait for that write to
 * finish.
 */
package com.selsatec.ikenTeacher.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.selsatec.ikenTeacher.data.datamanager.DataManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DownloadBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query().setFilterById(downloadID)
        val cursor = downloadManager.query(query)
        // Only the first matching row is read. When the query returns no row, the cursor is closed
        // in the else branch, so it is released on both paths.
        if (cursor.moveToNext()) {
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            // The cursor is closed as soon as the status is read, because nothing else is taken
            // from it.
            cursor.close()
            Log.e("onDownloadComplete", "Status$status")
            when (status) {

                DownloadManager.STATUS_FAILED -> {
                    Log.e("onDownloadComplete", "STATUS_FAILED")
                }

                // Paused and pending share one branch; like the failed and running cases, it only
                // logs.
                DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_PENDING -> {
                    Log.e("onDownloadComplete", "STATUS_PENDING")
                }

                DownloadManager.STATUS_RUNNING -> {
                    Log.e("onDownloadComplete", "STATUS_RUNNING")
                }


                // Success is the only status that changes stored data. The update is subscribed on
                // the IO scheduler, and onReceive returns without waiting for it.
                DownloadManager.STATUS_SUCCESSFUL -> {
                    Log.e("onDownloadComplete", "STATUS_SUCCESSFUL")
                    // Mark the finished download as completed in the local database
                    Observable.fromCallable { DataManager.instance.database.downloadDataDao.updateDownloadStatus(downloadID, true) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe()
                }
            }
        } else {
            cursor.close()
        }
    }
}
