/*
 * Gives view models the shared preference store, Room database and API services, all read from
 * DataManager.instance on each access. It also holds request key constants and a helper that
 * builds a Gson JsonObject request body. The stored ids and zoomInfo are properties backed
 * directly by the preference store. Every read and write goes to it, so nothing is cached in the
 * view model, and all view models see the same values.
 */
package com.selsatec.ikenTeacher.base

import androidx.lifecycle.ViewModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.selsatec.ikenTeacher.data.datamanager.DataManager
import com.selsatec.ikenTeacher.data.preferences.IPreference
import com.selsatec.ikenTeacher.data.remote.ApiService
import com.selsatec.ikenTeacher.data.roomdatabase.AppDatabase

open class BaseViewModel : ViewModel() {

    val preference: IPreference
        get() = DataManager.instance.preference

    val database: AppDatabase
        get() = DataManager.instance.database

    /**
     * type picks which ApiService DataManager returns; 0 is used when none is given.
     */
    fun getRemote(type: Int = 0): ApiService {
        return DataManager.instance.getRemote(type)
    }

    companion object {

        /**
         * "Accept" and "Authorization" are HTTP header names. The other constants are field names
         * for request bodies.
         */
        const val PARAM_ACCEPT = "Accept"
        const val PARAM_AUTHORIZATION = "Authorization"
        const val PARAM_DEVICE_ID = "device_id"
        const val PARAM_DEVICE_TOKEN_ID = "device_token_id"
        const val PARAM_OTP = "otp"
        const val PARAM_MOBILE = "mobile"
        const val PARAM_NAME = "name"
        const val PARAM_EMAIL = "email"
        const val PARAM_DOB = "dob"
        const val PARAM_GENDER = "gender"
        const val PARAM_RELATION_SHIP = "relationship"
        const val PARAM_ADDRESS = "address"
        const val PARAM_PASSWORD = "password"
        const val PARAM_REPEAT_PASSWORD = "repeat_password"
        const val PARAM_CLASS_ID = "class_id"
        const val PARAM_CREATED_AT = "created_at"
        const val PARAM_DESCRIPTION = "description"
        const val PARAM_TITLE = "title"
        const val PARAM_SUBMISSION_REQUIRED = "submission_required"
        const val PARAM_IS_PRESENT = "is_present"
        const val PARAM_INVITE_CODE = "invite_code"
        const val PARAM_DATE = "date"
        const val PARAM_TIME = "time"
        const val PARAM_LIVE_CLASS_ID = "live_class_id"
        const val PARAM_DUE_AT = "due_at"
        const val PARAM_REFERENCES = "references"
        const val PARAM_NEW_PASSWORD = "new_password"
        const val PARAM_OLD_PASSWORD = "old_password"
        const val PARAM_STUDENT_ID = "student_id"
        const val PARAM_SUBJECT_ID = "subject_id"
        const val PARAM_FILE_SIZE = "file_size"
        const val PARAM_FILE_URL = "file_url"
        const val PARAM_FILE_TYPE = "file_type"
        const val PARAM_RECEIVER_ID = "receiver_id"
        const val PARAM_SENDER_ID = "sender_id"
        const val PARAM_MESSAGE = "message"
        const val PARAM_CREATED_DATE = "created_date"
        const val PARAM_FEED_ID = "feed_id"
        const val PARAM_COMMENT = "comment"
        const val PARAM_FEED_FILE_ID = "feed_file_id"
        const val PARAM_CHATS_SEEN = "chats_seen"
        const val PARAM_DURATION = "duration"
        const val PARAM_HOMEWORK_ID = "homework_id"
        const val PARAM_ACCEPTED = "accepted"
        const val PARAM_USER_ID = "user_id"
        const val PARAM_HAS_ATTACHMENTS = "has_attachments"
        const val PARAM_IKEN_NOTIFICATIONS = "iken_notifications"
        const val PARAM_PROMOTIONAL_NOTIFICATIONS = "promotional_notifications"


        /**
         * Adds each pair in order. Int, Long, Float, Double and Boolean values become JSON numbers
         * or booleans, a JsonArray is nested as is, and anything else is stored as its toString
         * text. A repeated key overwrites the earlier value. For example, ("class_id" to 5,
         * "title" to "Quiz", "dob" to null) gives {"class_id":5,"title":"Quiz","dob":"null"}: the
         * null becomes the text "null", not JSON null.
         */
        fun getJsonProperty(vararg requestParams: Pair<String, Any?>): JsonObject {
            val map = JsonObject()
            requestParams.forEach {
                // The value is turned into text first and parsed back in the typed branches, so
                // each branch reads from this same string.
                val value = it.second.toString()
                when (it.second) {
                    is Int -> map.addProperty(it.first, value.toInt())
                    is Long -> map.addProperty(it.first, value.toLong())
                    is Float -> map.addProperty(it.first, value.toFloat())
                    is Double -> map.addProperty(it.first, value.toDouble())
                    is Boolean -> map.addProperty(it.first, value.toBoolean())
                    is JsonArray -> map.add(it.first, it.second as JsonArray)
                    else -> map.addProperty(it.first, value)
                }
            }
            return map
        }
    }

    /**
     * Reads 0 when the key has never been written. Each setter writes straight through to the
     * preference store.
     */
    var classId: Int
        get() = preference.getInt("classId", 0)
        set(classId) = preference.putInt("classId", classId)

    /**
     * Stored under "teacher_id", a different key pattern from the other ids, so the key string
     * must match exactly wherever it is read.
     */
    var teacherId: Int
        get() = preference.getInt("teacher_id", 0)
        set(teacherId) = preference.putInt("teacher_id", teacherId)

    var cmsClassId: Int
        get() = preference.getInt("cmsClassId", 0)
        set(cmsClassId) = preference.putInt("cmsClassId", cmsClassId)

    /**
     * Reads an empty string until something is stored.
     */
    var zoomInfo: String
        get() = preference.getString("zoomInfo", "")
        set(zoomInfo) = preference.putString("zoomInfo", zoomInfo)

}
