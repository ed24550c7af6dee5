/*
 * Describes one attachment by name, size, type and URL; uniqueIdentifier is Any, so Gson keeps
 * whatever JSON value arrives there untyped.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class File(
    @SerializedName("file_name")
    val fileName: String,
    @SerializedName("file_size")
    val fileSize: Int,
    @SerializedName("file_type")
    val fileType: String,
    @SerializedName("file_url")
    val fileUrl: String,
    @SerializedName("unique_identifier")
    val uniqueIdentifier: Any
)
