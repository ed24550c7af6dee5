package com.selsatec.ikenTeacher.base

import android.app.Application

/**
 * Keeps the one application instance, which the data layer uses as its Context.
 */
class BaseApplication : Application() {

    companion object {
        lateinit var SINGLETON_INSTANCE: BaseApplication
    }

    override fun onCreate() {
        super.onCreate()
        SINGLETON_INSTANCE = this
    }
}
