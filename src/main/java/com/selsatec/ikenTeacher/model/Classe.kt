/*
 * Holds one class read by Gson: its id, a separate cms_class_id, its name and a class-teacher
 * flag.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class Classe(
    @SerializedName("class_id")
    val classId: Int,
    @SerializedName("class_name")
    val className: String,
    @SerializedName("is_class_teacher_of")
    val isClassTeacherOf: Boolean,
    @SerializedName("cms_class_id")
    val cmsClassId: Int
)
