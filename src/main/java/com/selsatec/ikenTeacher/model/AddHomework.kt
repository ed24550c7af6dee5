/*
 * Holds the single homework_id that Gson maps from JSON into an Int.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class AddHomework(

    @SerializedName("homework_id")
    val homeworkId: Int
)
