/*
 * Fetches a learning overview and a module's resources from the remote selected by
 * Constants.TYPE_CMS, publishing each as a Result in its own LiveData. Both methods run in
 * viewModelScope, wrap the reply with responseHttp, and on any exception store
 * internetServerError(e) in the same LiveData.
 */
package com.selsatec.ikenTeacher.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selsatec.ikenTeacher.base.BaseViewModel
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.remote.ApiResponseHandle
import com.selsatec.ikenTeacher.extra.Constants
import com.selsatec.ikenTeacher.model.LearnOverviewModel
import com.selsatec.ikenTeacher.model.LearnResourceModel
import kotlinx.coroutines.launch

class LearnViewModel : BaseViewModel() {

    val mLearnOverviewData = MutableLiveData<Result<LearnOverviewModel>>()
    val mLearnResourceData = MutableLiveData<Result<LearnResourceModel>>()

    fun learnOverviewData() {
        viewModelScope.launch {
            try {
                val data = getRemote(Constants.TYPE_CMS).learnOverviewData(
                    jsonObject = getJsonProperty(
                        Pair("student_id", preference.getInt("teacher_id")),
                    )
                )

                mLearnOverviewData.value = ApiResponseHandle().responseHttp(data)
            } catch (e: Exception) {
                mLearnOverviewData.value = ApiResponseHandle().internetServerError(e)
            }
        }
    }

    fun learnResourceData(moduleId: Int) {
        viewModelScope.launch {

            try {
                // moduleId is passed through unchecked, so the remote decides what an unknown id
                // returns.
                val data = getRemote(Constants.TYPE_CMS).learnResourceData(moduleId = moduleId)

                mLearnResourceData.value = ApiResponseHandle().responseHttp(data)

            } catch (e: Exception) {
                // A network or parsing failure still yields one Result here, so observers need no
                // separate error stream.
                mLearnResourceData.value = ApiResponseHandle().internetServerError(e)
            }
        }
    }
}
