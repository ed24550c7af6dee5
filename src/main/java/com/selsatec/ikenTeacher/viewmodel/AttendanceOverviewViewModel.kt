/*
 * Loads a class's student attendance and timetable for a date, and posts one student's presence,
 * each inside a viewModelScope coroutine. Every method calls getRemote() with the inherited
 * classId and turns the response into a Result with ApiResponseHandle().responseHttp. It then
 * assigns that Result to the method's own LiveData. Any exception is caught and stored instead as
 * internetServerError(e) in that same LiveData. All three requests read classId, so it must be set
 * before any method is called.
 */
package com.selsatec.ikenTeacher.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selsatec.ikenTeacher.base.BaseViewModel
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.remote.ApiResponseHandle
import com.selsatec.ikenTeacher.model.AttendanceOverviewDetails
import com.selsatec.ikenTeacher.model.AttendanceTimeTableModel
import kotlinx.coroutines.launch

class AttendanceOverviewViewModel : BaseViewModel() {

    /**
     * Both this field and mAttendanceData carry AttendanceOverviewDetails, so observers tell list
     * results from send results only by which LiveData fires.
     */
    var mAttendanceStudentData = MutableLiveData<Result<AttendanceOverviewDetails>>()
    var mAttendanceData = MutableLiveData<Result<AttendanceOverviewDetails>>()
    var mTimeTableData = MutableLiveData<Result<AttendanceTimeTableModel>>()

    fun getStudentAttendanceList(dated: String) {
        viewModelScope.launch {
            try {
                val data = getRemote().getStudentAttendanceList(classId = classId, dated = dated)
                // Assigning value directly works because viewModelScope runs on the main thread.
                mAttendanceStudentData.value = ApiResponseHandle().responseHttp(data)
            } catch (e: Exception) {
                mAttendanceStudentData.value = ApiResponseHandle().internetServerError(e)
            }
        }
    }

    fun sendAttendance(studentId: Int, isPresent: Boolean) {
        viewModelScope.launch {

            try {

                // For class 4, student 17 and present true, the body holds class_id 4, student_id
                // 17 and is_present true.
                val data = getRemote().sendAttendance(
                    jsonObject = getJsonProperty(
                        Pair("class_id", classId),
                        Pair("student_id", studentId),
                        Pair("is_present", isPresent),
                    )
                )
                mAttendanceData.value = ApiResponseHandle().responseHttp(data)
            } catch (e: Exception) {
                // Errors share the success LiveData, so observers must check which Result they
                // got.
                mAttendanceData.value = ApiResponseHandle().internetServerError(e)
            }

        }
    }

    fun getTimetable(dated: String) {
        viewModelScope.launch {
            try {
                val data = getRemote().getTimetable(classId = classId, dated = dated)
                mTimeTableData.value = ApiResponseHandle().responseHttp(data)
            } catch (e: Exception) {
                mTimeTableData.value = ApiResponseHandle().internetServerError(e)
            }
        }
    }
}
