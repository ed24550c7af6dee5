/*
 * Holds one parent entry read by Gson from snake_case JSON keys; only lastMessage may be null, for
 * example when no message exists.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class Parents(
    @SerializedName("parent_one_user_id") val parentOneUserId: Long,
    @SerializedName("parent_one_id") val parentOneId: Long,
    @SerializedName("parent_one_name") val parentOneName: String,
    @SerializedName("parent_one_relation") val parentOneRelation: String,
    @SerializedName("avatar") val avatar: String,
    @SerializedName("last_message") val lastMessage: String?,
    @SerializedName("new_message_count") val newMessageCount: Int,
)
