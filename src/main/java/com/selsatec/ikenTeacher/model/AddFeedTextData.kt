/*
 * Wraps an AddFeed read from the JSON key feed, which is null if the key is absent.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class AddFeedTextData(

    @SerializedName("feed")
    val addFeed: AddFeed? = null
)
