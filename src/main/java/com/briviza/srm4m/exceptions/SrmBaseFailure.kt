/*
 * Root failure type: a Throwable holding only a message, open for subclassing.
 */
package com.briviza.srm4m.exceptions

open class SrmBaseFailure(message: String) : Throwable(message)
