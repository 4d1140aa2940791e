/*
 * Resolves a data-table reference to another decision tree and moves navigation to that tree's
 * start node. execute reads the package folder and msn from the context's private data and passes
 * them with nextDT to the invariant resolver. It then branches on the lookup result. A match loads
 * the tree, records its uri and start node id in private data, and returns NEXT to the start node.
 * A missing sb is handed back in the result, and incomplete or unresolved lookups throw.
 */
package com.briviza.srm4m.core.internal.models.decisiontree.node

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.tree.node.NodeUri
import com.briviza.srm4m.core.internal.exceptions.SrmInvalidValueFailure
import com.briviza.srm4m.core.internal.exceptions.SrmNotFoundFailure
import com.briviza.srm4m.context.Context
import com.briviza.srm4m.effectivity.LookupResult
import com.briviza.srm4m.invariant.InvariantResolver
import com.briviza.srm4m.invariant.PackageFileLoader
import com.briviza.srm4m.decisiontree.node.DTNode
import com.briviza.srm4m.expression.parser.ExpressionEvaluator

/**
 * This node essentially sets the new decision tree for the execution engine
 *
 * It is used when you need to refer to a different decision tree than the current one
 * It then performs a lookup inside the data tables to find the reference to the next DT file
 */
data class DecisionTreeNode(override val uri: NodeUri, private val nextDT: String) : DTNode {
    /**
     * These beans are taken from BeanFactory once, when the node is constructed, not on each
     * execute call.
     */
    private val loader = BeanFactory.getBean<PackageFileLoader>()
    private val invariantResolver = BeanFactory.getBean<InvariantResolver>()
    private val expressionEvaluator = BeanFactory.getBean<ExpressionEvaluator>()

    override suspend fun execute(context: Context, nextContext: Context?, forward: Boolean): DTNode.ExecutionResult {
        // Both keys must already be in private data with these exact types; otherwise the cast
        // throws before any lookup happens.
        val srmdDir = context.privateData["root.msnpackagefolder"] as String
        val msn = context.privateData["root.msn"] as Int

        return when (val result = invariantResolver.resolveDataTable(nextDT, srmdDir, msn, context)) {
            is LookupResult.Match -> {
                val tree = loader.loadDecisionTree(result.content)
                // Storing the tree uri and start node id here makes later steps continue inside
                // the newly loaded tree.
                context.privateData["navigation.decision_tree_uri"] = tree.uri
                context.privateData["navigation.node_id"] = tree.startNode.uri.id
                DTNode.ExecutionResult(DTNode.NodeAction.NEXT, tree.startNode.uri)
            }

            is LookupResult.MissingSb -> DTNode.ExecutionResult(DTNode.NodeAction.MISSING_SB, null, result.sb)
            is LookupResult.Incomplete -> {
                val baseMessage = "Could not locate the first node of the decision tree $nextDT"
                // When a header is attached it is prefixed with a space, e.g. header "H" gives "H
                // Could not locate the first node…".
                val message = result.attachedLogMessageHeader?.let { "$it $baseMessage" } ?: baseMessage
                throw SrmNotFoundFailure(message = message)
            }

            is LookupResult.Unresolved -> {
                val baseMessage = "Wrong invariant id found in the Decision Tree with value : "
                val message = result.attachedLogMessageHeader?.let { "$it $baseMessage" } ?: baseMessage
                // nextDT is passed as the value, so the failure carries the reference that failed
                // to resolve.
                throw SrmInvalidValueFailure(message = message, value = nextDT)
            }
        }
    }
}
