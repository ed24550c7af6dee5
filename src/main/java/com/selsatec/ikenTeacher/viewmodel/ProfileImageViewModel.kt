/*
 * Uploads a new profile image or removes the current one. Each method runs one coroutine in
 * viewModelScope that calls the remote source, converts the reply with ApiResponseHandle, and sets
 * the Result on its own LiveData. Any exception, including a failure to build or send the request,
 * ends up as an error Result on that same LiveData.
 */
package com.selsatec.ikenTeacher.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selsatec.ikenTeacher.base.BaseViewModel
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.remote.ApiResponseHandle
import com.selsatec.ikenTeacher.model.ProfileImageUpdate
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class ProfileImageViewModel : BaseViewModel() {

    /*-- variables --*/
    var mFileData = MutableLiveData<Result<ProfileImageUpdate>>()

    var mRemoveData = MutableLiveData<Result<ProfileImageUpdate>>()

    /*-- functions --*/
    fun uploadProfileImage(filePath: String) {
        viewModelScope.launch {
            try {
                val file = File(filePath)
                // File(filePath) does not open the file, and OkHttp reads its bytes only when the
                // request is written, so a missing or unreadable path surfaces as an exception
                // caught below.
                val body = RequestBody.create("image/*".toMediaTypeOrNull(), file)
                // The image is sent as the multipart form field avatar, with the file's own name
                // as the filename.
                val multipartBody = MultipartBody.Part.createFormData("avatar", file.name, body)
                // the leading request parameters keep their defaults
                val response = getRemote().uploadProfileImage(file = multipartBody)
                val result = ApiResponseHandle().responseHttp<ProfileImageUpdate>(response)
                mFileData.value = result
            } catch (e: Exception) {
                val result = ApiResponseHandle().internetServerError<ProfileImageUpdate>(e)
                mFileData.value = result
            }
        }
    }

    fun removeProfileImage() {
        viewModelScope.launch {
            try {
                val response = getRemote().removeProfileImage()
                val result = ApiResponseHandle().responseHttp<ProfileImageUpdate>(response)
                mRemoveData.value = result
            } catch (e: Exception) {
                val result = ApiResponseHandle().internetServerError<ProfileImageUpdate>(e)
                mRemoveData.value = result
            }
        }
    }
}
