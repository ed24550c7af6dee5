/*
 * Maps one subject's code, numeric id and name from JSON through Gson, using the SerializedName
 * keys.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class Subject(
    @SerializedName("subject_code")
    val subjectCode: String,
    @SerializedName("subject_id")
    val subjectId: Int,
    @SerializedName("subject_name")
    val subjectName: String
)
