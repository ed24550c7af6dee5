/*
 * Pairs an AttendanceTimeTable summary with Schedule entries from the JSON keys attendance and
 * schedules.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class AttendanceTimeTableModel(
    @SerializedName("attendance")
    val attendance: AttendanceTimeTable,

    @SerializedName("schedules")
    val schedules: ArrayList<Schedule>
)
