/*
 * Defines the Room table "user_data" with one row per stored user, holding account, profile, token
 * and login fields; class and school data are kept as plain strings in the columns "classes_info"
 * and "school_info".
 */
package com.selsatec.ikenTeacher.data.roomdatabase.userdata

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving user_id at 0 lets Room generate the key on insert. password has no default, so every
 * construction must pass it.
 */
@Entity(tableName = "user_data")
data class UserDataItem(
    @PrimaryKey(autoGenerate = true) var user_id: Int = 0,
    var teacher_id: Int = 0,
    var mobile_no: String = "",
    var password: Boolean,
    var email: String = "",
    var first_name: String = "",
    var last_name: String = "",
    var address: String = "",
    var sex: String = "",
    var dob: String = "",
    var avatar: String = "",
    var access_token: String = "",
    var profile_completion: Int = 0,
    var device_token_id: String = "",
    var last_login_at: String = "",
    @ColumnInfo(name = "classes_info") var classesInfo: String = "",
    @ColumnInfo(name = "school_info") var schoolInfo:String=""
)
