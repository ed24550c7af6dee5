/*
 * Gson model of the zoom block in the login response. Every field defaults to null, so absent keys
 * leave nulls.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class Zoom(
    @SerializedName("sdk_key")
    val sdkKey: String? = null,
    @SerializedName("sdk_secret")
    val sdkSecret: String? = null,
    @SerializedName("user_name")
    val userName: String? = null,
    @SerializedName("password")
    val password: String? = null
)
