/*
 * Open SrmError subtype holding an optional private parameter, null by default.
 */
package com.briviza.srm4m.errors

open class ParameterizedSrmError(srmErrorDescription:String, private val parameter:String?= null) : SrmError(srmErrorDescription)
