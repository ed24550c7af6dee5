/*
 * Maps the homework record inside a details response, carrying the same keys as Homework plus
 * references_count.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

/**
 * Unlike Homework, subjectId and timestamp are Int here, so those JSON keys must hold numbers;
 * this type is not Serializable.
 */
data class HomeworkDetails(
    @SerializedName("description")
    val description: String,
    @SerializedName("due_on")
    val dueOn: String,
    @SerializedName("files_count")
    val filesCount: Int,
    @SerializedName("references_count")
    val referencesCount: Int,
    @SerializedName("homework_id")
    val homeworkId: Int,
    @SerializedName("students")
    val students: Int,
    @SerializedName("subject_id")
    val subjectId: Int,
    @SerializedName("subject_name")
    val subjectName: String,
    @SerializedName("submissions")
    val submissions: Int,
    @SerializedName("timestamp")
    val timestamp: Int,
    @SerializedName("title")
    val title: String
)
