/*
 * Severity levels; each tag starts a LogMessage prefix, so INFO yields "[_id] :".
 */
package com.briviza.srm4m.log.message

enum class LogLevel(val tag: String) {
    INFO(""), WARNING("WARN"), ERROR("ERR")
}
