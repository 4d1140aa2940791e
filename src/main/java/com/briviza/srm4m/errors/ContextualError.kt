/*
 * Open SrmError subtype whose getDetail returns the optional public parameter, or null.
 */
package com.briviza.srm4m.errors

open class ContextualError(srmErrorDescription: String, val parameter: String? = null) : SrmError(srmErrorDescription) {
    open fun getDetail(): String? = parameter
}
