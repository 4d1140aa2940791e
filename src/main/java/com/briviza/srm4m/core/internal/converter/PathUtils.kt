package com.briviza.srm4m.core.internal.converter

/**
 * Character tests for variable paths and expressions: a path segment of digits is a list index.
 */
object PathUtils {
    fun isDigit(c: Char) = c in '0'..'9'

    fun isDigit(s: String) = s.isNotEmpty() && s.all { isDigit(it) }

    fun isIndexStart(c: Char) = isDigit(c)
}
