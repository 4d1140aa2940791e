/*
 * Message-only Throwable outside the SrmBaseFailure and SrmDetailedException hierarchies.
 */
package com.briviza.srm4m.exceptions

class SrmPlainFailureP(message: String) : Throwable(message) {
}
