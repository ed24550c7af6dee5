/*
 * Stores one file attached to a feed as a feed_file_item row, keyed by feedFileId.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.feed

import androidx.room.Entity

/**
 * This is the entity class with get set property
 */
@Entity(tableName = "feed_file_item", primaryKeys = ["feedFileId"]
    )
/**
 * feedId links the row to its feed_item. downloadRequestId and internalPath keep their defaults
 * until the FilesDAO update queries set them.
 */
data class FeedFilesItem(
    var feedId: String="",
    var fileType: String="",
    var fileName: String="",
    var fileIcon: String="",
    var fileUrl: String="",
    var internalPath: String="",
    var fileSize: Long=0,
var fileUuid:String?=null,
    var downloadRequestId:Long=0,
    var feedFileId:String=""
)
