/*
 * Looks up and replace-inserts feed_file_item rows by feedFileId, and records a download's request
 * id and later its saved path and type. updateFiles finds rows only by request id, so that id must
 * be stored first.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.feed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FilesDAO {

    @Query("SELECT * FROM feed_file_item WHERE feedFileId = :feedFileId")
    suspend fun fileExist(feedFileId:String):FeedFilesItem

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFiles(feedFilesItem: FeedFilesItem)

    /**
     * Returns how many rows held that request id; 0 means none matched.
     */
    @Query("UPDATE feed_file_item SET internalPath = :internal_path ,fileType=:file_type WHERE downloadRequestId =:download_request_id")
    suspend fun updateFiles(
        feedId:String,
        internal_path:String,
        file_type:String,
        download_request_id:Long
                   ):Int
    /**
     * Every file with this name in the feed gets the id; the matched row count is returned.
     */
    @Query("UPDATE feed_file_item SET downloadRequestId = :download_request_id  WHERE fileName =:file_name and feedId=:feedId")
    suspend fun updateDownloadRequestId(
        feedId:String,
        download_request_id:Long,
        file_name:String
    ):Int

    @Query("UPDATE feed_file_item SET downloadRequestId = :download_request_id  WHERE fileName =:file_name and feedId=:feedId")
    suspend fun updateImageDownloadRequestId(
        feedId:String,
        download_request_id:Long,
        file_name:String
    ):Int
}
