/*
 * Wraps the parsed subjects list with an access level that stays null when JSON omits it.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class SubjectsModel(
    @SerializedName("subjects")
    val subjects: ArrayList<Subject>,
    @SerializedName("access_level")
    var accessLevel: String? = null
)
