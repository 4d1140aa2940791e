/*
 * Adds an alert prefix such as "[WARN_005] :" to a LogRecord and renders the message after it with
 * its arguments applied.
 */
package com.briviza.srm4m.log.message

import com.briviza.srm4m.text.applyArgs

abstract class LogMessage(message: String, logType : LogLevel, private val alertIdentifier : String, vararg args: Any) : LogRecord(message, logType, *args) {
    /**
     * Computed once at construction, so later changes to message or args do not alter it.
     */
    var prefix = "[${logType.tag}_$alertIdentifier] :"
        private set
    override fun toString() = "$prefix ${message.applyArgs(*args)}"
}
