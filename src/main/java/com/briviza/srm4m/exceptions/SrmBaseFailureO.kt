/*
 * Final SrmBaseFailure subclass that passes its message up, adding no fields.
 */
package com.briviza.srm4m.exceptions

class SrmBaseFailureO(message: String) : SrmBaseFailure(message) {
}
