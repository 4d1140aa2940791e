/*
 * Wraps a mutable string-keyed map of variable values; equality and hashing delegate to the map,
 * so entry order does not affect equality.
 */
package com.briviza.srm4m.core.internal.decisiontree.execution.variables

class DTMap(var value: MutableMap<String, DTValue>) : DTValue() {
    override fun getRawValue(): Any? {
        return value;
    }

    override fun equals(other: Any?): Boolean {
        return (other as? DTMap)?.let { value == it.value } ?: false
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "DTMap(value=$value)"
    }
}
