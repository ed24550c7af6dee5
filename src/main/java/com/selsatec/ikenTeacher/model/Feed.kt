/*
 * Holds one feed post read by Gson; files, which groups attachments through Files, and seen are
 * nullable, so a post may lack attachments or a seen value.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class Feed(
    @SerializedName("description")
    val description: String,
    @SerializedName("feed_id")
    val feedId: Int,
    @SerializedName("files")
    val files: Files? = null,
    @SerializedName("seen")
    val seen: String? = null,
    @SerializedName("sender_id")
    val senderId: Int,
    @SerializedName("sub_title")
    val subTitle: String,
    @SerializedName("timestamp")
    val timestamp: Long,
    @SerializedName("title")
    val title: String
)
