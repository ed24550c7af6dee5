package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

/**
 * Model based on api
 */
data class LoginResponse(
    @SerializedName("classes")
    val classes: List<Classe>,
    @SerializedName("device")
    val device: Device,
    @SerializedName("school")
    val school: School,
    @SerializedName("user")
    val user: User,
    @SerializedName("zoom")
    val zoom: Zoom? = null)
