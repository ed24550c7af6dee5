/*
 * Wraps a list response's homeworks array, which stays null when absent.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class HomeworkListModel(
    @SerializedName("homeworks")
    val homeworks: ArrayList<Homework>? = null
): Serializable
