/*
 * Holds one mutable, nullable string value, which starts out null.
 */
package com.briviza.srm4m.android.services

class StringHolder {
    var value: String? =  null
}
