/*
 * Evaluates an expression and stores the result in the context's user store as one decision-tree
 * step. variableType picks how the ExpressionEvaluator bean computes the value, and the output
 * name also passes through substituteVariables before the set. execute then always continues to
 * nextNode within the same decision tree.
 */
package com.briviza.srm4m.core.internal.decisiontree.execution.nodes

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.decisiontree.node.DTNode
import com.briviza.srm4m.tree.node.NodeUri
import com.briviza.srm4m.context.Context
import com.briviza.srm4m.exceptions.WrongInputTypeException
import com.briviza.srm4m.expression.parser.ExpressionEvaluator

data class VariableAssignmentDTNode(
    override val uri: NodeUri,
    private val variableType: DTNode.ValueType,
    private val outputVariable: String,
    private val expression: String,
    private val nextNode: Int
) : DTNode {

    /**
     * Declared in the body, so the generated equals, hashCode and copy ignore it; each instance
     * fetches the bean on construction.
     */
    private val interpreter = BeanFactory.getBean(ExpressionEvaluator::class) as ExpressionEvaluator

    override suspend fun execute(context: Context, currentResult: Context?, wipeContextOnFinish: Boolean): DTNode.ExecutionResult {
        // Evaluate the variables in the expression or substitute them with the correct prefix
        when (variableType) {
            // The expression is evaluated as a double and truncated toward zero, so 3.9 stores 3
            // and -3.9 stores -3.
            DTNode.ValueType.INT -> context.user.set(
                interpreter.substituteVariables(outputVariable,context),
                interpreter.evaluateDouble(expression, context).toInt()
            )
            // Strings are not evaluated arithmetically; only variable substitution is applied to
            // the expression text.
            DTNode.ValueType.STRING -> context.user.set(
                interpreter.substituteVariables(outputVariable,context),
                interpreter.substituteVariables(expression, context)
            )
            DTNode.ValueType.SIGNED_DECIMAL -> context.user.set(
                interpreter.substituteVariables(outputVariable,context),
                interpreter.evaluateDouble(expression, context)
            )
            DTNode.ValueType.DECIMAL -> context.user.set(
                interpreter.substituteVariables(outputVariable,context),
                interpreter.evaluateDouble(expression, context)
            )
            DTNode.ValueType.BOOLEAN -> context.user.set(
                interpreter.substituteVariables(outputVariable,context),
                interpreter.evaluateBoolean(expression, context)
            )
            else -> throw WrongInputTypeException(
                "Wrong input type for the variable : ",
                outputVariable,
                uri = uri.decisionTreeUri,
                node = uri.id.toString()
            )
        }
        // nextNode is an id resolved against this node's own decision tree URI.
        return DTNode.ExecutionResult(
            action = DTNode.NodeAction.NEXT,
            nextNode = NodeUri(uri.decisionTreeUri, nextNode)
        )
    }
}
