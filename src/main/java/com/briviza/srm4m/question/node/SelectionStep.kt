package com.briviza.srm4m.question.node

import com.briviza.srm4m.model.ListModel
import com.briviza.srm4m.model.Note
import com.briviza.srm4m.model.ObservableValue
import com.briviza.srm4m.model.Stateful
import com.briviza.srm4m.model.ValueChangeListener
import com.briviza.srm4m.tree.node.NodeUri

/**
 * SRM diagnosis runs
 */
class SelectionStep internal constructor(
    /** length of current diagnosis  */
    private val step: ObservableValue<Int>,
    /** short description of the step to help technician user  */
    override val note: ObservableValue<Note>,
    /** specific question that will define diagnose result */
    private val question: ObservableValue<String>,
    private val additionalInformation: ObservableValue<String>,
    /** exposed list to be selected from  */
    private val exposedList: ObservableValue<List<ListModel.Item>>,
    private val onNextClickBlock: (Stateful) -> Unit,
    private val onBackClickBlock: (Stateful) -> Unit,
    /** true if user can go ahead in diagnoses steps  */
    private val canGoNext: ObservableValue<Boolean>,
    /** true if user can go back in diagnoses steps  */
    private val canGoBack: ObservableValue<Boolean>,
    /** error message to display  */
    private val errorMessage: ObservableValue<String>,
    private val nodeId: String? = null,
    private val nodeURI: NodeUri
) : ListModel {

    /**
     * Only items in the list at construction get this listener. Items put in the list later are
     * not made single-choice.
     */
    init {
        // selecting one item deselects all the others
        exposedList.value.forEach {
            it.selected.setListener(object : ValueChangeListener<Boolean> {
                override fun onValueChanged(
                    field: ObservableValue<Boolean>,
                    value: Boolean
                ) {
                    // Only a true value acts. If the false writes below notify listeners, those
                    // calls arrive with false and stop here, so deselecting does not recurse.
                    if (value) {
                        // map is used only for its side effect, and its result is dropped.
                        exposedList.value.map {
                            if (it.selected != field) {
                                it.selected.value = false
                            }
                        }
                        validate()
                    }

                }

            })
        }
        // This silent pass sets canGoNext from any preselected item without posting
        // ERROR_NO_ITEM_SELECTED before the user has acted.
        validate(true)
    }


    override val isValid: ObservableValue<Boolean>
        get() = canGoBack

    override val header: ObservableValue<String>
        get() = question
    override val footer: ObservableValue<String>
        get() = additionalInformation
    override val items: ObservableValue<List<ListModel.Item>>
        get() = exposedList
    override val onFailure: (Stateful) -> Unit
        get() = onBackClickBlock
    override val count: ObservableValue<Int>
        get() = step
    override val isVisible: ObservableValue<Boolean>
        get() = canGoNext
    override val onSuccess: (Stateful) -> Unit
        get() = onNextClickBlock

    /**
     * isVisible is canGoNext, so next is enabled only while at least one item is selected, and an
     * empty list disables it. Non-silent calls also set or clear the error key.
     */
    override fun validate(silent: Boolean) {
        if (items.value.any { it.selected.value }) {
            isVisible.value = true
            if (!silent) {
                errorMessage.value = ""
            }
        } else {
            isVisible.value = false
            if (!silent) {
                errorMessage.value = "ERROR_NO_ITEM_SELECTED"
            }
        }
    }
}
