/*
 * Describes one file as JSON gives it: MIME type, URL, UUID, size in an Int, and a feed file id
 * held as Long.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class Image(
    @SerializedName("mime_type")
    val mimeType: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("feed_file_id")
    val feedFileId: Long,
    @SerializedName("file_size")
    val fileSize: Int,
    @SerializedName("file_uuid")
    val fileUuid: String
)
