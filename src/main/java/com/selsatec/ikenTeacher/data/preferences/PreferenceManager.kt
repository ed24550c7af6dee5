/*
 * Reads and writes typed values through one lazily created instance that callers see only as
 * IPreference. Every access to preferences fetches the private file iken_teacher from the
 * application instance, so BaseApplication.onCreate must have run first, or the lateinit property
 * throws. Writes and clearing use apply(), which updates the in-memory values at once and saves
 * them to disk in the background.
 */
package com.selsatec.ikenTeacher.data.preferences

import android.content.Context
import android.content.SharedPreferences
import com.selsatec.ikenTeacher.base.BaseApplication

/**
 * The app's preferences, kept in one SharedPreferences file.
 */
class PreferenceManager private constructor() : IPreference {

    companion object {
        val instance: IPreference by lazy { PreferenceManager() }
    }

    private val preferences: SharedPreferences
        get() = BaseApplication.SINGLETON_INSTANCE.getSharedPreferences("iken_teacher", Context.MODE_PRIVATE)

    /**
     * getString is typed as nullable, so a null from it falls back to the given default.
     */
    override fun getString(key: String, default: String): String = preferences.getString(key, default) ?: default

    override fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    override fun getInt(key: String, default: Int): Int = preferences.getInt(key, default)

    override fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    override fun getLong(key: String, default: Long): Long = preferences.getLong(key, default)

    override fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    override fun clearPreference() = preferences.edit().clear().apply()
}
