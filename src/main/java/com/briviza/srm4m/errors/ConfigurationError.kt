/*
 * Open SrmError subtype adding nothing; its message is the given description.
 */
package com.briviza.srm4m.errors

open class ConfigurationError(srmErrorDescription: String) : SrmError(srmErrorDescription)
