/*
 * Final SrmError subtype whose message is just the constructor description.
 */
package com.briviza.srm4m.errors

class StorageError(srmErrorDescription: String) : SrmError(srmErrorDescription)
