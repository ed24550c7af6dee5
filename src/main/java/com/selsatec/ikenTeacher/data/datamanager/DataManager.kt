/*
 * Gives callers one shared access point to the Room database, the preference store and Retrofit
 * API services. The lazily created singleton returned by instance hands out the database and
 * preferences through getters that fetch them on each read. getRemote builds a fresh ApiService
 * for the server chosen by type on every call, routing each base URL through baseUrl so one system
 * property can redirect all of them. The singleton is the only state this class keeps.
 */
package com.selsatec.ikenTeacher.data.datamanager

import com.selsatec.ikenTeacher.data.preferences.IPreference
import com.selsatec.ikenTeacher.data.preferences.PreferenceManager
import com.selsatec.ikenTeacher.data.remote.ApiClient
import com.selsatec.ikenTeacher.data.remote.ApiService
import com.selsatec.ikenTeacher.data.roomdatabase.AppDatabase
import com.selsatec.ikenTeacher.extra.Constants

class DataManager : IDataManager {

    companion object {

        private var SINGLETON_INSTANCE: IDataManager? = null
        val instance: IDataManager
            get() {
                // Created on first access and reused on every later read.
                if (SINGLETON_INSTANCE == null) {
                    SINGLETON_INSTANCE = DataManager()
                }

                // The cast is needed because a mutable companion property can't be smart-cast to
                // non-null.
                return SINGLETON_INSTANCE as IDataManager
            }

        private const val mBaseUrl = "https://app.teacher.portal.example/api/"
        private const val mBaseCmsUrl = "https://cms.portal.example/api/"
        private const val mBaseSchoolUrl = "https://school.portal.example/api/"
        private const val mBaseStudentUrl = "https://app.student.portal.example/api/"
        private const val mBaseLogUrl = "https://log.gateway.example/development/"

        /**
         * The system property iken.server (e.g. "http://127.0.0.1:8080/") points all five base
         * URLs at one local server.
         */
        private fun baseUrl(url: String, path: String): String =
            System.getProperty("iken.server")?.let { it + path } ?: url
    }


    /**
     * Not cached here; each read calls AppDatabase.getDatabase().
     */
    override val database: AppDatabase
        get() = AppDatabase.getDatabase()
    override val preference: IPreference
        get() = PreferenceManager.instance

    // 1: CMS, 2: school, 3: student, 4: log, anything else: teacher API
    override fun getRemote(type:Int): ApiService {
        return when (type) {
            Constants.TYPE_CMS -> ApiClient.getInstance(baseUrl(mBaseCmsUrl, "cms/api/")).create(ApiService::class.java)
            Constants.TYPE_SCHOOL -> ApiClient.getInstance(baseUrl(mBaseSchoolUrl, "school/api/")).create(ApiService::class.java)
            Constants.TYPE_STUDENT -> ApiClient.getInstance(baseUrl(mBaseStudentUrl, "student/api/")).create(ApiService::class.java)
            Constants.TYPE_LOG -> ApiClient.getInstance(baseUrl(mBaseLogUrl, "log/development/")).create(ApiService::class.java)
            else -> ApiClient.getInstance(baseUrl(mBaseUrl, "api/")).create(ApiService::class.java)
        }
    }
}
