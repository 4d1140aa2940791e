/*
 * Substitutes context variables into the expression to get an invariant id, resolves that
 * restriction against the package folder and MSN held in the context's private data, and matches
 * the resolved content against the cases. A match goes to the case's node in the same tree, and a
 * missing SB returns its SB. An unmatched content or any other result throws SrmDetailedFailure
 * carrying the tree uri and node id.
 */
package com.briviza.srm4m.decisiontree.node

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.context.Context
import com.briviza.srm4m.core.internal.exceptions.SrmDetailedFailure
import com.briviza.srm4m.effectivity.LookupResult
import com.briviza.srm4m.expression.parser.ExpressionEvaluator
import com.briviza.srm4m.invariant.InvariantResolver
import com.briviza.srm4m.tree.node.NodeUri

/**
 * Resolves the restriction invariant that its expression names for the aircraft and goes on to
 * the case whose value is the restriction that applies. A missing SB ends it with MISSING_SB.
 */
data class RestrictionDTNode(
    override val uri: NodeUri,
    private val expression: String,
    private val cases: List<RestrictionCase>
) : DTNode {

    /**
     * value is compared by exact string equality with the resolved content; nextNode is a node id
     * within this node's decision tree.
     */
    data class RestrictionCase(val value: String, val nextNode: Int)

    /**
     * Both beans are fetched once, when the node is constructed.
     */
    private val interpreter = BeanFactory.getBean<ExpressionEvaluator>()
    private val invariantResolver = BeanFactory.getBean<InvariantResolver>()

    override suspend fun execute(context: Context, secondContext: Context?, skipQuestions: Boolean): DTNode.ExecutionResult {
        val invariantId = interpreter.substituteVariables(expression, context)
        /**
         * A missing or differently typed entry makes these casts throw before any lookup.
         */
        val folder = context.privateData["root.msnpackagefolder"] as String
        val msn = context.privateData["root.msn"] as Int
        return when (val result = invariantResolver.resolveRestrictions(invariantId, folder, msn, context)) {
            is LookupResult.Match -> {
                // When several cases share a value, the first in list order wins.
                val case = cases.firstOrNull { it.value == result.content }
                    ?: throw SrmDetailedFailure("No case matches the restriction : ", result.content, uri.decisionTreeUri, uri.id.toString())
                DTNode.ExecutionResult(DTNode.NodeAction.NEXT, NodeUri(uri.decisionTreeUri, case.nextNode))
            }
            is LookupResult.MissingSb -> DTNode.ExecutionResult(DTNode.NodeAction.MISSING_SB, null, result.sb)
            else -> throw SrmDetailedFailure("No restriction applies : ", invariantId, uri.decisionTreeUri, uri.id.toString())
        }
    }
}
