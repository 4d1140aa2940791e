/*
 * Wraps a PackageResolver to list downloaded aircraft programs and to search packages for an
 * aircraft by registration or by MSN. Construction registers the logger and file loader with
 * BeanFactory before the resolver is created, because declaration order decides this. Expected
 * resolver exceptions become the failure variants of ProgramsResult or SearchResult, and anything
 * else is rethrown to the caller unchanged.
 */
package com.briviza.srm4m.core.sync

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.core.external.models.Msn
import com.briviza.srm4m.core.external.models.SoftwarePackage
import com.briviza.srm4m.core.sync.logging.FileLoader
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.errors.NetworkError
import com.briviza.srm4m.errors.TimeoutError
import com.briviza.srm4m.core.internal.exceptions.SearchIndexException
import com.briviza.srm4m.core.internal.exceptions.AircraftNotFoundException
import com.briviza.srm4m.core.internal.exceptions.PackageLoadException
import com.briviza.srm4m.core.internal.exceptions.DuplicateMsnException
import com.briviza.srm4m.facade.PackageResolver

class ProgramSearcher(
    logger: Logger,
    fileProvider: FileLoader
) {
    /**
     * This is declared before engine, so both beans are registered before PackageResolver is
     * constructed.
     */
    init {
        BeanFactory.register(Logger::class, logger)
        BeanFactory.register(FileLoader::class, fileProvider)
    }

    private val engine = PackageResolver()

    fun listPrograms(): ProgramsResult {
        return try {
            ProgramsResult.Programs(engine.loadDownloadedPackages())
        } catch (e: Throwable) {
            // Only PackageLoadException becomes a failure result; any other throwable propagates to
            // the caller.
            when(e) {
                is PackageLoadException -> {
                    // The failure wraps the exception message in a NetworkError. A null message
                    // falls back to a fixed text.
                    ProgramsResult.ProgramsFailure(NetworkError(e.message ?: "An error occured while searching for the programs"))
                }
                else -> throw e
            }
        }
    }

    @Throws(Throwable::class)
    fun searchByRegistration(searchQuery: String, inPackages: List<SoftwarePackage>): SearchResult {
        return try {
            SearchResult.Found(
                engine.search(
                    SearchMode.BY_REGISTRATION,
                    inPackages,
                    searchQuery
                )
            )
        } catch(e: Throwable) {
            // These four exception types become a SearchFailure holding a TimeoutError, whatever
            // their real cause. Any other throwable is rethrown.
            when(e) {
                is PackageLoadException, is AircraftNotFoundException, is DuplicateMsnException, is SearchIndexException -> {
                    SearchResult.SearchFailure(TimeoutError(e.message ?: "An error occurred while searching for the MSN"))
                }
                else -> throw e
            }
        }



    }

    @Throws(Throwable::class)
    fun searchByMsn(
        msn: String,
        program: AircraftFamily,
        inPackages: List<SoftwarePackage>
    ): SearchResult {
        return try {
            // For an MSN search, the family and msn go in as named arguments instead of the
            // positional query used for a registration search.
            SearchResult.Found(
                engine.search(
                    SearchMode.BY_MSN,
                    inPackages,
                    family=program,
                    msn=msn
                )
            )
        } catch (e: Throwable) {
            when(e) {
                is PackageLoadException, is AircraftNotFoundException, is DuplicateMsnException, is SearchIndexException -> {
                    SearchResult.SearchFailure(TimeoutError(e.message ?: "An error occurred while searching for the MSN"))
                }
                else -> throw e
            }
        }
    }

    /**
     * Found holds the single Msn the resolver matched. SearchFailure holds the mapped error.
     */
    sealed class SearchResult {
        class Found(val result: Msn): SearchResult()
        class SearchFailure(val error: TimeoutError): SearchResult()
    }

    sealed class ProgramsResult {
        class ProgramsFailure(private val error: NetworkError): ProgramsResult()
        class Programs(val programs: List<AircraftFamily>): ProgramsResult()
    }
}
