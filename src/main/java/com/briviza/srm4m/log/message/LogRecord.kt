/*
 * Base class holding the mutable message template, the level and the format arguments.
 */
package com.briviza.srm4m.log.message

abstract class LogRecord(var message: String, val logType : LogLevel, vararg var args: Any)
