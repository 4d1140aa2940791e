/*
 * Evaluates arithmetic and comparison expressions whose operands may be ${name} placeholders
 * filled from a Context's user variables. Each public entry first rewrites the text through
 * replaceVariable, which fills one placeholder per recursive call. The numeric entries then pass
 * the text to computeNumeric. It tokenizes the text, reorders the tokens into postfix with the
 * shunting-yard scheme in toPostfix, and folds the postfix list one operator or function at a time
 * until one number remains. Boolean evaluation reuses that numeric path, mapping true and false to
 * 1 and 0 and accepting only a result of exactly 0 or 1.
 */
package com.briviza.srm4m.expression.parser

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.log.message.ErrorLog
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.context.Context
import com.briviza.srm4m.core.internal.exceptions.ComparisonCountFailure
import com.briviza.srm4m.core.internal.exceptions.DecisionTreeFailure
import com.briviza.srm4m.core.internal.exceptions.EmptyExpressionFailure
import com.briviza.srm4m.core.internal.exceptions.NotComparisonFailure
import com.briviza.srm4m.core.internal.exceptions.ParenthesisFailure
import com.briviza.srm4m.exceptions.SrmBaseFailure
import com.briviza.srm4m.expression.parser.OperatorToken.Operator
import com.briviza.srm4m.core.internal.converter.BoolDoubleConverter
import kotlin.math.round

class ExpressionEvaluator {

    /**
     * Construction needs an Logger bean, because the non-null cast fails without one.
     */
    private val logger: Logger = BeanFactory.getBean(Logger::class) as Logger

    /**
     * Inclusive character indexes of the "${" and the closing "}" of one placeholder; -1 marks a
     * position not yet found.
     */
    class VariableSpan {
        var start = -1
        var end = -1
    }

    /**
     * Fills placeholders for display rather than for computation. A Double keeps its raw value
     * followed by its unit text, and with appendConversion an invalid unit also gets its scaled,
     * normalized form in parentheses. For example, x = 2.0 with unit text kg yields 2.0 kg.
     */
    fun substituteVariables(exp: String, context: Context, appendConversion: Boolean = false): String {
        return replaceVariable(exp, context, convertToUnit = false, appendConversion= appendConversion)
    }

    /**
     * Computes a double expression
     * @param context the context containing current variables
     */
    fun evaluateDouble(exp: String, context: Context): Double {
        if (exp.isEmpty()) {
            throw EmptyExpressionFailure("Double expression should not be empty")
        }
        // Double variables are scaled by their unit here, so the expression receives plain numbers
        // with no unit text.
        val replaced = replaceVariable(exp, context, convertToUnit = true, appendConversion= false)
        return computeNumeric(replaced)
    }

    /**
     * Performs a comparison expression and returns a boolean value associated with that expression.
     * @param context the context containing current variables
     */
    fun evaluateBoolean(exp: String, context: Context): Boolean {
        if (exp.isEmpty()) {
            throw EmptyExpressionFailure("Boolean expression should not be empty")
        }

        // The replacement runs over the whole substituted text, so Boolean variables that became
        // true or false turn into 1 and 0, padded with spaces, as do the literal words in the
        // expression.
        val replaced = replaceVariable(exp, context, convertToUnit = true, appendConversion= false)
            .replace("true", " 1 ")
            .replace("false", " 0 ")

        val numericResult = computeNumeric(replaced)
        // The check uses the rounded value alone: any expression that reduces to exactly 0.0 or
        // 1.0 passes, and anything else, such as 2.0, is rejected as not being a comparison.
        if (numericResult == 1.0 || numericResult == 0.0) {
            return BoolDoubleConverter.toBoolean(numericResult)
        } else {
            throw NotComparisonFailure("The expression $exp is not an arithmetic comparison")
        }
    }

    private fun replaceVariable(exp: String, context: Context, convertToUnit: Boolean, appendConversion: Boolean): String {
        val variableSpan = VariableSpan()

        // Locates the first complete ${...} placeholder
        for (index in exp.indices) {
            val c = exp[index]
            // A later "${" found before any "}" moves start forward, so in ${a${b}} the inner ${b}
            // is matched first; a "}" seen before any "${" is ignored.
            if (c == '$' && (index + 1 < exp.length) && exp[index + 1] == '{') {
                variableSpan.start = index
            }
            if (c == '}' && variableSpan.start != -1) {
                variableSpan.end = index
            }
            if (variableSpan.start != -1 && variableSpan.end != -1) {
                break
            }
        }

        return if (variableSpan.start != -1 && variableSpan.end != -1) {
            val variableName = exp.substring(variableSpan.start + 2 until variableSpan.end)
            // A missing variable stops evaluation with a DecisionTreeFailure that carries the
            // current node id and decision tree URI from the context's private data.
            val variableValue =
                context.user[variableName]
                    ?: throw DecisionTreeFailure(
                        message = "The variable $variableName has been requested in the decision tree but not found in the current context",
                        nodeId = context.privateData.get("navigation.node_id").toString(),
                        decisionTreeUri = context.privateData.get("navigation.decision_tree_uri").toString())

            // Only Double values need a unit. Every other value is inserted with toString, so a
            // Boolean becomes true or false for evaluateBoolean to map.
            val variable = if (variableValue is Double) {
                if (convertToUnit) {
                    val unit = context.user.getUnit(variableName)
                        ?: throw DecisionTreeFailure(
                            message = "The variable $variableName has been requested as a double but has no associated measurement unit",
                            nodeId = context.privateData.get("navigation.node_id").toString(),
                            decisionTreeUri = context.privateData.get("navigation.decision_tree_uri").toString())
                    unit.scale(variableValue).toString()
                } else {
                    val unit = context.user.getUnit(variableName)
                        ?: throw DecisionTreeFailure(
                            message = "The variable $variableName has been requested as a double but has no associated measurement unit",
                            nodeId = context.privateData.get("navigation.node_id").toString(),
                            decisionTreeUri = context.privateData.get("navigation.decision_tree_uri").toString())
                    // An empty unit text leaves just the number, with no trailing space.
                    val scaledValue = if (unit.text.isNotEmpty()) "$variableValue ${unit.text}" else variableValue.toString()
                    // The conversion suffix is added only when the unit's isValid is false and the
                    // caller asked for it; it reads value (scaled normalized-unit-text).
                    if (!unit.isValid && appendConversion) {
                        scaledValue + " (" + unit.scale(variableValue) + " " + unit.normalized().text + ")"
                    } else {
                        scaledValue
                    }
                }
            }
            else variableValue.toString()
            // The inclusive range removes the whole placeholder, from $ through }, before the
            // recursive call scans again.
            val new = exp.replaceRange(variableSpan.start..variableSpan.end, variable)

            // One placeholder is replaced per call and the result is scanned again, so substituted
            // text containing "${...}" is expanded too.
            replaceVariable(new, context, convertToUnit, appendConversion)
        } else {
            exp
        }
    }

    private fun computeNumeric(exp: String): Double {
        val tokenizer = ExpressionTokenizer(exp)
        val postfixTokens = toPostfix(tokenizer)

        // At most one comparison operator is allowed, counted over the whole postfix list, so an
        // expression with two comparisons fails here before any reduction.
        if (postfixTokens.count { it is OperatorToken &&
                        (it.type == Operator.Equals || it.type == Operator.NotEquals ||
                                it.type == Operator.GreaterThan || it.type == Operator.GreaterOrEquals ||
                                it.type == Operator.LessThan || it.type == Operator.LessOrEquals) } > 1) {
            throw ComparisonCountFailure("Cannot use more than one comparison operator in an expression")
        }

        var substitutedTokens = postfixTokens.toMutableList()
        // iteration is fixed at the starting size plus one, and the list only shrinks, so that
        // bound never stops the loop. The loop ends when one token is left, because each pass
        // either folds tokens or throws.
        val iteration = substitutedTokens.size + 1
        while (substitutedTokens.size > 1 && iteration > substitutedTokens.size) {
            // Each pass scans from the left for the first operator or function; in postfix order
            // its operands are the tokens just before it. Example: [2, 3, A, 4, B] folds 2 3 A
            // into a number r, giving [r, 4, B], and the next pass folds that into one value.
            for ((index, token) in substitutedTokens.withIndex()) {
                when (token) {
                    is NumberToken -> {
                        // Reaching a number in the last position means no operator or function was
                        // met, so leftover numbers such as [2, 3] cannot be combined.
                        if (index == substitutedTokens.count() - 1) {
                            throw SrmBaseFailure("Could not reduce expression $exp to a numeric value. " +
                                    "Please inspect the expression")
                        }
                    }
                    is OperatorToken -> {
                        if (index < 2) {
                            throw SrmBaseFailure("Could not parse expression $exp because of a misplaced token")
                        }
                        if (substitutedTokens[index - 1] !is NumberToken ||
                            substitutedTokens[index - 2] !is NumberToken) {
                            throw SrmBaseFailure("Could not parse expression $exp because a token $token is missing operands")
                        }
                        try {
                            val newToken = NumberToken(
                                token.type.function(
                                    (substitutedTokens[index - 2] as NumberToken).value,
                                    (substitutedTokens[index - 1] as NumberToken).value
                                ))

                            // Removal goes from the highest index down so that the lower indexes
                            // stay valid; the result then takes the left operand's slot.
                            substitutedTokens.removeAt(index)
                            substitutedTokens.removeAt(index - 1)
                            substitutedTokens.removeAt(index - 2)
                            substitutedTokens.add(index-2, newToken)

                            break
                        } catch (exception: ArithmeticException) {
                            // An ArithmeticException from the operator is logged with the
                            // factory's message and rethrown with that message's prefix.
                            val errorMessage = ErrorLog.FACTORY.arithmeticError()
                            logger.error(errorMessage)
                            throw ArithmeticException("${errorMessage.prefix} Wrong numerical value")
                        }
                    }
                    is FunctionToken -> {
                        if (index < token.type.operandsCount) {
                            throw SrmBaseFailure("Could not parse expression $exp because of a misplaced token")
                        }
                        val operands = mutableListOf<Double>()
                        // Operands are collected walking backwards, so the list is in reverse
                        // written order: [3, 5, Max] gives operands [5, 3].
                        for (i in 1..token.type.operandsCount) {
                            val operand = substitutedTokens[index-i]
                            if (operand !is NumberToken) {
                                throw SrmBaseFailure("Could not parse expression $exp " +
                                        "because a token $token is missing operands")
                            }
                            operands.add(operand.value)
                        }
                        val newToken = NumberToken(token.type.apply(operands.toList()))
                        // The loop runs operandsCount + 1 times, removing the function token and
                        // all its operands from the highest index first; the result lands where
                        // the first operand was.
                        for (i in 0..token.type.operandsCount) {
                            substitutedTokens.removeAt(index - i)
                        }
                        substitutedTokens.add(index-token.type.operandsCount, newToken)

                        break
                    }
                }
            }
        }

        // A single leftover token that is not a number, such as a lone function, skips the loop
        // and is reported here as unreducible.
        val value = (substitutedTokens[0] as? NumberToken)?.value ?: run {
            throw SrmBaseFailure("Could not reduce expression $exp to a numeric value. Please inspect the expression")
        }
        // Rounds the result to six decimal places
        val scale = 1000000.0
        // kotlin.math.round rounds halves to even. For example, 0.1234567 becomes 123456.7, rounds
        // to 123457 and returns 0.123457.
        return round(value * scale) / scale
    }

    /**
     * Numbers go straight to output, while operators and functions wait on a stack. Closing
     * parentheses, commas and lower-precedence operators decide when the stack is flushed to
     * output.
     */
    private fun toPostfix(tokenizer: Iterable<Token>): List<Token> {
        val output = mutableListOf<Token>()
        var operators = mutableListOf<Token>()

        for (token in tokenizer) {
            when (token) {
                is NumberToken -> {
                    output += token
                }
                is OperatorToken -> {
                    when (token.type) {
                        // Pops the operators and functions inside the group to output; running out
                        // of stack before an open parenthesis means this ")" has no partner.
                        Operator.RPar -> {
                            // Reading all operators from stack, until we encounter an open parenthesis operator
                            if (operators.size > 0) {
                                var top = operators.last()
                                while((operators.size > 0) && (
                                            (((top is OperatorToken) && ((top).type != Operator.LPar))
                                            || top is FunctionToken)))
                                {
                                    output += top
                                    operators = operators.dropLast(1).toMutableList()
                                    if (operators.size > 0) {
                                        top = operators.last()
                                    }
                                }
                                if (operators.size <= 0) {
                                    throw ParenthesisFailure("Please inspect your expression. Mismatched parenthesis have been encountered")
                                }
                            } else {
                                // Nor has a ")" that meets an empty stack.
                                throw ParenthesisFailure("Please inspect your expression. Mismatched parenthesis have been encountered")
                            }
                            // Popping the open parenthesis operator
                            operators = operators.dropLast(1).toMutableList()
                        }
                        Operator.LPar -> {
                            // Just putting the operator in the stack
                            operators.add(token)
                        }
                        // A comma flushes the current argument but leaves the "(" on the stack,
                        // because the function call continues after it.
                        Operator.Comma -> {
                            // Reading all operators from stack, until we encounter an open parenthesis
                            if (operators.size > 0) {
                                var top = operators.last()
                                while ((operators.size > 0) && (
                                            ((top is OperatorToken && (top).type != Operator.LPar)
                                            || top is FunctionToken)))
                                {
                                    output += top
                                    operators = operators.dropLast(1).toMutableList()
                                    if (operators.size > 0) {
                                        top = operators.last()
                                    }
                                }
                                if (operators.size <= 0) {
                                    throw ParenthesisFailure("Please inspect your expression. Comma used outside of parenthesis")
                                }
                            }
                        }
                        else -> {
                            // Reading all operators with a higher precedence
                            // With equal precedence it only applies to left-associative operators
                            if (operators.size > 0) {
                                var top = operators.last()
                                // Functions on the stack are always popped first. An operator is
                                // popped when it binds tighter, or binds equally and is
                                // left-associative, so Right, Both and None keep equal-precedence
                                // operators stacked.
                                while (
                                    operators.size > 0 &&
                                    ((top is FunctionToken) ||
                                            ((top is OperatorToken &&
                                                    ((top).type != Operator.LPar) &&
                                                    ((top).type.precedence > token.type.precedence
                                                            ||
                                                            ((top).type.precedence == token.type.precedence
                                                                    && (top).type.associativity == Associativity.Left)))))
                                ) {
                                    output += top
                                    operators = operators.dropLast(1).toMutableList()
                                    if (operators.size > 0) {
                                        top = operators.last()
                                    }

                                }
                            }
                            operators.add(token)
                        }
                    }
                }
                is FunctionToken -> {
                    // A function waits below its "(" and leaves the stack only when a later
                    // operator or the final flush reaches it.
                    operators.add(token)
                }
            }
        }

        // Finally, we pop all remaining operators
        while (operators.size > 0) {
            when (val operator = operators.last()) {
                is FunctionToken -> {
                    output += operator
                }
                is OperatorToken -> {
                    // Any "(" still on the stack at the end was never closed.
                    if (operator.type == Operator.LPar || operator.type == Operator.RPar) {
                        throw ParenthesisFailure("Please inspect your expression. Mismatched parenthesis have been encountered")
                    }
                    output += operator
                }
            }

            operators = operators.dropLast(1).toMutableList()
        }

        return output.toList()
    }
}
