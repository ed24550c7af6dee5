package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

/**
 * model based on api
 */
data class LiveClassStartCredentialsResponseModel(
    @SerializedName("live_class") val liveClass: LiveClass
)
