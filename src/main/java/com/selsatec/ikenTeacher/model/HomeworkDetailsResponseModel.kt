/*
 * Gathers a homework's full detail response: its files, the HomeworkDetails record, the
 * submissions and the references.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

/**
 * references defaults to null, so callers must handle responses lacking that key.
 */
data class HomeworkDetailsResponseModel(
    @SerializedName("files")
    val files: List<File>,
    @SerializedName("homework")
    val homework: HomeworkDetails,
    @SerializedName("submissions")
    val submissions: List<Submission>,
    @SerializedName("references")
    val references: ArrayList<References>? = null
)
