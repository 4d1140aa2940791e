/*
 * An SrmDetailedException that overrides parameter, uri and node with its own constructor
 * properties.
 */
package com.briviza.srm4m.exceptions

class WrongInputTypeException(message: String, override val parameter: String? = null, override val uri: String? = null, override val node: String? = null): SrmDetailedException(message, parameter, uri, node) {
}
