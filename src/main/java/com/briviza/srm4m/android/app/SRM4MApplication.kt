/*
 * Application entry point. It stores the application context in a static field and installs
 * CrashReportHandler as the default uncaught-exception handler. It then runs the shared startup
 * initialization.
 */
package com.briviza.srm4m.android.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.briviza.srm4m.android.utils.CrashReportHandler

class SRM4MApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = applicationContext

        Thread.setDefaultUncaughtExceptionHandler(CrashReportHandler())

        initialize()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
    }
}
