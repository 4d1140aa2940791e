package com.briviza.srm4m.core.internal.decisiontree.execution.variables

/**
 * Sealed, so each new subclass needs its own tag in both write and read.
 */
sealed class DTValue {
    abstract fun getRawValue(): Any?
}
