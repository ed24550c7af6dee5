/*
 * Wraps the Student entries mapped from the JSON key students.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class ChatContactsModel(
    @SerializedName("students")
    val students: ArrayList<Student>
)
