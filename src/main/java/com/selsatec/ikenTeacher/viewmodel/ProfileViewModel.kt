/*
 * Runs the profile password flows: each public method sends its input to the remote API inside
 * viewModelScope and publishes the outcome to its own LiveData. A returned response becomes a
 * Result through ApiResponseHandle.responseHttp, and a thrown exception becomes one through
 * internetServerError. Observers therefore receive a Result either way and never see an exception.
 * The four LiveData fields are independent of each other. forgotPassword sends an otp together
 * with the mobile number, which is the only input resetWithOTP takes.
 */
package com.selsatec.ikenTeacher.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selsatec.ikenTeacher.base.BaseViewModel
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.remote.ApiResponseHandle
import kotlinx.coroutines.launch

class ProfileViewModel : BaseViewModel() {

    /**
     * Each call of the matching method ends with one Result here, success or failure; a newer call
     * overwrites the older value, so observers see only the latest outcome.
     */
    var mChangePasswordData: MutableLiveData<Result<Any>> = MutableLiveData()
    var mSetPasswordData: MutableLiveData<Result<Any>> = MutableLiveData()

    var mOTPData: MutableLiveData<Result<Any>> = MutableLiveData()
    var mForgotData: MutableLiveData<Result<Any>> = MutableLiveData()

    fun changePassword(oldPassword: String, newPassword: String, repeatPassword: String) {
        viewModelScope.launch {
            try {
                // getJsonProperty builds the JSON body from the three named properties; the
                // passwords are not compared with each other here.
                val response = getRemote().changePassword(jsonObject = getJsonProperty("old_password" to oldPassword, "new_password" to newPassword, "repeat_password" to repeatPassword))
                // The value is assigned directly rather than through postValue because
                // viewModelScope resumes on the main dispatcher.
                mChangePasswordData.value = ApiResponseHandle().responseHttp(response)
            } catch (e: Exception) {
                // A failure at any point in the try block ends up here as an error Result, so the
                // coroutine does not crash.
                mChangePasswordData.value = ApiResponseHandle().internetServerError(e)
            }
        }
    }

    fun setPassword(password: String, repeatPassword: String) {
        viewModelScope.launch {
            try {
                val response =
                    getRemote().setPassword(jsonObject = getJsonProperty("password" to password, "repeat_password" to repeatPassword))
                mSetPasswordData.value = ApiResponseHandle().responseHttp(response)
            } catch (e: Exception) {
                mSetPasswordData.value = ApiResponseHandle().internetServerError(e)
            }
        }
    }

    fun resetWithOTP(mobileNo: String) {
        viewModelScope.launch {
            try {
                // Unlike the other calls, the mobile number goes as a plain argument rather than
                // inside a JSON body.
                val response = getRemote().resetWithOTP(mobile = mobileNo)
                mOTPData.value = ApiResponseHandle().responseHttp(response)
            } catch (e: Exception) {
                mOTPData.value = ApiResponseHandle().internetServerError(e)
            }
        }
    }

    fun forgotPassword(otp: String, mobileNo: String?, newPassword: String, repeatPassword: String) {
        viewModelScope.launch {
            try {
                // mobileNo may be null and is passed to getJsonProperty as it is; no check happens
                // here.
                val response = getRemote().forgotPassword(jsonObject = getJsonProperty("otp" to otp, "mobile" to mobileNo, "new_password" to newPassword, "repeat_password" to repeatPassword))
                mForgotData.value = ApiResponseHandle().responseHttp(response)
            } catch (e: Exception) {
                mForgotData.value = ApiResponseHandle().internetServerError(e)
            }
        }
    }

}
