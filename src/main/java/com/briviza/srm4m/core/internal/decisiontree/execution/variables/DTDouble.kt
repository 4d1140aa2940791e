package com.briviza.srm4m.core.internal.decisiontree.execution.variables

import com.briviza.srm4m.core.external.models.Sanitizable
import com.briviza.srm4m.core.external.models.Units

/**
 * Class used to store variables of type number (with unit, if no unit, use Units.NoUnit)
 */
data class DTDouble(var value: Double, var unit: Sanitizable = Units.NoUnit.defaultUnit) : DTValue() {
    /**
     * Returns only the number; the serializer writes the unit separately, and the unit takes part
     * in equals.
     */
    override fun getRawValue(): Any? {
        return value;
    }
}
