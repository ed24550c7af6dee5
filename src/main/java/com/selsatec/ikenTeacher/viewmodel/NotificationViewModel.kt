/*
 * Loads and saves the notification settings and loads the notification list. Each public method
 * starts one coroutine that calls the remote source, turns the reply into a Result with
 * ApiResponseHandle, and sets it on that method's own LiveData. Any exception becomes an error
 * Result on the same LiveData, so observers handle success and failure in one place.
 */
package com.selsatec.ikenTeacher.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selsatec.ikenTeacher.base.BaseViewModel
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.remote.ApiResponseHandle
import com.selsatec.ikenTeacher.model.NotificationListResponse
import com.selsatec.ikenTeacher.model.NotificationStatusResponse
import kotlinx.coroutines.launch

class NotificationViewModel : BaseViewModel() {

    var mNotificationStatusData = MutableLiveData<Result<NotificationStatusResponse>>()

    var mSetNotificationData = MutableLiveData<Result<NotificationStatusResponse>>()

    var mNotificationData = MutableLiveData<Result<NotificationListResponse>>()

    fun getNotificationStatus() {
        // viewModelScope cancels the request when the ViewModel is cleared, and because it runs on
        // the main thread the LiveData value can be set directly rather than posted.
        viewModelScope.launch {
            try {
                val response = getRemote().getNotificationStatus()
                val result = ApiResponseHandle().responseHttp<NotificationStatusResponse>(response)
                mNotificationStatusData.value = result
            } catch (e: Exception) {
                val result = ApiResponseHandle().internetServerError<NotificationStatusResponse>(e)
                mNotificationStatusData.value = result
            }
        }
    }

    fun saveSetting(ikenNotification: Boolean, promotional: Boolean) {
        viewModelScope.launch {
            try {
                // Both flags are always sent together under fixed keys, so saving one setting also
                // resends the current value of the other.
                val json = getJsonProperty(
                    Pair("promotional_notifications", promotional),
                    Pair("iken_notifications", ikenNotification)
                )
                // the leading request parameters keep their defaults
                val response = getRemote().setNotification(jsonObject = json)
                val result = ApiResponseHandle().responseHttp<NotificationStatusResponse>(response)
                // The reply goes to mSetNotificationData, not mNotificationStatusData, so a save
                // result is never confused with a plain status read.
                mSetNotificationData.value = result
            } catch (e: Exception) {
                val result = ApiResponseHandle().internetServerError<NotificationStatusResponse>(e)
                mSetNotificationData.value = result
            }
        }
    }

    fun getNotification() {
        viewModelScope.launch {
            try {
                val response = getRemote().getNotifications()
                val result = ApiResponseHandle().responseHttp<NotificationListResponse>(response)
                mNotificationData.value = result
            } catch (e: Exception) {
                val result = ApiResponseHandle().internetServerError<NotificationListResponse>(e)
                mNotificationData.value = result
            }
        }
    }
}
