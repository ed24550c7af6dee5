/*
 * Holds three Boolean login flags that Gson maps from the keys can_login, has_password and
 * otp_sent.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class CanLoginBean(

    @SerializedName("can_login")
    val canLogin: Boolean,

    @SerializedName("has_password")
    val hasPassword: Boolean,

    @SerializedName("otp_sent")
    val otpSent: Boolean
)
