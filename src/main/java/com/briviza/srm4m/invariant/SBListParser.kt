/*
 * Parses JSON text holding an array of SB objects, logging and returning an empty list when the
 * text is empty, the array is empty or parsing throws.
 */
package com.briviza.srm4m.invariant

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.effectivity.SB

import kotlinx.serialization.json.Json
import kotlinx.serialization.list

class SBListParser {

    private val logger: Logger = BeanFactory.getBean(Logger::class) as Logger

    fun parseSbList(sbFile: String): List<SB> {
        try {
            return if (sbFile.isNotEmpty()) {
                // Expects a JSON array of SB objects.
                val sbList = Json.nonstrict.parse(SB.serializer().list
                    , sbFile)
                // An empty array yields an empty list, the same result as empty input.
                if (sbList.isNotEmpty()) {
                    sbList
                } else {
                    logger.error("SB list was empty")
                    listOf()
                }
            } else {
                logger.error("SB list file was empty")
                listOf()
            }
        } catch(t: Throwable) {
            logger.error("Could not load the SB list file, because of ${t.message}")
        }

        // Reached only from the catch, since both branches above return.
        return listOf()
    }

}
