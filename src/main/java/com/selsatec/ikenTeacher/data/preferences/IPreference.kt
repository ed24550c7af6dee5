/*
 * Defines typed string, int and long reads with default fallbacks, matching writes, and a
 * clear-all for stored preferences.
 */
package com.selsatec.ikenTeacher.data.preferences

interface IPreference {
    fun getString(key: String, default: String = ""): String
    fun putString(key: String, value: String)
    fun getInt(key: String, default: Int = 0): Int
    fun putInt(key: String, value: Int)
    fun getLong(key: String, default: Long = 0L): Long
    fun putLong(key: String, value: Long)
    fun clearPreference()
}
