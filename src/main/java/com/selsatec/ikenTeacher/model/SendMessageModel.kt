/*
 * Gson populates both properties reflectively, since outside code cannot assign either one.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

class SendMessageModel {
    @SerializedName("message_id")
    var message_id: Long = 0
        private set

    @SerializedName("avatar_url")
    val avatar_url : String = ""
}
