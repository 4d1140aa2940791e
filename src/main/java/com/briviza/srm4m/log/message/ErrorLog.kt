/*
 * Builds error-level log messages whose prefix carries an alert identifier. Each factory function
 * in the companion fixes the identifier and the message template, and the caller's values become
 * format arguments. Builder.build passes itself to the private constructor, which unpacks the
 * fields into the public one.
 */
package com.briviza.srm4m.log.message

open class ErrorLog(message: String, alertIdentifier: String, vararg args: Any)
    : LogMessage(message, LogLevel.ERROR, alertIdentifier, *args) {

    class Builder(val message: String,
                  val alertIdentifier: String,
                  vararg val args: Any) {

        fun build(): ErrorLog {
            return ErrorLog(this)
        }
    }

    /**
     * The spread operator is needed so the builder's args reach the superclass as separate varargs
     * rather than as one array element.
     */
    private constructor(builder: Builder) : this(builder.message, builder.alertIdentifier, *builder.args)

    companion object FACTORY {
        fun arithmeticError(): ErrorLog = Builder("Arithmetic exception.", "109").build()
        fun msnNotFound(msn: String): ErrorLog = Builder("MSN %s not found.", "101", msn).build()
        fun aircraftNotFound(acRegistration: String): ErrorLog =
                Builder("Aircraft %s not found.", "102", acRegistration).build()

        // Files not found for the dt, image, svg and xml kinds share this template and differ only
        // by identifier, 103 to 106; for example, dtFileNotFound gets the prefix "[ERR_103] :".
        private fun fileNotFound(fileName: String, alertIdentifier: String): ErrorLog =
                Builder("File %s not found.", alertIdentifier, fileName).build()


        fun dtFileNotFound(fileName: String): ErrorLog = fileNotFound(fileName, "103")
        fun imageFileNotFound(fileName: String): ErrorLog = fileNotFound(fileName, "104")
        fun svgFileNotFound(fileName: String): ErrorLog = fileNotFound(fileName, "105")
        fun xmlFileNotFound(fileName: String): ErrorLog = fileNotFound(fileName, "106")
        // The message has the same wording as WarningLog's noSolution, but it is logged at error
        // level under identifier 110.
        fun noApplicableSolution(dtFileName: String, msn: String): ErrorLog =
                Builder("%s has no solution applicable for MSN %s", "110", dtFileName, msn).build()
    }
}
