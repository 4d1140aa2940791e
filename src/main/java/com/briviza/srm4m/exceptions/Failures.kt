package com.briviza.srm4m.exceptions

/**
 * The failures of the package files and effectivity that their callers name, in the shapes of
 * this package's families.
 */
class SrmPlainFailure(message: String) : Throwable(message)
class ManifestParsingException(message: String, uri: String? = null) : SrmDetailedException(message, uri = uri)
class PlaneFileException(message: String) : Throwable(message)
class SolutionNotFoundException(message: String, parameter: String? = null) : SrmDetailedException(message, parameter)
