/*
 * Holds a labelled attendance summary of absent, present and total counts; unlike Attendance, it
 * has no can_take_attendance flag.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class AttendanceTimeTable(

    @SerializedName("absent")
    val absent: Int,

    @SerializedName("label")
    val label: String,

    @SerializedName("present")
    val present: Int,

    @SerializedName("total")
    val total: Int
)
