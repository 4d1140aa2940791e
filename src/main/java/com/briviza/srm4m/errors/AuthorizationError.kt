/*
 * Open SrmError subtype that also keeps an optional private parameter string.
 */
package com.briviza.srm4m.errors

open class AuthorizationError(srmErrorDescription: String, private val parameter:String?=null) : SrmError(srmErrorDescription)
