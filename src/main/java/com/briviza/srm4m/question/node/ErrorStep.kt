/*
 * Presents a failed diagnosis step as a TitledModel by returning its constructor values through
 * getters: the error message as title, its parameter as subtitle, the decision tree URI as message
 * and the node id as hint. Navigation uses the same delegation. isValid and isVisible read the
 * back and forward flags, and onFailure and onSuccess return the back and next blocks. The
 * companion helpers turn a Throwable into those observable strings and give null for exception
 * types they do not match.
 */
package com.briviza.srm4m.question.node

import com.briviza.srm4m.errors.ContextualError
import com.briviza.srm4m.exceptions.SrmDetailedException
import com.briviza.srm4m.exceptions.SrmDetailedFailureD
import com.briviza.srm4m.model.Note
import com.briviza.srm4m.model.ObservableValue
import com.briviza.srm4m.model.Stateful
import com.briviza.srm4m.model.TitledModel
import com.briviza.srm4m.tree.node.NodeUri

/**
 * error description
 */
class ErrorStep internal constructor(
    /** true if user can go back in diagnoses steps  */
    private val canGoBack: ObservableValue<Boolean>,
    private val canClose: ObservableValue<Boolean>,
    /** error message to display  */
    private var errorMessage: ObservableValue<String>,
    /** nature of error  */
    private var errorParameter: ObservableValue<String>,
    /** step back block */
    private val onBackClickBlock: (Stateful) -> Unit,
    /** length of current diagnosis  */
    private val step: ObservableValue<Int>,
    /** true if user can go ahead in diagnoses steps  */
    private val canGoNext: ObservableValue<Boolean>,
    private val onNextClickBlock: (Stateful) -> Unit,
    /** short description of the step to help technician user  */
    override val note: ObservableValue<Note>,
    private var errorDTUri: ObservableValue<String>,
    private var errorNodeId: ObservableValue<String>,
    private val nodeURI: NodeUri
) : TitledModel {
    /**
     * validate does nothing, so this flag holds whatever the creator put into canGoBack.
     */
    override val isValid: ObservableValue<Boolean>
        get() = canGoBack

    override fun validate(silent: Boolean) {

    }

    override val title: ObservableValue<String>
        get() = errorMessage
    override val subtitle: ObservableValue<String>
        get() = errorParameter
    override val onFailure: (Stateful) -> Unit
        get() = onBackClickBlock
    override val count: ObservableValue<Int>
        get() = step
    override val isVisible: ObservableValue<Boolean>
        get() = canGoNext
    override val onSuccess: (Stateful) -> Unit
        get() = onNextClickBlock
    /**
     * Filled from a Throwable only when it is an SrmDetailedException, because
     * extractDecisionTreeUri and extractNodeId return null for every other type.
     */
    override val message: ObservableValue<String>
        get() = errorDTUri
    override val hint: ObservableValue<String>
        get() = errorNodeId

    companion object {
        /**
         * Branches are tried in order. An SrmDetailedException yields its parameter's toString,
         * while an IllegalStateException matches none and gives null.
         */
        fun extractParameter(e: Throwable): ObservableValue<String>? = when (e) {
            is SrmDetailedException -> ObservableValue(e.parameter.toString())
            is ContextualError -> ObservableValue(e.getDetail().toString())
            is SrmDetailedFailureD -> ObservableValue(e.parameter.toString())
            else -> null
        }

        fun extractDecisionTreeUri(e: Throwable): ObservableValue<String>? = when (e) {
            is SrmDetailedException -> ObservableValue(e.uri.toString())
            else -> null
        }

        fun extractNodeId(e: Throwable): ObservableValue<String>? = when (e) {
            is SrmDetailedException -> ObservableValue(e.node.toString())
            else -> null
        }
    }
}
