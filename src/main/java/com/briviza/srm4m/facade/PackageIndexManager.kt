/*
 * Keeps a local package index, stored as index.json, in step with package state changes and with a
 * remote index. Each public operation loads the whole index through loadPackages, changes
 * SoftwarePackage objects in that list, re-encodes the full list with the index codec and writes
 * it back under the same name, so each save writes the whole list. mergeRemoteIndex downloads a
 * remote index, combines it with the local one through mergePackageLists, saves the result, and
 * only then calls deletePackage for entries marked ToDelete or Invalid, because removal re-reads
 * the saved file. Load and save failures surface as PackageManagerException, while
 * mergeRemoteIndex reports its outcomes through its callback instead.
 */
package com.briviza.srm4m.facade

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.core.sync.PackageUpdater.UpdateResult
import com.briviza.srm4m.errors.SrmError
import com.briviza.srm4m.core.external.models.IndexResult
import com.briviza.srm4m.core.external.models.SoftwarePackage
import com.briviza.srm4m.log.message.UnexpectedErrorLog
import com.briviza.srm4m.core.sync.logging.FileReader
import com.briviza.srm4m.core.sync.logging.FileLoader
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.core.external.utils.toFilePath
import com.briviza.srm4m.core.internal.exceptions.PackageManagerException
import com.briviza.srm4m.invariant.IndexFileCodec
import com.briviza.srm4m.invariant.PackageFileLoader

class PackageIndexManager {

    /**
     * All five collaborators are fetched from BeanFactory once, when the manager is constructed,
     * and every method shares them; fileProvider both reads and writes index.json, and
     * packageJsonParser both decodes and encodes its text.
     */
    private val logger = BeanFactory.getBean<Logger>()
    private val fileProvider = BeanFactory.getBean<FileLoader>()
    private val downloader = BeanFactory.getBean<FileReader>()
    private val packageJsonParser = BeanFactory.getBean<IndexFileCodec>()
    /**
     * resourceResolver supplies a package's manifest by formattedKey, and its packageVersion and
     * dates feed the delete and update dates kept in the index.
     */
    private val resourceResolver = BeanFactory.getBean<PackageFileLoader>()

    /**
     * Loads current packages.
     * Reads the local index.json file and parses the packages it lists.
     *
     * @return the list of packages of the local index
     */
    fun loadPackages(): List<SoftwarePackage> {
        try {
            // The method keeps no copy of the index, so every caller gets a fresh read of whatever
            // is stored under "index.json" at that moment.
            val result = fileProvider.loadDocument("index.json")

            // Any result that is not a Failure is cast to Success. Another subtype would throw
            // ClassCastException, which the catch below turns into PackageManagerException.
            return if (result !is FileLoader.LoadResult.LoadFailure) {
                val index = packageJsonParser.readIndex((result as FileLoader.LoadResult.Success).fileContent)
                // A null parse result and a null results list both return an empty list instead of
                // an error, so an unparsable index and an empty one look alike to callers.
                index?.results?.let {
                    logger.warn("[RESULT] $index")
                    index.results!!
                } ?: listOf()
            } else {
                // The PackageManagerException thrown next is itself caught below, so a load
                // failure is recorded here, logged again by the catch and rethrown as a new
                // PackageManagerException with the same message.
                result.record(logger, "index.json",
                    UnexpectedErrorLog("An unexpected error has occurred : ${result.srmError.message}"))
                throw PackageManagerException("An unexpected error has occurred : ${result.srmError}")
            }
        } catch (e: Exception) {
            logger.error(UnexpectedErrorLog("An unexpected error has occurred : $e"))
            throw PackageManagerException(e.message!!)
        }
    }


    /**
     * Updates the state of a given package and export it into the json
     */
    fun updatePackageState(packageToUpdate: String, state: SoftwarePackage.PackageState): List<SoftwarePackage> {
        try {
            // Matching is by buildKey on a freshly loaded list; with duplicate keys only the first
            // entry is changed.
            val currents = loadPackages().toMutableList()
            val location = currents.firstOrNull { it.buildKey() == packageToUpdate }

            location?.let {
                location.state = state

                // Dates are refreshed from the manifest only when the new state is IsDownloaded;
                // any other state just overwrites the state field.
                if (state == SoftwarePackage.PackageState.IsDownloaded) {
                    val manifest = resourceResolver.loadManifest(location.formattedKey)
                    // Check if legacy to avoid issues
                    if (manifest.packageVersion < 2) {
                        // Manifests below version 2 get the fixed delete date literal and no other
                        // date changes; version 2 and above copy each manifest date only when it
                        // is non-empty, keeping the stored value otherwise.
                        location.deleteDate = "1-Jan-1970"
                    } else {
                        // Update local delete date if available
                        if (manifest.packageDeleteDate.isNotEmpty()) {
                            location.deleteDate = manifest.packageDeleteDate
                        }

                        // Update local update date if available
                        if (manifest.packageUpdateDate.isNotEmpty()) {
                            location.updateDate = manifest.packageUpdateDate
                        }
                    }
                }

                // Only the package list is filled in, with the other four IndexResult arguments
                // null, and loadDocumentFor receives the encoded text to store under index.json.
                val strOut = packageJsonParser.writeIndex(IndexResult(null, null, currents, null, null))
                val saveResult = fileProvider.loadDocumentFor("index.json", strOut)

                // Any result other than LoadFailure counts as saved, and the edited in-memory list
                // is returned.
                if (saveResult !is FileLoader.LoadResult.LoadFailure)
                    return currents

                saveResult.record(logger, "index.json",
                    UnexpectedErrorLog("An unexpected error has occurred : ${saveResult.srmError.message}"))
                throw PackageManagerException("An unexpected error has occurred : ${saveResult.srmError}")
            }

            // Reached only when no entry's key matches; this exception is also caught below and
            // rethrown with the same message after a second log line.
            logger.error(UnexpectedErrorLog("unknown package name : $packageToUpdate"))
            throw PackageManagerException("unknown package name : $packageToUpdate")
        } catch (e: Exception) {
            logger.error(UnexpectedErrorLog("An unexpected error has occurred : $e"))
            throw PackageManagerException(e.message!!)
        }
    }

    /**
     * Adds/updates or re-enable a package and export it into the json
     */
    fun addOrUpdatePackage(packageToUpdate: SoftwarePackage): List<SoftwarePackage> {
        try {
            val currents = loadPackages().toMutableList()
            // An existing entry takes only the incoming state and keeps its other stored fields;
            // an unknown key appends packageToUpdate itself at the end of the list.
            val location = currents.firstOrNull { isSamePackage(it,packageToUpdate) }

            location?.let {
                location.state = packageToUpdate.state
            } ?: kotlin.run {
                currents.add(packageToUpdate)
            }

            val strOut = packageJsonParser.writeIndex(IndexResult(null, null, currents, null, null))
            val saveResult = fileProvider.loadDocumentFor("index.json", strOut)

            if (saveResult !is FileLoader.LoadResult.LoadFailure)
                return currents

            saveResult.record(logger, "index.json",
                UnexpectedErrorLog("An unexpected error has occurred : ${saveResult.srmError.message}"))
            throw PackageManagerException("An unexpected error has occurred : ${saveResult.srmError}")
        } catch (e: Exception) {
            logger.error(UnexpectedErrorLog("An unexpected error has occurred : $e"))
            throw PackageManagerException(e.message!!)
        }
    }



    /**
     * Deletes a given package from the local system
     *
     * @return result index.json
     */
    fun deletePackage(packageToDelete: SoftwarePackage) : List<SoftwarePackage> {
        // The lookup is by buildKey, so the removal acts on the entry currently stored in
        // index.json, not on the passed object.
        return removePackage(packageToDelete.buildKey())
    }



    /**
     * Deletes a given package from the local system
     *
     * @return result index.json
     */
    fun removePackage(packageToKeep: String?) : List<SoftwarePackage> {
        try {
            val currents = loadPackages().toMutableList()
            // When no entry matches, the elvis at the end returns the loaded list unchanged
            // without writing anything.
            val location = currents.firstOrNull { it.buildKey() == packageToKeep }

            location?.let {
                // loadDocumentSilently is called on the package's formattedKey before the index is
                // touched, and only a non-failure result lets the index change, so a failed call
                // leaves index.json as it was.
                val deleteResult =
                    fileProvider.loadDocumentSilently(location.formattedKey)

                return if (deleteResult !is FileLoader.LoadResult.LoadFailure) {
                    // Example: a demo entry in any state is dropped, a non-demo entry in ToDelete
                    // or Invalid is dropped, and a non-demo IsDownloaded entry stays in the index
                    // as IsAvailable.
                    if (location.demo == true) {
                        currents.remove(location)
                    } else if (location.state == SoftwarePackage.PackageState.ToDelete ||
                        location.state == SoftwarePackage.PackageState.Invalid) {
                        currents.remove(location)
                    } else {
                        location.state = SoftwarePackage.PackageState.IsAvailable
                    }

                    // save into the json
                    val strOut = packageJsonParser.writeIndex(IndexResult(null, null, currents, null, null))
                    val saveResult = fileProvider.loadDocumentFor("index.json", strOut)
                    if (saveResult !is FileLoader.LoadResult.LoadFailure)
                        currents
                    else {
                        saveResult.record(logger, "index.json",
                            UnexpectedErrorLog("An unexpected error has occurred : ${saveResult.srmError.message}"))
                        throw PackageManagerException("An unexpected error has occurred : ${saveResult.srmError}")
                    }
                } else {
                    // This failure is recorded against the path derived from formattedKey rather
                    // than against index.json.
                    deleteResult.record(logger, location.formattedKey.toFilePath(),
                        UnexpectedErrorLog("An unexpected error has occurred : ${deleteResult.srmError.message}"))
                    throw PackageManagerException("An unexpected error has occurred : ${deleteResult.srmError}")
                }
            } ?: return currents
        } catch (e: Exception) {
            logger.error(UnexpectedErrorLog("An unexpected error has occurred : $e"))
            throw PackageManagerException(e.message!!)
        }
    }

    /**
     * Downloads a remote index file and merge
     * It then update the saved local index.json if needed to match the progress of the possible packages
     * A callback will be performed after this step
     * There are three possible outcomes :
     * - there was an error, its associated error will be passed
     * - the download is not authorized, a forbidden status will be passed
     * - there was no error, the list of packages that were correctly saved will be passed
     *
     * @param uriUpdatePackageList url of the index.json file
     */
    fun mergeRemoteIndex(uriUpdatePackageList: String, callback: (UpdateResult) -> Unit) {
        // readFile hands back the text and a ReadResult, and the local load, merge, save and
        // deletions all run inside this lambda, reporting through callback rather than by throwing
        // to the caller.
        downloader.readFile(uriUpdatePackageList) { str, fileLoadResult ->
            try {
                when (fileLoadResult) {
                    is FileReader.ReadResult.Failure -> {
                        callback(UpdateResult.Failed(fileLoadResult.srmError))
                        return@readFile
                    }

                    is FileReader.ReadResult.Success -> {
                        // Check update
                        if (str.isBlank()) {
                            callback(
                                UpdateResult.Failed(
                                    SrmError(
                                        "empty json"
                                    )
                                )
                            )
                            return@readFile
                        }

                        val remoteRedux = packageJsonParser.readIndex(str)

                        // Apply update if necessary
                        remoteRedux?.let {
                            logger.warn("[RESULT] $it")

                            // downloadAuthorized must be exactly true; false or null gives
                            // Forbidden(true) without touching the local index.
                            if (remoteRedux.downloadAuthorized == true) {
                                // Load local datas
                                val currents = loadPackages()
                                // A null results list throws here, and the Throwable catch below
                                // turns that into a Failed callback.
                                val remote = remoteRedux.results!!

                                // Merge files
                                val mergedList = mergePackageLists(currents, remote)

                                // save into the json
                                val strOut = packageJsonParser.writeIndex(IndexResult(null, null, mergedList, null, null))
                                // The merged list is saved before any deletion because
                                // deletePackage reloads index.json and works on what is stored
                                // there; deleting first would act on the old local index.
                                val saveResult = fileProvider.loadDocumentFor("index.json", strOut)
                                if (saveResult !is FileLoader.LoadResult.LoadFailure) {
                                    // Process to delete invalidated packages
                                    mergedList.filter {
                                        it.state == SoftwarePackage.PackageState.ToDelete ||
                                            it.state == SoftwarePackage.PackageState.Invalid
                                    }.forEach {
                                        deletePackage(it)
                                    }

                                    // Callback
                                    callback(UpdateResult.Success(mergedList))
                                } else {
                                    saveResult.record(logger, "index.json",
                                        UnexpectedErrorLog("An unexpected error has occurred : ${saveResult.srmError.message}"))
                                    // Throwing hands control to the catch below, so a save failure
                                    // is both recorded and reported to the callback as Failed.
                                    throw PackageManagerException("An unexpected error has occurred : ${saveResult.srmError}")
                                }
                            } else {
                                callback(UpdateResult.Forbidden(true))
                            }
                        } ?: kotlin.run {
                            callback(
                                UpdateResult.Failed(
                                    SrmError(
                                        "parsing index json failed"
                                    )
                                )
                            )
                        }
                    }
                }
            } catch (e: Throwable) {
                // Any Throwable, including a PackageManagerException from loadPackages,
                // deletePackage or a failed save, ends as a Failed result carrying the exception
                // message.
                logger.error(UnexpectedErrorLog("An error occurred while merging the indexes : ${e.message}"))
                callback(UpdateResult.Failed(SrmError("An error occurred while merging the indexes: ${e.message}")))
                return@readFile
            }
        }
    }

    /**
     * Gets the non deleted packages
     */
    fun getValidPackages(): List<SoftwarePackage> {
        try {
            // The legacy delete date is set only on the loaded objects and never saved, so it
            // affects this call's filter alone.
            val packages = loadPackages()
            packages.forEach { pack ->
                if (pack.state == SoftwarePackage.PackageState.IsDownloaded) {
                    val manifest = resourceResolver.loadManifest(pack.formattedKey)

                    if (manifest.packageVersion < 2) {
                        pack.deleteDate = "1-Jan-1970"
                    }
                }
            }

            // Only packages for which isDeletionDue() returns true are kept.
            return packages.filter { it.isDeletionDue() }
        } catch (t: Throwable) {
            // No logging happens here; any failure, including one already logged by loadPackages,
            // is rethrown with just its message.
            throw PackageManagerException(t.message!!)
        }
    }

    /**
     * Cleans the index.json of invalid or deleted packages.
     */
    fun cleanInvalidPackages(): List<SoftwarePackage> {
        // There is no catch here, so load failures propagate as the PackageManagerException from
        // loadPackages.
        val packages = loadPackages()

        // Update the state if the delete date is expired
        packages.forEach {
            // An IsDownloaded package whose isDeletionDue() returns false becomes Invalid;
            // packages in other states keep their state.
            if (it.state == SoftwarePackage.PackageState.IsDownloaded) {
                if (!it.isDeletionDue())
                    it.state = SoftwarePackage.PackageState.Invalid
            }
        }

        // save into the json
        val strOut = packageJsonParser.writeIndex(IndexResult(null, null, packages, null, null))
        // As in mergeRemoteIndex, the new states are saved before deletePackage runs, because each
        // deletion re-reads index.json.
        val saveResult = fileProvider.loadDocumentFor("index.json", strOut)
        if (saveResult !is FileLoader.LoadResult.LoadFailure) {
            // Delete the packages
            packages.filter {
                it.state == SoftwarePackage.PackageState.ToDelete ||
                    it.state == SoftwarePackage.PackageState.Invalid
            }.forEach {
                deletePackage(it)
            }

            // Fetch the currents packages
            return packages.filter {
                it.state == SoftwarePackage.PackageState.IsDownloaded ||
                    it.state == SoftwarePackage.PackageState.PendingDownload ||
                    it.state == SoftwarePackage.PackageState.Downloading ||
                    it.state == SoftwarePackage.PackageState.ToValidate ||
                    it.state == SoftwarePackage.PackageState.Corrupted ||
                    it.state == SoftwarePackage.PackageState.Invalid ||
                    it.state == SoftwarePackage.PackageState.ToDelete
            }
        } else {
            saveResult.record(logger, "index.json",
                UnexpectedErrorLog("An unexpected error has occurred : ${saveResult.srmError.message}"))
            throw PackageManagerException("An unexpected error has occurred : ${saveResult.srmError}")
        }
    }

    /**
     * Merges the local packages list with the one from the server
     *
     * @param currents the current list
     * @param updated new list given by the server
     */
    fun mergePackageLists(currents: List<SoftwarePackage>,
                              updated: List<SoftwarePackage>): List<SoftwarePackage> {

        // Both lists are copied and drained, but the elements are the caller's objects, so state
        // and date changes made here also show through the input lists.
        val remaining = currents.toMutableList()
        val incoming = updated.toMutableList()
        // Output order is the processed local entries in local order, with a local and remote pair
        // possibly adding both, followed by remote entries that had no local match.
        val readdUpdatedList: MutableList<SoftwarePackage> = ArrayList()

        // Check current
        while (remaining.size > 0){
            // remaining.remove(storedVal) at the end drops this front element, so the loop walks
            // the local list once from start to end.
            val storedVal = remaining.first()

            // Check if legacy
            if (storedVal.state == SoftwarePackage.PackageState.IsDownloaded) {
                // The legacy adjustment runs before matching so that the deletion checks below see
                // the fixed delete date for manifests below version 2.
                val manifest = resourceResolver.loadManifest(storedVal.formattedKey)

                // Check version
                if (manifest.packageVersion < 2) {
                    storedVal.deleteDate = "1-Jan-1970"
                }
            }

            // Found the same element
            incoming.firstOrNull { isSamePackage(it, storedVal) }?.let { remote ->
                incoming.remove(remote)

                // A null revisionDate on either side throws NullPointerException here; nothing in
                // this method catches it, and inside mergeRemoteIndex it becomes a Failed
                // callback.
                if (DateUtils.isUpdateAfter(storedVal.revisionDate!!,remote.revisionDate!!)) {
                    // When isUpdateAfter is true and the local copy is IsDownloaded or ToUpdate
                    // with isDeletionDue() false, both entries are kept.
                    if (!storedVal.isDeletionDue() &&
                        (storedVal.state == SoftwarePackage.PackageState.IsDownloaded ||
                                storedVal.state == SoftwarePackage.PackageState.ToUpdate)) {
                        // Mark the local copy invalid and the remote one available
                        storedVal.state = SoftwarePackage.PackageState.Invalid
                        remote.state = SoftwarePackage.PackageState.IsAvailable

                        // Save both
                        readdUpdatedList.add(storedVal)
                        readdUpdatedList.add(remote)
                    } else {
                        // Otherwise the remote entry replaces the local one as ToUpdate, taking
                        // the local installedDate when the local entry was already ToUpdate and
                        // the local revisionDate otherwise.
                        remote.installedDate = if (storedVal.state == SoftwarePackage.PackageState.ToUpdate)
                        storedVal.installedDate else storedVal.revisionDate

                        remote.state = SoftwarePackage.PackageState.ToUpdate
                        readdUpdatedList.add(remote)
                    }
                } else {
                    // When isUpdateAfter is false the remote entry replaces the local one: it
                    // becomes Invalid in the same installed, not-due case, otherwise takes the
                    // local state, and it inherits the local installed, delete and update dates.
                    remote.state =  if (!storedVal.isDeletionDue() &&
                        (storedVal.state == SoftwarePackage.PackageState.IsDownloaded ||
                                storedVal.state == SoftwarePackage.PackageState.ToUpdate)) {
                        SoftwarePackage.PackageState.Invalid
                    } else {
                        storedVal.state
                    }

                    remote.installedDate = storedVal.installedDate
                    remote.deleteDate = storedVal.deleteDate
                    remote.updateDate = storedVal.updateDate
                    readdUpdatedList.add(remote)
                }
            } ?: run {
                // A local entry missing from the remote list survives only if IsDownloaded;
                // non-demo ones are flagged ToDelete for later deletion, demo ones stay
                // IsDownloaded, and entries in any other state are dropped.
                if (storedVal.state == SoftwarePackage.PackageState.IsDownloaded) {
                    if (storedVal.demo != true)
                        storedVal.state = SoftwarePackage.PackageState.ToDelete
                    readdUpdatedList.add(storedVal)
                }
            }

            remaining.remove(storedVal)
        }

        // Remote packages unknown locally become available
        incoming.forEach {
            // Example: local [A IsDownloaded, B IsAvailable] with remote [A, C] gives A handled by
            // the rules above, B dropped, and C appended as IsAvailable; a duplicate remote key
            // also lands here, since only the first match leaves incoming.
            it.state = SoftwarePackage.PackageState.IsAvailable
        }
        readdUpdatedList.addAll(incoming)
        return readdUpdatedList
    }

    // Check if the same package
    private fun isSamePackage(first: SoftwarePackage, second: SoftwarePackage) : Boolean {
        // Two packages count as the same when their buildKey values are equal; all other fields
        // are ignored.
        return first.buildKey() == second.buildKey()
    }

}
