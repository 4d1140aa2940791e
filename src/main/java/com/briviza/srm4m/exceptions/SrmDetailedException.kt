/*
 * Throwable with a message plus optional parameter, uri and node fields, each null by default.
 */
package com.briviza.srm4m.exceptions

open class SrmDetailedException(message: String, open val parameter: String? = null, open val uri: String? = null, open val node: String? = null) : Throwable(message)
