/*
 * Holds the "modules" array that Gson reads from a JSON response, and stays null when that key is
 * missing.
 */
package com.selsatec.ikenTeacher.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep

/**
 * model based on api
 */

data class LearnOverviewModel(
    @SerializedName("modules")val modules: ArrayList<Module>? = null)
