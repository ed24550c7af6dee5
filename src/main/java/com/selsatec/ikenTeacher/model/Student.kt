/*
 * Gson maps one student entry into this class, including nested Parents objects and a lastMessage
 * that may be null.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class Student(
    @SerializedName("avatar") val avatar: String,
    @SerializedName("last_message") val lastMessage: String?,
    @SerializedName("name") val name: String,
    @SerializedName("new_message_count") val newMessageCount: Int,
    @SerializedName("parents") val parents: List<Parents>,
    @SerializedName("user_id") val userId: Int,
)
