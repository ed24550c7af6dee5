/*
 * Carries a single device token string, which Gson maps to the device_token_id key.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class Device(
    @SerializedName("device_token_id")
    val deviceTokenId: String
)
