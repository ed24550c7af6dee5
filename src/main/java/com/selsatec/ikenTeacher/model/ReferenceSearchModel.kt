/*
 * Wraps a search reply's resources list, which stays null when that key is missing or null.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class ReferenceSearchModel(
    @SerializedName("resources") val resources: ArrayList<ReferenceResource>? = null,
)
