package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

/**
 * model based on api
 */
data class LiveClass(
    @SerializedName("code") val code: String,
    @SerializedName("password") val password: String
)
