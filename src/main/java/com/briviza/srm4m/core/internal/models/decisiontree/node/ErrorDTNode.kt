/*
 * Shows a failure to the user as an error step and suspends the decision tree run. execute wraps
 * the throwable in observable values: its message, a parameter, a tree uri and a node id extracted
 * by ErrorStep with empty-string defaults. It adds a note resolved from the calling file and
 * dispatches the step through the EngineListener. The coroutine resumes with BACK only when the
 * back callback fires after the context has passed its first step.
 */
package com.briviza.srm4m.core.internal.models.decisiontree.node

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.core.sync.EngineListener
import com.briviza.srm4m.tree.node.NodeUri
import com.briviza.srm4m.model.Note
import com.briviza.srm4m.model.ObservableValue
import com.briviza.srm4m.context.Context
import com.briviza.srm4m.decisiontree.node.DTNode
import com.briviza.srm4m.question.node.ErrorStep
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ErrorDTNode(override val uri: NodeUri, val error: Throwable) : DTNode {
    private val listener = BeanFactory.getBean<EngineListener>()

    override suspend fun execute(via: Context, to: Context?, forward: Boolean): DTNode.ExecutionResult =
        suspendCoroutine { continuation ->
            val canBack = ObservableValue(error is ArithmeticException)
            // canBack and canClose are always opposite, so an arithmetic error offers back and any
            // other error offers close.
            val canClose = ObservableValue(error !is ArithmeticException)
            // A throwable without a message yields the text "null" here.
            val errorMessage = ObservableValue(error.message.toString())
            val errorParameter = ErrorStep.extractParameter(error) ?: ObservableValue("")
            val noteResult =
                Note.NoteResolver("", via, uri.decisionTreeUri).getCallingFileUri()
            val note = ObservableValue((noteResult as Note.NoteResolver.NoteResult.Succeeded).note)
            val decisionTreeUri = ErrorStep.extractDecisionTreeUri(error) ?: ObservableValue("")
            val nodeId = ErrorStep.extractNodeId(error) ?: ObservableValue("")
            listener.dispatch(
                ErrorStep(
                    canBack,
                    canClose,
                    errorMessage,
                    errorParameter,
                    {
                        // Before the first step has passed, the callback returns without resuming,
                        // so execution stays suspended.
                        if (via.hasPassedFirstStep()) {
                            continuation.resume(DTNode.ExecutionResult(DTNode.NodeAction.BACK))
                        } else {
                            //Do nothing
                        }
                    },
                    ObservableValue(value = 33333),
                    ObservableValue(value = false),
                    {},
                    note,
                    decisionTreeUri,
                    nodeId,
                    uri
                )
            )
        }
}
