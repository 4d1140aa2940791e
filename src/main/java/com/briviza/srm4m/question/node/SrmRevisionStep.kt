/*
 * Exposes the revision report of a diagnosis through the ValueModel slots: caption holds the
 * diagnostic date, description and tooltip the two revisions, placeholder the task and isEnabled
 * the update flag. Header, note and rows come straight from the constructor. Navigation state
 * lives in the passed-in observables, read through isValid and isVisible, and onSuccess and
 * onFailure return the next and back blocks.
 */
package com.briviza.srm4m.question.node

import com.briviza.srm4m.model.FormModel
import com.briviza.srm4m.model.Note
import com.briviza.srm4m.model.ObservableValue
import com.briviza.srm4m.model.Stateful
import com.briviza.srm4m.model.ValueModel
import com.briviza.srm4m.tree.node.NodeUri

class SrmRevisionStep internal constructor(
    private val diagnosticDate: ObservableValue<String>,
    val srmRevision: ObservableValue<String>,
    val srm4mRevision: ObservableValue<String>,
    val srmTask: ObservableValue<String>,
    private val packageNeedsUpdate: ObservableValue<Boolean>,
    override val header: ObservableValue<String>,
    override val note: ObservableValue<Note>,
    override val rows: ObservableValue<List<FormModel.FormField>>,

    /** length of current diagnosis  */
    private val step: ObservableValue<Int>,
    /** true if user can go ahead in diagnoses steps  */
    private val canGoNext: ObservableValue<Boolean>,
    /** true if user can go back in diagnoses steps  */
    private val canGoBack: ObservableValue<Boolean>,
    /** step ahead block */
    private val onNextClickBlock: (Stateful) -> Unit,
    /** step back block */
    private val onBackClickBlock: (Stateful) -> Unit,

    private val nodeURI: NodeUri
) : ValueModel {

    /**
     * Writes true into the canGoBack and canGoNext objects themselves, since the getters return
     * them, so anyone holding those observables sees both flags set.
     */
    init {
        isValid.value = true
        isVisible.value = true
    }

    override val caption: ObservableValue<String>
        get() = diagnosticDate
    override val description: ObservableValue<String>
        get() = srmRevision
    override val tooltip: ObservableValue<String>
        get() = srm4mRevision
    override val placeholder: ObservableValue<String>
        get() = srmTask
    override val isEnabled: ObservableValue<Boolean>
        get() = packageNeedsUpdate

    /**
     * Empty, so nothing here resets the flags set in init.
     */
    override fun validate(silent: Boolean) {

    }


    override val isValid: ObservableValue<Boolean>
        get() = canGoBack

    override val onFailure: (Stateful) -> Unit
        get() = onBackClickBlock
    override val count: ObservableValue<Int>
        get() = step
    override val isVisible: ObservableValue<Boolean>
        get() = canGoNext
    override val onSuccess: (Stateful) -> Unit
        get() = onNextClickBlock


}
