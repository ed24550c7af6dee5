/*
 * Declares what DataManager hands its callers: the database, the preference store and an
 * ApiService chosen by server type.
 */
package com.selsatec.ikenTeacher.data.datamanager

import com.selsatec.ikenTeacher.data.preferences.IPreference
import com.selsatec.ikenTeacher.data.remote.ApiService
import com.selsatec.ikenTeacher.data.roomdatabase.AppDatabase

interface IDataManager {
    val database : AppDatabase
    val preference : IPreference
    fun getRemote(type:Int) : ApiService
}
