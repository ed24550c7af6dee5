/*
 * Builds and posts one auto-cancelling notification per call on the channel id FirebaseService
 * defines; tapping it opens the given intent.
 */
package com.selsatec.ikenTeacher.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.selsatec.ikenTeacher.R

/**
 * Posts the push notifications on FirebaseService's channel; a tap opens the given intent.
 */
class MyNotificationManager(private val context: Context) {

    fun showSmallNotification(title: String, message: String, ticker: String, intent: Intent) {
        // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        // Because the request code is always 0, a new call updates the extras of an existing
        // PendingIntent for an equal intent.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, flags)
        val notification = NotificationCompat.Builder(context, FirebaseService.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(title)
            .setContentText(message)
            .setTicker(ticker)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // The id is the current time in milliseconds cut to an Int. Notifications posted at
        // different moments therefore usually get different ids and stack rather than replace each
        // other.
        NotificationManagerCompat.from(context).notify(System.currentTimeMillis().toInt(), notification)
    }
}
