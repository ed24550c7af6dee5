/*
 * Runs the mobile login flow: each method sends one request through getRemote() in a
 * viewModelScope coroutine and posts the outcome to a MutableLiveData for observers. Each request
 * body is built with getJsonProperty, and each response is turned into a Result by
 * ApiResponseHandle().responseHttp. Any thrown exception becomes an error Result in the catch
 * block. Password login and OTP login both post to mLoginData, so an observer cannot tell which
 * call produced a value.
 */
package com.selsatec.ikenTeacher.viewmodel

import android.content.Context
import android.provider.Settings
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selsatec.ikenTeacher.base.BaseViewModel
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.remote.ApiResponseHandle
import com.selsatec.ikenTeacher.model.CanLoginBean
import com.selsatec.ikenTeacher.model.LoginResponse
import kotlinx.coroutines.launch

class LoginViewModel :BaseViewModel(){

    /**
     * Unlike the other holders, this one is typed to accept a null Result.
     */
    var mCanLoginData = MutableLiveData<Result<CanLoginBean>?>()
    var mLoginData = MutableLiveData<Result<LoginResponse>>()
    var mRegisterDeviceData = MutableLiveData<Result<Any>>()
    var mSendOtpData = MutableLiveData<Result<Any>>()


    /**
     * Sends only the mobile number, for example "mobile" paired with the entered number.
     */
    fun canLogin(mobileNumber: String) { viewModelScope.launch {
        try {
            val response = getRemote().canLogin(
                jsonObject = getJsonProperty(Pair("mobile", mobileNumber),)
            )
            mCanLoginData.value = ApiResponseHandle().responseHttp(response)
        }catch (e:Exception){
            mCanLoginData.value = ApiResponseHandle().internetServerError(e)
        }
    } }

    fun login(mobileNumber:String,password: String?=null) { viewModelScope.launch {
        try {
            val response = getRemote().login(
                jsonObject = getJsonProperty(Pair("mobile", mobileNumber), Pair("password", password),)
            )
            mLoginData.value = ApiResponseHandle().responseHttp(response)
        }catch (e:Exception){
            mLoginData.value = ApiResponseHandle().internetServerError(e)
        }
    } }

    fun registerDevice(accessToken:String,fcmToken:String,context:Context) { viewModelScope.launch {
        try  {
            // The access token travels as a Bearer header, and the device_id value is read from
            // Settings.Secure.ANDROID_ID through the given context.
            val response = getRemote().registerDevice(authorization = "Bearer $accessToken",
                jsonObject = getJsonProperty(Pair("device_token_id", fcmToken), Pair("device_id",
                    Settings.Secure.getString(context.contentResolver,
                        Settings.Secure.ANDROID_ID)),)
            )

            // The access token the device was registered with is stored only when the HTTP call
            // succeeds; a failed status or a thrown exception leaves the preference unchanged.
            if(response.isSuccessful){
                preference.putString("access_token",accessToken)
            }
            mRegisterDeviceData.value = ApiResponseHandle().responseHttp(response)
        }catch (e:Exception){
            // Here the exception is wrapped directly in Result.Error rather than passed to
            // internetServerError, as canLogin and login do.
            mRegisterDeviceData.value = Result.Error(e)
        }
    } }

    fun sendOTP(mobileNumber: String) { viewModelScope.launch {
        try {
            val response = getRemote().sendOtp(
                jsonObject = getJsonProperty(Pair("mobile", mobileNumber),)
            )
            mSendOtpData.value = ApiResponseHandle().responseHttp(response)
        }catch (e:Exception){
            mSendOtpData.value = Result.Error(e)

        }
    } }

    /**
     * Calls the same login endpoint as login, sending "otp" in place of "password".
     */
    fun otp(mobileNumber:String,otp:String?=null) { viewModelScope.launch {
        try {
            val response = getRemote().login(
                jsonObject = getJsonProperty(Pair("mobile", mobileNumber), Pair("otp", otp),)
            )
            mLoginData.value = ApiResponseHandle().responseHttp(response)
        }catch (e:Exception){
            mLoginData.value = ApiResponseHandle().internetServerError(e)
        }
    } }

}
