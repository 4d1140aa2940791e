/*
 * Wraps a mutable Int as a decision-tree variable value.
 */
package com.briviza.srm4m.core.internal.decisiontree.execution.variables

data class DTInt(var value: Int) : DTValue() {
    override fun getRawValue(): Any? {
        return value;
    }
}
