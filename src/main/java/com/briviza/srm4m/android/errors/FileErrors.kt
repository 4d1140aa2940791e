package com.briviza.srm4m.android.errors

/**
 * The errors of the file access under the names its callers use. A file that cannot be read is a
 * ContextualError, which the core may recover from (a missing optional file).
 */
typealias ReadError = DetailedFailure
typealias WriteError = ParamError
typealias FileOperationError = ParamFailure
typealias AndroidSrmError = ParamError
