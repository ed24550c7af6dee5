/*
 * Maps one student row from JSON through Gson, using the SerializedName keys.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

/**
 * present and absent are separate flags, and nothing here keeps them mutually exclusive.
 */
data class StudentList(
    @SerializedName("absent")
    val absent: Boolean,
    @SerializedName("avatar")
    val avatar: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("present")
    val present: Boolean,
    @SerializedName("student_id")
    val studentId: Int,
    @SerializedName("user_id")
    val userId: Int
)
