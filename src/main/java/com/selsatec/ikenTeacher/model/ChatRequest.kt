/*
 * Holds one chat request as Gson reads it from JSON.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

/**
 * Parents elements are Any, so Gson yields untyped maps, strings or doubles for them.
 */
data class ChatRequest(
    @SerializedName("avatar")
    val avatar: String,
    @SerializedName("chat_request_id")
    val chatRequestId: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("parents")
    val parents: List<Any>,
    @SerializedName("request_status")
    val requestStatus: String,
    @SerializedName("user_id")
    val userId: Int
)
