/*
 * Binds one student's homework entry from JSON: attached files, the student's details, and the
 * written text.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class HomeworkDetailModel(
    @SerializedName("files")
    val files: List<File>,
    @SerializedName("student")
    val student: StudentDetails,
    @SerializedName("writing")
    val writing: String
)
