/*
 * Shows the user a list of values to choose from and suspends until they answer or ask to go back.
 * execute resolves the note, reads any current answer to preselect an item, builds typed list
 * items and dispatches a SelectionStep that carries two callbacks. writeAnswer stores the chosen
 * value in the user context and resumes with NEXT toward nextNode. resumeBack resumes with BACK.
 * If the note lacks its SB, execute resumes at once with MISSING_SB and dispatches nothing. A
 * continuation can be resumed only once, so only one of these paths may resume a given execution.
 */
package com.briviza.srm4m.decisiontree.node

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.core.sync.EngineListener
import com.briviza.srm4m.log.message.UnexpectedErrorLog
import com.briviza.srm4m.tree.node.NodeUri
import com.briviza.srm4m.model.ListModel
import com.briviza.srm4m.model.Note
import com.briviza.srm4m.model.ObservableValue
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.context.Context
import com.briviza.srm4m.exceptions.SrmBaseFailure
import com.briviza.srm4m.core.internal.exceptions.SrmDetailedFailure
import com.briviza.srm4m.question.node.SelectionStep
import com.briviza.srm4m.expression.parser.ExpressionEvaluator
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The noteInvariant, question, additionalInformation, outputVariable and STRING item values are
 * templates passed through substituteVariables before use, and nextNode is an id within the same
 * decision tree as uri.
 */
class ListInputDTNode(
    override val uri: NodeUri,
    val question: String,
    var noteInvariant: String,
    val additionalInformation: String,
    val possibleValues: List<Item>,
    val variableType: DTNode.ValueType,
    val outputVariable: String,
    val nextNode: Int,
    val sbCode: String? = null
) : ExecutableDTNode {
    /**
     * These beans are looked up once, when the node is constructed, and every execution of the
     * node shares them.
     */
    private val engineListener = BeanFactory.getBean<EngineListener>()
    private val interpreterService = BeanFactory.getBean<ExpressionEvaluator>()

    private val logger = BeanFactory.getBean<Logger>()

    override suspend fun execute(context: Context, overrideContext: Context?, skipDefault: Boolean) =
        suspendCoroutine<DTNode.ExecutionResult> { continuation ->

            val note = when (val result =
                Note.NoteResolver(interpreterService.substituteVariables(noteInvariant, context), context, uri.decisionTreeUri).getCallingFileUri()) {
                is Note.NoteResolver.NoteResult.Failed -> result.note
                is Note.NoteResolver.NoteResult.MissingSB -> {
                    // A MISSING_SB result hands the unresolved SB back to the caller instead of a
                    // next node, while a Failed result still provides a note and the step
                    // continues.
                    continuation.resume(
                        DTNode.ExecutionResult(
                            DTNode.NodeAction.MISSING_SB,
                            null,
                            result.sb
                        )
                    )
                    // This returns from the lambda so that no SelectionStep is dispatched after
                    // the continuation has already been resumed.
                    return@suspendCoroutine
                }
                is Note.NoteResolver.NoteResult.Succeeded -> result.note
            }

            // overrideContext is used only to look up the preselected value. Item values, texts
            // and the written answer all use the original context.
            val newContext = overrideContext ?: context

            val outputValue = when {
                // When skipDefault is set, outputValue is null and every comparison below is
                // false, so no item starts selected.
                skipDefault -> null
                else -> newContext.user.get(interpreterService.substituteVariables(outputVariable, newContext))?.toString()
            }

            val items = possibleValues.map { item ->
                try {
                    val itemValue = when (variableType) {
                        DTNode.ValueType.STRING -> interpreterService.substituteVariables(item.value, context)
                        // The expression is evaluated as a double and truncated toward zero, so a
                        // result of 2.7 becomes "2" and -2.7 becomes "-2".
                        DTNode.ValueType.INT -> interpreterService.evaluateDouble(item.value, context).toInt().toString()
                        DTNode.ValueType.BOOLEAN -> {
                            // Boolean cases must be the literal strings "true" and "false". They
                            // are shown to the user as YES and NO.
                            when (item.value) {
                                "true" -> "YES"
                                "false" -> "NO"
                                else -> {
                                    logger.error(UnexpectedErrorLog("Cases for a Boolean List Input must be 'true' and 'false'"))
                                    throw SrmDetailedFailure("Wrong input type for the variable : ", item.value, uri.decisionTreeUri, uri.id.toString())
                                }
                            }
                        }
                        else -> throw SrmDetailedFailure("Wrong input type for the variable : ", item.value, uri.decisionTreeUri, uri.id.toString())
                    }

                    ListModel.Item(
                        ObservableValue(itemValue),
                        ObservableValue(item.disabled),
                        ObservableValue(
                            when (variableType) {
                                DTNode.ValueType.STRING -> itemValue == outputValue
                                DTNode.ValueType.INT -> itemValue == outputValue
                                // The stored Boolean's string form ("true" or "false") is compared
                                // with the raw case, not with the displayed YES or NO.
                                DTNode.ValueType.BOOLEAN -> outputValue == item.value
                                else -> throw SrmDetailedFailure("Wrong input type for the variable : ", item.value, uri.decisionTreeUri, uri.id.toString())
                            }
                        )
                    )
                } catch (e: Throwable) {
                    // Any failure while building an item is rethrown as the same
                    // SrmDetailedFailure naming the offending item value, and this includes the
                    // failures thrown just above.
                    throw SrmDetailedFailure("Wrong input type for the variable : ", item.value, uri.decisionTreeUri, uri.id.toString())
                }
            }


            // The navigation.currentStep entry must hold an Int. A missing or non-Int value makes
            // this cast throw before anything is dispatched.
            val currentStep = context.privateData.get("navigation.currentStep") as Int


            // After dispatch the coroutine stays suspended until one of the two callbacks below
            // resumes it.
            engineListener.dispatch(
                SelectionStep(
                    ObservableValue(currentStep),
                    ObservableValue(note),
                    ObservableValue(interpreterService.substituteVariables(question, context)),
                    ObservableValue(interpreterService.substituteVariables(additionalInformation, context)),
                    ObservableValue(items),
                    {
                        // The selection callback casts its argument to ListModel.
                        writeAnswer(it as ListModel, context, continuation)
                    },
                    {
                        resumeBack(context, continuation)
                    },
                    ObservableValue(false),
                    ObservableValue(context.hasPassedFirstStep()),
                    ObservableValue(""),
                    sbCode,
                    uri
                )
            )
        }


    private fun writeAnswer(
        listModel: ListModel,
        context: Context,
        continuation: Continuation<DTNode.ExecutionResult>
    ) {
        // If the model is not visible after validation, the method returns without resuming, so
        // execute keeps waiting for another answer.
        listModel.validate()
        if (!listModel.isVisible.value) return

        // At least one item must be selected, otherwise !! throws. If several items are selected,
        // the first one wins.
        val selectedItem = listModel.items.value.find { it.selected.value }!!

        try {
            when (variableType) {
                DTNode.ValueType.STRING ->
                    context.user.set(interpreterService.substituteVariables(outputVariable, context), selectedItem.value.value)

                // The displayed string is parsed back to an Int, for example "2" is stored as 2. A
                // non-numeric value raises NumberFormatException, which is converted below.
                DTNode.ValueType.INT ->
                    context.user.set(interpreterService.substituteVariables(outputVariable, context), selectedItem.value.value.toInt())

                // Only "YES" stores true. Any other value stores false.
                DTNode.ValueType.BOOLEAN ->
                    context.user.set(interpreterService.substituteVariables(outputVariable, context), (selectedItem.value.value == "YES"))

                else ->
                    throw SrmDetailedFailure("Wrong input type for the variable : ", outputVariable, uri.decisionTreeUri, uri.id.toString())
            }
        } catch (e: NumberFormatException) {
            // Both catch branches log the same message and rethrow a failure naming
            // outputVariable.
            logger.error(UnexpectedErrorLog("The result of expression $outputVariable could not be cast to a number on node ${uri}"))
            throw SrmDetailedFailure("Wrong input type for the variable : ", outputVariable, uri.decisionTreeUri, uri.id.toString())
        } catch (e: SrmBaseFailure) {
            logger.error(UnexpectedErrorLog("The result of expression $outputVariable could not be cast to a number on node ${uri}"))
            throw SrmDetailedFailure("Wrong input type for the variable : ", outputVariable, uri.decisionTreeUri, uri.id.toString())
        }

        // The next node is always resolved in the same decision tree as this node.
        continuation.resume(DTNode.ExecutionResult(DTNode.NodeAction.NEXT, NodeUri(uri.decisionTreeUri, nextNode)))
    }

    private fun resumeBack(context: Context, continuation: Continuation<DTNode.ExecutionResult>) {
        // Before the first step has been passed, a back request is ignored and the continuation
        // stays suspended.
        if (context.hasPassedFirstStep()) {
            continuation.resume(DTNode.ExecutionResult(DTNode.NodeAction.BACK))
        }
    }

    /**
     * One element of the list
     *
     * @param value the value of the element
     * @param disabled whether this element is disabled
     */
    class Item(
        val value: String,
        val disabled: Boolean
    ) {
        /**
         * Two items are equal when both value and disabled match, and hashCode below uses the same
         * two fields.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Item) return false

            if (value != other.value) return false
            if (disabled != other.disabled) return false

            return true
        }

        override fun hashCode(): Int {
            var result = value.hashCode()
            // The usual 31-multiplier combination is used, with disabled counting as 1 or 0.
            result = 31 * result + (if (disabled) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "Item(value=$value, disabled=$disabled)"
        }

    }

    /**
     * Nodes are compared on all nine constructor properties, including possibleValues element by
     * element through Item.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ListInputDTNode) return false

        if (uri != other.uri) return false
        if (question != other.question) return false
        if (noteInvariant != other.noteInvariant) return false
        if (additionalInformation != other.additionalInformation) return false
        if (possibleValues != other.possibleValues) return false
        if (variableType != other.variableType) return false
        if (outputVariable != other.outputVariable) return false
        if (nextNode != other.nextNode) return false
        if (sbCode != other.sbCode) return false

        return true
    }

    override fun hashCode(): Int {
        var result = uri.hashCode()
        result = 31 * result + question.hashCode()
        result = 31 * result + noteInvariant.hashCode()
        result = 31 * result + additionalInformation.hashCode()
        result = 31 * result + possibleValues.hashCode()
        result = 31 * result + variableType.hashCode()
        result = 31 * result + outputVariable.hashCode()
        // nextNode is already an Int, so it is added directly without hashing.
        result = 31 * result + nextNode
        // A null sbCode contributes 0, so it stays consistent with equals treating two null codes
        // as equal.
        result = 31 * result + (sbCode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ListInputDTNode(uri=$uri, question=$question, noteInvariant=$noteInvariant, additionalInformation=$additionalInformation, possibleValues=$possibleValues, variableType=$variableType, outputVariable=$outputVariable, nextNode=$nextNode, sbCode=$sbCode)"
    }


}
