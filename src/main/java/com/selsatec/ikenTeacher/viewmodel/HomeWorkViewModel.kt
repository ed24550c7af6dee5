/*
 * Runs a teacher's homework requests: creating a homework, uploading its files and references,
 * loading homework and per-student details, and accepting or sending back a submission. Each
 * method launches a coroutine in viewModelScope, calls the API from getRemote(), and posts the
 * outcome to its own LiveData. Responses go through ApiResponseHandle().responseHttp, and thrown
 * exceptions go through internetServerError, so observers get a Result in both cases. The methods
 * share no state, so callers pass in the ids that earlier responses return, such as the homework
 * id for uploads.
 */
package com.selsatec.ikenTeacher.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.selsatec.ikenTeacher.base.BaseViewModel
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.remote.ApiResponseHandle
import com.selsatec.ikenTeacher.model.AddHomeworkModel
import com.selsatec.ikenTeacher.model.HomeworkDetailModel
import com.selsatec.ikenTeacher.model.HomeworkDetailsResponseModel

import java.io.File

import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class HomeWorkViewModel: BaseViewModel() {
    /**
     * Each LiveData keeps only the latest Result of its one request, so a repeated call replaces
     * the earlier outcome.
     */
    var mAddHomeWorkData = MutableLiveData<Result<AddHomeworkModel>>()
    /**
     * Typed Any because these responses are not read into a model here.
     */
    var mAddHomeWorkFileData = MutableLiveData<Result<Any>>()
    var mAddHomeWorkReferencesData = MutableLiveData<Result<Any>>()
    var mHomeWorkRedoData = MutableLiveData<Result<Any>>()
    var mHomeWorkDetailsData = MutableLiveData<Result<HomeworkDetailsResponseModel>>()
    var mHomeWorkDetailData = MutableLiveData<Result<HomeworkDetailModel>>()
    var mHomeWorkAcceptData = MutableLiveData<Result<Any>>()

    fun addHomeWork(classId : Int,subjectId: Int,title: String,description: String,dueAt: String,isSubmit : Boolean,fileCount: Int) {
        viewModelScope.launch {
            try {
                // The JSON keys differ from the parameter names. isSubmit goes out as
                // submission_required, and the Int fileCount goes out as has_attachments (for
                // example, three selected files send 3).
                val response = getRemote().addHomeWork(jsonObject = getJsonProperty("class_id" to classId,"submission_required" to isSubmit,"subject_id" to subjectId,"title" to title,"description" to description,"due_at" to dueAt,"has_attachments" to fileCount))
                // viewModelScope dispatches on the main thread, so assigning value directly is
                // allowed here.
                mAddHomeWorkData.value =  ApiResponseHandle().responseHttp<AddHomeworkModel>(response)
            }catch (e: Exception){
                mAddHomeWorkData.value = ApiResponseHandle().internetServerError<AddHomeworkModel>(e)
            }
        }
    }

    fun addHomeWorkFile(classId: Int, homeWorkId: String, listImage: ArrayList<String>, listFile: ArrayList<String>) {
        // The two id parts are built before the coroutine starts. They are the first parts of the
        // multipart request, ahead of any file.
        val oHomeWorkId = MultipartBody.Part.createFormData("homework_id", homeWorkId)
        val oClassId = MultipartBody.Part.createFormData("class_id", classId.toString())
        viewModelScope.launch {
            try {
                val allPart = ArrayList<MultipartBody.Part>()
                allPart.add(oHomeWorkId)
                allPart.add(oClassId)

                // Files and images share the field name files[], so the server receives a single
                // array with files first, then images. If both lists are empty, only the two id
                // parts are sent.
                listFile.forEach {
                    val file = File(it)
                    val requestFile: RequestBody = RequestBody.create("*/*".toMediaTypeOrNull(), file)
                    val body: MultipartBody.Part = MultipartBody.Part.createFormData("files[]", file.name, requestFile)
                    allPart.add(body)
                }

                listImage.forEach {
                    val file = File(it)
                    val requestFile: RequestBody = RequestBody.create("*/*".toMediaTypeOrNull(), file)
                    val body: MultipartBody.Part = MultipartBody.Part.createFormData("files[]", file.name, requestFile)
                    allPart.add(body)
                }

                // All parts go out in one multipart request.
                val response = getRemote().addHomeworkFile(file = allPart)
                mAddHomeWorkFileData.value = ApiResponseHandle().responseHttp<Any>(response)
            } catch (e: Exception) {
                mAddHomeWorkFileData.value = ApiResponseHandle().internetServerError<Any>(e)
            }
        }
    }

    fun addHomeworkReferences(references : String,homeWorkId : Int) {
        viewModelScope.launch {
            try {
                // References are sent as a single string tied to the homework id.
                val response = getRemote().addHomeworkReferences(jsonObject = getJsonProperty("references" to references ,"homework_id" to homeWorkId))
                mAddHomeWorkReferencesData.value =  ApiResponseHandle().responseHttp<Any>(response)
            }catch (e: Exception){
                mAddHomeWorkReferencesData.value = ApiResponseHandle().internetServerError<Any>(e)
            }
        }
    }

    fun getHomeworkDetails(homeworkId : Int) {
        viewModelScope.launch {
            try {
                // Loads the whole homework, while getStudentHomeworkDetails loads one student's
                // entry.
                val response = getRemote().getHomeworkDetails(homeworkId = homeworkId)
                mHomeWorkDetailsData.value = ApiResponseHandle().responseHttp<HomeworkDetailsResponseModel>(response)
            }catch (e: Exception){
                mHomeWorkDetailsData.value = ApiResponseHandle().internetServerError<HomeworkDetailsResponseModel>(e)
            }
        }
    }

    fun getStudentHomeworkDetails(homeworkId: Int,studentId : Int) {
        viewModelScope.launch {
            try {
                val response = getRemote().getStudentHomeworkDetails(homeworkId = homeworkId, studentId = studentId)
                mHomeWorkDetailData.value = ApiResponseHandle().responseHttp<HomeworkDetailModel>(response)
            }catch (e: Exception){
                mHomeWorkDetailData.value = ApiResponseHandle().internetServerError<HomeworkDetailModel>(e)
            }
        }
    }

    fun setHomeWorkAccept(submissionId: Int) {
        viewModelScope.launch {
            try {
                // Accepting sends only the submission id, with no body.
                val response = getRemote().setAcceptHomeWork(submissionId = submissionId)
                mHomeWorkAcceptData.value = ApiResponseHandle().responseHttp<Any>(response)
            }catch (e: Exception){
                mHomeWorkAcceptData.value = ApiResponseHandle().internetServerError<Any>(e)
            }
        }
    }

    /**
     * The comment is optional. When it is omitted, null is passed as the comment value in the
     * body.
     */
    fun setHomeWorkRedo(submissionId: Int,comment : String? = null) {
        viewModelScope.launch {
            try {
                val response = getRemote().setRedoHomeWork(submissionId = submissionId, jsonObject = getJsonProperty("comment" to comment))
                mHomeWorkRedoData.value = ApiResponseHandle().responseHttp<Any>(response)
            }catch (e: Exception){
                mHomeWorkRedoData.value = ApiResponseHandle().internetServerError<Any>(e)
            }
        }
    }
}
