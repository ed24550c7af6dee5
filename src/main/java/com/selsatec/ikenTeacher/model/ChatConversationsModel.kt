/*
 * Wraps the StudentConversations entries mapped from the JSON key students.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

data class ChatConversationsModel(
    @SerializedName("students")
    val students: ArrayList<StudentConversations>
)
