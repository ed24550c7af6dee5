/*
 * Top-level response holding notification groups under the "notifications" key.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class NotificationListResponse(
    @field:SerializedName("notifications")
    val notifications: ArrayList<Notification>
)
