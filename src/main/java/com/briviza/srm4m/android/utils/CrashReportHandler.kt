package com.briviza.srm4m.android.utils

import crash.reporting.ErrorReporter

/**
 * Automatic crash catcher that reports the crash stacktrace.
 * This class implements the uncaughtException method to report the crash
 * and then hands it on to the previous default uncaught exception handler.
 *
 */
class CrashReportHandler : Thread.UncaughtExceptionHandler {
    /**
     * Captured at construction, so build this before installing it as the default handler, or it
     * would delegate to itself.
     */
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    override fun uncaughtException(t: Thread, e: Throwable) {
        // Reporting comes first because the previous handler may end the process.
        ErrorReporter.report(e)
        defaultHandler?.uncaughtException(t, e)
    }
}
