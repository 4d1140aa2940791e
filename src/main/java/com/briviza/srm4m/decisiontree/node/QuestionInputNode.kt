/*
 * Shows one question form step of a decision tree and keeps execution suspended until the user
 * answers or goes back. execute resolves the note and builds one text item per configured input,
 * with its label, placeholder, initial unit and prefilled value. It wraps these in a view model
 * and dispatches it to the engine listener. The view model's submit and back callbacks run
 * applyResult and handleBack, which write typed values into the user context and resume the
 * suspended coroutine with NEXT or BACK. A MISSING_SB note result resumes at once without showing
 * any form.
 */
package com.briviza.srm4m.decisiontree.node

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.decisiontree.node.DTNode.ExecutionResult
import com.briviza.srm4m.decisiontree.node.DTNode.NodeAction
import com.briviza.srm4m.decisiontree.node.DTNode.ValueType
import com.briviza.srm4m.core.sync.EngineListener
import com.briviza.srm4m.log.message.UnexpectedErrorLog
import com.briviza.srm4m.tree.node.NodeUri
import com.briviza.srm4m.core.external.models.Units.DistanceUnit
import com.briviza.srm4m.core.external.models.Units.NoUnit
import com.briviza.srm4m.model.Note
import com.briviza.srm4m.model.ObservableValue
import com.briviza.srm4m.model.TextFormModel.TextDataType
import com.briviza.srm4m.model.TextFormModel.ItemText
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.context.Context
import com.briviza.srm4m.exceptions.WrongInputTypeException
import com.briviza.srm4m.expression.parser.ExpressionEvaluator
import com.briviza.srm4m.question.node.QuestionNodeViewModel
import kotlinx.serialization.Serializable
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Question step whose index is the id of the following node inside the same decision tree, used to
 * build the NodeUri returned on NEXT.
 */
class QuestionInputNode (
    override val uri: NodeUri,
    val question: String,
    val additionalInformation: String,
    val possibleInputs: List<Item>,
    private val noteInvariant: String,
    private val index: Int                              // index of the next node
) : ExecutableDTNode {

    /**
     * These beans are looked up once, when the node is constructed, and are shared by execute and
     * both callbacks.
     */
    private val engineListener = BeanFactory.getBean(EngineListener::class) as EngineListener
    private val interpreter = BeanFactory.getBean(ExpressionEvaluator::class) as ExpressionEvaluator
    private val logger = BeanFactory.getBean(Logger::class) as Logger


    /**
     * Resumes only from the MISSING_SB branch or later from a view model callback, so the returned
     * result depends on user interaction after dispatch.
     */
    override suspend fun execute(
        context: Context,
        previousContext: Context?,
        isFirstNodeInExecution: Boolean
    ): ExecutionResult = suspendCoroutine { continuation ->

        // We get the valid path note once
        val noteResul = Note.NoteResolver(
            interpreter.substituteVariables(noteInvariant, context),
            context,
            uri.decisionTreeUri
        ).getCallingFileUri()
        // A Failed resolution still carries a note and the form is shown with it; only MissingSB
        // stops the step.
        val note = when (noteResul) {
            is Note.NoteResolver.NoteResult.Failed -> noteResul.note
            is Note.NoteResolver.NoteResult.MissingSB -> {
                continuation.resume(ExecutionResult(NodeAction.MISSING_SB, null, noteResul.sb))
                // Leaves the block before anything is dispatched; the continuation has already
                // been resumed with the missing sb.
                return@suspendCoroutine
            }

            is Note.NoteResolver.NoteResult.Succeeded -> noteResul.note
        }

        // get the previous state (value before assignment) if available
        val x = previousContext ?: context

        // Items are built in the same order as possibleInputs, which applyResult relies on when it
        // maps item i back to input i. Prefilled values come from x, so a previous context shows
        // the value before assignment, and an unset variable shows an empty string.
        val exposedInputs = ObservableValue(
            possibleInputs.map { input ->
                ItemText(
                    interpreter.substituteVariables(input.outputVariable, context),
                    ObservableValue(interpreter.substituteVariables(input.label ?: "", context)),
                    ObservableValue(interpreter.substituteVariables(input.placeholder ?: "", context)),
                    input.toEditorType(input.variableType),
                    // Set the initial unit based on the context settings
                    ObservableValue(
                        if (input.unit) {
                            // The stored setting is compared with each enum's toString(); for
                            // example, a value equal to DistanceUnit.Inches.toString() selects
                            // Inches, while an unset or unknown setting falls back to
                            // NoUnit.defaultUnit.
                            when (x.user.get("UNIT.DISTANCE")) {
                                DistanceUnit.Millimeters.toString() -> DistanceUnit.Millimeters
                                DistanceUnit.Inches.toString() -> DistanceUnit.Inches
                                else -> NoUnit.defaultUnit
                            }
                        } else NoUnit.defaultUnit
                    ),
                    ObservableValue(x.user.get(interpreter.substituteVariables(input.outputVariable, x))?.toString() ?: ""),
                    ObservableValue("")
                )
            }
        )

        // Requires privateData to hold an Int under "navigation.currentStep", or the cast fails
        // before dispatch. The back-enabled flag mirrors hasPassedFirstStep().
        val viewModel = QuestionNodeViewModel(
            ObservableValue(context.privateData.get("navigation.currentStep") as Int),
            ObservableValue(interpreter.substituteVariables(this@QuestionInputNode.question, context)),
            ObservableValue(interpreter.substituteVariables(this@QuestionInputNode.additionalInformation, context)),
            exposedInputs,
            ObservableValue(note),
            { applyResult(it as QuestionNodeViewModel, context, continuation) }, { handleBack(context, continuation) },
            ObservableValue(false),
            ObservableValue(context.hasPassedFirstStep()),
            this.uri
        )

        // Hands the form to the listener; the coroutine stays suspended until a callback resumes
        // the continuation.
        engineListener.dispatch(viewModel)
    }


    /**
     * Submit callback that converts each item's text into its declared type and stores it in the
     * current context.
     */
    private fun applyResult(form: QuestionNodeViewModel, context: Context, continuation: Continuation<ExecutionResult>) {
        // first, call to form.validation()
        // if invalid, don't leave this page and highlight the problem
        form.validate()

        // Returning without resuming keeps the user on this page with the validation problems
        // visible.
        if (!form.validateInputs() || !form.isVisible.value) {
            return
        }

        try {
            // Index i is used for both form items and possibleInputs, so the two lists must stay
            // aligned.
            form.items.value.indices.forEach { i ->
                val input = this.possibleInputs[i]
                // The variable name is resolved against the current context, not the previous one
                // used for prefilling.
                val outputVariable = interpreter.substituteVariables(input.outputVariable, context)

                when (input.variableType) {
                    ValueType.STRING -> context.user.set(
                        outputVariable, form.items.value[i].userValue.value
                    )
                    // Input such as "3.5" or an empty string throws NumberFormatException, which
                    // is handled by the catch below.
                    ValueType.INT -> context.user.set(
                        outputVariable, form.items.value[i].userValue.value.toInt()
                    )  // Try to parse string as int
                    ValueType.DECIMAL, ValueType.SIGNED_DECIMAL -> {

                        // Update the user context
                        context.user.set(outputVariable, form.items.value[i].userValue.value.toDouble())

                        if (input.unit) { // if the value entered by the user is a distance
                            // An unset or unrecognised unit setting skips to the next item,
                            // leaving only the Double stored for this variable.
                            val unit = when (context.user.get("UNIT.DISTANCE")) {
                                DistanceUnit.Millimeters.toString() -> DistanceUnit.Millimeters
                                DistanceUnit.Inches.toString() -> DistanceUnit.Inches
                                else -> return@forEach
                            }
                            context.user.set(outputVariable, unit)
                        }
                    }



                    else -> {
                        // Unsupported types are logged and rethrown; the catch below does not
                        // intercept this exception, and values already stored for earlier items
                        // remain in the context.
                        logger.error(
                            UnexpectedErrorLog (
                                "Variable type ${input.variableType} is not supported for node of type VariableAssignmentDTNode"
                            )
                        )
                        throw WrongInputTypeException(
                            "Wrong input type for the variable : ",
                            input.outputVariable,
                            uri.decisionTreeUri,
                            uri.id.toString()
                        )
                    }
                }
            }

        } catch (e: NumberFormatException) {
            // A failed number conversion becomes a WrongInputTypeException; the continuation is
            // not resumed, and variables set for earlier items are kept.
            logger.error(
                UnexpectedErrorLog (
                    "The result of selection could not be cast to a number on node ${uri}"
                )
            )
            throw WrongInputTypeException(
                "Wrong input type for the variable : "
            )
        }
        // Reached only when every item was stored; points at the node with id index in the same
        // tree.
        continuation.resume(ExecutionResult(NodeAction.NEXT, NodeUri(uri.decisionTreeUri, index)))
    }



    /**
     * Back callback; before the first step has been passed the request is ignored and the step
     * stays suspended.
     */
    private fun handleBack(context: Context, continuation: Continuation<ExecutionResult>) {
        // Going back is only possible once the first step has been passed
        if (!context.hasPassedFirstStep()) {
            return
        }
        continuation.resume(ExecutionResult(NodeAction.BACK))
    }

    // The output / input variable
    @Serializable
    data class Item (
        val outputVariable: String,
        val variableType: ValueType,
        val label: String? = null,
        val placeholder: String? = null,
        val unit: Boolean
    ) {
        /**
         * Maps the given type to an editor type. Any other ValueType throws while execute builds
         * the items, so the form is never dispatched.
         */
        fun toEditorType(type: ValueType): TextDataType {
            return when (type) {
                ValueType.STRING -> TextDataType.STRING
                ValueType.INT -> TextDataType.INTNUMBER
                ValueType.DECIMAL -> TextDataType.DECIMAL
                ValueType.SIGNED_DECIMAL -> TextDataType.SIGNED_DECIMAL
                else -> {
                    throw WrongInputTypeException(
                        "Wrong input type for the variable : ",
                        outputVariable
                    )
                }
            }
        }
    }

}
