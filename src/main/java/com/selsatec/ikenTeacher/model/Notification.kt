/*
 * Groups notifications under one label, pairing the group name with its NotificationX entries.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class Notification(
    @field:SerializedName("group")
    val group: String,
    @field:SerializedName("notifications")
    val notifications: ArrayList<NotificationX>
)
