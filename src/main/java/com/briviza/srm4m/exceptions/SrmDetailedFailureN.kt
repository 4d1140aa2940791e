/*
 * Final SrmDetailedException subclass overriding parameter, uri and node, which it hands to the
 * parent unchanged.
 */
package com.briviza.srm4m.exceptions

class SrmDetailedFailureN(message: String, override val parameter: String? = null, override val uri: String? = null, override val node: String? = null): SrmDetailedException(message, parameter, uri, node) {
}
