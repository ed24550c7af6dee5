/*
 * Holds one chat message decoded by Gson, with each JSON key bound to its property by a
 * field-level SerializedName.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class Message(
    @field:SerializedName("is_mine")
    val isMine: Boolean,
    @field:SerializedName("message")
    val message: String,
    @field:SerializedName("message_id")
    val messageId: Int,
    @field:SerializedName("seen_at")
    val seenAt: Long? = null,
    @field:SerializedName("timestamp")
    val timestamp: Long? = null
)
