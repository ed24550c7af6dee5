package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

/**
 * Mode based on  api
 */
data class Images(
    @SerializedName("image_count")
    val imageCount: Int,
    @SerializedName("images")
    val images: List<Image>? = null)
