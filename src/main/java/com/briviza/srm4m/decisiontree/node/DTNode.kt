package com.briviza.srm4m.decisiontree.node

import com.briviza.srm4m.tree.node.NodeUri
import com.briviza.srm4m.context.Context
import com.briviza.srm4m.effectivity.SB

/**
 * A node of a decision tree.
 */
interface DTNode {

    /**
     * Action carried by an ExecutionResult; a foreach loop returns NEXT both when entering its
     * body and when leaving, and nextNode tells which.
     */
    enum class NodeAction {
        NEXT,
        SKIPPED,
        BACK,
        MISSING_SB
    }

    enum class ValueType {
        STRING,
        INT,
        DECIMAL,
        SIGNED_DECIMAL,
        BOOLEAN,
        LIST,
        MAP
    }

    /**
     * The node uri.
     */
    val uri: NodeUri

    /**
     * Execution result of a DTNode.
     */
    data class ExecutionResult(
        val action: NodeAction,
        val nextNode: NodeUri? = null,
        val sb: SB? = null
    )

    /**
     * Execute the next action of the decision tree.
     */
    suspend fun execute(context: Context, secondContext: Context?, skipQuestions: Boolean): ExecutionResult
}
