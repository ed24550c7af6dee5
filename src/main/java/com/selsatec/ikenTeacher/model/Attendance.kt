/*
 * Holds attendance counts and a label that Gson maps from snake_case JSON keys, plus a
 * can_take_attendance Boolean flag.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class Attendance(
    @SerializedName("label")
    val label: String,

    @SerializedName("absent")
    val absent: Int,

    @SerializedName("present")
    val present: Int,

    @SerializedName("total")
    val total: Int,

    @SerializedName("can_take_attendance")
    val canTakeAttendance: Boolean
)
