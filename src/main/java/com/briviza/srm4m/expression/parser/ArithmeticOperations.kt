/*
 * Wraps the four basic double operations that the operator table calls; divide follows IEEE rules,
 * so 1.0 / 0.0 yields Infinity.
 */
package com.briviza.srm4m.expression.parser

object ArithmeticOperations {

    fun add(left: Double, right: Double): Double{
        return left + right
    }

    fun subtract(left: Double, right: Double): Double{
        return left - right
    }

    fun multiply(left: Double, right: Double): Double{
        return left * right
    }

    fun divide(left: Double, right: Double): Double{
        return left / right

    }
}
