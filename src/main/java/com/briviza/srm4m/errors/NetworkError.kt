/*
 * Final SrmError subtype; its message comes straight from the constructor description.
 */
package com.briviza.srm4m.errors

class NetworkError(srmErrorDescription: String) : SrmError(srmErrorDescription)
