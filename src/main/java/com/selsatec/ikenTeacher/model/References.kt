/*
 * Holds one resource reference with its URL and subject and chapter names, read by Gson from
 * snake_case keys, without subject or chapter ids.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class References(
    @SerializedName("resource_id") val resourceId: Int,
    @SerializedName("resource_name") val resourceName: String,
    @SerializedName("resource_type") val resourceType: String,
    @SerializedName("resource_url") val resourceUrl: String,
    @SerializedName("subject_name") val subjectName: String,
    @SerializedName("chapter_name") val chapterName: String,
)
