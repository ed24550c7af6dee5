/*
 * Wraps the list found under the "messages" key, which may be null.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class MessageListResponse(
    @field:SerializedName("messages")
    val messages: List<Message>? = null
)
