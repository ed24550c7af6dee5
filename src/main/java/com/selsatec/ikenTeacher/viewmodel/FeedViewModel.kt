/*
 * Fetches teacher, school and homework feeds, posts feed text and attachments, and sends
 * file-access logs through the remote client that BaseViewModel supplies. Each outcome is
 * published to its own LiveData as a Result. Every network call runs in viewModelScope. A thrown
 * exception is turned into the error Result from ApiResponseHandle and does not propagate to the
 * caller. Feed and file rows are cached in Room, inserted only when no matching row exists, and
 * read back by class and teacher id. The timestamp that saveRefreshTime stores is sent as
 * lastSyncedAt on the two feed fetches.
 */
package com.selsatec.ikenTeacher.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selsatec.ikenTeacher.base.BaseViewModel
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.remote.ApiResponse
import com.selsatec.ikenTeacher.data.remote.ApiResponseHandle
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedFilesItem
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedItem
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedsFilesRelation
import com.selsatec.ikenTeacher.data.roomdatabase.learn.DownloadItem
import com.selsatec.ikenTeacher.extra.Constants
import com.selsatec.ikenTeacher.model.AddFeedTextData
import com.selsatec.ikenTeacher.model.HomeworkListModel
import com.selsatec.ikenTeacher.model.TeacherFeedDetailModel
import java.io.File
import java.text.SimpleDateFormat
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response

class FeedViewModel : BaseViewModel() {

    val mTeacherFeedData = MutableLiveData<Result<TeacherFeedDetailModel>?>()
    val mSchoolFeedData = MutableLiveData<Result<TeacherFeedDetailModel>?>()
    val mHomeWorkData = MutableLiveData<Result<HomeworkListModel>?>()
    val mAddFeedTextData = MutableLiveData<Result<AddFeedTextData>?>()
    val mAddFeedFileData = MutableLiveData<Result<Any>?>()
    val mSetBack = MutableLiveData<Boolean>()
    var mSendFeedLog = MutableLiveData<Result<Any>?>()

    /**
     * Holds the cached feeds joined with their files for the current class and teacher, filled by
     * getSchoolTeacherFeedOfflineData.
     */
    var mSchoolTeacherOfflineFeedData = MutableLiveData<List<FeedsFilesRelation>>()


    fun getTeacherFeedData() {
        viewModelScope.launch {
            try {
                // A stored value of 0 is sent as null, so the request carries no sync time. Any
                // other value is the seconds count written by saveRefreshTime.
                val time: Long? = if (refreshTime == 0L) null else refreshTime
                val remote = getRemote()
                val res = remote.getTeacherFeedData(classId = classId, lastSyncedAt = time)
                // responseHttp turns the Retrofit Response into the Result posted here; only
                // exceptions reach the catch branch.
                mTeacherFeedData.value = ApiResponseHandle().responseHttp(res)
            } catch (e: Exception) {
                mTeacherFeedData.value = ApiResponseHandle().internetServerError(e)
            }
        }
    }

    fun getSchoolFeedData() {
        viewModelScope.launch {
            try {
                val time: Long? = if (refreshTime == 0L) null else refreshTime
                val remote = getRemote()
                val res = remote.getSchoolFeedData(classId = classId, lastSyncedAt = time)
                mSchoolFeedData.value = ApiResponseHandle().responseHttp(res)
            } catch (e: Exception) {
                mSchoolFeedData.value = ApiResponseHandle().internetServerError(e)
            }
        }
    }

    /**
     * Returns Room's LiveData directly, with no coroutine, so observers get updates whenever the
     * download rows for this teacher change.
     */
    fun getDownloadData(): LiveData<List<DownloadItem>> {
        return database.downloadDataDao.getDownLoadFiles(teacherId.toLong())
    }

    /**
     * Unlike the feed fetches, this request sends no lastSyncedAt.
     */
    fun getHomeWorkData() {
        viewModelScope.launch {
            try {
                val remote = getRemote()
                val res = remote.getHomeWorkData(classId = classId)
                mHomeWorkData.value = ApiResponseHandle().responseHttp(res)
            } catch (e: Exception) {
                mHomeWorkData.value = ApiResponseHandle().internetServerError(e)
            }
        }
    }

    /**
     * The classId parameter shadows the inherited property, so this request uses the caller's
     * value, not the view model's current class.
     */
    fun addTextFeedData(classId: Int, message: String, attachmentCount: Int) {
        viewModelScope.launch {
            try {
                val remote = getRemote()
                // has_attachments carries the attachment count itself, not a flag; for example, 3
                // attachments send 3.
                val jsonObject = getJsonProperty(
                    Pair("class_id", classId),
                    Pair("message", message),
                    Pair("has_attachments", attachmentCount)
                )

                val res = remote.addTextFeedData(jsonObject = jsonObject)
                mAddFeedTextData.value = ApiResponseHandle().responseHttp(res)
            } catch (e: Exception) {
                mAddFeedTextData.value = ApiResponseHandle().internetServerError(e)
            }
        }
    }


    /**
     * Here classId is the inherited property, because there is no parameter of that name. The
     * three form fields are built once, before the coroutine starts.
     */
    fun addFileFeedData(feedId: Int, unique: String, listFile: ArrayList<String>) {
        val mFeedId = MultipartBody.Part.createFormData("feed_id", feedId.toString())
        val mUniqueIdentifier = MultipartBody.Part.createFormData("unique_identifier", unique)
        val mClassId = MultipartBody.Part.createFormData("class_id", classId.toString())


        viewModelScope.launch {
            try {
                val response: Response<ApiResponse<AddFeedTextData>>
                // Exactly one path uses the single-file endpoint, with the file under "file". Any
                // other count, including zero, uses the multi endpoint. For example, 3 paths give
                // a list of 6 parts: feed_id, unique_identifier, class_id, then three "files[]"
                // parts. An empty list sends only the three fields.
                if (listFile.size == 1) {
                    val file = File(listFile[0])
                    // The wildcard media type means no per-file content type is sent. The file is
                    // read when the request body is written, so the path must still exist at
                    // upload time.
                    val requestFile: RequestBody = file.asRequestBody(("*/*").toMediaTypeOrNull())

                    val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", file.name, requestFile)
                    response = getRemote().addFileFeedData(
                        file = body,
                        feedId = mFeedId,
                        uniqueIdentifier = mUniqueIdentifier,
                        classId = mClassId
                    )
                } else {
                    val mMultiFileList = ArrayList<MultipartBody.Part>()
                    mMultiFileList.add(mFeedId)
                    mMultiFileList.add(mUniqueIdentifier)
                    mMultiFileList.add(mClassId)
                    listFile.forEach {
                        val mFile = File(it)
                        val rFile: RequestBody = mFile.asRequestBody(("*/*").toMediaTypeOrNull())
                        val mMultiPartFile: MultipartBody.Part =
                            MultipartBody.Part.createFormData("files[]", mFile.name, rFile)
                        mMultiFileList.add(mMultiPartFile)
                    }
                    response = getRemote().addFileFeedMultiData(file = mMultiFileList)
                }

                mAddFeedFileData.value = ApiResponseHandle().responseHttp(response)
            } catch (e: Exception) {
                mAddFeedFileData.value = ApiResponseHandle().internetServerError(e)
            }

        }
    }

    fun sendFeedFileLog(feedId: Int, feedFileId: String, fileSize: Int, fileUrl: String, fileType: String) {
        viewModelScope.launch {
            try {
                // Unlike the other requests, this one passes TYPE_LOG to getRemote.
                val remote = getRemote(Constants.TYPE_LOG)
                // user_id and feed_id are sent as strings, student_id as 0, and file_size widened
                // to Long. created_at is in milliseconds, unlike the seconds value saved by
                // saveRefreshTime. created_date uses the device's default locale and time zone.
                val jsonObject = getJsonProperty(
                    Pair("user_id", teacherId.toString()),
                    Pair("student_id", 0),
                    Pair("feed_id", feedId.toString()),
                    Pair("feed_file_id", feedFileId),
                    Pair("file_size", fileSize.toLong()),
                    Pair("file_url", fileUrl),
                    Pair("file_type", fileType),
                    Pair("created_at", System.currentTimeMillis()),
                    Pair(
                        "created_date",
                        SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())
                    )
                )

                val res = remote.sendFeedFileLog(jsonObject)
                mSendFeedLog.value = ApiResponseHandle().responseHttp(res)
            } catch (e: Exception) {
                mSendFeedLog.value = ApiResponseHandle().internetServerError(e)
            }
        }
    }

    fun insertFeed(feedItem: FeedItem) {
        viewModelScope.launch {
            // The feed is inserted only when feedExist finds no row for this feed, teacher and
            // class pair; an existing row is left unchanged.
            val existingFeed = database.feedDAO
                .feedExist(feedItem.feedId, teacherId.toLong(), classId.toLong())
            existingFeed ?: let {
                database.feedDAO.insertFeed(feedItem)
            }

        }
    }

    fun insertFeedFile(feedFilesItem: FeedFilesItem) {
        viewModelScope.launch {
            // Existence is checked by feedFileId alone, with no teacher or class, so a file id
            // already stored is never inserted again.
            val existingFile = database.filesDAO.fileExist(feedFilesItem.feedFileId)
            existingFile ?: let {
                database.filesDAO.insertFiles(feedFilesItem)
            }

        }
    }

    fun getSchoolTeacherFeedOfflineData() {
        viewModelScope.launch {
            // Replaces the whole list on each call rather than merging with the previous value.
            mSchoolTeacherOfflineFeedData.value =
                database.feedsAndFilesDAO
                    .getSchoolTeacherFeedFile(classId.toLong(), teacherId.toLong())
        }
    }

    fun saveRefreshTime() {
        // Stores seconds, not milliseconds; for example, 1,700,000,000,123 ms is saved as
        // 1,700,000,000.
        preference.putLong("Refresh", System.currentTimeMillis() / 1000)
    }

    /**
     * Read from preferences on every access, so a fetch made after saveRefreshTime sends the new
     * value.
     */
    private val refreshTime: Long
        get() = preference.getLong("Refresh")
}
