package com.briviza.srm4m.core.internal.decisiontree.execution.variables

/**
 * Each subclass needs its own tag in both write and read of DTValueSerializer.
 */
abstract class DTValue {
    abstract fun getRawValue(): Any?
}
