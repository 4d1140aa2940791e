/*
 * Wraps a mutable String as a decision-tree variable value.
 */
package com.briviza.srm4m.core.internal.decisiontree.execution.variables

data class DTString(var value: String) : DTValue() {
    override fun getRawValue(): Any? {
        return value;
    }
}
