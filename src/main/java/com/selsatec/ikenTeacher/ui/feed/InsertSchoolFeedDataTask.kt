/*
 * Copies a list of Feed models into FeedItem rows, and their attached images, videos and other
 * files into FeedFilesItem rows, all through the fragment's mFeedViewModel. Each feed row is
 * tagged with the view model's current class and teacher ids and the feedType given to the
 * constructor. After every insert is issued, run waits, then on the main thread hides the loading
 * indicator, records the refresh time and reloads the offline feed data for display.
 */
package com.selsatec.ikenTeacher.ui.feed

import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedFilesItem
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedItem
import com.selsatec.ikenTeacher.model.Feed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class InsertSchoolFeedDataTask (
    private val fragment: FeedFragment,
    private val data: ArrayList<Feed>,
    private val feedType: Int
) {

    /**
     * Entries are processed in list order; an empty list goes straight to the delay and the
     * main-thread reload.
     */
    suspend fun run() {
        for (feed in data) {
            val feedItem = FeedItem()
            // classId and teacherId are read from the view model on every iteration and converted
            // to Long for the row.
            feedItem.classId = fragment.mFeedViewModel.classId.toLong()
            feedItem.teacherId = fragment.mFeedViewModel.teacherId.toLong()
            feedItem.description = feed.description
            feedItem.title = feed.title
            feedItem.subTitle = feed.subTitle
            feedItem.timeStamp = feed.timestamp
            // feedId is stored as a string, and every file row below copies this same string so
            // its files link back to this feed.
            feedItem.feedId = feed.feedId.toString()
            feedItem.feedType = feedType

            // The feed row is inserted before its files, and the file rows reuse this feedItem's
            // feedId.
            fragment.mFeedViewModel.insertFeed(feedItem = feedItem)
            // Images sit one level deeper (files.images.images) than videos and others; a null at
            // any of the three levels skips image rows only.
            if (feed.files != null) {
                if (feed.files!!.images != null) {
                    if (feed.files!!.images!!.images != null) {
                        for (image in feed.files!!.images!!.images!!) {
                            val feedFilesItem = FeedFilesItem()
                            feedFilesItem.feedId = feedItem.feedId
                            // For images the fileName column receives the MIME type, and no
                            // fileIcon is set, unlike videos and others.
                            feedFilesItem.fileName = image.mimeType
                            feedFilesItem.fileUrl = image.url
                            feedFilesItem.fileType = "Image"
                            feedFilesItem.fileUuid = image.fileUuid
                            feedFilesItem.fileSize = image.fileSize.toLong()
                            feedFilesItem.feedFileId = image.feedFileId.toString()
                            fragment.mFeedViewModel.insertFeedFile(feedFilesItem = feedFilesItem)
                        }
                    }
                }


            }
            // Videos and others each have their own null guard, so a missing category does not
            // stop the rest from being stored.
            if (feed.files != null) {
                if (feed.files!!.videos != null) {
                    for (video in feed.files!!.videos!!) {
                        val feedFilesItem = FeedFilesItem()
                        feedFilesItem.feedId = feedItem.feedId
                        feedFilesItem.fileName = video.fileName
                        feedFilesItem.fileUrl = video.fileUrl
                        feedFilesItem.fileIcon = video.fileIcon
                        feedFilesItem.fileUuid = video.fileUuid
                        feedFilesItem.fileType = "Video"
                        feedFilesItem.fileSize = video.fileSize.toLong()
                        feedFilesItem.feedFileId = video.feedFileId.toString()
                        fragment.mFeedViewModel.insertFeedFile(feedFilesItem = feedFilesItem)
                    }
                }


            }
            // Other files are tagged "Other", giving three fileType values in all: "Image",
            // "Video" and "Other".
            if (feed.files != null) {
                if (feed.files!!.others != null) {
                    for (doc in feed.files!!.others!!) {
                        val feedFilesItem = FeedFilesItem()
                        feedFilesItem.feedId = feedItem.feedId
                        feedFilesItem.fileName = doc.fileName
                        feedFilesItem.fileUrl = doc.fileUrl
                        feedFilesItem.fileIcon = doc.fileIcon
                        feedFilesItem.fileUuid = doc.fileUuid
                        feedFilesItem.fileType = "Other"
                        feedFilesItem.fileSize = doc.fileSize.toLong()
                        feedFilesItem.feedFileId = doc.feedFileId.toString()
                        fragment.mFeedViewModel.insertFeedFile(feedFilesItem = feedFilesItem)
                    }
                }


            }

        }
        // Waits one second after issuing every insert before the UI work and the reload of offline
        // data.
        delay(1000)
        // Hiding the loader and reloading run on the main dispatcher because run itself may be
        // invoked from a background dispatcher.
        withContext(Dispatchers.Main) {
            fragment.mBaseContext.hideLoading()
            fragment.mFeedViewModel.saveRefreshTime()
            fragment.mFeedViewModel.getSchoolTeacherFeedOfflineData()
        }
    }

}
