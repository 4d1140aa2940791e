/*
 * Logging contract in which info, warn and error each accept a prebuilt LogMessage or a format
 * string with arguments, while debug takes only a format string, plus flush and reset.
 */
package com.briviza.srm4m.core.sync.logging

import com.briviza.srm4m.log.message.LogMessage

interface Logger {

    fun flush()

    fun info(logMessage: LogMessage)

    fun info(message: Any)

    fun info(format: String, vararg args: Any)

    fun reset()

    fun warn(logMessage: LogMessage)

    fun warn(format: String, vararg args: Any)

    fun error(logMessage: LogMessage)

    fun error(format: String, vararg args: Any)

    fun debug(message: String, vararg args : Any)
}
