/*
 * Reports the result of reading a file through a callback that receives a string and a ReadResult,
 * which holds either the content or an SrmError.
 */
package com.briviza.srm4m.core.sync.logging

import com.briviza.srm4m.errors.SrmError

interface FileReader {
    fun readFile(fileName: String, callback: (String, ReadResult) -> Unit)

    sealed class ReadResult {
        data class Success(val fileContent: String) : ReadResult()
        data class Failure(val srmError: SrmError) : ReadResult()
    }
}
