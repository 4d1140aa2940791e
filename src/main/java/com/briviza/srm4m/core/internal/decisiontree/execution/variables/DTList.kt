/*
 * Wraps a mutable list of variable values, with equality and hashing delegated to the list, so
 * equal elements in equal order compare equal.
 */
package com.briviza.srm4m.core.internal.decisiontree.execution.variables

class DTList(var value: MutableList<DTValue>) : DTValue() {
    override fun getRawValue(): Any? {
        return value;
    }

    override fun equals(other: Any?): Boolean {
        return (other as? DTList)?.let { value == it.value } ?: false
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "DTList(value=$value)"
    }
}
