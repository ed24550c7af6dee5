/*
 * Gson maps the email, school_id and school_name JSON keys into this data class.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class School(
    @SerializedName("email") val email: String,
    @SerializedName("school_id") val schoolId: String,
    @SerializedName("school_name") val schoolName: String
)
