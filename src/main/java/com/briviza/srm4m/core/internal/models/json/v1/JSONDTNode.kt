/*
 * Holds a decision tree node as read from JSON and turns it into the typed node the engine runs.
 * Decoding fills one flat record whose fields are all optional except id and type, and createNode
 * then picks the target node class from type. Each branch checks the fields it needs with non-null
 * assertions. The small nested item classes convert their own lists of cases, inputs, options and
 * summary content. Any failure while building, including an unknown type, is logged and rethrown
 * as one generic failure that carries the uri and node id.
 */
package com.briviza.srm4m.core.internal.models.json.v1

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.model.FormModel
import com.briviza.srm4m.log.message.UnexpectedErrorLog
import com.briviza.srm4m.tree.node.NodeUri
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.core.internal.exceptions.SrmDetailedFailure
import com.briviza.srm4m.decisiontree.node.DTNode
import com.briviza.srm4m.core.internal.models.decisiontree.node.DecisionTreeNode
import com.briviza.srm4m.decisiontree.node.ForEachLoopDTNode
import com.briviza.srm4m.decisiontree.node.ListInputDTNode
import com.briviza.srm4m.decisiontree.node.QuestionInputNode
import com.briviza.srm4m.decisiontree.node.RestrictionDTNode
import com.briviza.srm4m.decisiontree.node.SummaryDTNode
import com.briviza.srm4m.decisiontree.node.SwitchCaseDTNode
import com.briviza.srm4m.core.internal.decisiontree.execution.nodes.VariableAssignmentDTNode
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Every type shares one field set, so which fields are required depends only on type. For example,
 * a ForEachLoop needs iterable, iterator, firstNode and nextNode, while title and content stay
 * null.
 */
@Serializable
data class JSONDTNode(
    private val id: Int,
    private val type: String,
    private val nextNode: Int? = null,
    private val expression: String? = null,
    private val variableType: String? = null,
    private val outputVariable: String? = null,
    private val note: String? = null,
    private val question: String? = null,
    private val additionalInformation: String? = null,
    private val possibleValues: List<ListInputItem>? = null,
    private val iterable: String? = null,
    private val iterator: String? = null,
    private val firstNode: Int? = null,
    private val nextNodeWhenTrue: Int? = null,
    private val nextNodeWhenFalse: Int? = null,
    private val case: List<SwitchCaseCase>? = null,
    private val next: String? = null,
    private val possibleInputs: List<TextInputItem>? = null,
    private val title: String? = null,
    private val content: List<SummaryContentItem>? = null
) {
    /**
     * One JSON case list serves both SwitchCaseCondition and RestrictionCondition nodes, so this
     * item can convert to either kind of case.
     */
    @Serializable
    data class SwitchCaseCase(
        private val value: String,
        @SerialName("next")
        private val nextNode: Int
    ) {
        /**
         * Builds a switch case with the same value and target id, for SwitchCaseCondition nodes.
         */
        fun toCondition() = SwitchCaseDTNode.SwitchCase(
            value = value,
            nextNode = nextNode
        )

        /**
         * Builds a restriction case from the same pair, for RestrictionCondition nodes.
         */
        fun toRestriction() = RestrictionDTNode.RestrictionCase(
            value = value,
            nextNode = nextNode
        )
    }

    /**
     * variableType is decoded straight into the enum, so a name that matches no constant fails
     * during decoding rather than in createNode.
     */
    @Serializable
    data class TextInputItem(
        private val outputVariable: String,
        private val variableType: DTNode.ValueType,
        private val label: String? = null,
        private val placeholder: String? = null,
        private val unit: Boolean? = null
    ) {
        /**
         * An absent unit flag becomes false, so the built item always has a definite value.
         */
        fun toOption() = QuestionInputNode.Item(
            outputVariable = outputVariable,
            variableType = variableType,
            label = label,
            placeholder = placeholder,
            unit = unit ?: false
        )
    }

    @Serializable
    data class ListInputItem(
        private val value: String,
        private val disabled: Boolean
    ) {
        /**
         * Copies value and disabled across one-to-one, since both are required in the JSON.
         */
        fun toOption() = ListInputDTNode.Item(
            value = value,
            disabled = disabled
        )
    }

    /**
     * loopContent is decoded directly into SummaryDTNode.ContentItem, so nested loop entries pass
     * through without conversion.
     */
    @Serializable
    data class SummaryContentItem(
        private val type: FormModel.FormElementType,
        private val content: String? = null,
        private val iterable: String? = null,
        private val iterator: String? = null,
        private val loopContent: List<SummaryDTNode.ContentItem>? = null,
        private val valid: String? = null
    ) {
        /**
         * Copies every field unchanged, and absent optional fields stay null in the summary item.
         */
        fun toSummary() = SummaryDTNode.ContentItem(
            type = type,
            content = content,
            iterable = iterable,
            iterator = iterator,
            loopContent = loopContent,
            valid = valid
        )
    }

    /**
     * Not serialized, but the initializer still runs on every construction, including decoding. An
     * Logger bean must therefore be registered before any JSON node is decoded, or decoding
     * fails.
     */
    @Transient
    private val logger = BeanFactory.getBean(Logger::class) as Logger

    /**
     * Converts this JSON node into the typed decision tree node matching its [type].
     */
    fun createNode(uri: String): DTNode {
        // Everything inside this block is caught below: a null field hit by !!, a bad enum name in
        // valueOf, and the unknown-type failure thrown by the else branch.
        try {
            // Report, Result and Summary all build the same SummaryDTNode and differ only in the
            // nodeType string passed along. Their nextNode is stored as position. YesNoInput
            // always gets the two fixed options "true" and "false", both enabled, with a BOOLEAN
            // type. ArithmeticCondition becomes a BOOLEAN switch whose "true" case goes to
            // nextNodeWhenTrue and whose "false" case goes to nextNodeWhenFalse. MultipleTextInput
            // is the only branch where note may be absent, and it passes nextNode as index.
            // SingleSelectionListInput falls back to the type name STRING when variableType is
            // missing.
            return when (type) {
                "Report" -> SummaryDTNode(
                    uri = NodeUri(uri, id),
                    nodeType = type,
                    title = title!!,
                    note = note!!,
                    content = content!!.map { it.toSummary() },
                    position = nextNode!!
                )

                "Result" -> SummaryDTNode(
                    uri = NodeUri(uri, id),
                    nodeType = type,
                    title = title!!,
                    note = note!!,
                    content = content!!.map { it.toSummary() },
                    position = nextNode!!
                )

                "SwitchCaseCondition" -> SwitchCaseDTNode(
                    uri = NodeUri(uri, id),
                    variableType = DTNode.ValueType.valueOf(variableType!!),
                    expression = expression!!,
                    cases = case!!.map { it.toCondition() }
                )

                "RestrictionCondition" -> RestrictionDTNode(
                    uri = NodeUri(uri, id),
                    expression = expression!!,
                    cases = case!!.map { it.toRestriction() }
                )

                "Summary" -> SummaryDTNode(
                    uri = NodeUri(uri, id),
                    nodeType = type,
                    title = title!!,
                    note = note!!,
                    content = content!!.map { it.toSummary() },
                    position = nextNode!!
                )

                "YesNoInput" -> ListInputDTNode(
                    uri = NodeUri(uri, id),
                    question = question!!,
                    noteInvariant = note!!,
                    additionalInformation = additionalInformation!!,
                    possibleValues = listOf(
                        ListInputDTNode.Item("true", false),
                        ListInputDTNode.Item("false", false)
                    ),
                    variableType = DTNode.ValueType.BOOLEAN,
                    outputVariable = outputVariable!!,
                    nextNode = nextNode!!
                )

                "ArithmeticCondition" -> SwitchCaseDTNode(
                    uri = NodeUri(uri, id),
                    variableType = DTNode.ValueType.BOOLEAN,
                    expression = expression!!,
                    cases = listOf(
                        SwitchCaseDTNode.SwitchCase("true", nextNode = nextNodeWhenTrue!!),
                        SwitchCaseDTNode.SwitchCase("false", nextNode = nextNodeWhenFalse!!)
                    )
                )

                "DecisionTree" -> DecisionTreeNode(
                    uri = NodeUri(uri, id),
                    nextDT = next!!
                )

                "MultipleTextInput" -> QuestionInputNode(
                    uri = NodeUri(uri, id),
                    question = question!!,
                    additionalInformation = additionalInformation!!,
                    possibleInputs = possibleInputs!!.map { it.toOption() },
                    noteInvariant = note ?: "",
                    index = nextNode!!
                )

                "SingleSelectionListInput" -> ListInputDTNode(
                    uri = NodeUri(uri, id),
                    question = question!!,
                    noteInvariant = note!!,
                    additionalInformation = additionalInformation!!,
                    possibleValues = possibleValues!!.map { it.toOption() },
                    variableType = DTNode.ValueType.valueOf(variableType ?: "STRING"),
                    outputVariable = outputVariable!!,
                    nextNode = nextNode!!
                )

                "ForEachLoop" -> ForEachLoopDTNode(
                    uri = NodeUri(uri, id),
                    iterable = iterable!!,
                    iterator = iterator!!,
                    firstNode = firstNode!!,
                    nextNode = nextNode!!
                )

                "VariableAssignment" -> VariableAssignmentDTNode(
                    uri = NodeUri(uri, id),
                    variableType = DTNode.ValueType.valueOf(variableType!!),
                    outputVariable = outputVariable!!,
                    expression = expression!!,
                    nextNode = nextNode!!
                )

                else -> throw SrmDetailedFailure(
                    message = "A node type is unknown and could not be specialized, id = $id, type = $type."
                )
            }
        } catch (exception: Throwable) {
            // The log message includes the node id so the failing node can be found.
            val errorMessage =
                "Could not parse the Decision tree because of missing data or unproperly named properties on id = ${id}"
            // Logs through the bean resolved when this instance was built, before the exception is
            // rethrown.
            logger.error(UnexpectedErrorLog(errorMessage))
            // The rethrown failure always has this generic message, so the specific unknown-type
            // message from the else branch does not reach the caller. The uri and id are attached
            // instead, with the id as a string.
            throw SrmDetailedFailure(
                message = "Could not parse the Decision tree because of missing data or unproperly named properties",
                uri = uri,
                node = id.toString()
            )
        }
    }
}
