/*
 * Maps one student's submission state from JSON through Gson, using the SerializedName keys.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

/**
 * timestamp is a Long here, so values beyond the 32-bit range parse, unlike in StudentDetails.
 */
data class Submission(
    @SerializedName("accepted")
    val accepted: Boolean,
    @SerializedName("avatar")
    val avatar: String,
    @SerializedName("files")
    val files: Int,
    @SerializedName("redo")
    val redo: Boolean,
    @SerializedName("rejected")
    val rejected: Boolean,
    @SerializedName("student_id")
    val studentId: Int,
    @SerializedName("student_name")
    val studentName: String,
    @SerializedName("timestamp")
    val timestamp: Long,
    @SerializedName("written")
    val written: Boolean
)
