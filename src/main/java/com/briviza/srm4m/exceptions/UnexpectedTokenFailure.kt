/*
 * Message-only failure that subclasses SrmBaseFailure, so catching SrmBaseFailure also catches it.
 */
package com.briviza.srm4m.exceptions

class UnexpectedTokenFailure(message: String) : SrmBaseFailure(message) {
}
