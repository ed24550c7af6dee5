package com.selsatec.ikenTeacher.data.roomdatabase.feed

import androidx.room.Embedded
import androidx.room.Relation

/**
 * This class is used to map one-to-many relation with the already created entities
 */
data class FeedsFilesRelation(
        @Embedded
    val feedItem:FeedItem,
    @Relation(
        parentColumn = "feedId",
        entityColumn = "feedId"
    )
    val fileList:List<FeedFilesItem>?
    )
