package com.briviza.srm4m.facade

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.core.external.models.DistanceHolder
import com.briviza.srm4m.core.external.models.Msn
import com.briviza.srm4m.invariant.ExecutionEngine
import com.briviza.srm4m.invariant.PackageFileLoader

class SrmFacade {
	private val resolver: PackageFileLoader = BeanFactory.getBean(PackageFileLoader::class) as PackageFileLoader
	/**
	 * Each facade builds its own engine, so a context loaded by execute stays with this instance.
	 */
	private val executor = ExecutionEngine()

	/**
	 * Passes both arguments to the engine unchanged.
	 */
	fun process(msn: Msn, lengthUnits: DistanceHolder) = executor.process(msn, lengthUnits)

	/**
	 * The NavigationState string of the run, which execute resumes.
	 */
	val executionContext: String
		get() = executor.navigationState.toString()

	// Loads the given execution context, then runs the engine on it
	fun execute(executionContext: String) {
		executor.load(executionContext)
		executor.run()
	}
}
