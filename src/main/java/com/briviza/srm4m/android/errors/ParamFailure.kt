package com.briviza.srm4m.android.errors

import com.briviza.srm4m.errors.ParameterizedSrmError

/**
 * A ParameterizedSrmError representing a Parameterized failure with a details parameter
 * @property parameter a value describing the details of the error
 */
class ParamFailure(message: String, private val parameter: String? = null) : ParameterizedSrmError(message)
