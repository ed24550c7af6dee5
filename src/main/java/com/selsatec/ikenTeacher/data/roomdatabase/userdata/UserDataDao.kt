/*
 * Stores user details in user_data_table; both lookups run the same newest-first query by userId,
 * one of them nullable, while updates match either the primary key or userId.
 */
package com.selsatec.ikenTeacher.data.roomdatabase.userdata

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface UserDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUserDetail(userDataItem: UserDataItem)

    @Query("SELECT * FROM user_data_table WHERE userId= :userId order By id desc")
    suspend fun isUserNameExist(userId:Int):UserDataItem

    /**
     * The nullable result gives callers null when no row has this userId.
     */
    @Query("SELECT * FROM user_data_table WHERE userId= :userId order By id desc")
    suspend fun getAllSavedUserDetail(userId:Int):UserDataItem?


    @Update
    suspend fun updateUserDetail(userDataItem: UserDataItem)

    @Query( "Update user_data_table set isLogin = :password where userId = :userId")
    suspend fun updatePassword(password:Boolean, userId:Int):Int


}
