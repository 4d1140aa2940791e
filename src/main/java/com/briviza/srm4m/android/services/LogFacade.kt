package com.briviza.srm4m.android.services

import timber.log.Timber
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.log.message.LogMessage
import com.briviza.srm4m.log.message.UnexpectedErrorLog

/**
 * Logger backed by Timber; every overload passes on only strings it has built itself or received.
 */
class LogFacade: Logger {
    companion object {
        init {
            // Created once at class load, without being planted
            Timber.DebugTree()
        }
    }

    // Replaces every planted tree with the file logger
    override fun flush() {
        Timber.uprootAll()
        Timber.plant(FileLogger())
    }

    // Replaces every planted tree with the console tree
    override fun reset() {
        Timber.uprootAll()
        Timber.plant(Timber.DebugTree())
    }

    override fun info(format: String, vararg args: Any) {
        // The spread operator passes args on as separate varargs; without it they would arrive as
        // one array argument.
        Timber.i(format, *args)
    }

    override fun warn(format: String, vararg args: Any) {
        Timber.w(format, *args)
    }

    override fun info(logMessage: LogMessage) {
        info(logMessage.toString())
    }

    override fun error(format: String, vararg args: Any) {
        Timber.e(format, *args)
    }

    override fun warn(logMessage: LogMessage) {
        warn(logMessage.toString())
    }

    override fun debug(message: String, vararg args: Any) {
        // Arguments go into UnexpectedErrorLog, and Timber.d gets only the finished string.
        Timber.d(UnexpectedErrorLog(message, *args).toString())
    }

    override fun info(o: Any) {
        // Any object is logged through toString(), wrapped in UnexpectedErrorLog like debug
        // messages.
        Timber.d(UnexpectedErrorLog(o.toString()).toString())
    }

    override fun error(logMessage: LogMessage) {
        Timber.e(logMessage.toString())
    }
}
