/*
 * Room entity for download_table, whose parent, download_id and is_download columns are the ones
 * the download queries filter and update by.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.learn

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "download_table")
 data class DownloadItem (

    @ColumnInfo(name = "parent") var parentId: Long=0,

    var topicName:String="",

    var topicId:String="",

    var type:String="",

    var url:String="",

    var finalName:String="",

    var offlinePath:String="",

    @ColumnInfo(name = "download_id") var downloadId:Long=0,

    @ColumnInfo(name = "is_download") var isDownload:Boolean=false
) : Serializable {

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it; a copy has id 0
     * and is inserted as a new row.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

}
