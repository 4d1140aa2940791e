/*
 * Sets up the shared BeanFactory for a run and drives an SrmFacade. Construction clears every
 * bean, registers the logger, engine listener and file loader, and only then creates the facade.
 * start processes an Msn with distance units. executionContext exposes the session string, and
 * resume continues from such a string.
 */
package com.briviza.srm4m.core.sync

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.core.external.models.DistanceHolder
import com.briviza.srm4m.core.external.models.Msn
import com.briviza.srm4m.core.sync.logging.FileLoader
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.facade.SrmFacade

class SrmEngine(
        private val logger: Logger,
        engineListener: EngineListener,
        fileProvider: FileLoader
) {
    private val locator: SrmFacade

    init {
        // Clearing first drops beans left by earlier setups, including ones that PackageUpdater or
        // ProgramSearcher registered, before these are added.
        BeanFactory.clear()

        logger.info("pass ilogger to locator")
        BeanFactory.register(Logger::class, logger)

        logger.info("pass engine listener to lokator")
        BeanFactory.register(EngineListener::class, engineListener)

        logger.info("pass fileProvider to lokator")
        BeanFactory.register(FileLoader::class, fileProvider)

        // The facade is constructed last, after all three beans are registered.
        locator = SrmFacade()
    }

    
    fun start(msn: Msn, units: DistanceHolder) {
        logger.info("[RESULT] Starting SRMEngine")
        locator.process(msn, units)
    }

    
    /**
     * The session string of the current run, for resume.
     */
    val executionContext: String
        get() = locator.executionContext

    /**
     * Takes a string such as the one read from executionContext and passes it to the facade
     * unchanged.
     */
    fun resume(executionContext: String) {
        logger.info("[RESULT] Resuming SRMEngine")
        locator.execute(executionContext)
    }

}
