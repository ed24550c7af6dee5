/*
 * Sends a problem report as a multipart request and publishes the outcome on mReportData. The
 * description and the teacher id inherited from the base class always go in the request, and an
 * image file goes only when a path is given. The call runs in the view model's coroutine scope,
 * and any failure becomes an error result rather than an exception.
 */
package com.selsatec.ikenTeacher.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.selsatec.ikenTeacher.base.BaseViewModel
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.remote.ApiResponseHandle

import java.io.File

import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ReportProblemViewModel : BaseViewModel() {
    /**
     * Receives one Result per uploadImage call, either the parsed response or an error.
     */
    var mReportData = MutableLiveData<Result<Any>>()
    fun uploadImage(filePath: String?, description: String) {
        val desc = MultipartBody.Part.createFormData("description", description)
        // The teacher id is read once, before the coroutine starts.
        val teacherId = MultipartBody.Part.createFormData("user_id", this.teacherId.toString())
        // viewModelScope runs on the main thread, so assigning .value directly is allowed.
        viewModelScope.launch {
            try {
                // The image part is only sent when a file path was given
                val response = if (filePath != null) {
                    val file = File(filePath)
                    val requestBody =
                        RequestBody.create("image/*".toMediaTypeOrNull(), file)
                    val avatarBody =
                        MultipartBody.Part.createFormData("avatar", file.getName(), requestBody)
                    getRemote().reportProblem(file = avatarBody, userId = teacherId, description = desc)
                } else {
                    getRemote().reportProblem(userId = teacherId, description = desc)
                }
                // A failure while reading the response gives the same error result as a failed
                // request.
                try {
                    mReportData.value = ApiResponseHandle().responseHttp<Any>(
                        response
                    )
                } catch (e: Exception) {
                    mReportData.value = ApiResponseHandle().internetServerError<Any>(e)
                }
            } catch (e: Exception) {
                mReportData.value = ApiResponseHandle().internetServerError<Any>(e)
            }
        }
    }

}
