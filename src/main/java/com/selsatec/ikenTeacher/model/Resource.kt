/*
 * Gson fills this immutable data class from a JSON resource object, reading each property from the
 * snake_case key in its SerializedName annotation; only youtubeUrl is typed nullable.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class Resource(
    @SerializedName("description") val description: String,
    @SerializedName("module_id") val moduleId: Int,
    @SerializedName("module_name") val moduleName: String,
    @SerializedName("order") val order: Int,
    @SerializedName("resource_id") val resourceId: Int,
    @SerializedName("resource_name") val resourceName: String,
    @SerializedName("type") val type: String,
    @SerializedName("url") val url: String,
    @SerializedName("youtube_url") val youtubeUrl: String? = null
)
