/*
 * Wraps five remote calls about live classes and exposes their outcomes as observable results.
 * Each public method launches a coroutine in viewModelScope, gets the service from getRemote, and
 * writes to its own MutableLiveData either the handled HTTP response or, if anything throws, an
 * error result. Screens observe those fields; the methods keep no state between calls, so the
 * order in which they are called does not matter.
 */
package com.selsatec.ikenTeacher.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selsatec.ikenTeacher.base.BaseViewModel
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.remote.ApiResponseHandle
import com.selsatec.ikenTeacher.model.LiveClassResponseModel
import com.selsatec.ikenTeacher.model.LiveClassStartCredentialsResponseModel
import com.selsatec.ikenTeacher.model.SubjectsModel
import kotlinx.coroutines.launch

class LiveClassesViewModel:BaseViewModel() {

    /**
     * Each field holds only the latest Result for one call, so a repeated call overwrites what
     * observers saw before.
     */
    var mSubjectsData = MutableLiveData<Result<SubjectsModel>>()
    var mPostScheduleData = MutableLiveData<Result<Any>>()
    var mLiveClassData = MutableLiveData<Result<LiveClassResponseModel>>()
    var mLiveClassStartData = MutableLiveData<Result<LiveClassStartCredentialsResponseModel>>()
    var mLiveClassEndData = MutableLiveData<Result<Any>>()

    fun getSubjects(classId:Int){
        viewModelScope.launch {
            try {
                val service = getRemote()
                val resp = service.getSubjects(classId = classId)
                // Success and failure go into the same LiveData, so observers must tell them apart
                // through the Result value.
                mSubjectsData.value = ApiResponseHandle().responseHttp(resp)
            }catch (e:Exception){
                mSubjectsData.value = ApiResponseHandle().internetServerError(e)

            }
        }
    }

    /**
     * All seven values are sent as strings; nothing here checks or formats date, time or duration
     * before sending.
     */
    fun postLiveClassesSchedule(classId:String,subjectId:String,description:String,duration:String,title:String,
                                date:String,time:String){
        viewModelScope.launch {
            try {
                val service = getRemote()
                // The request body is built from key/value pairs whose snake_case keys are what
                // the server call receives.
                val json = getJsonProperty(
                    Pair("class_id",classId),
                    Pair("subject_id",subjectId),
                    Pair("description",description),
                    Pair("duration",duration),
                    Pair("title",title),
                    Pair("date",date),
                    Pair("time",time)
                )
                val resp = service.postLiveClassesSchedule(jsonObject = json)
                mPostScheduleData.value = ApiResponseHandle().responseHttp(resp)
            }catch (e:Exception){
                mPostScheduleData.value = ApiResponseHandle().internetServerError(e)

            }
        }
    }


    fun getLiveClasses(){
        viewModelScope.launch {
            try {
                val service = getRemote()
                // Unlike getSubjects, the class id is not a parameter here; it comes from
                // classId.
                val resp = service.getLiveClasses(classId = classId)
                mLiveClassData.value = ApiResponseHandle().responseHttp(resp)
            }catch (e:Exception){
                mLiveClassData.value = ApiResponseHandle().internetServerError(e)

            }
        }
    }

    /**
     * The id goes into the body under live_class_id; the reply is parsed as start credentials
     * rather than a plain acknowledgement.
     */
    fun startLiveClasses(liveClassId:Int){
        viewModelScope.launch {
            try {
                val service = getRemote()
                val json = getJsonProperty(
                    Pair("live_class_id",liveClassId)
                )

                val resp = service.startLiveClasses(jsonObject = json)
                mLiveClassStartData.value = ApiResponseHandle().responseHttp(resp)
            }catch (e:Exception){
                mLiveClassStartData.value = ApiResponseHandle().internetServerError(e)

            }
        }
    }

    /**
     * Builds the same body shape as startLiveClasses, but types the reply as Any, so no fields of
     * it are read here.
     */
    fun endLiveClasses(liveClassId:Int){
        viewModelScope.launch {
            try {
                val service = getRemote()
                val json = getJsonProperty(
                    Pair("live_class_id",liveClassId)
                )

                val resp = service.endLiveClasses(jsonObject = json)
                mLiveClassEndData.value = ApiResponseHandle().responseHttp(resp)
            }catch (e:Exception){
                mLiveClassEndData.value = ApiResponseHandle().internetServerError(e)

            }
        }
    }
}
