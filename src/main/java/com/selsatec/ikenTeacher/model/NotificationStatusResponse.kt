/*
 * Carries two notification settings flags. As a plain class, it gets no generated equals, toString
 * or copy.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

class NotificationStatusResponse(
    @field:SerializedName("promotional_notifications")
    val promotionalNotifications: Boolean = false,
    @field:SerializedName("iken_notifications")
    val ikenNotifications: Boolean = false
)
