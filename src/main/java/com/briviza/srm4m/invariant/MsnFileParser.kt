/*
 * Turns the text of a plane file into a list of Msn, using strict Stable JSON and rejecting an
 * empty string, malformed JSON or an empty list.
 */
package com.briviza.srm4m.invariant

import com.briviza.srm4m.core.external.models.Msn
import com.briviza.srm4m.exceptions.PlaneFileException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration
import kotlinx.serialization.list

class MsnFileParser {

    @Throws(PlaneFileException::class)
    fun parseMsnFile(msnFile: String): List<Msn> {
        return try {
            if(msnFile.isEmpty())
                throw PlaneFileException("The plane file given is empty")

            val airplaneList = Json(JsonConfiguration.Stable).parse(Msn.serializer().list, msnFile)
            if(airplaneList.isEmpty())
                throw PlaneFileException("An error occur during the parsing of the planes file")

            airplaneList
        } catch (e: Throwable) {
            throw PlaneFileException("Parsing Failed caused by an empty or incorrect form plane file.")
        }
    }
}
