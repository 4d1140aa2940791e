/*
 * Exposes package-index operations through callbacks instead of exceptions. Construction registers
 * the logger, file loader and reader with BeanFactory, then looks up the PackageIndexManager from
 * it. Each list or change method calls one manager operation, reports Success with the returned
 * package list, or reports Failed with the PackageManagerException message wrapped in an SrmError.
 * updateFromUri instead hands the callback straight to the manager. Exceptions other than
 * PackageManagerException reach the caller.
 */
package com.briviza.srm4m.core.sync

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.core.external.models.SoftwarePackage
import com.briviza.srm4m.core.sync.logging.FileLoader
import com.briviza.srm4m.core.sync.logging.FileReader
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.errors.SrmError
import com.briviza.srm4m.core.internal.exceptions.PackageManagerException
import com.briviza.srm4m.facade.PackageIndexManager

class PackageUpdater(
    logger: Logger,
    fileProvider: FileLoader,
    downloader: FileReader
) {
    /**
     * Keep this above the manager property: Kotlin runs init blocks and property initializers in
     * textual order, so the beans are registered before the manager lookup runs.
     */
    init {
        BeanFactory.register(Logger::class, logger)
        BeanFactory.register(FileLoader::class, fileProvider)
        BeanFactory.register(FileReader::class, downloader)
    }

    /**
     * The cast throws ClassCastException if the registered bean is not a PackageIndexManager.
     */
    private val manager: PackageIndexManager = BeanFactory.getBean(PackageIndexManager::class) as PackageIndexManager

    
    /**
     * There is no try/catch here, because the callback goes to mergeRemoteIndex, and the manager
     * decides when and how to call it.
     */
    fun updateFromUri(uriUpdatePackageList: String, callback: (UpdateResult) -> Unit) {
        manager.mergeRemoteIndex(uriUpdatePackageList, callback)
    }

    
    fun listPackages(callback: (UpdateResult) -> Unit) {
        try {
            // The callback runs inside the try, so a PackageManagerException thrown by the
            // callback itself is also turned into Failed.
            callback(UpdateResult.Success(manager.loadPackages()))
        } catch (e: PackageManagerException) {
            // A null exception message falls back to a generic text. The other methods use the
            // same fallback.
            callback(UpdateResult.Failed(SrmError(e.message ?: "An unexpected error occurred")))
        }

    }

    fun listAvailable(callback: (UpdateResult) -> Unit) {
        try {
            callback(UpdateResult.Success(manager.getValidPackages()))
        } catch (e: PackageManagerException) {
            callback(UpdateResult.Failed(SrmError(e.message ?: "An unexpected error occurred")))
        }
    }

    fun listUpdates(callback: (UpdateResult) -> Unit) {
        try {
            // The update list is whatever cleanInvalidPackages returns.
            callback(UpdateResult.Success(manager.cleanInvalidPackages()))
        } catch (e: PackageManagerException) {
            callback(UpdateResult.Failed(SrmError(e.message ?: "An unexpected error occurred")))
        }

    }

    
    fun updatePackage(packageToUpdate: SoftwarePackage, callback: (UpdateResult) -> Unit) {
        try {
            callback(UpdateResult.Success(manager.addOrUpdatePackage(packageToUpdate)))
        } catch (e: PackageManagerException) {
            callback(UpdateResult.Failed(SrmError(e.message ?: "An unexpected error occurred")))
        }

    }

    
    fun deletePackage(packageToDelete: SoftwarePackage, callback: (UpdateResult) -> Unit) {
        try {
            callback(UpdateResult.Success(manager.deletePackage(packageToDelete)))
        } catch (e: PackageManagerException) {
            callback(UpdateResult.Failed(SrmError(e.message ?: "An unexpected error occurred")))
        }

    }

    
    /**
     * The package is identified by a String here, while updatePackage and deletePackage take a
     * SoftwarePackage.
     */
    fun updatePackageState(
        packageToUpdate: String,
        state: SoftwarePackage.PackageState,
        callback: (UpdateResult) -> Unit
    ) {
        try {
            callback(
                UpdateResult.Success(
                    manager.updatePackageState(packageToUpdate, state)
                )
            )
        } catch (e: PackageManagerException) {
            callback(UpdateResult.Failed(SrmError(e.message ?: "An unexpected error occurred")))
        }
    }

    /**
     * Results passed to the callbacks. No method in this class builds Forbidden, only Success and
     * Failed.
     */
    sealed class UpdateResult {
        data class Success(val packages: List<SoftwarePackage>): UpdateResult()
        data class Forbidden(private val forbidden: Boolean): UpdateResult()
        data class Failed(val e: SrmError): UpdateResult()
    }
}
