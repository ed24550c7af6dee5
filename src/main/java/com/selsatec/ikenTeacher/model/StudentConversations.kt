/*
 * Same JSON keys as Student, but lastMessage is declared non-null and parents is List<Any>, so
 * Gson builds no Parents objects.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class StudentConversations(
    @SerializedName("avatar") val avatar: String,
    @SerializedName("last_message") val lastMessage: String,
    @SerializedName("name") val name: String,
    @SerializedName("new_message_count") val newMessageCount: Int,
    @SerializedName("parents") val parents: List<Any>,
    @SerializedName("user_id") val userId: Int,
)
