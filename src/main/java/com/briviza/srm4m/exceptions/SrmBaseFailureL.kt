/*
 * SrmBaseFailure subclass passing its message up, left open so others may extend it.
 */
package com.briviza.srm4m.exceptions

open class SrmBaseFailureL(message: String) : SrmBaseFailure(message) {
}
