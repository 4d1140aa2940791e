package com.briviza.srm4m.exceptions

/**
 * Matches any catch on SrmBaseFailure or Throwable, not on Exception.
 */
class SrmBaseFailureX(message: String) : SrmBaseFailure(message) {
}
