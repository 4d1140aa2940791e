package com.briviza.srm4m.text

import com.briviza.srm4m.log.message.LogLevel

/**
 * Each argument fills the first placeholder left that matches its type, in order. For example "%s
 * has %d".applyArgs("A", 3) gives "A has 3". Placeholders with no matching argument stay as they
 * are.
 */
fun String.applyArgs(vararg args: Any): String {
    return if (args.isEmpty()) this else {
        var accumulator = this
        for (arg in args) {
            // Integer types fill %d, Float and Double fill %f with their plain toString() text,
            // and everything else fills %s.
            accumulator = when (arg) {
                is String -> accumulator.replaceFirst("%s", arg)
                is Byte,
                is Short,
                is Int,
                is Long -> accumulator.replaceFirst("%d", arg.toString())
                is Float,
                is Double -> accumulator.replaceFirst("%f", arg.toString())
                else -> accumulator.replaceFirst("%s", arg.toString())
            }
        }
        accumulator
    }
}

/**
 * Retrieves the file name contained in the file path string. Everything up to the last slash (or the last backslash
 * when there is no slash) is removed.
 *
 * @param withoutExtension If true, the file name is returned without any extension.
 * @param defaultValue the default value that should be returned if the computation results in a blank string (ex: /folder/file/ returns "").
 * @return The file name, with or without extension.
 */
fun String.extractFileName(withoutExtension: Boolean = false, defaultValue: String = ""): String {
    // If the path has any '/', backslashes are ignored. For example "C:\dir/a.txt" gives "a.txt".
    val lastSlash = this.contains('/')
    val directoryRemoved = if (lastSlash) {
        this.substringAfterLast('/')
    } else {
        this.substringAfterLast('\\')
    }
    val extensionRemoved = if (withoutExtension) {
        // Only the last extension is dropped: "a.tar.gz" gives "a.tar", a name with no dot is kept
        // whole, and ".hidden" becomes blank.
        directoryRemoved.substringBeforeLast('.')
    } else {
        directoryRemoved
    }
    // A blank result, such as for "/folder/" or ".hidden" without extension, falls back to
    // defaultValue.
    return if (extensionRemoved.isBlank()) {
        defaultValue
    } else {
        extensionRemoved
    }
}


/**
 * Retrieves the identifier of the alert contained in the message. Warning and errors messages contain their identifier
 * such as [ID_XX] : message
 *
 * @return The identifier between brackets, or empty string if there is no identifier
 */
fun String.extractAlertMessageIdentifier(): String {

    // The tag must start the string and the closing bracket must be followed by " :". Because '.'
    // skips line breaks, text that continues past a line break does not match.
    val match = Regex(
            "^\\[(?:" + LogLevel.WARNING.tag + "|" + LogLevel.ERROR.tag + ")_(\\d+?)\\] :.*$")
            .find(this)

    // Group 1 is the only capturing group, so this yields just the digits: "[<tag>_42] : text"
    // gives "42".
    val value = match?.groups?.lastOrNull()?.value

    return value ?: ""
}
