/*
 * Error log fixed to identifier 999; the one-argument constructor supplies an empty argument
 * array.
 */
package com.briviza.srm4m.log.message

class UnexpectedErrorLog(message: String, vararg args: Any) : ErrorLog(message, "999", *args) {
    constructor(message: String) : this(message, *arrayOf())
}
