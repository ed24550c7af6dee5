/*
 * Pairs one Attendance summary with StudentList entries from the JSON keys attendance and
 * students.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class AttendanceOverviewDetails(

    @SerializedName("attendance")
    val attendance: Attendance,

    @SerializedName("students")
    val students: ArrayList<StudentList>
)
