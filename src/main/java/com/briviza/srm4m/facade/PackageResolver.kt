/*
 * Resolves aircraft against locally downloaded software packages, using collaborators fetched from
 * BeanFactory when an instance is built. loadDownloadedPackages reads index.json through the
 * FileLoader, decodes it with IndexFileCodec and gathers the aircraft families of the downloaded
 * packages. search walks the downloaded packages in list order, loads and parses each one's
 * msn_mapping.json, and hands the entries to matchAircraft; the first package that yields a match
 * stamps its folder and update flag onto the returned Msn. Load failures become
 * PackageLoadException, a miss across all packages becomes AircraftNotFoundException, and several
 * hits within one package become DuplicateMsnException.
 */
package com.briviza.srm4m.facade

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.core.sync.AircraftFamily
import com.briviza.srm4m.core.sync.SearchMode
import com.briviza.srm4m.errors.AuthorizationError
import com.briviza.srm4m.errors.ContextualError
import com.briviza.srm4m.core.external.models.Msn
import com.briviza.srm4m.core.external.models.SoftwarePackage
import com.briviza.srm4m.log.message.ErrorLog
import com.briviza.srm4m.log.message.UnexpectedErrorLog
import com.briviza.srm4m.core.sync.logging.FileLoader
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.core.internal.exceptions.AircraftNotFoundException
import com.briviza.srm4m.core.internal.exceptions.DuplicateMsnException
import com.briviza.srm4m.core.internal.exceptions.PackageLoadException
import com.briviza.srm4m.invariant.MsnFileParser
import com.briviza.srm4m.invariant.IndexFileCodec

open class PackageResolver {

    /**
     * Looked up once per instance at construction; each cast throws if BeanFactory hands back a
     * bean of another type.
     */
    private val logger = BeanFactory.getBean(Logger::class) as Logger
    private val fileProvider = BeanFactory.getBean(FileLoader::class) as FileLoader
    private val msnParser = BeanFactory.getBean(MsnFileParser::class) as MsnFileParser
    private val packageParser = BeanFactory.getBean(IndexFileCodec::class) as IndexFileCodec


    /**
     * Returns each aircraft family once, even when several downloaded packages list it; a null
     * index, null results or no downloaded package give an empty list.
     */
    fun loadDownloadedPackages(): List<AircraftFamily> {
        val indexFileResult = fileProvider.loadDocument("index.json")
        val index = when (indexFileResult) {
            is FileLoader.LoadResult.Success -> {
                packageParser.readIndex(indexFileResult.fileContent)
            }
            is FileLoader.LoadResult.LoadFailure -> {
                // Authorization and contextual errors pass their own message into the exception,
                // while any other error is wrapped in a generic text; either way a failed index
                // load ends the call.
                when (indexFileResult.srmError) {
                    is AuthorizationError, is ContextualError -> {
                        logger.error(UnexpectedErrorLog(indexFileResult.srmError.toString()))
                        throw PackageLoadException(indexFileResult.srmError.message)
                    }
                    else -> {
                        logger.error(UnexpectedErrorLog("An unexpected error has occurred : ${indexFileResult.srmError}"))
                        throw PackageLoadException("An unexpected error has occurred : ${indexFileResult.srmError}")
                    }
                }
            }
        }

        index?.results?.let { result ->
            if (result.any { it.state == SoftwarePackage.PackageState.IsDownloaded }) {
                logger.warn("[RESULT] $index")

                // For example, downloaded packages with programs [a, b] and [b, c] give {a, b, c};
                // reduce cannot fail on an empty list because the any check above ensures at least
                // one element.
                val downloadedFamilies = result
                        .filter { it.state == SoftwarePackage.PackageState.IsDownloaded }
                        .map { p -> p.programs!!.map { AircraftFamily.findById(it) }.toSet() }
                        .reduce { p, p2 -> p.union(p2) }
                return downloadedFamilies.toList()
            }
        }
        return emptyList()
    }


    /**
     * @property mode The Aircraft search mode (BY MSN or BY Registration)
     * @property inPackages List of available packages
     * @property registration Aircraft registration number
     * @property family AircraftFamily
     * @property msn MSN number
     */
    fun search(mode: SearchMode,
               inPackages: List<SoftwarePackage>,
               registration: String? = null,
               family: AircraftFamily? = null,
               msn: String? = null): Msn {
        when (mode) {
            SearchMode.BY_REGISTRATION -> logger.warn("[USER_INPUT]  $registration")
            SearchMode.BY_MSN -> logger.warn("[USER_INPUT]  msn: $msn, program: $family")
        }
        // BY_MSN also keeps only packages whose programs contain the family id, so family must be
        // non-null in that mode; a package with null programs is skipped.
        val filterOutPcsPath = when (mode) {
            SearchMode.BY_REGISTRATION ->
                inPackages.filter {
                    it.state == SoftwarePackage.PackageState.IsDownloaded
                }
            SearchMode.BY_MSN ->
                inPackages.filter {
                    it.state == SoftwarePackage.PackageState.IsDownloaded && (it.programs?.contains(family!!.id) ?: false)
                }
        }
        // A package without a loadable mapping file aborts the whole search, even if a later
        // package would have matched.
        filterOutPcsPath.forEach { p ->
            val mapFileResult = fileProvider.loadDocument("${p.formattedKey}/msn_mapping.json")
            if (mapFileResult is FileLoader.LoadResult.LoadFailure) {

                val errLog = ErrorLog.FACTORY.dtFileNotFound("msn_mapping.json")
                mapFileResult.record(logger, "msn_mapping.json", errLog)
                throw PackageLoadException("${errLog.prefix} ${mapFileResult.withCause("An unexpected error has occurred : ")}")
            }
            val map = msnParser.parseMsnFile((mapFileResult as FileLoader.LoadResult.Success).fileContent)
            val match = when (mode) {
                // registration must be non-null for BY_REGISTRATION and msn for BY_MSN, or the !!
                // throws.
                SearchMode.BY_REGISTRATION -> matchAircraft(mode, registration!!, map)
                SearchMode.BY_MSN -> matchAircraft(mode, msn!!, map)
            }

            logger.warn("[RESULT] $match")

            // Returning from inside let ends search at the first matching package, after setting
            // the folder and update flag on the parsed Msn.
            match?.let { msn ->
                msn.packageFolderName = p.formattedKey
                msn.packageNeedsUpdate = p.isUpdateDue()
                return msn
            }
        }

        // Reached only when no downloaded package matched; the error is logged before it is
        // thrown.
        val err = when (mode) {
            SearchMode.BY_REGISTRATION -> {
                ErrorLog.FACTORY.aircraftNotFound(registration!!).let {
                    logger.error(it)
                    AircraftNotFoundException("${it.prefix} Aircraft registration number not available in SRM for Mechanics database. Please check by MSN")
                }
            }
            SearchMode.BY_MSN -> {
                ErrorLog.FACTORY.msnNotFound(msn!!).let {
                    logger.error(it)
                    AircraftNotFoundException("${it.prefix} MSN number not available in SRM for Mechanics database")
                }
            }
        }

        throw err

    }


    fun matchAircraft(mode: SearchMode, searchQuery: String, listOfMSN: List<Msn>): Msn? {
        val results = when (mode) {
            SearchMode.BY_REGISTRATION ->
                listOfMSN.filter { normalizeRegistration(it.registration) == normalizeRegistration(searchQuery) }
            SearchMode.BY_MSN ->
                listOfMSN.filter { it.paddedMsn == searchQuery }
        }

        // Checked within one package's list only, so the same aircraft in two packages is not a
        // duplicate and the earlier package wins.
        if (results.size > 1) {
            val e = DuplicateMsnException("Aircraft registration number is associated to several MSN")
            logger.error(UnexpectedErrorLog(e.toString()))
            throw e
        }

        return results.firstOrNull()
    }

    /**
     * Normalizes an aircraft registration number by removing any dashes, spaces, or underscores and converting it to uppercase.
     * @return The normalized aircraft registration number.
     */

    fun normalizeRegistration(defaultRegistration: String) = defaultRegistration.replace("[-_\\s]+".toRegex(), "").toUpperCase()


}
