/*
 * Builds warning-level log messages the same way ErrorLog builds error-level ones. Companion
 * functions choose a template and an identifier, and Builder.build routes through the private
 * constructor. The caller's names and the MSN become the format arguments that LogMessage.toString
 * applies after the "[WARN_nnn] :" prefix.
 */
package com.briviza.srm4m.log.message

open class WarningLog(message: String, alertIdentifier: String, vararg args: Any)
    : LogMessage(message, LogLevel.WARNING, alertIdentifier, *args) {

    class Builder(val message: String,
                  val alertIdentifier: String,
                  vararg val args: Any) {

        fun build(): WarningLog {
            return WarningLog(this)
        }
    }

    /**
     * Spreads the builder's args so that they stay individual varargs in the superclass.
     */
    private constructor(builder: Builder) : this(builder.message, builder.alertIdentifier, *builder.args)

    companion object FACTORY {
        // The first argument fills the first %s with the missing element and the second fills
        // "Used in %s" with the referencing file.
        private fun notFoundAt(elementName: String, callingFileName: String, alertIdentifier: String) =
                Builder("%s not found. Used in %s.", alertIdentifier, elementName, callingFileName).build()

        // The four fileNotFoundAt variants differ only in identifier, 001 to 004.
        fun fileNotFoundAt001(svgName: String, callingFileName: String): WarningLog =
                notFoundAt(svgName, callingFileName, "001")

        fun fileNotFoundAt002(notFoundElementName: String, callingFileName: String): WarningLog =
                notFoundAt(notFoundElementName, callingFileName, "002")

        fun fileNotFoundAt003(notFoundElementName: String, callingFileName: String): WarningLog =
                notFoundAt(notFoundElementName, callingFileName, "003")

        fun fileNotFoundAt004(notFoundElementName: String, callingFileName: String): WarningLog =
                notFoundAt(notFoundElementName, callingFileName, "004")

        // The second argument is always the literal "sb.json", so the output reads "[WARN_005] : X
        // not found in sb.json." for element X.
        fun elementNotFound(notFoundElementName: String): WarningLog =
                WarningLog.Builder("%s not found in %s.", "005", notFoundElementName, "sb.json").build()

        // Shared by the figure and note variants under identifiers 007 and 008; the name fills the
        // first %s and the MSN fills the second.
        private fun noSolution(name: String, msn: String, alertIdentifier: String) =
                Builder("%s has no solution applicable for MSN %s.", alertIdentifier, name, msn).build()

        fun noInvFigureSolution(invFigureName: String, msn: String): WarningLog =
                noSolution(invFigureName, msn, "007")

        fun noInvNoteSolution(invNoteName: String, msn: String): WarningLog =
                noSolution(invNoteName, msn, "008")
    }
}
