/*
 * Describes one module decoded by Gson from its JSON fields.
 */
package com.selsatec.ikenTeacher.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable lets a Module go through Java object serialization, and all of its properties are
 * String or Int.
 */
data class Module(
    @field:SerializedName("description")
    val description: String,
    @field:SerializedName("module_id")
    val moduleId: Int,
    @field:SerializedName("module_name")
    val moduleName: String,
    @field:SerializedName("order")
    val order: Int,
    @field:SerializedName("thumbnail")
    val thumbnail: String
) : Serializable
