/*
 * Gson model of the signed-in user's profile as sent by the server; each SerializedName maps a
 * snake_case JSON key to its property. email is the only nullable field, so PasswordActivity
 * stores an empty string in its place.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("teacher_id")
    val teacherId: Int,
    @SerializedName("mobile_no")
    val mobileNo: String,
    @SerializedName("email")
    val email: String?,
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("last_name")
    val lastName: String,
    @SerializedName("address")
    val address: String,
    @SerializedName("sex")
    val sex: String,
    @SerializedName("dob")
    val dob: String,
    @SerializedName("avatar")
    val avatar: String,
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("profile_completion")
    val profileCompletion: Int
)
