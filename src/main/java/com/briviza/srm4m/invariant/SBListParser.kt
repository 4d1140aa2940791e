package com.briviza.srm4m.invariant

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.core.sync.logging.Logger as ILogger
import com.briviza.srm4m.effectivity.SB as CodeTitle

import kotlinx.serialization.json.Json
import kotlinx.serialization.list

class SBListParser {

    private val logger: ILogger = BeanFactory.getBean(ILogger::class) as ILogger

    /**
     * Never throws: empty text, an empty JSON array and any parse error each log an error and give
     * an empty list.
     */
    fun parseSbList(sbFile: String): List<CodeTitle> {
        try {
            return if (sbFile.isNotEmpty()) {
                // Expects a JSON array of CodeTitle objects.
                val sbList = Json.nonstrict.parse(CodeTitle.serializer().list
                    , sbFile)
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

        return listOf()
    }

}
