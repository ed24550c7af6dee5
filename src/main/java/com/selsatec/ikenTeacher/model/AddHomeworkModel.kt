/*
 * Wraps an AddHomework under the JSON key homework, which is null if the key is absent.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class AddHomeworkModel(

    @SerializedName("homework")
    val homework: AddHomework? = null
)
