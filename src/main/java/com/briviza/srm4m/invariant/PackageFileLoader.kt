/*
 * Loads a package's decision trees, SB list and manifest through the shared FileLoader, parses
 * each with a bean-provided parser and keeps the results in memory. Trees and manifests are cached
 * by full URI, so repeating a path skips both the read and the parse. A missing tree or manifest
 * is recorded through the logger and then thrown with the error's prefix, while a failed SB list
 * load is only logged.
 */
package com.briviza.srm4m.invariant

import com.briviza.srm4m.container.ResettableList
import com.briviza.srm4m.container.ResettableMap
import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.log.message.ErrorLog
import com.briviza.srm4m.core.sync.logging.FileLoader
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.text.extractFileName
import com.briviza.srm4m.context.JSONManifest
import com.briviza.srm4m.decisiontree.DecisionTree
import com.briviza.srm4m.effectivity.SB

class PackageFileLoader {

    /**
     * Dependencies are resolved from BeanFactory at construction, so these beans must be
     * registered before a loader is created.
     */
    private val logger = BeanFactory.getBean(Logger::class) as Logger
    private val fileProvider = BeanFactory.getBean(FileLoader::class) as FileLoader
    private val decisionTreeParser = BeanFactory.getBean(DecisionTreeLoader::class) as DecisionTreeLoader
    private val manifestParser = BeanFactory.getBean(ManifestParser::class) as ManifestParser
    private val sbListParser = BeanFactory.getBean(SBListParser::class) as SBListParser
    /**
     * Shared by loadPackageTree and loadDecisionTree: loadDecisionTree("pkg/main.json") fills the
     * same entry that loadPackageTree("pkg") reads.
     */
    private val decisionTreeCache = ResettableMap()
    private val manifestCache = ResettableMap()
    private var sbListCache: ResettableList<SB> = ResettableList()

    fun loadPackageTree(packageFolder: String): DecisionTree {
        val decisionTreeUri = "$packageFolder/main.json"

        if (decisionTreeCache.entries.containsKey(decisionTreeUri)) {
            return decisionTreeCache.get(decisionTreeUri) as DecisionTree
        }

        // Evaluates to "main.json", the bare name used in the log entry and the message.
        val decisionTreePath = "/main.json".substring(1)
        val loadResult = fileProvider.loadDocument(decisionTreeUri)
        if (loadResult is FileLoader.LoadResult.LoadFailure) {
            val ataBreakdownError = ErrorLog.dtFileNotFound(decisionTreePath)
            loadResult.record(logger, decisionTreePath, ataBreakdownError)
            // The failure is recorded before throwing, so it is logged even if the caller catches
            // the Throwable.
            throw Throwable("${ataBreakdownError.prefix} An ATA Breakdown '$decisionTreePath' could not be found.")
        }

        val decisionTreeString = (loadResult as FileLoader.LoadResult.Success).fileContent
        val decisionTree = decisionTreeParser.loadDecisionTree(decisionTreeString, decisionTreeUri)

        decisionTreeCache.put(decisionTreeUri, decisionTree)

        return decisionTree
    }

    /**
     * Follows the same flow as loadPackageTree but accepts any URI, naming the file in errors by
     * what extractFileName returns for it.
     */
    fun loadDecisionTree(uri: String): DecisionTree {
        if (decisionTreeCache.entries.containsKey(uri)) {
            return decisionTreeCache.get(uri) as DecisionTree
        }

        val decisionTreeUri = uri
        val loadResult = fileProvider.loadDocument(decisionTreeUri)
        if (loadResult is FileLoader.LoadResult.LoadFailure) {
            val decisionTreeName = uri.extractFileName()
            val ataBreakdownError = ErrorLog.dtFileNotFound(decisionTreeName)
            loadResult.record(logger, decisionTreeUri, ataBreakdownError)
            throw Throwable("${ataBreakdownError.prefix} A Decision Tree could not be found: $decisionTreeName")
        }

        val decisionTreeString = (loadResult as FileLoader.LoadResult.Success).fileContent
        val decisionTree = decisionTreeParser.loadDecisionTree(decisionTreeString!!, decisionTreeUri)

        decisionTreeCache.put(decisionTreeUri, decisionTree)

        return decisionTree
    }

    fun loadSbList(packageFolder: String): List<SB> {
        // Loads only while the cache is empty and ignores packageFolder afterwards, so the first
        // successful list is returned for every folder.
        if (sbListCache.size() <= 0) {
            try {
                val sbListUri = "$packageFolder/sb.json"
                val loadResult = fileProvider.loadDocument(sbListUri)
                if (loadResult is FileLoader.LoadResult.LoadFailure) {
                    val ataBreakdownError = ErrorLog.dtFileNotFound("sb.json")
                    loadResult.record(
                            logger,
                            "sb.json",
                            ataBreakdownError
                    )
                    // Thrown inside the try, so the catch below handles it and loadSbList does not
                    // throw when the file is missing.
                    throw Throwable("${ataBreakdownError.prefix} " + loadResult.withCause("An unexpected error has occurred : "))
                }

                val sbListString = (loadResult as FileLoader.LoadResult.Success).fileContent
                val list = sbListParser.parseSbList(sbListString).toMutableList()
                // The extra entry keeps the cache non-empty even when the parsed list is empty, so
                // a file holding no SBs is not read again.
                list.add(SB("00", "fetched"))
                sbListCache.items = list.toMutableList()
            } catch(t: Throwable) {
                // parseSbList catches its own errors, so this catch mostly sees load failures.
                logger.error("An error occurred while accessing the list of SB")
                sbListCache.clear()
            }
        }

        return sbListCache.items
    }

    fun loadManifest(packageFolder: String): JSONManifest {
        val manifestUri = "$packageFolder/manifest.json"

        if (manifestCache.entries.containsKey(manifestUri)) {
            return manifestCache.get(manifestUri) as JSONManifest
        }

        val manifestPath = "/manifest.json".substring(1)
        val loadResult = fileProvider.loadDocument(manifestUri)
        if (loadResult is FileLoader.LoadResult.LoadFailure) {
            val ataBreakdownError = ErrorLog.dtFileNotFound(manifestPath)
            loadResult.record(
                    logger,
                    manifestPath,
                    ataBreakdownError
            )
            throw Throwable("${ataBreakdownError.prefix} " + loadResult.withCause("An unexpected error has occurred : "))
        }

        val manifestString = (loadResult as FileLoader.LoadResult.Success).fileContent
        val manifest = manifestParser.parseManifest(manifestString, manifestUri)

        // Cached only after a successful parse, so a failed load or parse is attempted again on
        // the next call.
        manifestCache.put(manifestUri, manifest)

        return manifest
    }

}
