/*
 * Converts booleans to 1.0 or 0.0 and back.
 */
package com.briviza.srm4m.core.internal.converter

object BoolDoubleConverter {
fun toDouble(boolean: Boolean): Double {
    return if (boolean) 1.0 else 0.0

}

/**
 * Any value other than zero maps to true, including NaN and negatives.
 */
fun toBoolean(double: Double): Boolean {
    return double != 0.0
}
}
