/*
 * Downloads a DownloadItem through the system DownloadManager once storage permissions are
 * granted, then records it in the local database. The file name is the item's topic name plus the
 * URL's extension. The folder is chosen by MIME type: Generate.generatedFilepath asks getMimeType
 * for the type, creates the folders and returns the path. The item is changed in place (name,
 * path, download id) before it is inserted, so the stored row carries these values.
 */
package com.selsatec.ikenTeacher.extra

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap

import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseApplication
import com.selsatec.ikenTeacher.data.datamanager.DataManager
import com.selsatec.ikenTeacher.data.roomdatabase.learn.DownloadItem

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale

object DownloadHelper {

    /**
     * Runs the rest asynchronously after Dexter's permission check; the caller gets no result or
     * callback.
     */
    fun downloadFile(item: DownloadItem, activity: Activity) {
        Dexter
            .withActivity(activity)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // If any permission is denied, nothing is downloaded or stored and nothing
                    // reports it.
                    if (report.areAllPermissionsGranted()) {
                        // The extension comes from the url's last path segment, from its last
                        // '.' with the dot; a segment without one adds none. For example, topicName
                        // "Algebra" with url ".../notes.pdf" gives "Algebra.pdf".
                        val urlFileName = Uri.parse(item.url).lastPathSegment.orEmpty()
                        val finalFileName =
                            item.topicName + urlFileName.substring(
                                urlFileName.lastIndexOf('.').takeIf { it >= 0 } ?: urlFileName.length,
                                urlFileName.length
                            )
                        // The folder path already ends in "/", so the name is appended directly,
                        // e.g. ".../Documents/<app_name>/Other Files/Algebra.pdf".
                        val file =
                            File(Generate.generatedFilepath(item.url, activity) + finalFileName)
                        item.finalName = finalFileName
                        item.offlinePath = file.absolutePath
                        // The destination is a file URI, so the download manager writes straight
                        // to the path saved in offlinePath.
                        val request: DownloadManager.Request =
                            DownloadManager.Request(Uri.parse(item.url))
                                .setTitle(finalFileName)
                                .setDescription("Downloading...")
                                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                                .setDestinationUri(Uri.fromFile(file))
                                .setAllowedOverMetered(true)
                                .setAllowedOverRoaming(true)
                        // The service comes from the application object, not the activity, so it
                        // does not depend on the activity's lifetime.
                        val downloadManager: DownloadManager =
                            BaseApplication.SINGLETON_INSTANCE
                                .getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

                        val downloadId = downloadManager.enqueue(request)
                        // The id returned by enqueue is kept on the item so the stored row can be
                        // matched to this download later.
                        item.downloadId = downloadId

                        // The insert runs on the io scheduler to keep database work off the main
                        // thread; nothing is done with its result.
                        Observable
                            .fromCallable {
                                DataManager
                                    .instance
                                    .database
                                    .downloadDataDao
                                    .insert(item)
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken,
                ) {
                    // Carries on to the system permission dialog without showing the user a
                    // rationale first.
                    token.continuePermissionRequest()
                }
            })
            .onSameThread()
            .check()
    }

    /**
     * Builds and creates the download folder <Documents>/<app_name>/<type>/ on shared storage.
     */
    object Generate {
        private var appDirectory: File? = null
        private var typeDirectory: File? = null
        /**
         * Read once, when Generate is first used; later mounts or unmounts are not seen.
         */
        private val isSDCardPresent: Boolean = Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED
        )

        /**
         * The path is returned even if storage is not mounted or mkdir fails. For a URL ending
         * ".mp4", getMimeType gives "video/mp4", which selects "Video" and returns
         * ".../Documents/<app_name>/Video/".
         */
        fun generatedFilepath(url: String, context: Context): String {
            val type = if (getMimeType(url, context).contains("video", true)) {
                Constants.VIDEOS
            } else if (getMimeType(url, context).contains("image", true)) {
                Constants.IMAGES
            } else {
                Constants.OTHER_FILES
            }
            // The two fields are set only when storage is mounted; otherwise they keep their
            // earlier values, which may be null.
            if (isSDCardPresent) {
                appDirectory = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)?.absolutePath +
                            "/" + BaseApplication.SINGLETON_INSTANCE.getString(R.string.app_name))
                typeDirectory = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)?.absolutePath +
                            "/" + BaseApplication.SINGLETON_INSTANCE.getString(R.string.app_name) + "/" + type)
            }
            // mkdir creates one level only, so the app folder must exist before the type folder
            // inside it.
            if (appDirectory?.exists() == false)
                appDirectory?.mkdir()

            if (typeDirectory?.exists() == false)
                typeDirectory?.mkdir()

            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)?.absolutePath +
                    "/" + BaseApplication.SINGLETON_INSTANCE.getString(R.string.app_name) + "/" + type + "/"
        }
    }


    /**
     * Returns the MIME type as text, never null; any missing type becomes "null".
     */
    fun getMimeType(url: String, context: Context): String {
        val type: String
        val file = File(url)
        val fileUri = Uri.fromFile(file)
        if (fileUri.scheme == "content") {
            val cr = context.contentResolver
            type = cr.getType(fileUri).toString()
        } else {
            // An unknown or missing extension makes getMimeTypeFromExtension return null, which
            // gives "null". The caller then matches neither "video" nor "image" and uses
            // "Other Files".
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())
            // The extension is lowercased first, so "NOTES.PDF" and "notes.pdf" both look up
            // "pdf".
            type = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(fileExtension.lowercase(Locale.getDefault()))
                ?: "null"
        }
        return type
    }

}
