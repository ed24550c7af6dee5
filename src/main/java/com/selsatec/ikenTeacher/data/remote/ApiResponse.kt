package com.selsatec.ikenTeacher.data.remote

import com.google.gson.annotations.SerializedName

/**
 * The envelope of every API reply.
 */
data class ApiResponse<T>(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("data")
    val data: T? = null
)
