package com.briviza.srm4m.android.errors

import com.briviza.srm4m.errors.ContextualError

/**
 * A ContextualError representing an error with context and details
 * @property parameter a value describing the details of the error
 */
class DetailedFailure(message: String, parameter: String? = null) : ContextualError(message, parameter) {
    /**
     * Returns the constructor parameter, or null when none was given.
     */
    override fun getDetail(): String? {
        return parameter
    }
}
