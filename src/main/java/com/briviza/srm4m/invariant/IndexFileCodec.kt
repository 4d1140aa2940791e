/*
 * Converts IndexResult values to and from JSON text; readIndex turns empty input or any parse
 * failure into null, while writeIndex serializes with the stable configuration and lets its errors
 * propagate.
 */
package com.briviza.srm4m.invariant

import com.briviza.srm4m.core.external.models.IndexResult

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration

class IndexFileCodec {

    fun readIndex(indexFile: String): IndexResult? {
        val index: IndexResult?
        try {
            // Empty input skips the parser, and the nonstrict parser tolerates keys that
            // IndexResult does not declare.
            index = if (indexFile != "") {
                Json.nonstrict.parse(
                    IndexResult.serializer(),
                    indexFile
                )
            } else {
                null
            }
        } catch (e: Throwable) {
            return null
        }

        return index
    }

    fun writeIndex(indexFile: IndexResult): String {
        val serializedIndex = Json(JsonConfiguration.Stable).toJson(
            IndexResult.serializer(),
            indexFile
        ).toString()
        return serializedIndex
    }
}
