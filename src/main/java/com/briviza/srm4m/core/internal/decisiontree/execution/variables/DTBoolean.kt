/*
 * Wraps a mutable Boolean as a decision-tree variable value.
 */
package com.briviza.srm4m.core.internal.decisiontree.execution.variables

data class DTBoolean(var value: Boolean) : DTValue() {
    override fun getRawValue(): Any? {
        return value;
    }
}
