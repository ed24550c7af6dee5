/*
 * Stores download rows grouped by parent id: inserts replace on a primary-key clash, lists come
 * back ordered by generated id as LiveData or as a plain list, and updates and deletes return the
 * number of rows they touched.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.learn

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DownloadDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(downloadItem: DownloadItem)


    @Query("select * from download_table where parent = :parentId ORDER BY ID asc")
    fun getDownLoadFiles(parentId: Long):LiveData<List<DownloadItem>>

    @Query("select * from download_table where parent = :parentId ORDER BY id asc")
    fun getDownLoadFilesService(parentId: Long):List<DownloadItem>


    /**
     * Matches download_id only, so every row sharing it changes, whatever its parent.
     */
    @Query("UPDATE download_table SET is_download = :isDownload WHERE download_id = :id")
    fun updateDownloadStatus(id:Long, isDownload:Boolean):Int

    @Query("DELETE FROM download_table WHERE download_id = :id and parent=:parentId")
    fun deleteRecord(id: Long, parentId: Long):Int

}
