/*
 * Represents a function in an expression as a token wrapping one Function constant, which holds
 * the display symbol, a fixed operand count and the lambda that computes the result.
 * ExpressionEvaluator stacks these tokens during postfix conversion and later calls apply with
 * operands taken from the reduction list; equality and hashing depend only on the constant.
 */
package com.briviza.srm4m.expression.parser

import com.briviza.srm4m.core.internal.exceptions.OperandCountFailure
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

internal class FunctionToken internal constructor(val type: Function) : Token() {
    enum class Function(
        val symbol: String,
        val operandsCount: Int,
        private val safeApply: (List<Double>) -> Double
    ) {
        /**
         * Unary negation: 4.0 gives -4.0.
         */
        Negative(
            "\u00b1",
            1,
            { x -> -x[0] }
        ),
        Max("max", 2, { x -> max(x[0], x[1]) }),

        Min("min", 2, { x -> min(x[0], x[1]) }),

        /**
         * Takes exactly three operands and adds x[1] and x[2] first.
         */
        Sum(
            "sum",
            3,
            { x -> ArithmeticOperations.add(x[0], ArithmeticOperations.add(x[1], x[2])) }
        ),

        Sin("sin", 1, { x -> sin(x[0]) }),

        Cos("cos", 1, { x -> cos(x[0]) });

        /**
         * Checks the count before running the lambda, so each lambda can index its operands
         * directly; a wrong count raises OperandCountFailure naming the symbol.
         */
        fun apply(operands: List<Double>): Double {
            return if (operands.count() != operandsCount) {
                throw OperandCountFailure(
                    "A token $symbol could not be computed. " +
                            "Expected $operandsCount operands, got ${operands.count()}"
                )
            } else {
                safeApply.invoke(operands)
            }
        }
    }

    override fun toString(): String {
        return type.symbol
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is FunctionToken && type == other.type)
    }

    override fun hashCode(): Int {
        return type.hashCode()
    }
}
