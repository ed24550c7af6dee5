/*
 * Groups attachments into images, others and videos, all nullable; others and videos both use
 * OtherVideo.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class Files(
    @SerializedName("images")
    val images: Images? = null,
    @SerializedName("others")
    val others: List<OtherVideo>? = null,
    @SerializedName("videos")
    val videos: List<OtherVideo>? = null
)
