package com.briviza.srm4m.question.node

import com.briviza.srm4m.core.external.models.Msn
import com.briviza.srm4m.model.FormModel
import com.briviza.srm4m.model.MessageModel
import com.briviza.srm4m.model.Note
import com.briviza.srm4m.model.ObservableValue
import com.briviza.srm4m.model.Stateful
import com.briviza.srm4m.tree.node.NodeUri

class SoftwareInfoStep internal constructor(
    val manufacturerSerialNumber: ObservableValue<Msn?>,
    val platform: ObservableValue<String>,
    val version: ObservableValue<String>,
    val diagnosticDate: ObservableValue<String>,
    val srmRevision: ObservableValue<String>,
    val srm4mRevision: ObservableValue<String>,
    val srmTask: ObservableValue<String>,
    val packageNeedsUpdate: ObservableValue<Boolean>,
    title: ObservableValue<String>,
    override val note: ObservableValue<Note>,
    val content: ObservableValue<List<FormModel.FormField>>,

    /** length of current diagnosis  */
    private val step: ObservableValue<Int>,
    /// true if user can go ahead in diagnoses steps
    private val canGoNext: ObservableValue<Boolean>,
    /// true if user can go back in diagnoses steps
    private val canGoBack: ObservableValue<Boolean>,
    /// step ahead block
    private var onNextClickBlock: (Stateful) -> Unit,
    /// step back block
    private val onBackClickBlock: (Stateful) -> Unit,

    private val nodeURI: NodeUri
) : MessageModel {

    /**
     * The constructor title goes to stepTitle because title is overridden below to expose
     * platform.
     */
    val stepTitle: ObservableValue<String> = title

    /**
     * isValid and isVisible write through to canGoBack and canGoNext. The step therefore starts
     * with both moves blocked, whatever values were passed in.
     */
    init {
        isValid.value = false
        isVisible.value = false
    }

    /**
     * icon carries the msn value.
     */
    override val icon: ObservableValue<Msn?>
        get() = manufacturerSerialNumber


    /**
     * Nothing to check here, so the flags set in init stay until changed elsewhere.
     */
    override fun validate(silent: Boolean) {

    }


    override val title: ObservableValue<String>
        get() = platform
    override val subtitle: ObservableValue<String>
        get() = version

    /**
     * The report's texts in the ValueModel slots, as SrmRevisionStep holds them: caption the
     * diagnostic date, description and tooltip the two revisions, placeholder the task, isEnabled
     * the update flag, header the step title and rows the content.
     */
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
    override val header: ObservableValue<String>
        get() = stepTitle
    override val rows: ObservableValue<List<FormModel.FormField>>
        get() = content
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
