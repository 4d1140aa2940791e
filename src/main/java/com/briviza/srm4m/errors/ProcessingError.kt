/*
 * Open SrmError subtype with an optional private parameter defaulting to null.
 */
package com.briviza.srm4m.errors

open class ProcessingError(srmErrorDescription: String, private val parameter: String?=null) : SrmError(srmErrorDescription)
