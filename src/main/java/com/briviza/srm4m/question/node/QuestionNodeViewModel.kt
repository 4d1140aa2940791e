package com.briviza.srm4m.question.node

import com.briviza.srm4m.exceptions.WrongInputTypeException
import com.briviza.srm4m.model.Note
import com.briviza.srm4m.model.ObservableValue
import com.briviza.srm4m.model.Stateful
import com.briviza.srm4m.model.TextFormModel
import com.briviza.srm4m.model.TextFormModel.TextDataType
import com.briviza.srm4m.model.TextFormModel.ItemText
import com.briviza.srm4m.model.ValueChangeListener
import com.briviza.srm4m.tree.node.NodeUri

/**
 * A Question Screen ViewModel for a Question Node
 *
 * @param step step number of current question
 * @param question question label
 * @param additionalInformation additional information on the question
 * @param exposedInputs Items of the form
 * @param note Note of the form
 * @param onNextClickBlock Action to perform on "Next" tap
 * @param onBackClickBlock Action to perform on "Back" tap
 * @param canGoNext Indicates we can move forward
 * @param canGoBack Indicates we can move back
 * @param nodeURI Node's current Uri
 *
 */
class QuestionNodeViewModel(
    step: ObservableValue<Int>,
    question: ObservableValue<String>,
    additionalInformation : ObservableValue<String>,
    exposedInputs: ObservableValue<List<ItemText>>,
    note: ObservableValue<Note>,
    onNextClickBlock: (Stateful) -> Unit,
    onBackClickBlock: (Stateful) -> Unit,
    canGoNext: ObservableValue<Boolean>,
    canGoBack: ObservableValue<Boolean>,
    private val nodeURI: NodeUri
) : TextFormModel {
    override val count = step
    override val label = question
    override val hint = additionalInformation
    override val items = exposedInputs
    override val note = note
    override val onSuccess = onNextClickBlock
    override val onFailure = onBackClickBlock
    /**
     * isVisible carries canGoNext and isValid carries canGoBack; validate() writes isVisible, so
     * it controls whether "Next" is enabled.
     */
    override val isVisible = canGoNext
    override val isValid = canGoBack

    init {
        items.value.forEach { input ->
            input.userValue.setListener(object : ValueChangeListener<String> {
                override fun onValueChanged(field: ObservableValue<String>, newValue: String) {
                    validate()
                }
            })
        }
        // Runs once at construction so "Next" starts disabled if any input is still empty.
        validate(true)
    }

    override fun validate(force: Boolean) {
        // "Next" is only allowed once every input has a value
        val item = items.value.filter { item ->
            item.userValue.value.isEmpty()
        }
        // Only an exact empty string counts as missing; a value of spaces passes.
        if (item.size > 0) {
            isVisible.value = false
        } else {
            isVisible.value = true
        }
    }


    fun validateInputs(): Boolean {
        items.value.forEach { input ->
            when (input.dataType) {
                TextDataType.STRING -> {
                    // Splits at the first "${" only, and flags it only when a "}" follows: "a${b}"
                    // gives ["a", "b}"] and an error, while "a${b" is accepted.
                    val split = input.userValue.value.split("${'$'}{", limit = 2) // check for ${...}
                    if (split.size > 1) {
                        if (split [1].contains("}")) {
                            input.errorMessage.value = "Forbidden input caused by ${"$"}{...}"
                        } else {
                            input.errorMessage.value = ""
                        }
                    } else {
                        input.errorMessage.value = ""
                    }

                }
                TextDataType.INTNUMBER -> {
                    // Rewrites every numeric item in the list, not just this one, before parsing;
                    // STRING items keep their text.
                    this.items.value = normalizeValues(this.items.value)
                    if (input.userValue.value.toIntOrNull() == null) {
                        input.errorMessage.value =
                            "The value inserted for  " + input.label.value + " = " + input.userValue.value + " : is not an Integer"
                    } else {
                        input.errorMessage.value = ""
                    }
                }
                TextDataType.DECIMAL -> {
                    this.items.value = normalizeValues(this.items.value)
                    val decimal = input.userValue.value.toDoubleOrNull()
                    // Zero is accepted; only values below zero are rejected as not positive.
                    if (decimal == null || decimal < 0) {
                        input.errorMessage.value =
                            "The value inserted for  " + input.label.value + " = " + input.userValue.value + " : is not a positive Decimal"
                    } else {
                        input.errorMessage.value = ""
                    }
                }
                TextDataType.SIGNED_DECIMAL -> {
                    this.items.value = normalizeValues(this.items.value)
                    if (input.userValue.value.toDoubleOrNull() == null) {
                        input.errorMessage.value =
                            "The value inserted for  " + input.label.value + " = " + input.userValue.value + " : is not a Decimal"
                    } else {
                        input.errorMessage.value = ""
                    }
                }
                else -> throw WrongInputTypeException(
                    "Wrong input type for the variable : ",
                    input.label.value.toString()
                )
            }
        }

        // True only when no item has a non-blank error. An unknown data type throws before this
        // point.
        return items.value.find { it.errorMessage.value.isNotBlank() } == null


    }


    fun normalizeValues(values: List<ItemText>): List<ItemText> {

        // Example: "1,5" becomes "1.5" and "1 000" becomes "1000". The numeric items are changed in
        // place, and the same list is returned.
        values.filter { it.dataType != TextDataType.STRING }.forEach { item ->
            item.userValue.value = item.userValue.value.replace(",", ".").replace(" ", "")
        }
        return values
    }
}
