package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

/**
 * model based on api
 */
data class LiveClassResponseModel(
    @SerializedName("today") val todays: ArrayList<LiveClasses>,
    @SerializedName("scheduled") val scheduled: ArrayList<LiveClasses>,
    @SerializedName("history") val history: ArrayList<LiveClasses>
)
