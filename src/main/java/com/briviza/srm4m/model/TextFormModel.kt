/*
 * Declares a stateful text form: an observable label and hint plus a list of input items. Each
 * item binds a variable name to an observable label, placeholder, unit, user value and error
 * message, and has a fixed data type.
 */
package com.briviza.srm4m.model

import com.briviza.srm4m.core.external.models.Sanitizable

interface TextFormModel : Stateful {
    val label: ObservableValue<String>
    val hint: ObservableValue<String>
    val items: ObservableValue<List<TextFormModel.ItemText>>

    enum class TextDataType {
        STRING, INTNUMBER, DECIMAL, SIGNED_DECIMAL, BOOLEAN, LIST, MAP
    }

    data class ItemText(
            val variableName: String,
            val label: ObservableValue<String>,
            val placeholder: ObservableValue<String>,
            val dataType: TextDataType,
            val unit: ObservableValue<Sanitizable>,
            var userValue: ObservableValue<String>,
            var errorMessage: ObservableValue<String>
    )

}
