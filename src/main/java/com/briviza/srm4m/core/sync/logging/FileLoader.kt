package com.briviza.srm4m.core.sync.logging

import com.briviza.srm4m.errors.AuthorizationError
import com.briviza.srm4m.errors.ContextualError
import com.briviza.srm4m.errors.SrmError
import com.briviza.srm4m.log.message.LogLevel
import com.briviza.srm4m.log.message.LogMessage
import com.briviza.srm4m.log.message.UnexpectedErrorLog

interface FileLoader {
    fun loadDocument(fileName: String): LoadResult
    fun loadDocumentFor(fileName: String, callingFileName: String): LoadResult
    fun loadDocumentSilently(fileName: String): LoadResult

    sealed class LoadResult {
        data class Success(val fileContent: String) : LoadResult()

        data class LoadFailure(val srmError: SrmError) : LoadResult() {
            /**
             * Computed once at construction and mirrors the test in record, so both must change
             * together.
             */
            val isRecoverable: Boolean = srmError is AuthorizationError || srmError is ContextualError

            // Known error kinds are reported with the given message at its own level;
            // anything else is logged as an unexpected error.
            fun record(logger: Logger, fileName: String, fileNotFoundLogMessage: LogMessage) {
                val handler : (LogMessage) -> Unit = {
                    when(fileNotFoundLogMessage.logType) {
                        LogLevel.INFO -> logger.info(it)
                        LogLevel.WARNING -> logger.warn(it)
                        LogLevel.ERROR -> logger.error(it)
                    }
                }

                // Other errors ignore the given message and always go out at error level under
                // identifier 999.
                if (srmError is AuthorizationError || srmError is ContextualError) {
                    handler(fileNotFoundLogMessage)
                } else {
                    logger.error(UnexpectedErrorLog("An unexpected error has occurred : $srmError"))
                }
            }

            /**
             * No separator is inserted: "Load failed: " plus "denied" gives "Load failed: denied".
             */
            fun withCause(baseMessage: String) = baseMessage + srmError.message
        }
    }
}
