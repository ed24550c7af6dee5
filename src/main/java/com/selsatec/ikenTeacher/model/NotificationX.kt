/*
 * Holds one notification inside a group, with sender and receiver given as integer ids.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class NotificationX(
    @field:SerializedName("body")
    val body: Any,
    @field:SerializedName("id")
    val id: Int,
    @field:SerializedName("message")
    val message: String,
    @field:SerializedName("receiver")
    val receiver: Int,
    @field:SerializedName("seen_at")
    val seenAt: Any,
    @field:SerializedName("sender")
    val sender: Int,
    @field:SerializedName("title")
    val title: String
)
