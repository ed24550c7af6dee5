package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

/**
 * model based on api
 */
data class LiveClasses(
    @SerializedName("color") val color: String,
    @SerializedName("description") val description: String,
    @SerializedName("duration") val duration: Int,
    @SerializedName("live_class_id") val liveClassId: Int,
    @SerializedName("name") val name: String,
    @SerializedName("starts_at") val startsAt: String,
    @SerializedName("subject_id") val subjectId: Int,
    @SerializedName("subject_name") val subjectName: String,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("can_start") val canStart: Boolean

)
