/*
 * Declares a stateful form: an observable header and an observable list of typed text fields.
 */
package com.briviza.srm4m.model

interface FormModel : Stateful {

    val header: ObservableValue<String>

    val rows: ObservableValue<List<FormField>>


    enum class FormElementType {
        Title, Subtitle, Row, ForEachLoop, Result
    }

    data class FormField(
            val type: ObservableValue<FormElementType>,
            val content: ObservableValue<String>,
            val highlight: ObservableValue<Boolean>? = null
    ) {
        /**
         * Shows only the current content text, leaving out type and highlight.
         */
        override fun toString(): String {
            return content.value
        }
    }

}
