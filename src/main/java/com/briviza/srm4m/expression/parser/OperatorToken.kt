package com.briviza.srm4m.expression.parser

import com.briviza.srm4m.exceptions.UnexpectedTokenFailure
import com.briviza.srm4m.core.internal.converter.BoolDoubleConverter
import kotlin.math.pow

/**
 * This token represents an operator.
 *
 * @property type type of the operator
 */
class OperatorToken(
	val type: Operator
) : Token() {

	override fun toString() = type.symbol

	/**
	 * Equality and hash depend only on the operator type.
	 */
	override fun equals(other: Any?): Boolean = when (other) {
		is OperatorToken -> type == other.type
		else -> false
	}

	override fun hashCode(): Int {
		return type.hashCode()
	}

	/**
	 * Lists all supported operators. Operator has following attributes:
	 *
	 * @property [associativity] associativity of operator (left, right, none)
	 * @property [precedence] operator precedence (higher value --- higher precedence)
	 * @property [symbol] symbol (characters) representing the operator
	 * @property [function] A function that computes the value of the operator out of the corresponding operands
	 */
	enum class Operator(
		val associativity: Associativity,
		val precedence: Int,
		val symbol: String,
		val function: (Double, Double) -> Double = { _, _ -> throw UnexpectedTokenFailure("Unexpected token $symbol found in RPN stack. Please check the expression") }
	) {
		// Comma and parentheses keep the default function, which throws, because they only shape
		// the RPN and are never applied to operands. Comparisons bind loosest and have no
		// associativity; their Boolean result is mapped to a Double. Power binds tightest and is
		// right-associative, so 2^3^2 is 2^9 = 512. ">=", "<=" and "<>" extend ">" and "<", and
		// the tokenizer resolves this by longest match. Unary minus is a function token, not
		// Minus.
		Comma(Associativity.None, 0, ","),
		LPar(Associativity.None, 0, "("),
		RPar(Associativity.None, 0, ")"),
		Equals(Associativity.None, 1, "=", { lhs, rhs -> BoolDoubleConverter.toDouble(lhs == rhs) }),
		GreaterThan(Associativity.None, 1, ">", { lhs, rhs -> BoolDoubleConverter.toDouble(lhs > rhs) }),
		LessThan(Associativity.None, 1, "<", { lhs, rhs -> BoolDoubleConverter.toDouble(lhs < rhs) }),
		GreaterOrEquals(Associativity.None, 1, ">=", { lhs, rhs -> BoolDoubleConverter.toDouble(lhs >= rhs) }),
		LessOrEquals(Associativity.None, 1, "<=", { lhs, rhs -> BoolDoubleConverter.toDouble(lhs <= rhs) }),
		NotEquals(Associativity.None, 1, "<>", { lhs, rhs -> BoolDoubleConverter.toDouble(lhs != rhs) }),
		Add(Associativity.Left, 10, "+", { lhs, rhs -> ArithmeticOperations.add(lhs, rhs) }),
		Minus(Associativity.Left, 10, "-", { lhs, rhs -> ArithmeticOperations.subtract(lhs, rhs) }),
		Multiply(Associativity.Left, 20, "*", { lhs, rhs -> ArithmeticOperations.multiply(lhs, rhs) }),
		Divide(Associativity.Left, 20, "/", { lhs, rhs ->
			if (rhs == 0.0) throw ArithmeticException("Division by zero is not computable")
			else ArithmeticOperations.divide(lhs, rhs)
		}),
		Power(Associativity.Right, 40, "^", { lhs, rhs -> lhs.pow(rhs) })
	}
}
