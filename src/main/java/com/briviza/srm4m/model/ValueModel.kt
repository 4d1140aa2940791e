/*
 * Extends the form model with an observable caption, description, tooltip, placeholder and enabled
 * state.
 */
package com.briviza.srm4m.model

interface ValueModel : FormModel {
    val caption: ObservableValue<String>
    val description: ObservableValue<String>
    val tooltip: ObservableValue<String>
    val placeholder: ObservableValue<String>
    val isEnabled: ObservableValue<Boolean>
}
