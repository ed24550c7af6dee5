/*
 * Describes one searchable resource with its subject and chapter, read by Gson from snake_case
 * keys.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

/**
 * uniqueKey has no SerializedName, so Gson matches it by its own name; being var, it can be set
 * after parsing.
 */
data class ReferenceResource(
    @SerializedName("chapter_id") val chapterId: Int,
    @SerializedName("chapter_name") val chapterName: String,
    @SerializedName("resource_id") val resourceId: Int,
    @SerializedName("resource_name") val resourceName: String,
    @SerializedName("resource_type") val resourceType: String,
    @SerializedName("subject_id") val subjectId: Int,
    @SerializedName("subject_name") val subjectName: String,
    var uniqueKey: String,
)
