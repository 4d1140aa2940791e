/*
 * Parses manifest text into a JSONManifest with non-strict JSON, tagging any failure with the
 * manifest's URI.
 */
package com.briviza.srm4m.invariant

import com.briviza.srm4m.context.JSONManifest
import com.briviza.srm4m.exceptions.ManifestParsingException
import kotlinx.serialization.json.Json

class ManifestParser {

    @Throws(ManifestParsingException::class)
    fun parseManifest(manifestData: String, manifestURI: String): JSONManifest {
        try {
            val json = Json.nonstrict.parse(JSONManifest.serializer(), manifestData)
            return json
        } catch (exception: Throwable) {
            throw ManifestParsingException("Could not parse the manifest file", uri = manifestURI)
        }
    }
}
