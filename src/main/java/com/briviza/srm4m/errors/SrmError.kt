/*
 * Throwable base whose message getter returns the constructor description as non-null String.
 */
package com.briviza.srm4m.errors

open class SrmError(private val srmErrorDescription:String) : Throwable() {
    override val message: String
        get() = srmErrorDescription
}
