/*
 * Builds the ongoing "Please wait..." notification used by a service and starts services in the
 * way each Android version needs. The channel ID is computed the same way in two places, and the
 * channel is created on every getSilentChannelID call. On Android O and later, creating a channel
 * that already exists does not reset the user's settings for it.
 */
package com.selsatec.ikenTeacher.extra

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.os.Build

import androidx.core.app.NotificationCompat

import com.selsatec.ikenTeacher.R

import java.util.Locale

object NotificationUtil {
    /**
     * The channel is created before the builder uses its ID, because on O and later a notification
     * needs an existing channel.
     */
    fun getServiceNotification(context: Context): Notification {
        return NotificationCompat.Builder(context, getSilentChannelID(context))
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText("Please wait...")
            .setProgress(100, 0, true)
            .setChannelId(getSilentChannelID(context))
            .build()
    }

    private fun getSilentChannelID(context: Context): String {
        createSilentChannel(context)
        // This must produce the same ID as createSilentChannel; the text is computed separately in
        // each place, so changing one breaks the match.
        return "Silent".uppercase(Locale.ENGLISH) + "Silent".uppercase(Locale.ENGLISH).hashCode()
    }

    private fun createSilentChannel(context: Context) {
        val channelID = "Silent".uppercase(Locale.ENGLISH) + "Silent".uppercase(Locale.ENGLISH)
            .hashCode()
        // Before O there are no channels, and the builder ignores the channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val description = "Silent".uppercase(Locale.ENGLISH) + " Notifications"
            val audioAttributes =
                AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM).build()
            val mChannel = NotificationChannel(
                channelID,
                "Silent".uppercase(Locale.ENGLISH),
                NotificationManager.IMPORTANCE_LOW
            )
            mChannel.enableLights(true)
            mChannel.enableVibration(false)
            mChannel.lightColor = Color.BLUE
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            mChannel.description = description
            mChannel.setShowBadge(true)
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    /**
     * From O, a service started with startForegroundService must call startForeground soon after
     * starting, or the system stops it.
     */
    fun startService(context: Context, intent: Intent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }
}
