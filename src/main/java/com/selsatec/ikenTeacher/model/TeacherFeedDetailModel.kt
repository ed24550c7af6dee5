/*
 * Pairs feed_count, read from JSON rather than counted from feeds, with a feeds list that is null
 * when missing.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class TeacherFeedDetailModel(
    @SerializedName("feed_count")
    val feedCount: Int,
    @SerializedName("feeds")
    val feeds: ArrayList<Feed>? = null
)
