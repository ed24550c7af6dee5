/*
 * Holds one schedule entry that Gson parses from JSON keys such as class_id and is_current_class;
 * all properties are read-only.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class Schedule(
    @SerializedName("class_id") val classId: Int,
    @SerializedName("class_name") val className: String,
    @SerializedName("order") val order: Int,
    @SerializedName("period") val period: String,
    @SerializedName("subject_name") val subjectName: String,
    @SerializedName("is_current_class") val isCurrentClass: Boolean
)
