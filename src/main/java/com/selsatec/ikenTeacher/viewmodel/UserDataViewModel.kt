/*
 * Keeps the signed-in teacher's session by saving the token and ids in preferences and a user row
 * in the local database, then reading that row back by the saved user id. Fetching the profile,
 * editing it and logging out each call the remote API in a coroutine. Each posts either the
 * handled response or an error built from the caught exception into its own LiveData. getUser and
 * updatePassword read "user_id" from preferences, so insertUser or updateUser must have run first.
 */
package com.selsatec.ikenTeacher.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selsatec.ikenTeacher.base.BaseViewModel
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.remote.ApiResponseHandle
import com.selsatec.ikenTeacher.data.remote.ApiService
import com.selsatec.ikenTeacher.data.roomdatabase.userdata.UserDataItem
import com.selsatec.ikenTeacher.model.LoginResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UserDataViewModel : BaseViewModel() {

    var mUserData = MutableLiveData<UserDataItem>()

    var mProfileData = MutableLiveData<Result<LoginResponse>>()

    var mEditProfileData = MutableLiveData<Result<Any>>()

    var mLogoutData = MutableLiveData<Result<Any>>()

    fun insertUser(userDataItem: UserDataItem) {
        viewModelScope.launch {
            // Preferences are written before the database check, so the session keys are refreshed
            // even when the row already exists and no insert happens.
            with(preference) {
                putString("access_token", userDataItem.access_token)
                putInt("user_id", userDataItem.user_id)
                putInt("teacher_id", userDataItem.teacher_id)
            }
            // Only stores the user when no row exists for this id yet
            when (database.userDetailDao.isUserNameExist(userDataItem.user_id)) {

                null -> {
                    database.userDetailDao.insertUserDetail(userDataItem)
                }
            }
        }
    }

    /**
     * The returned Job lets a caller wait until mUserData has been assigned.
     */
    fun getUser(): Job {
        return viewModelScope.launch {
            mUserData.value = database.userDetailDao.getAllSavedUserDetail(preference.getInt("user_id"))
        }
    }

    /**
     * Only preferences are cleared; the saved user row stays in the database.
     */
    fun clearSession() {
        preference.clearPreference()
    }

    fun getProfileData() {
        viewModelScope.launch {
            try {
                val remote: ApiService = getRemote()
                val result = remote.getProfileData()
                mProfileData.value = ApiResponseHandle().responseHttp(result)
            } catch (e: Exception) {
                mProfileData.value = ApiResponseHandle().internetServerError(e)
            }
        }
    }

    fun setProfileData(name: String, email: String, gender: String, address: String, dob: String) {
        viewModelScope.launch {
            try {
                val remote: ApiService = getRemote()
                // The five fields go out as one JSON body under these keys.
                val jsonObject = getJsonProperty(
                    Pair("name", name),
                    Pair("email", email),
                    Pair("gender", gender),
                    Pair("address", address),
                    Pair("dob", dob)
                )
                val result = remote.setProfileData(jsonObject = jsonObject)
                mEditProfileData.value = ApiResponseHandle().responseHttp(result)
            } catch (e: Exception) {
                mEditProfileData.value = ApiResponseHandle().internetServerError(e)
            }
        }
    }

    /**
     * Unlike insertUser, this also stores the class id and writes the row through an update
     * instead of checking for an existing row.
     */
    fun updateUser(userDataItem: UserDataItem, mClassId: Int) {
        viewModelScope.launch {
            with(preference) {
                putString("access_token", userDataItem.access_token)
                putInt("user_id", userDataItem.user_id)
                putInt("teacher_id", userDataItem.teacher_id)
                putInt("classId", mClassId)
            }
            database.userDetailDao.updateUserDetail(userDataItem)
        }
    }

    fun accountLogout() {
        viewModelScope.launch {
            try {
                val remote: ApiService = getRemote()
                val result = remote.accountLogout()
                mLogoutData.value = ApiResponseHandle().responseHttp(result)
            } catch (e: Exception) {
                mLogoutData.value = ApiResponseHandle().internetServerError(e)
            }
        }
    }

    fun updatePassword(password: Boolean) {
        viewModelScope.launch {
            // The flag is written to the row whose id is currently held in preferences.
            database.userDetailDao.updatePassword(password, preference.getInt("user_id"))
        }
    }
}
