/*
 * Runs one step of a foreach loop in a decision tree. Each call resolves the iterable from the
 * user context, advances a cursor kept in context.privateData for this node, writes the current
 * element under the iterator name and routes to firstNode. The loop body must route back here to
 * get the next element. When elements run out, the cursor and iterator are cleared and control
 * moves to nextNode. Lists are tracked by index, and maps by a comma-joined string of the keys
 * already visited.
 */
package com.briviza.srm4m.decisiontree.node

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.core.external.models.Sanitizable
import com.briviza.srm4m.core.external.models.Units
import com.briviza.srm4m.log.message.UnexpectedErrorLog
import com.briviza.srm4m.tree.node.NodeUri
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.context.Context
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTDouble
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTInt
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTList
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTMap
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTString
import com.briviza.srm4m.exceptions.WrongInputTypeException
import com.briviza.srm4m.expression.parser.ExpressionEvaluator

/**
 * DTNode representing a foreach loop.
 */
data class ForEachLoopDTNode(
    override val uri: NodeUri,
    private val iterable: String,
    private val iterator: String,
    private val firstNode: Int,
    private val nextNode: Int
) : DTNode {

    private val interpreterService = BeanFactory.getBean(ExpressionEvaluator::class) as ExpressionEvaluator
    private val logger                           = BeanFactory.getBean(Logger::class) as Logger

    /**
     * Execute the loop, it can returns next if there is no more elements in the iterable or firstNode to iterate.
     */
    override suspend fun execute(context: Context, secondContext: Context?, skipQuestions: Boolean): DTNode.ExecutionResult {
        val datas = context.user.get(interpreterService.substituteVariables(iterable, context))
        // Characters other than letters, digits and underscores are stripped, so tree "a-b" with
        // node id 3 gives DT_ab_NODE_3, which keys this node's loop state.
        val nodeId = "DT_${uri.decisionTreeUri}_NODE_${uri.id}".replace(Regex("[^a-zA-Z0-9_]"), "")

        var data : Any? = null
        var unit: Sanitizable = Units.NoUnit.instance

        // If datas is a list, iterate on the list elements
        if (datas is List<*>) {
            // A missing index counts as -1, so the first call reads element 0 and the next call
            // reads element 1.
            val index = (context.privateData["LOOPS.$nodeId.index"] as Int? ?: -1).plus(1)
            context.privateData["LOOPS.$nodeId.index"] = index

            // For a list of size 2, calls read indexes 0 and 1. The third call gets index 2,
            // leaves data null and ends the loop.
            if (datas.size > index) {
                data = datas[index]
                unit = context.user.getUnit("${interpreterService.substituteVariables(iterable, context)}.$index") ?: Units.NoUnit.instance
            }

        // If datas is a map, iterate on the map entries (key,value)
        } else if (datas is Map<*,*>) {
            val alreadyPassed = (context.privateData["LOOPS.$nodeId.passed"] as? String)?.split(",") ?: "".split(",")
            // Keys are visited in the map's own iteration order, one new key per call.
            val remainingKeys = datas.keys.filter { it !in alreadyPassed }

            if (remainingKeys.isNotEmpty()) {
                // The key is recorded before its value is read, so the next call skips it.
                context.privateData["LOOPS.$nodeId.passed"]  = (alreadyPassed + remainingKeys.first()).joinToString(",")
                data = datas[remainingKeys.first()]
                unit = context.user.getUnit("${interpreterService.substituteVariables(iterable, context)}.${remainingKeys.first().toString()}") ?: Units.NoUnit.instance

            }
        } else {
            // Any other value, including null, is logged and then stops the loop with an
            // exception.
            logger.error(UnexpectedErrorLog("Iterable $datas is not an iterable type (List or Map)"));
            throw WrongInputTypeException("Wrong input type for the variable : ", datas.toString(), uri.decisionTreeUri, uri.id.toString());
        }

        // set the iterator value for the current iteration
        val iteratorName = interpreterService.substituteVariables(iterator,context)

        // Only the listed wrapper types are copied to the iterator variable. Other non-null
        // elements still route to firstNode.
        when (data) {
            is DTString -> context.user[iteratorName] = data.value
            is DTInt -> context.user[iteratorName] = data.value
            is DTDouble -> {
                context.user[iteratorName] = data.value
                context.user[iteratorName] = unit
            }
            is DTList -> context.user[iteratorName] = data.value
            is DTMap -> context.user[iteratorName] = data.value
            // Clearing the state lets a later visit to this node start the loop over from the
            // beginning.
            null ->  {
                context.privateData.remove("LOOPS.$nodeId.index")
                context.privateData.remove("LOOPS.$nodeId.passed")
                context.user.remove(iteratorName)
            }
        }
        // Both outcomes use NEXT, and only the target node differs.
        return if (data == null)
            DTNode.ExecutionResult(DTNode.NodeAction.NEXT, NodeUri(uri.decisionTreeUri, nextNode))
        else
            DTNode.ExecutionResult(DTNode.NodeAction.NEXT, NodeUri(uri.decisionTreeUri, firstNode))
    }
}
