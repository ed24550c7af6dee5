/*
 * Holds one homework summary as Gson reads it from JSON, with each property bound to its
 * snake_case key through @SerializedName.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable, so a HomeworkListModel holding these serializes whole; subjectId and timestamp are
 * Strings here, unlike HomeworkDetails.
 */
data class Homework(
    @SerializedName("description")
    val description: String,
    @SerializedName("due_on")
    val dueOn: String,
    @SerializedName("files_count")
    val filesCount: Int,
    @SerializedName("homework_id")
    val homeworkId: Int,
    @SerializedName("students")
    val students: Int,
    @SerializedName("subject_id")
    val subjectId: String,
    @SerializedName("subject_name")
    val subjectName: String,
    @SerializedName("submissions")
    val submissions: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("timestamp")
    val timestamp: String
): Serializable
