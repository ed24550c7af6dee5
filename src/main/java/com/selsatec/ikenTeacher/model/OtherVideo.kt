/*
 * Describes one downloadable feed file with its server metadata and a local path.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class OtherVideo(
    @field:SerializedName("file_icon")
    val fileIcon: String,
    @field:SerializedName("file_name")
    val fileName: String,
    @field:SerializedName("file_size")
    val fileSize: Int,
    @field:SerializedName("file_url")
    val fileUrl: String,
    @field:SerializedName("file_uuid")
    val fileUuid: String,
    @field:SerializedName("feed_file_id")
    val feedFileId: Long,
    var offlinePath: String = ""
)
