/*
 * Maps one student's submission entry from JSON through Gson, binding each property to the key in
 * its SerializedName annotation.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

/**
 * Unlike Submission, timestamp is an Int here, so its JSON value must fit 32 bits;
 * student_submission_id is also read here.
 */
data class StudentDetails(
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
    val timestamp: Int,
    @SerializedName("written")
    val written: Boolean,
    @SerializedName("student_submission_id")
    val submissionId: Int
)
