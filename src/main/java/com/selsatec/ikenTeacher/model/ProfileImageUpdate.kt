/*
 * Carries a single avatar_url value that Gson writes or reads under the same key.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class ProfileImageUpdate(
    @SerializedName("avatar_url") val avatar_url: String = "",
)
