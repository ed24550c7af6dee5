/*
 * Holds the feed_id and unique_identifier values that Gson maps from JSON.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class AddFeed(

    @SerializedName("feed_id")
    val feedId: Int,

    @SerializedName("unique_identifier")
    val uniqueIdentifier: String,
)
