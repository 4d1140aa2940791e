/*
 * Final SrmBaseFailure subclass that passes its message up, adding no fields.
 */
package com.briviza.srm4m.exceptions

class SrmBaseFailureV(message: String) : SrmBaseFailure(message) {
}
