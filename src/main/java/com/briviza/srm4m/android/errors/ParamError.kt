package com.briviza.srm4m.android.errors

import com.briviza.srm4m.errors.ProcessingError

/**
 * A ProcessingError that represent an error when processing, with a parameter describing what happened
 * @property parameter a value describing the error
 */
class ParamError(message: String, private val parameter: String? = null) : ProcessingError(message)
