package com.briviza.srm4m.question.node

import com.briviza.srm4m.model.FormModel
import com.briviza.srm4m.model.Note
import com.briviza.srm4m.model.ObservableValue
import com.briviza.srm4m.model.Stateful
import com.briviza.srm4m.tree.node.NodeUri

/**
 * Content display
 */
class ContentStep internal constructor(

    /** length of current diagnosis  */
    private val step: ObservableValue<Int>,
    /** short description of the step to help technician user  */
    override val note: ObservableValue<Note>,
    private val title: ObservableValue<String>,
    private val content: ObservableValue<List<FormModel.FormField>>,
    /// step ahead block
    private val onNextClickBlock: (Stateful) -> Unit,
    /// step back block
    private val onBackClickBlock: (Stateful) -> Unit,

    /// true if user can go ahead in diagnoses steps
    private val canGoNext: ObservableValue<Boolean>,
    /// true if user can go back in diagnoses steps
    private val canGoBack: ObservableValue<Boolean>,
    private val nodeURI: NodeUri
) : FormModel {

    /**
     * This sets canGoBack and canGoNext to true through isValid and isVisible, so both moves are
     * open at construction, overriding the values passed in.
     */
    init {
        isValid.value = true
        isVisible.value = true
    }


    /**
     * Nothing to check here, so the flags opened in init are left as they are.
     */
    override fun validate(silent: Boolean) {

    }


    override val count: ObservableValue<Int>
        get() = step
    /**
     * header shows title, which may be null.
     */
    override val header: ObservableValue<String>
        get() = title
    override val rows: ObservableValue<List<FormModel.FormField>>
        get() = content
    override val onSuccess: (Stateful) -> Unit
        get() = onNextClickBlock
    override val onFailure: (Stateful) -> Unit
        get() = onBackClickBlock
    override val isVisible: ObservableValue<Boolean>
        get() = canGoNext
    override val isValid: ObservableValue<Boolean>
        get() = canGoBack
}
