package com.briviza.srm4m.expression.parser

/**
 * This token represents a double variable in the expression
 *
 * @property value the double value
 */
class NumberToken(val value: Double) : Token() {
	override fun toString() = value.toString()

	/**
	 * compareTo makes NaN equal to NaN and keeps 0.0 and -0.0 apart. hashCode, built from
	 * doubleToLongBits, agrees with this.
	 */
	override fun equals(other: Any?): Boolean = when (other) {
		is NumberToken -> value.compareTo(other.value) == 0
		else -> false
	}

	override fun hashCode(): Int {
		var temp = java.lang.Double.doubleToLongBits(value)
		return (temp xor (temp ushr 32)).toInt()
	}

}
