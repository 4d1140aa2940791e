/*
 * A decision-tree node that turns its expression into a string through the evaluator call that
 * fits the declared value type. It then picks the first case whose value equals that string, and
 * the result tells the engine to go on to that case's node in the same decision tree. A value that
 * no case matches raises a failure naming the value, the tree and the node id.
 */
package com.briviza.srm4m.decisiontree.node

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.context.Context
import com.briviza.srm4m.core.internal.exceptions.SrmDetailedFailure
import com.briviza.srm4m.expression.parser.ExpressionEvaluator
import com.briviza.srm4m.tree.node.NodeUri

/**
 * Evaluates its expression as its variable type and goes on to the case whose value is the
 * result, e.g. a BOOLEAN switch goes to the case "true" or "false".
 */
data class SwitchCaseDTNode(
    override val uri: NodeUri,
    private val variableType: DTNode.ValueType,
    private val expression: String,
    private val cases: List<SwitchCase>
) : DTNode {

    data class SwitchCase(val value: String, val nextNode: Int)

    private val interpreter = BeanFactory.getBean<ExpressionEvaluator>()

    override suspend fun execute(context: Context, secondContext: Context?, skipQuestions: Boolean): DTNode.ExecutionResult {
        val value = when (variableType) {
            DTNode.ValueType.BOOLEAN -> interpreter.evaluateBoolean(expression, context).toString()
            // INT is evaluated as a double and truncated toward zero, so 3.9 selects the case "3"
            // and -2.5 selects "-2".
            DTNode.ValueType.INT -> interpreter.evaluateDouble(expression, context).toInt().toString()
            // Decimal cases must be written the way a Double prints: a result of 2 gives "2.0", so
            // a case "2" never matches.
            DTNode.ValueType.DECIMAL, DTNode.ValueType.SIGNED_DECIMAL -> interpreter.evaluateDouble(expression, context).toString()
            else -> interpreter.substituteVariables(expression, context)
        }
        /**
         * Matching is exact, case-sensitive string equality; when two cases hold the same value,
         * the earlier one wins.
         */
        val case = cases.firstOrNull { it.value == value }
            ?: throw SrmDetailedFailure("No case matches the value : ", value, uri.decisionTreeUri, uri.id.toString())
        return DTNode.ExecutionResult(DTNode.NodeAction.NEXT, NodeUri(uri.decisionTreeUri, case.nextNode))
    }
}
