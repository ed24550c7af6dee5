/*
 * Wraps the chat_requests JSON array as an ArrayList of ChatRequest items for Gson.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class ChatRequestModel(
    @SerializedName("chat_requests")
    val chatRequests: ArrayList<ChatRequest>
)
